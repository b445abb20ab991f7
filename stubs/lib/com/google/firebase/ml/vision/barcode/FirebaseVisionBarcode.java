// Stand-in for Firebase ML Kit vision (com.google.firebase:firebase-ml-vision), which is not served
// here. Only the members the app's hidden QR-scan path names; it compiles and detects nothing.
package com.google.firebase.ml.vision.barcode;

public class FirebaseVisionBarcode {

    public static final int FORMAT_QR_CODE = 256;

    public int getValueType() {
        return 0;
    }

    public String getRawValue() {
        return null;
    }
}
