// Stand-in for Firebase ML Kit vision (com.google.firebase:firebase-ml-vision), which is not served
// here. Only the members the app's hidden QR-scan path names; it compiles and detects nothing.
package com.google.firebase.ml.vision.common;

import android.media.Image;

public class FirebaseVisionImage {

    public static FirebaseVisionImage fromMediaImage(Image image, int rotation) {
        return new FirebaseVisionImage();
    }
}
