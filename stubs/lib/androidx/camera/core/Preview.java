// Stand-in for CameraX (androidx.camera:camera-core, early alpha API), which is not served here.
// Only the members the app's hidden QR-scan path names; it compiles and does nothing.
package androidx.camera.core;

import android.graphics.SurfaceTexture;

public class Preview extends UseCase {

    public interface OnPreviewOutputUpdateListener {
        void onUpdated(PreviewOutput output);
    }

    public static final class PreviewOutput {
        public SurfaceTexture getSurfaceTexture() {
            return null;
        }
    }

    public Preview(PreviewConfig config) {
    }

    /** No preview frames are ever produced, so the listener is never called. */
    public void setOnPreviewOutputUpdateListener(OnPreviewOutputUpdateListener listener) {
    }
}
