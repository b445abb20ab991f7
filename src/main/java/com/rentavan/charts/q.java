/*
 * A ViewGroup that draws in place of the w passed to it and routes its touch, measure and layout
 * work to objects built from that w's a_2 field. Touch events are shifted by the offsets set
 * through a(float) and b(float), given to c.a first, and passed to normal ViewGroup handling only
 * when c.a returns false. Measure and layout go to a.a_2.h when it is non-null and always to
 * a.a_2.l for IN_FRONT_OF_DATA annotations; drawing is clipped to a.b.
 */
package com.rentavan.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewGroup;

class q extends ViewGroup {

    final w a;
    private final bn b;
    private final cy c;

    private float d = 0f;
    private float e = 0f;


    q(Context context, w chart) {
        super(context);
        // ViewGroup skips onDraw by default, so without this the chart would never be drawn.
        setWillNotDraw(false);
        this.a = chart;
        this.b = new bn(chart.a_2);
        this.c = new cy(chart.a_2, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // offsetLocation changes the event in place, so c.a and the super call both see the
        // shifted coordinates.
        event.offsetLocation(d, e);
        return c.a(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // AT_MOST lets the measured content take up to the full size of this view but no more.
        final int widthMode = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        final int heightMode = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

        if (a.a_2.h != null) {
            a.a_2.h.a(widthMode, heightMode);
        }

        a.a_2.l.a(
                widthMode, heightMode, Annotation.Position.IN_FRONT_OF_DATA);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if (a.a_2.h != null) {
            // Children are laid out inside the rectangle a.b, not inside the left/top/right/bottom
            // given to this view.
            a.a_2.h.a(a.b.left, a.b.top, a.b.right, a.b.bottom);
        }

        a.a_2.l.a
        (a.b.left, a.b.top, a.b.right, a.b.bottom, Annotation.Position.IN_FRONT_OF_DATA);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.clipRect(a.b);

        a.b(canvas);
        a.c(canvas);
    }

    /**
     * The four listener methods pass the listener straight to b and keep no state here.
     */
    void a(ShinobiChart.OnGestureListener gestureListener) {
        b.a(gestureListener);
    }

    void b(ShinobiChart.OnGestureListener gestureListener) {
        b.b(gestureListener);
    }

    void c(ShinobiChart.OnGestureListener gestureListener) {
        b.c(gestureListener);
    }

    void d(ShinobiChart.OnGestureListener gestureListener) {
        b.d(gestureListener);
    }

    // Horizontal offset applied to incoming touch events.
    void a(float offsetX) {
        this.d = offsetX;
    }

    // Vertical offset applied to incoming touch events.
    void b(float offsetY) {
        this.e = offsetY;
    }

}
