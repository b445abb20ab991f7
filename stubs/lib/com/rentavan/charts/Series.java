/*
 * Plain stand-in for the chart library (com.rentavan.charts): a series of a chart, with its title,
 * data adapter, style and selected style. This stand-in draws no selection and no animation.
 */
package com.rentavan.charts;

public abstract class Series<T extends SeriesStyle> {

    /** Draws the series on the GL surface of x; the Canvas chart w does not use it. */
    final SeriesGLRenderer p = new SeriesGLRenderer();
    /** Hidden: not drawn. */
    boolean y;

    private final T style;
    private final T selectedStyle;
    private final SeriesAnimation entryAnimation = new SeriesAnimation();
    private String title;
    private DataAdapter<?, ?> dataAdapter;
    private boolean crosshairEnabled;
    private SelectionMode selectionMode = SelectionMode.NONE;

    Series(T style, T selectedStyle) {
        this.style = style;
        this.selectedStyle = selectedStyle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDataAdapter(DataAdapter<?, ?> dataAdapter) {
        this.dataAdapter = dataAdapter;
        p.invalidate();
    }

    public DataAdapter<?, ?> getDataAdapter() {
        return dataAdapter;
    }

    public T getStyle() {
        return style;
    }

    public T getSelectedStyle() {
        return selectedStyle;
    }

    public void setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    /** The crosshair tracks only series that have it enabled. */
    public void setCrosshairEnabled(boolean enabled) {
        crosshairEnabled = enabled;
    }

    public boolean isCrosshairEnabled() {
        return crosshairEnabled;
    }

    public void enableAnimation(boolean enable) {
    }

    public SeriesAnimation getEntryAnimation() {
        return entryAnimation;
    }

    public enum SelectionMode {
        NONE, POINT_MULTIPLE
    }
}
