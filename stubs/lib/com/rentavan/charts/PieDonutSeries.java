/*
 * Plain stand-in for the chart library (com.rentavan.charts): a pie. Each point is a slice sized
 * by its y and labelled with its x. Angles are in radians, counter-clockwise from the top.
 */
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.List;

public abstract class PieDonutSeries<T extends PieSeriesStyle> extends Series<T> {

    /** Where the slice centre lies between the pie centre (0) and its edge (1). */
    private static final float SLICE_CENTRE = 0.6f;

    private float outerRadius = 1f;
    private final List<PieDonutSlice> slices = new ArrayList<>();

    PieDonutSeries(T style, T selectedStyle) {
        super(style, selectedStyle);
    }

    public float getRotation() {
        return getStyle().initialRotation;
    }

    /** The radius as a part of the largest that fits. */
    public void setOuterRadius(float outerRadius) {
        this.outerRadius = outerRadius;
    }

    public void setSelectedPosition(float position) {
    }

    float getOuterRadius() {
        return outerRadius;
    }

    /** Lays the slices out around (centreX, centreY); the slices keep their label point between calls. */
    List<PieDonutSlice> layoutSlices(float centreX, float centreY, float radius) {
        DataAdapter<?, ?> adapter = getDataAdapter();
        int count = adapter == null ? 0 : adapter.size();
        while (slices.size() > count) {
            slices.remove(slices.size() - 1);
        }
        while (slices.size() < count) {
            slices.add(new PieDonutSlice());
        }
        double total = 0;
        for (int i = 0; i < count; i++) {
            total += Math.max(0, value(adapter.get(i)));
        }
        float start = 0;
        for (int i = 0; i < count; i++) {
            Data<?, ?> point = adapter.get(i);
            float sweep = total > 0 ? (float) (Math.max(0, value(point)) / total * 2 * Math.PI) : 0f;
            float angle = getRotation() + start + sweep / 2;
            slices.get(i).set(start, sweep, centreX - (float) (SLICE_CENTRE * radius * Math.sin(angle)),
                    centreY - (float) (SLICE_CENTRE * radius * Math.cos(angle)), String.valueOf(point.getX()));
            start += sweep;
        }
        return slices;
    }

    /** The slices as last laid out. */
    List<PieDonutSlice> getSlices() {
        return slices;
    }

    private static double value(Data<?, ?> point) {
        return point.getY() instanceof Number ? ((Number) point.getY()).doubleValue() : 0;
    }

    public enum RadialEffect {
        ROUNDED
    }
}
