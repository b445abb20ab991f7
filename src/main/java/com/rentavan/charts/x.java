package com.rentavan.charts;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.IntBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class x implements ak {

    static final Object a = new Object();

    private final AnimationManager d;

    private SChartGLDrawer e = null;
    private final SChartGLErrorHandler f = new SChartGLErrorHandler();


    private boolean i;
    private boolean j;

    private ah b;

    private final v c;
    private final boolean g;
    private final Resources h;

    private int l;
    private int k;

    private final ai m;

    x(v chart, boolean useFramebuffer, Resources resources) {
        this.b = new ah(Color.TRANSPARENT);
        this.d = new AnimationManager();
        this.m = new ai();
        this.i = false;

        this.c = chart;
        this.g = useFramebuffer;
        this.h = resources;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        synchronized (a) {
            if (e != null) {
                e.a();
            }

            e = new SChartGLDrawer(g, f);
            i = true;
        }
    }

    void a() {
        synchronized (a) {
            if (e != null) {
                e.a();
                e = null;
            }

            m.e();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (a) {
            try {
                final List<Series> seriesList = c.c;
                // Check if we need to recalculate the geometry of the chart.
                for (int i = 0; i < seriesList.size(); i++) {
                    // Check to see if we need to recalculate the
                    // geometry
                    final Series series = seriesList.get(i);
                    if(!this.i) {
                        this.i = series.p.b();
                    }
                }
                e.setPerformCalculations(this.i);

                // Update animations if we are recalculating
                if (this.i) {
                    for (cr animation : c.d.a()) {
                        animation.a();
                    }
                }

                // Render the chart.
                this.i = false;
                e.beginRender(true);

                for (int i = 0; i < seriesList.size(); i++) {
                    final Series series = seriesList.get(i);
                    if (!series.y) {
                        series.p.a(m, e);
                    }
                    series.p.c();
                }

                GLES20.glClearColor(b.b, b.c,
                        b.d, b.e);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
                        | GLES20.GL_STENCIL_BUFFER_BIT
                        | GLES20.GL_DEPTH_BUFFER_BIT);

                e.endRender(d);

                if (j) {
                    final Bitmap bmp = captureBitmap(k, l, gl);
                    c.a(bmp);
                    j = false;
                }
            }catch(RuntimeException ex){
                cx.c(this.c.getContext().getString(R.string.ChartRendererExceptionInGL));
                throw ex;
            }
        }
    }

    private static Bitmap captureBitmap(int w, int h, GL10 gl) {

        // Read back the frame buffer, starting from the first element of the
        // wrapped array, and convert it into an ARGB bitmap.
        int bitmapBuffer[] = new int[w * h];
        int bitmapSource[] = new int[w * h];
        IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
        intBuffer.position(0);
        gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
        // Flip the row ordering and swap the red and blue channels
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int texturePixel = bitmapBuffer[i * w + j];
                int blue = (texturePixel >> 16) & 0xff;
                int red = (texturePixel << 16) & 0x00ff0000;
                int pixel = (texturePixel & 0xff00ff00) | red | blue;
                bitmapSource[(h - i - 1) * w + j] = pixel;
            }
        }
        return Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        synchronized (a) {
            this.k = width;
            this.l = height;

            GLES20.glViewport(0, 0, width, height);
            m.a(2f / width, 2f / height, this.h.getDisplayMetrics());

            // Inform the Chart renderer engine that the frame
            // buffer size has changed.
            e.setFrameBufferSize(width, height);

            // Layout may have changed for the screenSize so
            // cause the chart to redraw all series.
            i = true;
        }
    }

    /**
     * Set the color which is used to clear the chart.
     *
     * @param combinedARGB the color used to clear the chart.
     */
    void a(int combinedARGB) {
        synchronized (a) {
            // Create our color object.
            b = new ah(combinedARGB);
        }
    }

    /**
     * Invalidate the current rendering of the chart so that the next frame
     * render will cause the chart to be completely redrawn.
     */
    void b() {
        synchronized (a) {
            // Invalidate the geometry of the whole chart.
            i = true;
        }
    }

    /**
     * Request a screen capture of the next frame rendered.
     *
     */
    public void c() {
        synchronized (a) {
            j = true;
        }
    }
}
