/*
 * Plain stand-in for the chart library (com.rentavan.charts): one slice of a pie as laid out for
 * drawing. Its label point is one Point, which listeners may move.
 */
package com.rentavan.charts;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

public class PieDonutSlice {

    private final Point labelCenter = new Point();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float startAngle;
    float sweepAngle;
    private float centerX;
    private float centerY;
    private String labelText;

    PieDonutSlice() {
        labelPaint.setColor(Color.BLACK);
        labelBackgroundPaint.setColor(Color.TRANSPARENT);
    }

    void set(float startAngle, float sweepAngle, float centerX, float centerY, String labelText) {
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        this.centerX = centerX;
        this.centerY = centerY;
        this.labelText = labelText;
        labelCenter.set((int) centerX, (int) centerY);
    }

    /** The angle of the slice middle, from the start of the series rotation. */
    public float getCenterAngle() {
        return startAngle + sweepAngle / 2;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public Point getLabelCenter() {
        return labelCenter;
    }

    public Paint getLabelPaint() {
        return labelPaint;
    }

    public Paint getLabelBackgroundPaint() {
        return labelBackgroundPaint;
    }

    public String getLabelText() {
        return labelText;
    }
}
