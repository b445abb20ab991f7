// Stand-in for CameraX (androidx.camera:camera-core, early alpha API), which is not served here.
// Only the members the app's hidden QR-scan path names; it compiles and does nothing.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy {
    Image getImage();
}
