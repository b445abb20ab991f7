/*
 * Builds and draws time-based line charts of power readings, either as one dashboard series built
 * from ConsumptionPower records or as up to nine series passed in as date-to-value maps. A
 * constructor stores the data and, for each input present, creates a series and an adapter and
 * sets the matching availableN flag; every later method checks these flags before touching a
 * series. One of the init variants must run before draw: it styles the chart, configures the axes,
 * fills the adapters from the data and colours the lines. draw then attaches the series, installs
 * the axes if the chart has none yet, and redraws.
 */
package com.velvivia.senseye.graphs;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.rentavan.charts.ChartStyle;
import com.rentavan.charts.ChartView;
import com.rentavan.charts.DateFrequency;
import com.rentavan.charts.DateTimeAxis;
import com.rentavan.charts.LineSeries;
import com.rentavan.charts.LineSeriesStyle;
import com.rentavan.charts.NumberAxis;
import com.rentavan.charts.Range;
import com.rentavan.charts.SimpleDataAdapter;
import com.rentavan.charts.TickMark;
import com.velvivia.senseye.R;
import com.velvivia.senseye.graphs.listeners.PowerGraphListener;
import com.velvivia.senseye.models.common.ConsumptionPower;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.GenericConsumption;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class LineGraph extends GenericChart {

    private static final String TAG = "LineGraph";

    Range goodFriday;

    /**
     * Sets no fields, so the chart, axes and series stay unset until a caller supplies them some
     * other way.
     */
    public LineGraph() {
    }

    /**
     * Dashboard chart with one series built from dataPower; it also registers a gesture listener
     * tied to the dashboard and its position, graphIndex.
     */
    public LineGraph(final Context ctx, final ChartView view, final List<ConsumptionPower> dataPower, final Dashboard dashboard, final int graphIndex) {
        this.context = ctx;
        this.view = view;
        this.dataPower = dataPower;
        this.chart = view.getShinobiChart();
        this.dashboard = dashboard;

        // The listener is built from the stored context and dashboard, so those two assignments
        // must stay above this line.
        this.chart.setOnGestureListener(new PowerGraphListener(this.context, this.dashboard, graphIndex, false, dashboard.isGroup()));
        this.lineSeries = new LineSeries();
        this.convertedData = null;
        this.dataAdapter = new SimpleDataAdapter<>();

        this.xAxis = new DateTimeAxis();
        this.yAxis = new NumberAxis();
        // Only series 1 is enabled; series 2 to 9 are never created here, so their flags must stay
        // false or later methods would use null series.
        available1 = true;

        // Dashboard charts get the two-hour tick layout and data-driven y ticks in setAxis, and
        // init leaves their crosshair off.
        this.isADashboardChart = true;
    }

    /**
     * Same as the dashboard constructor but with no gesture listener and no dashboard, so
     * generateTickMarkValues never takes its ground branch for this chart.
     */
    public LineGraph(final Context ctx, final ChartView view, final List<ConsumptionPower> dataPower) {
        this.context = ctx;
        this.view = view;
        this.dataPower = dataPower;
        this.chart = view.getShinobiChart();

        this.lineSeries = new LineSeries();
        this.convertedData = null;
        this.dataAdapter = new SimpleDataAdapter<>();

        this.xAxis = new DateTimeAxis();
        this.yAxis = new NumberAxis();
        available1 = true;

        this.isADashboardChart = true;
    }

    /**
     * Multi-series chart: each non-null map becomes one series, and isPv switches setDataStyle to
     * the nine-colour channel palette; dataPower is not set here, so series 1 is read straight
     * from dataMap.
     */
    public LineGraph(final Context ctx, final ChartView view, Map<Date, Double> dataMap, Map<Date, Double> dataMap2, Map<Date, Double> dataMap3,
                     Map<Date, Double> dataMap4, Map<Date, Double> dataMap5, Map<Date, Double> dataMap6, Map<Date, Double> dataMap7,
                     Map<Date, Double> dataMap8, Map<Date, Double> dataMap9,
                     final boolean isPv) {
        this.context = ctx;
        this.view = view;
        this.chart = view.getShinobiChart();

        this.xAxis = new DateTimeAxis();
        this.yAxis = new NumberAxis();

        this.isADashboardChart = false;
        this.isPv = isPv;

        // A null map leaves its series, adapter and flag untouched, so that slot is skipped
        // everywhere later; for example, passing only dataMap and dataMap9 draws series 1 and the
        // "total" series.
        if (dataMap != null) {
            this.dataMap = dataMap;
            this.lineSeries = new LineSeries();
            this.dataAdapter = new SimpleDataAdapter<>();
            this.convertedData = null;
            available1 = true;
        }
        if (dataMap2 != null) {
            this.dataMap2 = dataMap2;
            this.lineSeries2 = new LineSeries();
            this.dataAdapter2 = new SimpleDataAdapter<>();
            this.convertedData2 = null;
            available2 = true;
        }
        if (dataMap3 != null) {
            this.dataMap3 = dataMap3;
            this.lineSeries3 = new LineSeries();
            this.dataAdapter3 = new SimpleDataAdapter<>();
            this.convertedData3 = null;
            available3 = true;
        }
        if (dataMap4 != null) {
            this.dataMap4 = dataMap4;
            this.lineSeries4 = new LineSeries();
            this.dataAdapter4 = new SimpleDataAdapter<>();
            this.convertedData4 = null;
            available4 = true;
        }
        if (dataMap5 != null) {
            this.dataMap5 = dataMap5;
            this.lineSeries5 = new LineSeries();
            this.dataAdapter5 = new SimpleDataAdapter<>();
            this.convertedData5 = null;
            available5 = true;
        }
        if (dataMap6 != null) {
            this.dataMap6 = dataMap6;
            this.lineSeries6 = new LineSeries();
            this.dataAdapter6 = new SimpleDataAdapter<>();
            this.convertedData6 = null;
            available6 = true;
        }
        if (dataMap7 != null) {
            this.dataMap7 = dataMap7;
            this.lineSeries7 = new LineSeries();
            this.dataAdapter7 = new SimpleDataAdapter<>();
            this.convertedData7 = null;
            available7 = true;
        }
        if (dataMap8 != null) {
            this.dataMap8 = dataMap8;
            this.lineSeries8 = new LineSeries();
            this.dataAdapter8 = new SimpleDataAdapter<>();
            this.convertedData8 = null;
            available8 = true;
        }
        if (dataMap9 != null) {
            this.dataMap9 = dataMap9;
            this.lineSeries9 = new LineSeries();
            this.dataAdapter9 = new SimpleDataAdapter<>();
            this.convertedData9 = null;
            available9 = true;
        }

    }

    @Override
    public void init() {
        setStyle();
        setAxis();
        createDataAdapters();
        setDataStyle();

        // Only the multi-map charts get crosshairs; the availableN checks keep this from calling
        // methods on series that were never created.
        if (!isADashboardChart) {
            if (available1)
                lineSeries.setCrosshairEnabled(true);
            if (available2)
                lineSeries2.setCrosshairEnabled(true);
            if (available3)
                lineSeries3.setCrosshairEnabled(true);
            if (available4)
                lineSeries4.setCrosshairEnabled(true);
            if (available5)
                lineSeries5.setCrosshairEnabled(true);
            if (available6)
                lineSeries6.setCrosshairEnabled(true);
            if (available7)
                lineSeries7.setCrosshairEnabled(true);
            if (available8)
                lineSeries8.setCrosshairEnabled(true);
            if (available9)
                lineSeries9.setCrosshairEnabled(true);
        }
    }

    @Override
    public void initTester() {
        setStyle();
        setAxisTester();
        createDataAdaptersTester();
        setDataStyle();

        if (!isADashboardChart) {
            if (available1)
                lineSeries.setCrosshairEnabled(true);
        }
    }

    @Override
    public void initRealTime() {
        setStyle();
        setAxisTesteRealTime();
        createDataAdaptersRealTime();
        setDataStyle();

        if (!isADashboardChart) {
            if (available1)
                lineSeries.setCrosshairEnabled(true);
        }
    }

    @Override
    public void draw() {
        addData();
        if (this.chart.getXAxis() == null) {
            try {
                this.chart.setXAxis(xAxis);
                this.chart.setYAxis(yAxis);
            } catch (Exception e) {
                Log.e(TAG, "Error while drawing", e);
            }
        }
        // Interpolation lets the crosshair follow the line between data points, and white keeps
        // its line visible on the transparent background from setStyle.
        this.chart.getCrosshair().setLineSeriesInterpolationEnabled(true);
        this.chart.getCrosshair().getStyle().setLineColor(Color.WHITE);

        this.chart.redrawChart();
    }

    @Override
    public void setStyle() {
        // With no context the background colours are left as they are, because the transparent
        // colour is resolved through the context.
        final ChartStyle style = this.chart.getStyle();
        if (context != null) {
            final int backgroundColor = ContextCompat.getColor(this.context, android.R.color.transparent);
            style.setBackgroundColor(backgroundColor);
            style.setPlotAreaBackgroundColor(backgroundColor);
        }

    }

    /**
     * Hides the x-axis tick marks but keeps their labels; the y axis shows major and minor ticks
     * in both modes.
     */
    @Override
    public void setAxis() {
        this.xAxis.getStyle().getTickStyle().setLabelColor(ContextCompat.getColor(this.context, R.color.color_text));
        this.xAxis.getStyle().getTickStyle().setLabelTextSize(10);
        this.xAxis.getStyle().getTickStyle().setMajorTicksShown(false);
        this.xAxis.getStyle().getTickStyle().setMinorTicksShown(false);

        // Dashboard charts tick every two hours with fixed y tick values; other charts let ticks
        // that fall on the range edges be clipped.
        if (isADashboardChart) {
            DateFrequency frequency = new DateFrequency();
            frequency.setQuantity(2);
            frequency.setDenomination(DateFrequency.Denomination.HOURS);

            this.xAxis.setMinorTickFrequency(frequency);
            this.xAxis.setMajorTickFrequency(frequency);

            this.xAxis.setLabelFormat(new SimpleDateFormat(this.getContext().getString(R.string.x_axis_parser_power_cost), Locale.getDefault()));
            // generateTickMarkValues also sets the upper range padding as a side effect, and it
            // returns null when there is no dataPower.
            this.yAxis.setMajorTickMarkValues(this.generateTickMarkValues());
            this.yAxis.setTickMarkClippingModeHigh(TickMark.ClippingMode.TICKS_AND_LABELS_PERSIST);
            this.yAxis.setTickMarkClippingModeLow(TickMark.ClippingMode.TICKS_AND_LABELS_PERSIST);
        } else {
            this.yAxis.setTickMarkClippingModeHigh(TickMark.ClippingMode.NEITHER_PERSIST);
            this.yAxis.setTickMarkClippingModeLow(TickMark.ClippingMode.NEITHER_PERSIST);
        }
        this.yAxis.getStyle().getTickStyle().setLabelColor(ContextCompat.getColor(this.context, R.color.color_text));
        this.yAxis.getStyle().getTickStyle().setLabelTextSize(12);
        this.yAxis.getStyle().getTickStyle().setMajorTicksShown(true);
        this.yAxis.getStyle().getTickStyle().setMinorTicksShown(true);
    }

    /**
     * Same as setAxis for the non-dashboard case, except that x labels are hidden and the x tick
     * marks keep their default visibility.
     */
    public void setAxisTester() {
        this.xAxis.getStyle().getTickStyle().setLabelColor(ContextCompat.getColor(this.context, R.color.color_text));
        this.xAxis.getStyle().getTickStyle().setLabelTextSize(10);
        this.xAxis.getStyle().getTickStyle().setLabelsShown(false);

        this.yAxis.setTickMarkClippingModeHigh(TickMark.ClippingMode.NEITHER_PERSIST);
        this.yAxis.setTickMarkClippingModeLow(TickMark.ClippingMode.NEITHER_PERSIST);

        this.yAxis.getStyle().getTickStyle().setLabelColor(ContextCompat.getColor(this.context, R.color.color_text));
        this.yAxis.getStyle().getTickStyle().setLabelTextSize(12);
        this.yAxis.getStyle().getTickStyle().setMajorTicksShown(true);
        this.yAxis.getStyle().getTickStyle().setMinorTicksShown(true);
    }

    public void setAxisTesteRealTime() {
        this.xAxis.getStyle().getTickStyle().setLabelsShown(false);

        this.yAxis.setTickMarkClippingModeHigh(TickMark.ClippingMode.NEITHER_PERSIST);
        this.yAxis.setTickMarkClippingModeLow(TickMark.ClippingMode.NEITHER_PERSIST);

        // Full alpha and full red, green and blue make the y labels opaque white.
        this.yAxis.getStyle().getTickStyle().setLabelColor(Color.argb(255, 255, 255, 255));
        this.yAxis.getStyle().getTickStyle().setLabelTextSize(12);
        this.yAxis.getStyle().getTickStyle().setMajorTicksShown(true);
        this.yAxis.getStyle().getTickStyle().setMinorTicksShown(true);
    }

    /**
     * Returns three y tick values spanning zero to the extreme reading, and sets upper padding to
     * one eighth of that extreme. Example: a last sorted reading of 800 gives ticks 0, 400 and 800
     * with padding 100.
     */
    private List<Double> generateTickMarkValues() {

        if (this.dataPower == null || this.dataPower.isEmpty()) {
            return null;
        }

        final List<Double> tickMarks = new ArrayList<>();
        // Sorts a copy so the caller's list keeps its order; which element counts as the maximum
        // depends on ConsumptionPower's ordering.
        final List<ConsumptionPower> power = new ArrayList<>(this.dataPower);
        Collections.sort(power);

        // A null reading counts as 0, which on a ground dashboard sends the code into the
        // negative-range branch below.
        double maxValue = (power.get(power.size() - 1).getChannel_t() == null) ? 0 : Double.parseDouble(power.get(power.size() - 1).getChannel_t());

        // On a ground dashboard whose top reading is zero or below, ticks run from the lowest
        // reading up to zero. Example: a lowest reading of -600 gives ticks -600, -300 and 0, with
        // padding -(-600)/8 = 75.
        if (this.dashboard != null && this.dashboard.isGround() && maxValue <= 0 && power.get(0).getChannel_t() != null) {
            double minValue = Double.parseDouble(power.get(0).getChannel_t());
            tickMarks.add(minValue);
            tickMarks.add(minValue / 2);
            tickMarks.add(0.0);
            this.yAxis.setRangePaddingHigh(-minValue / 8);
        } else {
            tickMarks.add(0.0);
            tickMarks.add(maxValue / 2);
            tickMarks.add(maxValue);
            this.yAxis.setRangePaddingHigh(maxValue / 8);
        }

        return tickMarks;
    }

    @Override
    public void createDataAdapters() {

        if (available1) {
            if (this.dataPower != null) {
                convertedData = convertData();
            } else {
                convertedData = dataMap;
            }

            dataAdapter = createDataAdapterSingle(convertedData.entrySet().iterator());
        }

        if (available2) {
            convertedData2 = dataMap2;
            dataAdapter2 = createDataAdapterSingle(convertedData2.entrySet().iterator());
        }

        if (available3) {
            convertedData3 = dataMap3;
            dataAdapter3 = createDataAdapterSingle(convertedData3.entrySet().iterator());
        }

        if (available4) {
            convertedData4 = dataMap4;
            dataAdapter4 = createDataAdapterSingle(convertedData4.entrySet().iterator());
        }

        if (available5) {
            convertedData5 = dataMap5;
            dataAdapter5 = createDataAdapterSingle(convertedData5.entrySet().iterator());
        }

        if (available6) {
            convertedData6 = dataMap6;
            dataAdapter6 = createDataAdapterSingle(convertedData6.entrySet().iterator());
        }

        if (available7) {
            convertedData7 = dataMap7;
            dataAdapter7 = createDataAdapterSingle(convertedData7.entrySet().iterator());
        }

        if (available8) {
            convertedData8 = dataMap8;
            dataAdapter8 = createDataAdapterSingle(convertedData8.entrySet().iterator());
        }
        if (available9) {
            convertedData9 = dataMap9;
            dataAdapter9 = createDataAdapterSingle(convertedData9.entrySet().iterator());
        }

    }

    /**
     * Same as the series 1 part of createDataAdapters, but converting with convertDataTester.
     */
    public void createDataAdaptersTester() {
        if (available1) {
            if (this.dataPower != null) {
                convertedData = convertDataTester();
            } else {
                convertedData = dataMap;
            }

            dataAdapter = createDataAdapterSingle(convertedData.entrySet().iterator());
        }
    }

    /**
     * Same as the series 1 part of createDataAdapters, but converting with convertDataRealTime.
     */
    public void createDataAdaptersRealTime() {
        if (available1) {
            if (this.dataPower != null) {
                convertedData = convertDataRealTime();
            } else {
                convertedData = dataMap;
            }

            dataAdapter = createDataAdapterSingle(convertedData.entrySet().iterator());
        }
    }

    @Override
    public void addData() {
        if (available1) {
            lineSeries.setTitle("L1");
            this.chart.addSeries(lineSeries);
            this.lineSeries.setDataAdapter(dataAdapter);
        }

        if (available2) {
            lineSeries2.setTitle("L2");
            this.chart.addSeries(lineSeries2);
            this.lineSeries2.setDataAdapter(dataAdapter2);
        }

        if (available3) {
            lineSeries3.setTitle("L3");
            this.chart.addSeries(lineSeries3);
            this.lineSeries3.setDataAdapter(dataAdapter3);
        }

        if (available4) {
            lineSeries4.setTitle("L4");
            this.chart.addSeries(lineSeries4);
            this.lineSeries4.setDataAdapter(dataAdapter4);
        }

        if (available5) {
            lineSeries5.setTitle("L5");
            this.chart.addSeries(lineSeries5);
            this.lineSeries5.setDataAdapter(dataAdapter5);
        }

        if (available6) {
            lineSeries6.setTitle("L6");
            this.chart.addSeries(lineSeries6);
            this.lineSeries6.setDataAdapter(dataAdapter6);
        }

        if (available7) {
            lineSeries7.setTitle("L7");
            this.chart.addSeries(lineSeries7);
            this.lineSeries7.setDataAdapter(dataAdapter7);
        }

        if (available8) {
            lineSeries8.setTitle("L8");
            this.chart.addSeries(lineSeries8);
            this.lineSeries8.setDataAdapter(dataAdapter8);
        }

        if (available9) {
            lineSeries9.setTitle("total");
            this.chart.addSeries(lineSeries9);
            this.lineSeries9.setDataAdapter(dataAdapter9);
        }

    }

    /**
     * Turns each ConsumptionPower into a date-to-value entry in a TreeMap, so points come out in
     * time order. A null reading becomes 0.0, two records with the same parsed time keep only the
     * later one, and the first unparseable date ends the loop, keeping the entries read so far.
     */
    private Map<Date, Double> convertData() {
        final Map<Date, Double> map = new TreeMap<>();

        SimpleDateFormat formatter = new SimpleDateFormat(this.getContext().getString(R.string.date_parser_from_server), Locale.getDefault());
        try {
            for (GenericConsumption gc : this.dataPower) {
                // The cast assumes every element of dataPower is a ConsumptionPower.
                ConsumptionPower cp = (ConsumptionPower) gc;
                map.put(formatter.parse(cp.getTime()), (cp.getChannel_t() == null ? 0.0 : Double.parseDouble(cp.getChannel_t())));
            }
        } catch (ParseException e) {
            Log.e(TAG, "Error while parsing date", e);
        }

        return map;
    }

    /**
     * Same conversion as convertData, but with a fixed pattern that includes milliseconds instead
     * of the server pattern from resources.
     */
    private Map<Date, Double> convertDataTester() {
        final Map<Date, Double> map = new TreeMap<>();


        SimpleDateFormat formatter = new SimpleDateFormat("yyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        try {
            for (GenericConsumption gc : this.dataPower) {
                ConsumptionPower cp = (ConsumptionPower) gc;
                map.put(formatter.parse(cp.getTime()), (cp.getChannel_t() == null ? 0.0 : Double.parseDouble(cp.getChannel_t())));
            }
        } catch (ParseException e) {
            Log.e(TAG, "Error while parsing date", e);
        }

        return map;
    }

    /**
     * Builds the map the same way as convertData, with the same server date pattern.
     */
    private Map<Date, Double> convertDataRealTime() {
        final Map<Date, Double> map = new TreeMap<>();

        SimpleDateFormat formatter = new SimpleDateFormat(this.getContext().getString(R.string.date_parser_from_server), Locale.getDefault());
        try {
            for (GenericConsumption gc : this.dataPower) {
                ConsumptionPower cp = (ConsumptionPower) gc;
                map.put(formatter.parse(cp.getTime()), (cp.getChannel_t() == null ? 0.0 : Double.parseDouble(cp.getChannel_t())));
            }
        } catch (ParseException e) {
            Log.e(TAG, "Error while parsing date", e);
        }

        return map;
    }

    @Override
    public void setDataStyle() {

        // The ring values are colour resource ids, not colours; they are resolved through the
        // context only for series that are present.
        int ring1 = R.color.chart_phase_1;
        int ring2 = R.color.chart_phase_2;
        int ring3 = R.color.chart_phase_3;
        int ring4 = R.color.chart_phase_4;
        // Slots 5 to 9 get colour ids only in PV mode; otherwise they stay 0.
        int ring5 = 0;
        int ring6 = 0;
        int ring7 = 0;
        int ring8 = 0;
        int ring9 = 0;


        if (isPv) {
            ring1 = R.color.chart_channel_1;
            ring2 = R.color.chart_channel_2;
            ring3 = R.color.chart_channel_3;
            ring4 = R.color.chart_channel_4;
            ring5 = R.color.chart_channel_5;
            ring6 = R.color.chart_channel_6;
            ring7 = R.color.chart_channel_7;
            ring8 = R.color.chart_channel_8;
            ring9 = R.color.chart_channel_9;
        }

        // All present series use the same 2.5 line width; only the colour differs.
        if (available1) {
            final LineSeriesStyle style = (LineSeriesStyle) this.lineSeries.getStyle();
            style.setLineColor(ContextCompat.getColor(this.context, ring1));
            style.setLineWidth(2.5f);
        }

        if (available2) {
            final LineSeriesStyle style2 = (LineSeriesStyle) this.lineSeries2.getStyle();
            style2.setLineColor(ContextCompat.getColor(this.context, ring2));
            style2.setLineWidth(2.5f);
        }

        if (available3) {
            final LineSeriesStyle style3 = (LineSeriesStyle) this.lineSeries3.getStyle();
            style3.setLineColor(ContextCompat.getColor(this.context, ring3));
            style3.setLineWidth(2.5f);
        }

        if (available4) {
            final LineSeriesStyle style4 = (LineSeriesStyle) this.lineSeries4.getStyle();
            style4.setLineColor(ContextCompat.getColor(this.context, ring4));
            style4.setLineWidth(2.5f);
        }

        if (available5) {
            final LineSeriesStyle style5 = (LineSeriesStyle) this.lineSeries5.getStyle();
            style5.setLineColor(ContextCompat.getColor(this.context, ring5));
            style5.setLineWidth(2.5f);
        }

        if (available6) {
            final LineSeriesStyle style6 = (LineSeriesStyle) this.lineSeries6.getStyle();
            style6.setLineColor(ContextCompat.getColor(this.context, ring6));
            style6.setLineWidth(2.5f);
        }

        if (available7) {
            final LineSeriesStyle style7 = (LineSeriesStyle) this.lineSeries7.getStyle();
            style7.setLineColor(ContextCompat.getColor(this.context, ring7));
            style7.setLineWidth(2.5f);
        }

        if (available8) {
            final LineSeriesStyle style8 = (LineSeriesStyle) this.lineSeries8.getStyle();
            style8.setLineColor(ContextCompat.getColor(this.context, ring8));
            style8.setLineWidth(2.5f);
        }

        // Series 9 takes the first palette colour when the earlier series it checks are all
        // absent, so a lone total line matches a lone series 1. Otherwise it takes a later colour:
        // the fourth phase colour in the normal palette, or channel 9 in PV mode.
        if (available9) {
            final LineSeriesStyle style9 = (LineSeriesStyle) this.lineSeries9.getStyle();
            if (!available1 && !available2 && !available3) {
                style9.setLineColor(ContextCompat.getColor(this.context, ring1));
            } else {
                style9.setLineColor(ContextCompat.getColor(this.context, ring4));
            }
            // In PV mode this overrides the colour chosen above, checking all eight other series
            // rather than only the first three.
            if (isPv) {
                if (!available1 && !available2 && !available3 && !available4 && !available5 && !available6 && !available7 && !available8) {
                    style9.setLineColor(ContextCompat.getColor(this.context, ring1));
                } else {
                    style9.setLineColor(ContextCompat.getColor(this.context, ring9));
                }
            }
            style9.setLineWidth(2.5f);
        }
    }

}
