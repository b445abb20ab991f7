/*
 * Draws a ring gauge. Setters only store a value and invalidate. onDraw then derives
 * square-cornered bounds inset from the view edges and paints, in this order, the full track, the
 * translucent arc, the progress arc, a target tick and the icon. sweepOf clamps every value to
 * 0..max and turns it into degrees. The paints are configured once in init, which each constructor
 * calls.
 */
package com.velvivia.senseye.view.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.velvivia.senseye.R;

/**
 * Circular gauge: a track, the progress arc, a translucent second arc (setProgressAlpha, e.g. the
 * month's forecast), a target mark and an optional icon at the end of the progress arc. All values
 * are in units of max; the full circle is max.
 */
public class CircularSeekBar extends View {

    /**
     * In Canvas angles, 0 is at three o'clock and positive angles turn clockwise, so -90 starts
     * every arc at twelve o'clock.
     */
    private static final float START_ANGLE = -90f;

    private int mMax = 100;
    private int mProgress;
    private int mProgressAlpha;
    /**
     * Any negative target hides the tick.
     */
    private int mTarget = -1;
    private Bitmap mIndicatorBitmap;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public CircularSeekBar(Context context) {
        super(context);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 8 dp converted to pixels, e.g. 16 px at density 2.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        int color = ContextCompat.getColor(getContext(), R.color.main_color_app);

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x22000000);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(color);

        progressAlphaPaint.setStyle(Paint.Style.STROKE);
        progressAlphaPaint.setStrokeWidth(stroke);
        progressAlphaPaint.setColor(color);
        // 80 of 255 is roughly 31% opacity over the same colour as the progress arc.
        progressAlphaPaint.setAlpha(80);

        targetPaint.setStyle(Paint.Style.STROKE);
        // The wider stroke lets the tick stand out on both sides of the arcs.
        targetPaint.setStrokeWidth(stroke * 1.5f);
        targetPaint.setColor(0xFF000000);
    }

    public void setMax(int max) {
        // A zero or negative max would divide by zero when drawing.
        mMax = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setProgressAlpha(int progressAlpha) {
        mProgressAlpha = progressAlpha;
        invalidate();
    }

    public void setTarget(int target) {
        mTarget = target;
        invalidate();
    }

    public void setmIndicatorBitmap(Bitmap indicatorBitmap) {
        mIndicatorBitmap = indicatorBitmap;
        invalidate();
    }

    private float sweepOf(int value) {
        // min and max clamp the value before the float division. With max 100: 25 gives 90°, 150
        // is clamped to 100 and gives 360°, and -5 gives 0°.
        return 360f * Math.max(0, Math.min(value, mMax)) / mMax;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With an indicator bitmap, the inset also leaves half its width, so the icon centred on
        // the arc stays inside the view.
        float inset = trackPaint.getStrokeWidth() + (mIndicatorBitmap != null ? mIndicatorBitmap.getWidth() / 2f : 0);
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);

        canvas.drawArc(arcBounds, 0, 360, false, trackPaint);
        // The translucent arc is drawn first, so the progress arc covers the part where they
        // overlap.
        canvas.drawArc(arcBounds, START_ANGLE, sweepOf(mProgressAlpha), false, progressAlphaPaint);
        canvas.drawArc(arcBounds, START_ANGLE, sweepOf(mProgress), false, progressPaint);

        if (mTarget >= 0) {
            // A 2° arc centred on the target angle. With max 100 and target 50 it starts at -90 +
            // 180 - 1 = 89°, which is the bottom of the ring.
            canvas.drawArc(arcBounds, START_ANGLE + sweepOf(mTarget) - 1, 2, false, targetPaint);
        }

        if (mIndicatorBitmap != null) {
            // Canvas y grows downward, so cx + rx·cos and cy + ry·sin follow the clockwise arc;
            // progress 0 gives the top centre.
            double angle = Math.toRadians(START_ANGLE + sweepOf(mProgress));
            float x = (float) (arcBounds.centerX() + arcBounds.width() / 2 * Math.cos(angle));
            float y = (float) (arcBounds.centerY() + arcBounds.height() / 2 * Math.sin(angle));
            // Subtracting half the bitmap size centres the icon on the arc's end point.
            canvas.drawBitmap(mIndicatorBitmap, x - mIndicatorBitmap.getWidth() / 2f, y - mIndicatorBitmap.getHeight() / 2f, null);
        }
    }
}
