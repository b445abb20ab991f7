// Stand-in for CameraX (androidx.camera:camera-core, early alpha API), which is not served here.
// Only the members the app's hidden QR-scan path names; it compiles and does nothing.
package androidx.camera.core;

import androidx.lifecycle.LifecycleOwner;

public final class CameraX {

    private CameraX() {
    }

    /** No camera is opened. */
    public static void bindToLifecycle(LifecycleOwner lifecycleOwner, UseCase... useCases) {
    }

    public static void unbindAll() {
    }
}
