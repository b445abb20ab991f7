/*
 * Builds a dashboard pie chart from one of four sources: per-period values, per-phase values, raw
 * cost totals, or the cost breakdown of a tariff's first simulation shown as percentages of its
 * total. Each constructor stores only its own source, so init runs at most one filler. Each filler
 * adds labelled DataPoints to pieAdapter and then calls a style method that builds the colour list
 * under the same skip tests and in the same order, so colours line up with slices. init then
 * attaches the adapter, adds the series to the chart and installs two listeners. The update
 * listener moves each label out along its slice by the static EXTRUSION distance, which init first
 * sets from screen density. The draw listener then draws a line from the slice centre to the
 * label, followed by the text.
 */
package com.velvivia.senseye.graphs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.rentavan.charts.ChartStyle;
import com.rentavan.charts.ChartUtils;
import com.rentavan.charts.ChartView;
import com.rentavan.charts.DataPoint;
import com.rentavan.charts.PieDonutSeries;
import com.rentavan.charts.PieDonutSlice;
import com.rentavan.charts.PieSeries;
import com.rentavan.charts.PieSeriesStyle;
import com.rentavan.charts.Series;
import com.rentavan.charts.ShinobiChart;
import com.rentavan.charts.SimpleDataAdapter;
import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.PiePeriods;
import com.velvivia.senseye.models.common.PiePhases;
import com.velvivia.senseye.models.common.PieTotal;
import com.velvivia.senseye.models.common.Simulation;
import com.velvivia.senseye.models.common.Tariff;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PieGraph extends GenericChart {
    private static final String TAG = "ColumnGraph";

    private PiePeriods piePeriods;
    private PiePhases piePhases;
    private PieTotal pieTotal;
    private Tariff tariff;

    /**
     * After getPercent these hold each component's share of totalCost in percent, not the raw
     * cost. reactiveEnergy stays null when the simulation has no reactive-energy value, and all
     * stay null for the other three sources.
     */
    private Double electricTax = null;
    private Double rentalCost = null;
    private Double taxCost = null;
    /**
     * Raw total cost of the first simulation; every percentage in getPercent divides by it.
     */
    private Double totalCost = null;
    private Double energyCost = null;
    private Double powerCost = null;
    private Double reactiveEnergy = null;

    /**
     * Distance in pixels from slice centre to label centre, read by ProtrudeAxisLabelListener.
     * Being static, a changeResoultion call in any instance changes it for every chart. 180 holds
     * until that call, or for a density with no case.
     */
    private static int EXTRUSION = 180;

    /**
     * Each constructor stores one data source and leaves the other three null; init chooses how to
     * fill the chart from which one is non-null.
     */
    public PieGraph(
            Context mContext,
            ChartView view,
            PiePeriods piePeriods, Dashboard mDashboard) {

        this.context = mContext;
        this.view = view;
        this.chart = view.getShinobiChart();
        this.dashboard = mDashboard;

        this.piePeriods = piePeriods;

        // A fresh series and adapter per instance. The fillers add points to pieAdapter before
        // init attaches it to pieSeries.
        pieSeries = new PieSeries();
        convertedData = null;
        pieAdapter = new SimpleDataAdapter<>();

        available1 = true;

        isADashboardChart = true;
    }

    public PieGraph(
            Context mContext,
            ChartView view,
            PiePhases piePhases, Dashboard mDashboard) {

        this.context = mContext;
        this.view = view;
        this.chart = view.getShinobiChart();
        this.dashboard = mDashboard;

        this.piePhases = piePhases;

        pieSeries = new PieSeries();
        convertedData = null;
        pieAdapter = new SimpleDataAdapter<>();

        available1 = true;

        isADashboardChart = true;
    }

    public PieGraph(
            Context mContext,
            ChartView view,
            PieTotal pieTotal, Dashboard mDashboard) {

        this.context = mContext;
        this.view = view;
        this.chart = view.getShinobiChart();
        this.dashboard = mDashboard;

        this.pieTotal = pieTotal;

        pieSeries = new PieSeries();
        convertedData = null;
        pieAdapter = new SimpleDataAdapter<>();

        available1 = true;

        isADashboardChart = true;
    }

    public PieGraph(
            Context mContext,
            ChartView view,
            Tariff tariff, Dashboard mDashboard) {

        this.context = mContext;
        this.view = view;
        this.chart = view.getShinobiChart();
        this.dashboard = mDashboard;

        this.tariff = tariff;

        pieSeries = new PieSeries();
        convertedData = null;
        pieAdapter = new SimpleDataAdapter<>();

        available1 = true;

        isADashboardChart = true;
    }

    /**
     * Called by the chart for each slice through OnPieDonutSliceUpdateListener; it only
     * repositions the label centre, and DrawLabelWithLinesListener does the drawing.
     */
    public static class ProtrudeAxisLabelListener implements ShinobiChart.OnPieDonutSliceUpdateListener {
        @Override
        public void onUpdateSlice(PieDonutSlice pieDonutSlice, PieDonutSeries<?> pieDonutSeries) {
            DecimalFormat formatTotal = new DecimalFormat("####0.00");
            offsetLabelCenter(pieDonutSeries, pieDonutSlice);
        }

        // Pushes the label out from the slice centre by EXTRUSION pixels along the slice's angle
        private void offsetLabelCenter(PieDonutSeries<?> pieDonutSeries, PieDonutSlice pieDonutSlice) {
            // The series rotation is added so the offset follows the slice as drawn. With angle 0,
            // sin is 0 and cos is 1, so the label lands at (centerX, centerY - EXTRUSION),
            // straight above the centre because screen y grows downward. Math.sin and Math.cos
            // take radians.
            float angle = pieDonutSlice.getCenterAngle() + pieDonutSeries.getRotation();
            Point labelCenter = pieDonutSlice.getLabelCenter();
            // Both coordinates are rebuilt from the slice centre, so any label position the chart
            // set earlier is discarded.
            labelCenter.x = (int) (pieDonutSlice.getCenterX() - EXTRUSION * Math.sin(angle));
            pieDonutSlice.getLabelCenter().y = (int) (pieDonutSlice.getCenterY() - EXTRUSION * Math.cos(angle));
        }
    }

    /**
     * Replaces the default label drawing: a line from slice centre to label centre, a rounded
     * background, then the text on top.
     */
    public static class DrawLabelWithLinesListener implements ShinobiChart.OnPieDonutSliceLabelDrawListener {
        /**
         * One RectF shared by all instances and overwritten on each draw, so no rect is allocated
         * per label.
         */
        private static RectF bg = new RectF();

        @Override
        public void onDrawLabel(Canvas canvas, PieDonutSlice pieDonutSlice, Rect labelRect, PieDonutSeries<?> pieDonutSeries) {
            // Setting the slice's own label paint to white before both drawLine and drawText gives
            // the leader line and the text the same colour.
            pieDonutSlice.getLabelPaint().setColor(Color.WHITE);
            canvas.drawLine(
                    pieDonutSlice.getCenterX(),
                    pieDonutSlice.getCenterY(),
                    pieDonutSlice.getLabelCenter().x,
                    pieDonutSlice.getLabelCenter().y,
                    pieDonutSlice.getLabelPaint());

            // The background uses a 10-pixel corner radius with its paint set to transparent
            // first. bg copies labelRect because drawRoundRect takes a RectF.
            pieDonutSlice.getLabelBackgroundPaint().setColor(Color.TRANSPARENT);
            bg.set(labelRect.left, labelRect.top, labelRect.right, labelRect.bottom);
            canvas.drawRoundRect(
                    bg,
                    10f,
                    10f,
                    pieDonutSlice.getLabelBackgroundPaint());

            // Drawn last so the text sits above the line and the background.
            ChartUtils.drawText(
                    canvas,
                    pieDonutSlice.getLabelText(),
                    pieDonutSlice.getLabelCenter().x,
                    pieDonutSlice.getLabelCenter().y,
                    pieDonutSlice.getLabelPaint());
        }
    }

    @Override
    public void init() {
        // Runs before the listeners are installed, so EXTRUSION already matches the screen when
        // labels are first placed.
        changeResoultion();

        // Normally only one of these four sources is non-null, so one branch fires. Each filler
        // also calls its own style method, so styling happens here as well.
        if (tariff != null) {
            getPercent();
        }

        if (pieTotal != null) {
            getTotals();
        }

        if (piePeriods != null) {
            getPeriods();
        }

        if (piePhases != null) {
            getPhases();
        }

        // Attached after filling, so the adapter already holds every slice when the series is
        // added to the chart.
        pieSeries.setDataAdapter(pieAdapter);
        pieSeries.setOuterRadius(0.7f);
        pieSeries.setSelectedPosition(0f);

        pieSeries.enableAnimation(true);
        pieSeries.getEntryAnimation().setDuration(2f);

        chart.addSeries(pieSeries);

        // Both listeners read static state (EXTRUSION and bg), so every PieGraph shares it.
        chart.setOnPieDonutSliceUpdateListener(new ProtrudeAxisLabelListener());
        chart.setOnPieDonutSliceLabelDrawListener(new DrawLabelWithLinesListener());
    }

    /**
     * Maps the system display density to a label distance in pixels; for example, DENSITY_XXHIGH
     * gives 194. A density with no case, such as DENSITY_TV, leaves EXTRUSION unchanged. It reads
     * Resources.getSystem, not the context's resources.
     */
    private void changeResoultion() {
        switch (Resources.getSystem().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                EXTRUSION = 48;
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                EXTRUSION = 64;
                break;

            case DisplayMetrics.DENSITY_HIGH:
                EXTRUSION = 96;
                break;

            case DisplayMetrics.DENSITY_420:
                EXTRUSION = 170;
                break;

            case DisplayMetrics.DENSITY_560:
                EXTRUSION = 226;
                break;

            case DisplayMetrics.DENSITY_280:
                EXTRUSION = 112;
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                EXTRUSION = 128;
                break;

            case DisplayMetrics.DENSITY_360:
                EXTRUSION = 144;
                break;

            case DisplayMetrics.DENSITY_400:
                EXTRUSION = 161;
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
                EXTRUSION = 194;
                break;

            case DisplayMetrics.DENSITY_XXXHIGH:
                EXTRUSION = 258;
                break;
        }
    }

    /**
     * Colours for the tariff chart. It depends on getPercent having set electricTax through
     * powerCost: the != 0 tests unbox them, and a null field throws NullPointerException. Each
     * test matches the one in getPercent that added a slice, in the same order, so colour k goes
     * to slice k.
     */
    @Override
    public void setStyle() {
        ChartStyle chartStyle = chart.getStyle();
        chartStyle.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        chartStyle.setPlotAreaBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

        ((PieSeriesStyle) pieSeries.getStyle()).setRadialEffect(PieDonutSeries.RadialEffect.ROUNDED);
        ((PieSeriesStyle) pieSeries.getStyle()).setCrustShown(false);
        ((PieSeriesStyle) pieSeries.getStyle()).setInitialRotation(5f);

        List<Integer> flavorColors2 = new ArrayList<>();

        if (electricTax != 0) {
            flavorColors2.add(Color.argb(255, 129, 184, 100));
        }
        if (rentalCost != 0) {
            flavorColors2.add(Color.argb(255, 199, 78, 75));
        }
        if (taxCost != 0) {
            flavorColors2.add(Color.argb(255, 203, 129, 171));
        }
        if (energyCost != 0) {
            flavorColors2.add(Color.argb(255, 246, 216, 41));
        }
        if (powerCost != 0) {
            flavorColors2.add(Color.argb(255, 114, 179, 218));
        }
        // The simulation value is checked first, so reactiveEnergy, which stays null when that
        // value is null, is never unboxed.
        if (tariff.getSimulations().get(0).getTotal_reactive_energy_excess_cost() != null &&
                reactiveEnergy != 0) {
            flavorColors2.add(Color.argb(255, 58, 63, 115));
        }

        int[] finalColors = new int[flavorColors2.size()];
        for (int i = 0; i < flavorColors2.size(); i++) {
            finalColors[i] = flavorColors2.get(i);
        }
        ((PieSeriesStyle) pieSeries.getStyle()).setFlavorColors(finalColors);

        // Unlike the other three sources, the tariff chart turns selection off and sets no
        // selected style.
        pieSeries.setSelectionMode(Series.SelectionMode.NONE);
    }

    /**
     * Adds one slice for each of the first three phases whose first string is not exactly "0.0";
     * phases after index 2 never add a slice. Only that exact text is skipped, so "0" or "0.00"
     * still becomes a slice of value 0. Each phase list must be non-empty, and its first string
     * must parse as a double, or get(0) or parseDouble throws.
     */
    private void getPhases() {
        // The pattern has no grouping, at least one integer digit and exactly two decimals, and it
        // uses the default locale's decimal separator. For example, 1234.5 becomes "1234.50" and
        // "3.4" gives the label "3.40".
        DecimalFormat format = new DecimalFormat("####0.00");
        for (int i = 0; i < piePhases.getPhases().size(); i++) {
            // Phases whose first value is "0.0" are skipped. Flavour colours follow slice order
            // rather than phase index, so setPhaseStyle drops the colour of each skipped phase.
            if (!piePhases.getPhases().get(i).get(0).equals("0.0")) {
                if (i == 0 && !piePhases.getPhases().get(i).get(0).equals("0.0")) {
                    double value = Double.parseDouble(piePhases.getPhases().get(i).get(0));

                    pieAdapter.add(new DataPoint<>(format.format(value),
                            Double.parseDouble(piePhases.getPhases().get(i).get(0))));
                }
                if (i == 1 && !piePhases.getPhases().get(i).get(0).equals("0.0")) {
                    double value = Double.parseDouble(piePhases.getPhases().get(i).get(0));

                    pieAdapter.add(new DataPoint<>(format.format(value),
                            Double.parseDouble(piePhases.getPhases().get(i).get(0))));
                }
                if (i == 2 && !piePhases.getPhases().get(i).get(0).equals("0.0")) {
                    double value = Double.parseDouble(piePhases.getPhases().get(i).get(0));

                    pieAdapter.add(new DataPoint<>(format.format(value),
                            Double.parseDouble(piePhases.getPhases().get(i).get(0))));
                }
            }
        }
        // Called after every slice is added, so setPhaseStyle can compact the colours to the
        // slices that exist.
        setPhaseStyle();
    }

    /**
     * Worked example: for phases "1.2", "0.0", "3.4" the loop keeps chart_phase_1 and
     * chart_phase_3, count ends at 2, and copyOf trims finalColors to those two, matching the two
     * slices.
     */
    private void setPhaseStyle() {
        ChartStyle chartStyle = chart.getStyle();

        chartStyle.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        chartStyle.setPlotAreaBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

        ((PieSeriesStyle) pieSeries.getStyle()).setRadialEffect(PieDonutSeries.RadialEffect.ROUNDED);
        ((PieSeriesStyle) pieSeries.getStyle()).setCrustShown(false);
        ((PieSeriesStyle) pieSeries.getStyle()).setInitialRotation(5f);
        // One colour per phase index, read from app resources.
        int[] phaseColors = new int[]{
                        this.getContext().getResources().getColor(R.color.chart_phase_1),
                        this.getContext().getResources().getColor(R.color.chart_phase_2),
                        this.getContext().getResources().getColor(R.color.chart_phase_3)};
        int[] finalColors = new int[phaseColors.length];
        int count = 0;
        // Bounded by both lengths, so more than three phases cannot overrun phaseColors. The "0.0"
        // test matches getPhases, which keeps colour and slice order aligned.
        for (int i = 0; i < piePhases.getPhases().size() && i < phaseColors.length; i++) {
            if (!piePhases.getPhases().get(i).get(0).equals("0.0")) {
                finalColors[count++] = phaseColors[i];
            }
        }
        finalColors = Arrays.copyOf(finalColors, count);
        ((PieSeriesStyle) pieSeries.getStyle()).setFlavorColors(finalColors);

        ((PieSeriesStyle) pieSeries.getSelectedStyle()).setRadialEffect(PieDonutSeries.RadialEffect.ROUNDED);
        ((PieSeriesStyle) pieSeries.getSelectedStyle()).setCrustShown(false);
        ((PieSeriesStyle) pieSeries.getSelectedStyle()).setFlavorColors(finalColors);

        // Several slices can be selected at once. The selected style reuses finalColors, so
        // selecting a slice keeps its colour.
        pieSeries.setSelectionMode(Series.SelectionMode.POINT_MULTIPLE);
    }

    /**
     * Adds one slice for each of the first six periods with no zero test, so a period of "0.0"
     * still takes a slot and colour i always belongs to period i. Periods after index 5 are
     * ignored. Labels use the same two-decimal format as getPhases.
     */
    private void getPeriods() {
        DecimalFormat format = new DecimalFormat("####0.00");
        for (int i = 0; i < piePeriods.getPeriods().size(); i++) {
            if (i == 0) {
                double value = Double.parseDouble(piePeriods.getPeriods().get(i).get(0));

                pieAdapter.add(new DataPoint<>(format.format(value),
                        Double.parseDouble(piePeriods.getPeriods().get(i).get(0))));
            }
            if (i == 1) {
                double value = Double.parseDouble(piePeriods.getPeriods().get(i).get(0));

                pieAdapter.add(new DataPoint<>(format.format(value),
                        Double.parseDouble(piePeriods.getPeriods().get(i).get(0))));
            }
            if (i == 2) {
                double value = Double.parseDouble(piePeriods.getPeriods().get(i).get(0));

                pieAdapter.add(new DataPoint<>(format.format(value),
                        Double.parseDouble(piePeriods.getPeriods().get(i).get(0))));
            }
            if (i == 3) {
                double value = Double.parseDouble(piePeriods.getPeriods().get(i).get(0));

                pieAdapter.add(new DataPoint<>(format.format(value),
                        Double.parseDouble(piePeriods.getPeriods().get(i).get(0))));
            }
            if (i == 4) {
                double value = Double.parseDouble(piePeriods.getPeriods().get(i).get(0));

                pieAdapter.add(new DataPoint<>(format.format(value),
                        Double.parseDouble(piePeriods.getPeriods().get(i).get(0))));
            }
            if (i == 5) {
                double value = Double.parseDouble(piePeriods.getPeriods().get(i).get(0));

                pieAdapter.add(new DataPoint<>(format.format(value),
                        Double.parseDouble(piePeriods.getPeriods().get(i).get(0))));
            }
        }
        setPeriodsStyle();
    }

    /**
     * Six fixed colours, one per period index. The selected style repeats them, so selecting a
     * slice does not change its colour.
     */
    private void setPeriodsStyle() {
        ChartStyle chartStyle = chart.getStyle();

        chartStyle.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        chartStyle.setPlotAreaBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

        ((PieSeriesStyle) pieSeries.getStyle()).setRadialEffect(PieDonutSeries.RadialEffect.ROUNDED);
        ((PieSeriesStyle) pieSeries.getStyle()).setCrustShown(false);
        ((PieSeriesStyle) pieSeries.getStyle()).setInitialRotation(5f);
        ((PieSeriesStyle) pieSeries.getStyle()).setFlavorColors(
                new int[]{
                        Color.argb(255, 129, 184, 100),
                        Color.argb(255, 114, 179, 218),
                        Color.argb(255, 199, 78, 75),
                        Color.argb(255, 69, 179, 157),
                        Color.argb(255, 3, 3, 3),
                        Color.argb(255, 245, 176, 65)});

        ((PieSeriesStyle) pieSeries.getSelectedStyle()).setRadialEffect(PieDonutSeries.RadialEffect.ROUNDED);
        ((PieSeriesStyle) pieSeries.getSelectedStyle()).setCrustShown(false);
        ((PieSeriesStyle) pieSeries.getSelectedStyle()).setFlavorColors(
                new int[]{
                        Color.argb(255, 129, 184, 100),
                        Color.argb(255, 114, 179, 218),
                        Color.argb(255, 199, 78, 75),
                        Color.argb(255, 69, 179, 157),
                        Color.argb(255, 3, 3, 3),
                        Color.argb(255, 245, 176, 65)});

        pieSeries.setSelectionMode(Series.SelectionMode.POINT_MULTIPLE);
    }

    /**
     * Adds raw cost values, not percentages, in the order electric tax, rental, tax, energy,
     * power, reactive-energy excess, skipping any whose text is exactly "0.0". Only the
     * reactive-energy getter is null-checked; the other five must return parseable non-null
     * strings.
     */
    private void getTotals() {
        DecimalFormat format = new DecimalFormat("####0.00");

        if (!pieTotal.getElectricTaxCost().equals("0.0")) {
            double value = Double.parseDouble(pieTotal.getElectricTaxCost());

            pieAdapter.add(new DataPoint<>(format.format(value),
                    Double.parseDouble(pieTotal.getElectricTaxCost())));
        }

        if (!pieTotal.getRentalCost().equals("0.0")) {
            double value = Double.parseDouble(pieTotal.getRentalCost());

            pieAdapter.add(new DataPoint<>(format.format(value),
                    Double.parseDouble(pieTotal.getRentalCost())));
        }
        if (!pieTotal.getTaxCost().equals("0.0")) {
            double value = Double.parseDouble(pieTotal.getTaxCost());

            pieAdapter.add(new DataPoint<>(format.format(value),
                    Double.parseDouble(pieTotal.getTaxCost())));
        }
        if (!pieTotal.getEnergyCosts().equals("0.0")) {
            double value = Double.parseDouble(pieTotal.getEnergyCosts());

            pieAdapter.add(new DataPoint<>(format.format(value),
                    Double.parseDouble(pieTotal.getEnergyCosts())));
        }
        if (!pieTotal.getPowerCosts().equals("0.0")) {
            double value = Double.parseDouble(pieTotal.getPowerCosts());

            pieAdapter.add(new DataPoint<>(format.format(value),
                    Double.parseDouble(pieTotal.getPowerCosts())));
        }
        // The reactive-energy cost is optional; when null, no slice is added, and setTotalStyle
        // adds no colour for it.
        if (pieTotal.getReactiveEnergyExcessCost() != null &&
                !pieTotal.getReactiveEnergyExcessCost().equals("0.0")) {
            double value = Double.parseDouble(pieTotal.getReactiveEnergyExcessCost());

            pieAdapter.add(new DataPoint<>(format.format(value),
                    Double.parseDouble(pieTotal.getReactiveEnergyExcessCost())));
        }
        setTotalStyle();
    }

    /**
     * Repeats the tests in getTotals in the same order, so the k-th colour added belongs to the
     * k-th slice. The palette matches setStyle, so a cost component keeps its colour in both the
     * totals and the tariff charts. For example, with only rental and power non-zero, finalColors
     * is the red entry then the blue one.
     */
    private void setTotalStyle() {
        ChartStyle chartStyle = chart.getStyle();

        chartStyle.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        chartStyle.setPlotAreaBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

        ((PieSeriesStyle) pieSeries.getStyle()).setRadialEffect(PieDonutSeries.RadialEffect.ROUNDED);
        ((PieSeriesStyle) pieSeries.getStyle()).setCrustShown(false);
        ((PieSeriesStyle) pieSeries.getStyle()).setInitialRotation(5f);

        List<Integer> flavorColors2 = new ArrayList<>();

        if (!pieTotal.getElectricTaxCost().equals("0.0")) {
            flavorColors2.add(Color.argb(255, 129, 184, 100));
        }

        if (!pieTotal.getRentalCost().equals("0.0")) {
            flavorColors2.add(Color.argb(255, 199, 78, 75));
        }
        if (!pieTotal.getTaxCost().equals("0.0")) {
            flavorColors2.add(Color.argb(255, 203, 129, 171));
        }
        if (!pieTotal.getEnergyCosts().equals("0.0")) {
            flavorColors2.add(Color.argb(255, 246, 216, 41));
        }
        if (!pieTotal.getPowerCosts().equals("0.0")) {
            flavorColors2.add(Color.argb(255, 114, 179, 218));
        }
        if (pieTotal.getReactiveEnergyExcessCost() != null &&
                !pieTotal.getReactiveEnergyExcessCost().equals("0.0")) {
            flavorColors2.add(Color.argb(255, 58, 63, 115));
        }
        int[] finalColors = new int[flavorColors2.size()];
        for (int i = 0; i < flavorColors2.size(); i++) {
            finalColors[i] = flavorColors2.get(i);
        }
        ((PieSeriesStyle) pieSeries.getStyle()).setFlavorColors(finalColors);

        ((PieSeriesStyle) pieSeries.getSelectedStyle()).setRadialEffect(PieDonutSeries.RadialEffect.ROUNDED);
        ((PieSeriesStyle) pieSeries.getSelectedStyle()).setCrustShown(false);
        ((PieSeriesStyle) pieSeries.getSelectedStyle()).setFlavorColors(finalColors);

        pieSeries.setSelectionMode(Series.SelectionMode.POINT_MULTIPLE);
    }

    /**
     * Reads only the first simulation and turns each non-zero component into its percentage of
     * total_cost, overwriting the field with that percentage. For example, total_cost "200" and
     * electric_tax_cost "25" give 12.5 and a slice labelled "12.50%". Unlike getTotals, zero is
     * tested on the parsed number, so "0" and "0.00" are skipped too. The simulations list must
     * hold at least one entry.
     */
    public void getPercent() {
        DecimalFormat format = new DecimalFormat("####0.00");

        // Parsed first because every share below divides by it.
        totalCost = Double.parseDouble(tariff.getSimulations().get(0).getTotal_cost());
        electricTax = Double.parseDouble(tariff.getSimulations().get(0).getElectric_tax_cost());
        if (electricTax != 0) {
            electricTax = (electricTax / totalCost) * 100;
            pieAdapter.add(new DataPoint<>(format.format(electricTax) + "%", electricTax));
        }

        rentalCost = Double.parseDouble(tariff.getSimulations().get(0).getRental_cost());
        if (rentalCost != 0) {
            rentalCost = (rentalCost / totalCost) * 100;
            pieAdapter.add(new DataPoint<>(format.format(rentalCost) + "%", rentalCost));
        }

        taxCost = Double.parseDouble(tariff.getSimulations().get(0).getTax_cost());
        if (taxCost != 0) {
            taxCost = (taxCost / totalCost) * 100;
            pieAdapter.add(new DataPoint<>(format.format(taxCost) + "%", taxCost));
        }

        energyCost = Double.parseDouble(tariff.getSimulations().get(0).getTotal_energy_costs());
        if (energyCost != 0) {
            energyCost = (energyCost / totalCost) * 100;
            pieAdapter.add(new DataPoint<>(format.format(energyCost) + "%", energyCost));
        }

        powerCost = Double.parseDouble(tariff.getSimulations().get(0).getTotal_power_costs());
        if (powerCost != 0) {
            powerCost = (powerCost / totalCost) * 100;
            pieAdapter.add(new DataPoint<>(format.format(powerCost) + "%", powerCost));
        }

        // Reactive-energy cost is optional. When it is null, reactiveEnergy keeps its null value
        // and setStyle skips its colour.
        if (tariff.getSimulations().get(0).getTotal_reactive_energy_excess_cost() != null) {
            reactiveEnergy = Double.parseDouble(tariff.getSimulations().get(0).getTotal_reactive_energy_excess_cost());
            if (reactiveEnergy != 0) {
                reactiveEnergy = (reactiveEnergy / totalCost) * 100;
                pieAdapter.add(new DataPoint<>(format.format(reactiveEnergy) + "%", reactiveEnergy));
            }
        }

        // Called last because setStyle reads the percentage fields set above to pick which colours
        // to keep.
        setStyle();
    }
}
