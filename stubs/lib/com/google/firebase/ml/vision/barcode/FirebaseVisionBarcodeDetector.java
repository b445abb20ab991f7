// Stand-in for Firebase ML Kit vision (com.google.firebase:firebase-ml-vision), which is not served
// here. Only the members the app's hidden QR-scan path names; it compiles and detects nothing.
package com.google.firebase.ml.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.util.Collections;
import java.util.List;

public class FirebaseVisionBarcodeDetector {

    /** Finds no barcode in any image. */
    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        return Tasks.forResult(Collections.<FirebaseVisionBarcode>emptyList());
    }
}
