// Stand-in for CameraX (androidx.camera:camera-core, early alpha API), which is not served here.
// Only the members the app's hidden QR-scan path names; it compiles and does nothing.
package androidx.camera.core;

import java.util.concurrent.Executor;

public class ImageAnalysis extends UseCase {

    public interface Analyzer {
        void analyze(ImageProxy image, int rotationDegrees);
    }

    public ImageAnalysis(ImageAnalysisConfig config) {
    }

    /** No frames are ever produced, so the analyzer is never called. */
    public void setAnalyzer(Executor executor, Analyzer analyzer) {
    }
}
