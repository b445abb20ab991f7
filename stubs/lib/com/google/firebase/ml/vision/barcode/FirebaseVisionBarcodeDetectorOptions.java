// Stand-in for Firebase ML Kit vision (com.google.firebase:firebase-ml-vision), which is not served
// here. Only the members the app's hidden QR-scan path names; it compiles and detects nothing.
package com.google.firebase.ml.vision.barcode;

public class FirebaseVisionBarcodeDetectorOptions {

    public static class Builder {
        public Builder setBarcodeFormats(int format, int... moreFormats) {
            return this;
        }

        public FirebaseVisionBarcodeDetectorOptions build() {
            return new FirebaseVisionBarcodeDetectorOptions();
        }
    }
}
