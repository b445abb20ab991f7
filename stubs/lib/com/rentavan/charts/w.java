/*
 * Plain stand-in for the chart library (com.rentavan.charts): the chart a ChartView holds. It
 * keeps the series (in the order added), the axes, the styles, the crosshair and the listeners the
 * app sets, and draws with Canvas for the view q: lines, columns (piled up by stack id) and pies,
 * the axis ticks and labels, the pie labels and the crosshair.
 */
package com.rentavan.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class w implements ShinobiChart {

    final ay a_2 = new ay(this);
    /** The canvas rect: the whole chart view. */
    final Rect b = new Rect();
    final Context context;
    final Crosshair crosshair;
    /** The view that draws this chart, set by ChartView. */
    q view;

    private final List<Series<?>> series = new ArrayList<>();
    private final ChartStyle style = new ChartStyle();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect plot = new Rect();
    private final float density;
    private Axis<?, ?> xAxis;
    private Axis<?, ?> yAxis;
    private OnPieDonutSliceUpdateListener sliceUpdateListener;
    private OnPieDonutSliceLabelDrawListener sliceLabelDrawListener;
    private OnTrackingInfoChangedForTooltipListener trackingListener;
    private OnCrosshairDrawListener crosshairDrawListener;

    /** Shown span of the axes, set by frame(). */
    private double xMinimum, xMaximum, yMinimum, yMaximum;
    private boolean tracking;
    private float trackedX, trackedY;
    private double trackedValue;

    w(Context context) {
        this.context = context;
        crosshair = new Crosshair(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void addSeries(Series<?> added) {
        series.add(added);
        redrawChart();
    }

    @Override
    public void removeSeries(Series<?> removed) {
        series.remove(removed);
        redrawChart();
    }

    @Override
    public List<Series<?>> getSeries() {
        return new ArrayList<>(series);
    }

    @Override
    public Axis<?, ?> getXAxis() {
        return xAxis;
    }

    @Override
    public Axis<?, ?> getYAxis() {
        return yAxis;
    }

    @Override
    public void setXAxis(Axis<?, ?> axis) {
        if (xAxis != null) {
            xAxis.chart = null;
        }
        xAxis = axis;
        axis.chart = this;
        redrawChart();
    }

    @Override
    public void setYAxis(Axis<?, ?> axis) {
        if (yAxis != null) {
            yAxis.chart = null;
        }
        yAxis = axis;
        axis.chart = this;
        redrawChart();
    }

    @Override
    public ChartStyle getStyle() {
        return style;
    }

    @Override
    public Crosshair getCrosshair() {
        return crosshair;
    }

    @Override
    public void redrawChart() {
        if (view != null) {
            view.invalidate();
        }
    }

    @Override
    public Rect getCanvasRect() {
        return b;
    }

    /** Selection is not drawn by this stand-in. */
    @Override
    public void setSeriesSelectionSingle(boolean single) {
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        view.c(listener);
    }

    @Override
    public void setOnPieDonutSliceUpdateListener(OnPieDonutSliceUpdateListener listener) {
        sliceUpdateListener = listener;
    }

    @Override
    public void setOnPieDonutSliceLabelDrawListener(OnPieDonutSliceLabelDrawListener listener) {
        sliceLabelDrawListener = listener;
    }

    @Override
    public void setOnTrackingInfoChangedForTooltipListener(OnTrackingInfoChangedForTooltipListener listener) {
        trackingListener = listener;
    }

    @Override
    public void setOnCrosshairDrawListener(OnCrosshairDrawListener listener) {
        crosshairDrawListener = listener;
    }

    // ---- values ----

    /** An x or y as a number: dates as milliseconds, other non-numbers as their index. */
    private static double number(Object value, int index) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return index;
    }

    private List<Series<?>> shown() {
        List<Series<?>> shown = new ArrayList<>();
        for (Series<?> s : series) {
            if (!s.y && s.getDataAdapter() != null) {
                shown.add(s);
            }
        }
        return shown;
    }

    /** The distinct x values of the columns and the gap between the closest two (1 when fewer than two). */
    private double columnGap() {
        TreeSet<Double> xs = new TreeSet<>();
        for (Series<?> s : shown()) {
            if (s instanceof ColumnSeries) {
                for (int i = 0; i < s.getDataAdapter().size(); i++) {
                    xs.add(number(s.getDataAdapter().get(i).getX(), i));
                }
            }
        }
        if (xs.isEmpty()) {
            return 0;
        }
        if (xAxis != null) {
            xs.addAll(xAxis.tickValues());
        }
        double gap = Double.MAX_VALUE;
        Double previous = null;
        for (double x : xs) {
            if (previous != null) {
                gap = Math.min(gap, x - previous);
            }
            previous = x;
        }
        return gap == Double.MAX_VALUE ? 1 : gap;
    }

    /** The group a column series is drawn in: its stack id, or the series itself. */
    private static Object group(Series<?> s) {
        Integer stackId = ((ColumnSeries) s).getStackId();
        return stackId != null ? stackId : s;
    }

    /** The column groups in the order their first series was added. */
    private List<Object> columnGroups() {
        List<Object> groups = new ArrayList<>();
        for (Series<?> s : shown()) {
            if (s instanceof ColumnSeries && !groups.contains(group(s))) {
                groups.add(group(s));
            }
        }
        return groups;
    }

    /** {minimum, maximum} of what an axis of this chart shows; {0, 0} when there is nothing. */
    double[] extent(Axis<?, ?> axis) {
        return extent(axis == xAxis, axis);
    }

    private double[] extent(boolean horizontal, Axis<?, ?> axis) {
        double minimum = Double.MAX_VALUE;
        double maximum = -Double.MAX_VALUE;
        Map<String, Double> piles = new HashMap<>();
        List<Object> groups = columnGroups();
        for (Series<?> s : shown()) {
            if (s instanceof PieDonutSeries) {
                continue;
            }
            for (int i = 0; i < s.getDataAdapter().size(); i++) {
                Data<?, ?> point = s.getDataAdapter().get(i);
                if (!(point.getY() instanceof Number)) {
                    continue;
                }
                double value = horizontal ? number(point.getX(), i) : number(point.getY(), i);
                if (!horizontal && s instanceof ColumnSeries) {
                    String key = groups.indexOf(group(s)) + "/" + number(point.getX(), i) + (value < 0 ? "-" : "+");
                    Double base = piles.get(key);
                    value += base == null ? 0 : base;
                    piles.put(key, value);
                    minimum = Math.min(minimum, 0);
                    maximum = Math.max(maximum, 0);
                }
                minimum = Math.min(minimum, value);
                maximum = Math.max(maximum, value);
            }
        }
        if (axis != null) {
            for (double tick : axis.tickValues()) {
                minimum = Math.min(minimum, tick);
                maximum = Math.max(maximum, tick);
            }
        }
        if (minimum > maximum) {
            return new double[]{0, 0};
        }
        double gap = columnGap();
        if (horizontal && gap > 0) {
            minimum -= gap / 2;
            maximum += gap / 2;
        }
        if (!horizontal && axis != null && axis.rangePaddingHigh instanceof Number) {
            maximum += ((Number) axis.rangePaddingHigh).doubleValue();
        }
        return new double[]{minimum, maximum};
    }

    /** Sets the plot rect and the shown spans for a drawing or a touch. */
    private void frame() {
        plot.set(b);
        if (xAxis != null || yAxis != null || hasCartesianSeries()) {
            plot.left += (int) (44 * density);
            plot.right -= (int) (8 * density);
            plot.top += (int) (8 * density);
            plot.bottom -= (int) (20 * density);
        }
        double[] x = extent(true, xAxis);
        double[] y = extent(false, yAxis);
        xMinimum = x[0];
        xMaximum = x[1] > x[0] ? x[1] : x[0] + 1;
        yMinimum = y[0];
        yMaximum = y[1] > y[0] ? y[1] : y[0] + 1;
    }

    private boolean hasCartesianSeries() {
        for (Series<?> s : shown()) {
            if (!(s instanceof PieDonutSeries)) {
                return true;
            }
        }
        return false;
    }

    private float xPixel(double x) {
        return (float) (plot.left + (x - xMinimum) / (xMaximum - xMinimum) * plot.width());
    }

    private float yPixel(double y) {
        return (float) (plot.bottom - (y - yMinimum) / (yMaximum - yMinimum) * plot.height());
    }

    private float sp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
    }

    // ---- drawing, called by q ----

    /** Draws the backgrounds and the data. */
    void b(Canvas canvas) {
        frame();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(style.backgroundColor);
        canvas.drawRect(b, paint);
        paint.setColor(style.plotAreaBackgroundColor);
        canvas.drawRect(plot, paint);

        double gap = columnGap();
        List<Object> groups = columnGroups();
        float padding = xAxis != null ? xAxis.getStyle().interSeriesSetPadding : 0.2f;
        float slot = (float) (gap / (xMaximum - xMinimum) * plot.width()) * (1 - padding);
        Map<String, Double> piles = new HashMap<>();

        for (Series<?> s : shown()) {
            if (s instanceof LineSeries) {
                drawLine(canvas, (LineSeries) s);
            } else if (s instanceof ColumnSeries) {
                int index = groups.indexOf(group(s));
                drawColumns(canvas, (ColumnSeries) s, slot, index, groups.size(), piles);
            } else if (s instanceof PieDonutSeries) {
                drawPie(canvas, (PieDonutSeries<?>) s);
            }
        }
    }

    private void drawLine(Canvas canvas, LineSeries s) {
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i < s.getDataAdapter().size(); i++) {
            Data<?, ?> point = s.getDataAdapter().get(i);
            if (point.getY() instanceof Number) {
                points.add(new double[]{number(point.getX(), i), number(point.getY(), i)});
            }
        }
        Collections.sort(points, (first, second) -> Double.compare(first[0], second[0]));
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            float x = xPixel(points.get(i)[0]);
            float y = yPixel(points.get(i)[1]);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(s.getStyle().lineColor);
        paint.setStrokeWidth(s.getStyle().lineWidth * density);
        canvas.drawPath(path, paint);
    }

    private void drawColumns(Canvas canvas, ColumnSeries s, float slot, int index, int count, Map<String, Double> piles) {
        float width = slot / count;
        ColumnSeriesStyle columnStyle = s.getStyle();
        for (int i = 0; i < s.getDataAdapter().size(); i++) {
            Data<?, ?> point = s.getDataAdapter().get(i);
            if (!(point.getY() instanceof Number)) {
                continue;
            }
            double x = number(point.getX(), i);
            double value = number(point.getY(), i);
            String key = index + "/" + x + (value < 0 ? "-" : "+");
            Double pile = piles.get(key);
            double base = pile == null ? 0 : pile;
            piles.put(key, base + value);
            float left = xPixel(x) - slot / 2 + index * width;
            RectF column = new RectF(left, yPixel(Math.max(base, base + value)), left + width,
                    yPixel(Math.min(base, base + value)));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(columnStyle.areaColor);
            canvas.drawRect(column, paint);
            if (columnStyle.lineWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(columnStyle.lineColor);
                paint.setStrokeWidth(columnStyle.lineWidth * density);
                canvas.drawRect(column, paint);
            }
        }
    }

    private void drawPie(Canvas canvas, PieDonutSeries<?> s) {
        float radius = s.getOuterRadius() * Math.min(plot.width(), plot.height()) / 2f;
        float centreX = plot.exactCenterX();
        float centreY = plot.exactCenterY();
        RectF oval = new RectF(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
        int[] colours = s.getStyle().flavorColors;
        List<PieDonutSlice> slices = s.layoutSlices(centreX, centreY, radius);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < slices.size(); i++) {
            PieDonutSlice slice = slices.get(i);
            if (sliceUpdateListener != null) {
                sliceUpdateListener.onUpdateSlice(slice, s);
            }
            // Canvas angles run clockwise from 3 o'clock; slice angles counter-clockwise from the top.
            float end = (float) Math.toDegrees(s.getRotation() + slice.startAngle + slice.sweepAngle);
            paint.setColor(colours.length > 0 ? colours[i % colours.length] : 0xFF808080);
            canvas.drawArc(oval, -90 - end, (float) Math.toDegrees(slice.sweepAngle), true, paint);
        }
    }

    /** Draws the axes, the pie labels and the crosshair over the data. */
    void c(Canvas canvas) {
        if (xAxis != null) {
            TickStyle ticks = xAxis.getStyle().getTickStyle();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ticks.labelColor);
            paint.setStrokeWidth(density);
            paint.setTextSize(sp(ticks.labelTextSize));
            paint.setTextAlign(Paint.Align.CENTER);
            for (double tick : xAxis.ticks(xMinimum, xMaximum)) {
                float x = xPixel(tick);
                if (ticks.majorTicksShown) {
                    canvas.drawLine(x, plot.bottom, x, plot.bottom + 4 * density, paint);
                }
                if (ticks.labelsShown) {
                    canvas.drawText(xAxis.label(tick), x, plot.bottom + 6 * density + paint.getTextSize(), paint);
                }
            }
        }
        if (yAxis != null) {
            TickStyle ticks = yAxis.getStyle().getTickStyle();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ticks.labelColor);
            paint.setStrokeWidth(density);
            paint.setTextSize(sp(ticks.labelTextSize));
            paint.setTextAlign(Paint.Align.RIGHT);
            for (double tick : yAxis.ticks(yMinimum, yMaximum)) {
                float y = yPixel(tick);
                if (ticks.majorTicksShown) {
                    canvas.drawLine(plot.left - 4 * density, y, plot.left, y, paint);
                }
                if (ticks.labelsShown) {
                    canvas.drawText(yAxis.label(tick), plot.left - 6 * density, y + paint.getTextSize() / 3, paint);
                }
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
        for (Series<?> s : shown()) {
            if (s instanceof PieDonutSeries) {
                drawPieLabels(canvas, (PieDonutSeries<?>) s);
            }
        }
        if (tracking) {
            Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
            line.setColor(crosshair.getStyle().lineColor);
            line.setStrokeWidth(crosshair.getStyle().lineWidth);
            if (crosshairDrawListener != null) {
                crosshairDrawListener.onDrawCrosshair(this, canvas, plot, trackedX, trackedY, (float) trackedValue, line);
            } else {
                canvas.drawLine(trackedX, plot.top, trackedX, plot.bottom, line);
            }
        }
    }

    /** Labels the slices drawPie laid out. */
    private void drawPieLabels(Canvas canvas, PieDonutSeries<?> s) {
        for (PieDonutSlice slice : s.getSlices()) {
            Paint labelPaint = slice.getLabelPaint();
            labelPaint.setTextSize(sp(12));
            float halfWidth = labelPaint.measureText(slice.getLabelText()) / 2 + 4 * density;
            float halfHeight = labelPaint.getTextSize() / 2 + 4 * density;
            Rect labelRect = new Rect((int) (slice.getLabelCenter().x - halfWidth), (int) (slice.getLabelCenter().y - halfHeight),
                    (int) (slice.getLabelCenter().x + halfWidth), (int) (slice.getLabelCenter().y + halfHeight));
            if (sliceLabelDrawListener != null) {
                sliceLabelDrawListener.onDrawLabel(canvas, slice, labelRect, s);
            } else {
                canvas.drawRect(labelRect, slice.getLabelBackgroundPaint());
                ChartUtils.drawText(canvas, slice.getLabelText(), slice.getLabelCenter().x, slice.getLabelCenter().y,
                        labelPaint);
            }
        }
    }

    // ---- crosshair, driven by cy ----

    float trackedX() {
        return trackedX;
    }

    float trackedY() {
        return trackedY;
    }

    /**
     * Moves the crosshair to the point of a tracked series nearest the touch in x, and tells the
     * tracking listener of it and, on a line with interpolation, of the line's point at the touch.
     */
    void track(float x, float y) {
        frame();
        Series<?> nearestSeries = null;
        Data<?, ?> nearest = null;
        double distance = Double.MAX_VALUE;
        for (Series<?> s : shown()) {
            if (!s.isCrosshairEnabled() || s instanceof PieDonutSeries) {
                continue;
            }
            for (int i = 0; i < s.getDataAdapter().size(); i++) {
                Data<?, ?> point = s.getDataAdapter().get(i);
                if (!(point.getY() instanceof Number)) {
                    continue;
                }
                double d = Math.abs(xPixel(number(point.getX(), i)) - x) * 1000
                        + Math.abs(yPixel(number(point.getY(), i)) - y);
                if (d < distance) {
                    distance = d;
                    nearest = point;
                    nearestSeries = s;
                }
            }
        }
        if (nearest == null) {
            return;
        }
        DataPoint<?, ?> interpolated = null;
        if (crosshair.lineSeriesInterpolationEnabled && nearestSeries instanceof LineSeries && nearest.getX() instanceof Date) {
            interpolated = interpolate(nearestSeries, xMinimum + (x - plot.left) / plot.width() * (xMaximum - xMinimum));
        }
        trackedValue = interpolated != null ? number(interpolated.getX(), 0) : number(nearest.getX(), 0);
        trackedX = xPixel(trackedValue);
        trackedY = yPixel(number(interpolated != null ? interpolated.getY() : nearest.getY(), 0));
        tracking = true;
        Tooltip tooltip = crosshair.getTooltip();
        tooltip.setVisibility(View.VISIBLE);
        // Placed now, so the listener sees where the tooltip is.
        a_2.l.a(View.MeasureSpec.makeMeasureSpec(b.width(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(b.height(), View.MeasureSpec.AT_MOST), Annotation.Position.IN_FRONT_OF_DATA);
        a_2.l.a(b.left, b.top, b.right, b.bottom, Annotation.Position.IN_FRONT_OF_DATA);
        DataPoint<?, ?> nearestPoint = nearest instanceof DataPoint ? (DataPoint<?, ?>) nearest
                : new DataPoint<>(nearest.getX(), nearest.getY());
        if (trackingListener != null) {
            trackingListener.onTrackingInfoChanged(tooltip, null, nearestPoint, interpolated);
        } else {
            tooltip.getView().setText(String.valueOf(nearest.getY()));
        }
        redrawChart();
    }

    /** The point of a line at time x between its two neighbouring points, or null outside the line. */
    private static DataPoint<Date, Double> interpolate(Series<?> s, double x) {
        Data<?, ?> before = null;
        Data<?, ?> after = null;
        for (Data<?, ?> point : s.getDataAdapter()) {
            if (!(point.getX() instanceof Date) || !(point.getY() instanceof Number)) {
                continue;
            }
            double px = number(point.getX(), 0);
            if (px <= x && (before == null || px > number(before.getX(), 0))) {
                before = point;
            }
            if (px >= x && (after == null || px < number(after.getX(), 0))) {
                after = point;
            }
        }
        if (before == null || after == null) {
            return null;
        }
        double x0 = number(before.getX(), 0);
        double x1 = number(after.getX(), 0);
        double y0 = number(before.getY(), 0);
        double y1 = number(after.getY(), 0);
        double value = x1 == x0 ? y0 : y0 + (y1 - y0) * (x - x0) / (x1 - x0);
        return new DataPoint<>(new Date((long) x), value);
    }

    void endTracking() {
        tracking = false;
        crosshair.getTooltip().setVisibility(View.GONE);
        redrawChart();
    }
}
