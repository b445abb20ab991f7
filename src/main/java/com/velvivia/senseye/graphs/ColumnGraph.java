/*
 * Draws energy consumption as stacked or side-by-side column series on a chart library view, with
 * three ways to feed it: a list of ConsumptionCosts for one dashboard series, up to nine
 * date-keyed maps for series L1 to L8 plus a total, or a list of numeric period strings stacked
 * into a single column. The period constructor builds and attaches the whole chart itself. The
 * other constructors only prepare series and adapters, so callers must run init and then draw:
 * init styles the chart and axes, fills the adapters and colours the series, and draw adds the
 * series and axes and redraws. The inherited availableN flags mark which of the nine slots were
 * prepared, and every later step checks them before touching a slot's series or adapter.
 */
package com.velvivia.senseye.graphs;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.rentavan.charts.ChartStyle;
import com.rentavan.charts.ChartView;
import com.rentavan.charts.ColumnSeries;
import com.rentavan.charts.ColumnSeriesStyle;
import com.rentavan.charts.DataPoint;
import com.rentavan.charts.DateFrequency;
import com.rentavan.charts.DateTimeAxis;
import com.rentavan.charts.NumberAxis;
import com.rentavan.charts.SeriesStyle;
import com.rentavan.charts.SimpleDataAdapter;
import com.rentavan.charts.TickMark;
import com.velvivia.senseye.R;
import com.velvivia.senseye.graphs.listeners.PowerGraphListener;
import com.velvivia.senseye.models.common.ConsumptionCosts;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.enums.MeasureTypeId;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class ColumnGraph extends GenericChart {
    private static final String TAG = "ColumnGraph";

    /**
     * Dashboard constructor without a gesture listener: only slot 1 is prepared, and its data
     * later comes from dataCost through convertData in createDataAdapters. The colorMode argument
     * is not read here.
     */
    public ColumnGraph(Context context, ChartView view, List<ConsumptionCosts> dataCost, Dashboard dashboard, int colorMode) {
        this.context = context;
        this.view = view;
        this.dataCost = dataCost;
        this.chart = view.getShinobiChart();
        this.dashboard = dashboard;
        this.columnSeries = new ColumnSeries();
        this.convertedData = null;
        this.dataAdapter = new SimpleDataAdapter<>();
        this.xAxis = new DateTimeAxis();
        this.yAxis = new NumberAxis();
        available1 = true;
        isADashboardChart = true;
    }
    /**
     * Same setup as the constructor above, but it also installs a PowerGraphListener on the chart
     * for the energy measure type, passing the dashboard's group flag, so gestures on this chart
     * reach that listener.
     */
    public ColumnGraph(Context context, ChartView view, List<ConsumptionCosts> dataCost, Dashboard dashboard) {
        this.context = context;
        this.view = view;
        this.dataCost = dataCost;
        this.chart = view.getShinobiChart();
        this.dashboard = dashboard;
        // The listener is built from this.context and this.dashboard, so those two assignments
        // must stay above this line.
        PowerGraphListener listener = new PowerGraphListener(this.context, this.dashboard, MeasureTypeId.ENERGY.getNumVal(),false, dashboard.isGroup());
        this.chart.setOnGestureListener(listener);
        this.columnSeries = new ColumnSeries();
        this.convertedData = null;
        this.dataAdapter = new SimpleDataAdapter<>();
        this.xAxis = new DateTimeAxis();
        this.yAxis = new NumberAxis();
        available1 = true;
        isADashboardChart = true;
    }
    /**
     * Detail constructor taking one map per slot; map9 feeds the series titled "total". It leaves
     * dataCost unassigned, so createDataAdapters uses dataMap for slot 1 whenever the inherited
     * dataCost is null.
     */
    public ColumnGraph(Context context, ChartView view, Map<Date, Double> map1, Map<Date, Double> map2, Map<Date, Double> map3,
                       Map<Date, Double> map4, Map<Date, Double> map5, Map<Date, Double> map6, Map<Date, Double> map7,
                       Map<Date, Double> map8, Map<Date, Double> map9, boolean isPv) {
        this.context = context;
        this.view = view;
        this.chart = view.getShinobiChart();
        this.xAxis = new DateTimeAxis();
        this.yAxis = new NumberAxis();
        this.isADashboardChart = false;
        this.isPv = isPv;

        // A null map skips the whole block, so that slot's series and adapter stay unassigned and
        // its available flag is never set by this constructor. Every later step checks the flag
        // before using the series.
        if(map1 != null) {
            this.dataMap = map1;
            this.columnSeries = new ColumnSeries();
            // With isPv set, slots 1 to 8 share stack id 1, so their values for the same date are
            // piled into one column instead of being drawn side by side.
            if(isPv){
                columnSeries.setStackId(1);
            }
            this.dataAdapter = new SimpleDataAdapter<>();
            this.convertedData = null;
            available1 = true;
        }

        if(map2 != null) {
            this.dataMap2 = map2;
            this.columnSeries2 = new ColumnSeries();
            if(isPv) {
                columnSeries2.setStackId(1);
            }
            this.dataAdapter2 = new SimpleDataAdapter<>();

            this.convertedData2 = null;
            available2 = true;
        }

        if(map3 != null) {
            this.dataMap3 = map3;
            this.columnSeries3 = new ColumnSeries();
            if(isPv) {
                columnSeries3.setStackId(1);
            }
            this.dataAdapter3 = new SimpleDataAdapter<>();
            this.convertedData3 = null;
            available3 = true;
        }

        if(map4 != null) {
            this.dataMap4 = map4;
            this.columnSeries4 = new ColumnSeries();
            if(isPv) {
                columnSeries4.setStackId(1);
            }
            this.dataAdapter4 = new SimpleDataAdapter<>();
            this.convertedData4 = null;
            available4 = true;
        }

        if(map5 != null) {
            this.dataMap5 = map5;
            this.columnSeries5 = new ColumnSeries();
            if(isPv) {
                columnSeries5.setStackId(1);
            }
            this.dataAdapter5 = new SimpleDataAdapter<>();
            this.convertedData5 = null;
            available5 = true;
        }

        if(map6 != null) {
            this.dataMap6 = map6;
            this.columnSeries6 = new ColumnSeries();
            if(isPv) {
                columnSeries6.setStackId(1);
            }
            this.dataAdapter6 = new SimpleDataAdapter<>();
            this.convertedData6 = null;
            available6 = true;
        }

        if(map7 != null) {
            this.dataMap7 = map7;
            this.columnSeries7 = new ColumnSeries();
            if(isPv) {
                columnSeries7.setStackId(1);
            }
            this.dataAdapter7 = new SimpleDataAdapter<>();
            this.convertedData7 = null;
            available7 = true;
        }

        if(map8 != null) {
            this.dataMap8 = map8;
            this.columnSeries8 = new ColumnSeries();
            if(isPv) {
                columnSeries8.setStackId(1);
            }
            this.dataAdapter8 = new SimpleDataAdapter<>();
            this.convertedData8 = null;
            available8 = true;
        }

        // Slot 9 never gets a stack id, so the total column sits beside the stacked channels
        // rather than on top of them.
        if(map9 != null) {
            this.dataMap9 = map9;
            this.columnSeries9 = new ColumnSeries();
            this.dataAdapter9 = new SimpleDataAdapter<>();
            this.convertedData9 = null;
            available9 = true;
        }
    }
    /**
     * Period constructor: it creates six series and adapters up front, whatever the size of
     * periods, and then finishes the whole chart in createPeriodAdapter. Only available1 is set,
     * so a later init or draw would handle slot 1 alone.
     */
    public ColumnGraph(Context context, List<String> periods, Dashboard dashboard,ChartView view, Integer numDevice, Integer colorMode) {
        this.context = context;
        this.view = view;
        this.periods = periods;
        this.dashboard = dashboard;
        this.numDevice = numDevice;
        this.chart = view.getShinobiChart();
        this.columnSeries = new ColumnSeries();
        this.columnSeries2 = new ColumnSeries();
        this.columnSeries3 = new ColumnSeries();
        this.columnSeries4 = new ColumnSeries();
        this.columnSeries5 = new ColumnSeries();
        this.columnSeries6 = new ColumnSeries();
        this.dataAdapter = new SimpleDataAdapter<>();
        this.dataAdapter2 = new SimpleDataAdapter<>();
        this.dataAdapter3 = new SimpleDataAdapter<>();
        this.dataAdapter4 = new SimpleDataAdapter<>();
        this.dataAdapter5 = new SimpleDataAdapter<>();
        this.dataAdapter6 = new SimpleDataAdapter<>();
        this.convertedData = null;
        this.convertedData2 = null;
        this.convertedData3 = null;
        this.convertedData4 = null;
        this.convertedData5 = null;
        this.convertedData6 = null;
        this.xAxis = new DateTimeAxis();
        this.yAxis = new NumberAxis();
        available1 = true;
        isADashboardChart = true;
        // Adapters, axes, series and colours are all set up during construction, so the chart is
        // configured as soon as this constructor returns.
        createPeriodAdapter(colorMode);
    }
    /**
     * Places each period value at one shared x position, day numDevice+1 of the year, and gives
     * all six series stack id 1, so the periods form a single stacked column. The x axis gets one
     * major tick per dashboard entry. Example: numDevice 2, five dashboard entries and periods
     * "10","20" give ticks on days 1 to 5 and a column on day 3 made of 10 under 20.
     */
    private void createPeriodAdapter(int colorMode) {
        List<Date> dates = new ArrayList<>();
        // If the dashboard list is empty the loop below never runs, so d2 stays null and the data
        // points get a null x value.
        int maxDays = dashboard.getList().size();
        Date d2 = null;

        // day-of-year dates are used as x positions: one tick per dashboard entry
        for (int i = 0; i < maxDays; i++) {
            // Parsing a bare day-of-year with pattern "D" leaves the year unset, so
            // SimpleDateFormat falls back to 1970 in the default time zone. For example "3"
            // becomes 3 January 1970, and the label format "D" turns it back into "3".
            String dateValue = Integer.toString(numDevice+1);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("D");
            Date tickDate;
            try {
                // d2 is parsed again on each pass with the same input, so it ends up the same date
                // every time. A ParseException leaves a null tick in dates, but any d2 parsed
                // earlier in that pass is kept.
                d2 = dateFormatter.parse(dateValue);
                dateValue = Integer.toString(i+1);
                tickDate = dateFormatter.parse(dateValue);
            } catch (ParseException e) {
                e.printStackTrace();
                tickDate = null;
            }
            dates.add(tickDate);
        }
        // periods needs at least one entry, and every entry must be a numeric string, or
        // Double.parseDouble throws NumberFormatException.
        dataAdapter.add(new DataPoint<>(d2, Double.parseDouble(periods.get(0))));

        // Each extra series only receives a point when periods has a value for it. Values past the
        // sixth are ignored because there are only six series.
        if(periods.size() > 1) {
            dataAdapter2.add(new DataPoint<>(d2, Double.parseDouble(periods.get(1))));
        }
        if(periods.size() > 2) {
            dataAdapter3.add(new DataPoint<>(d2, Double.parseDouble(periods.get(2))));
        }
        if(periods.size() > 3) {
            dataAdapter4.add(new DataPoint<>(d2, Double.parseDouble(periods.get(3))));
        }
        if(periods.size() > 4) {
            dataAdapter5.add(new DataPoint<>(d2, Double.parseDouble(periods.get(4))));
        }
        if(periods.size() > 5) {
            dataAdapter6.add(new DataPoint<>(d2, Double.parseDouble(periods.get(5))));
        }


        // An adapter is attached only to the series that received a point, matching the size
        // checks above.
        columnSeries.setDataAdapter(dataAdapter);
        if(periods.size() > 1) {
        columnSeries2.setDataAdapter(dataAdapter2);
        }
        if(periods.size() > 2) {
        columnSeries3.setDataAdapter(dataAdapter3);
        }
        if(periods.size() > 3) {
        columnSeries4.setDataAdapter(dataAdapter4);
        }
        if(periods.size() > 4) {
        columnSeries5.setDataAdapter(dataAdapter5);
        }
        if(periods.size() > 5) {
        columnSeries6.setDataAdapter(dataAdapter6);
        }

        // setStyle only clears the chart and plot backgrounds; the axis styling below is set here
        // directly instead of going through setAxis.
        setStyle();
        this.xAxis.getStyle().getTickStyle().setLabelColor(ContextCompat.getColor(context, R.color.color_text));
        this.xAxis.getStyle().getTickStyle().setLabelTextSize(10.0f);
        // Major ticks go exactly on the parsed day dates, one per dashboard entry, rather than at
        // a fixed spacing.
        this.xAxis.setMajorTickMarkValues(dates);

        // The quantity is 0 and no denomination is set, so the ticks listed above are the ones
        // that apply.
        DateFrequency dateFrequency = new DateFrequency();
        dateFrequency.setQuantity(0);
        this.xAxis.setMajorTickFrequency(dateFrequency);
        this.xAxis.getStyle().getTickStyle().setMajorTicksShown(true);
        this.xAxis.getStyle().getTickStyle().setMinorTicksShown(true);
        this.xAxis.setLabelFormat(new SimpleDateFormat("D"));

        this.yAxis.getStyle().getTickStyle().setLabelColor(ContextCompat.getColor(context, R.color.color_text));
        this.yAxis.getStyle().getTickStyle().setLabelTextSize(12.0f);

        chart.setXAxis(xAxis);
        chart.setYAxis(yAxis);

        // Only the first periods.size() series are added to the chart, and never more than six.
        // The remaining series are still styled below but stay off the chart.
        chart.addSeries(columnSeries);
        if(periods.size() > 1) {
            chart.addSeries(columnSeries2);
        }
        if(periods.size() > 2) {
            chart.addSeries(columnSeries3);
        }
        if(periods.size() > 3) {
        chart.addSeries(columnSeries4);
        }

        if(periods.size() > 4) {
            chart.addSeries(columnSeries5);
        }
        if(periods.size() > 5) {
            chart.addSeries(columnSeries6);
        }

        // Colours stay 0 unless colorMode is 2 or 3. Android's Color treats 0 as fully
        // transparent, so with any other mode all six columns are invisible. In mode 3 only the
        // first three series get colours, from the phase colour resources.
        int color1 = 0;
        int color2 = 0;
        int color3 = 0;
        int color4 = 0;
        int color5 = 0;
        int color6 = 0;
        if(colorMode  == 3) {
            color1 = getContext().getResources().getColor(R.color.chart_phase_1);
            color2 = getContext().getResources().getColor(R.color.chart_phase_2);
            color3 = getContext().getResources().getColor(R.color.chart_phase_3);
        } else if(colorMode == 2) {
            color1 = Color.argb(255, 129, 184, 100);
            color2 = Color.argb(255, 114, 179, 218);
            color3 = Color.argb(255, 199, 78, 75);
            color4 = Color.argb(255, 69, 179, 157);
            color5 = Color.argb(255, 3, 3, 3);
            color6 = Color.argb(255, 245, 176, 65);
        }

        // Series 1 to 6 share stack id 1, which is what stacks the periods into one column at d2.
        // Each gets a flat fill, with the area and the outline in the same colour.
        ColumnSeriesStyle seriesStyle = (ColumnSeriesStyle) this.columnSeries.getStyle();
        this.columnSeries.setStackId(1);
        seriesStyle.setFillStyle(SeriesStyle.FillStyle.FLAT);
        seriesStyle.setAreaColor(color1);
        seriesStyle.setLineColor(color1);

        ColumnSeriesStyle seriesStyle2 = (ColumnSeriesStyle) this.columnSeries2.getStyle();
        this.columnSeries2.setStackId(1);
        seriesStyle2.setFillStyle(SeriesStyle.FillStyle.FLAT);
        seriesStyle2.setAreaColor(color2);
        seriesStyle2.setLineColor(color2);


        ColumnSeriesStyle seriesStyle3 = (ColumnSeriesStyle) this.columnSeries3.getStyle();
        this.columnSeries3.setStackId(1);
        seriesStyle3.setFillStyle(SeriesStyle.FillStyle.FLAT);
        seriesStyle3.setAreaColor(color3);
        seriesStyle3.setLineColor(color3);

        ColumnSeriesStyle seriesStyle4 = (ColumnSeriesStyle) this.columnSeries4.getStyle();
        this.columnSeries4.setStackId(1);
        seriesStyle4.setFillStyle(SeriesStyle.FillStyle.FLAT);
        seriesStyle4.setAreaColor(color4);
        seriesStyle4.setLineColor(color4);

        ColumnSeriesStyle seriesStyle5 = (ColumnSeriesStyle) this.columnSeries5.getStyle();
        this.columnSeries5.setStackId(1);
        seriesStyle5.setFillStyle(SeriesStyle.FillStyle.FLAT);
        seriesStyle5.setAreaColor(color5);
        seriesStyle5.setLineColor(color5);

        ColumnSeriesStyle seriesStyle6 = (ColumnSeriesStyle) this.columnSeries6.getStyle();
        this.columnSeries6.setStackId(1);
        seriesStyle6.setFillStyle(SeriesStyle.FillStyle.FLAT);
        seriesStyle6.setAreaColor(color6);
        seriesStyle6.setLineColor(color6);


        // Sets the spacing between groups of columns along the date axis.
        xAxis.getStyle().setInterSeriesSetPadding(0.2f);

        double rangeMax = this.chart.getYAxis().getCurrentDisplayedRange().getSpan();
        double totalValue = 0;
        for(int i= 0; i < periods.size()-1;i++) {
            totalValue = totalValue + Double.parseDouble(periods.get(i));
        }

        xAxis.setMajorTickMarkValues(dates);


    }
    /**
     * Preparation step for the map and dashboard constructors, to be run before draw.
     * createDataAdapters must come before anything reads the adapters, and setDataStyle reads the
     * same available flags.
     */
    @Override
    public void init() {

        setStyle();
        setAxis();
        createDataAdapters();
        setDataStyle();
        // The crosshair is turned on only for the detail charts built from maps. Dashboard charts
        // leave it off.
        if(!isADashboardChart) {
            if (available1) {
                columnSeries.setCrosshairEnabled(true);
            }
            if (available2) {
                columnSeries2.setCrosshairEnabled(true);
            }
            if (available3) {
                columnSeries3.setCrosshairEnabled(true);
            }
            if (available4) {
                columnSeries4.setCrosshairEnabled(true);
            }
            if (available5) {
                columnSeries5.setCrosshairEnabled(true);
            }
            if (available6) {
                columnSeries6.setCrosshairEnabled(true);
            }
            if (available7) {
                columnSeries7.setCrosshairEnabled(true);
            }
            if (available8) {
                columnSeries8.setCrosshairEnabled(true);
            }
            if (available9) {
                columnSeries9.setCrosshairEnabled(true);
            }
        }

    }

    /**
     * Expects init to have run already: addData attaches the adapters that createDataAdapters
     * built.
     */
    @Override
    public void draw() {
        // Series are added before the axes are set. The axes are only set when the chart has no x
        // axis yet, so calling draw again does not replace them.
        addData();
        // An IllegalStateException from the chart when it takes the axes is printed and ignored,
        // and drawing carries on with whatever axes the chart has.
        if (chart.getXAxis() == null) {
            try {
                chart.setXAxis(xAxis);
                chart.setYAxis(yAxis);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // Crosshair interpolation and colour are set on every draw, even for dashboard charts
        // where init left the series crosshair off.
        this.chart.getCrosshair().setLineSeriesInterpolationEnabled(true);
        this.chart.getCrosshair().getStyle().setLineColor(Color.WHITE);
        chart.redrawChart();
    }

    /**
     * Makes the chart and plot backgrounds transparent, so the view behind the chart shows
     * through.
     */
    @Override
    public void setStyle() {

        ChartStyle chartStyle = chart.getStyle();
        chartStyle.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        chartStyle.setPlotAreaBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
    }

    /**
     * Styles both axes. Dashboard charts get two-month date ticks and fixed y ticks from
     * generateTickMarkValues, so dataCost must be set before this runs. Detail charts let the
     * library pick the y ticks.
     */
    @Override
    public void setAxis() {


        this.xAxis.getStyle().getTickStyle().setLabelColor(ContextCompat.getColor(context, R.color.color_text));
        this.xAxis.getStyle().getTickStyle().setLabelTextSize(10.0f);
        this.xAxis.getStyle().getTickStyle().setMajorTicksShown(false);
        this.xAxis.getStyle().getTickStyle().setMinorTicksShown(false);
        // The same DateFrequency object sets both minor and major x ticks, so on dashboard charts
        // they coincide at two-month steps, though setting ticks shown to false above hides the
        // tick marks themselves.
        if(isADashboardChart) {
            DateFrequency dateFrequency = new DateFrequency();
            dateFrequency.setQuantity(2);
            dateFrequency.setDenomination(DateFrequency.Denomination.MONTHS);
            this.xAxis.setMinorTickFrequency(dateFrequency);
            this.xAxis.setMajorTickFrequency(dateFrequency);
            // The x label pattern comes from a string resource and uses the device's default
            // locale, so month names follow the device language.
            this.xAxis.setLabelFormat(new SimpleDateFormat(getContext().getString(R.string.x_axis_parser_power_consumption), Locale.getDefault()));

            // TICKS_AND_LABELS_PERSIST keeps the fixed ticks and labels drawn at the edges of the
            // range, so the top tick at the highest cost stays visible.
            yAxis.setMajorTickMarkValues(generateTickMarkValues());
            yAxis.setTickMarkClippingModeHigh(TickMark.ClippingMode.TICKS_AND_LABELS_PERSIST);
            yAxis.setTickMarkClippingModeLow(TickMark.ClippingMode.TICKS_AND_LABELS_PERSIST);
        } else {
            // On detail charts neither ticks nor labels persist at the range edges.
            yAxis.setTickMarkClippingModeHigh(TickMark.ClippingMode.NEITHER_PERSIST);
            yAxis.setTickMarkClippingModeLow(TickMark.ClippingMode.NEITHER_PERSIST);
        }

        this.yAxis.getStyle().getTickStyle().setLabelColor(ContextCompat.getColor(context, R.color.color_text));
        this.yAxis.getStyle().getTickStyle().setLabelTextSize(12.0f);
        yAxis.getStyle().getTickStyle().setMajorTicksShown(true);
        yAxis.getStyle().getTickStyle().setMinorTicksShown(true);
    }

    /**
     * Builds four evenly spaced y ticks from 0 up to the channel_t of the last element in sorted
     * order whose channel_t is not null, and pads the top of the y range by a twelfth of that
     * value. Example: cost 900 gives ticks 0, 300, 600 and 900, with 75 of padding. dataCost must
     * be non-empty: with zero elements the first tempList.get uses index -1 and throws.
     */
    private List<Double> generateTickMarkValues() {
        int i = 1;
        Double cost = 0.0;
        List<Double> tickList = new ArrayList<>();
        // Sorting a copy keeps dataCost in the caller's order. The order used is ConsumptionCosts'
        // own compareTo.
        List<ConsumptionCosts> tempList = new ArrayList<>(dataCost);
        Collections.sort(tempList);
        //this to avoid null value date not started
        while (i != tempList.size() && tempList.get(tempList.size() - i).getChannel_t() == null) {
            i++;
        }
        //this - avoid crash in row above
        if (tempList.get(tempList.size() - i).getChannel_t() == null) cost = 0.0;
        else cost = Double.parseDouble(tempList.get(tempList.size() - i).getChannel_t());
        // Ticks go at 0, one third, two thirds and the full top value.
        tickList.add(0.0);
        tickList.add(cost / 3.0);
        tickList.add(cost * 2.0 / 3.0);
        tickList.add(cost);
        // Padding above the top tick keeps the tallest column from touching the upper edge of the
        // plot.
        yAxis.setRangePaddingHigh(cost / 12.0);
        return tickList;
    }

    /**
     * Sums every period value and returns seven ticks in sixths from 0 to that total, with padding
     * of a twelfth on top. Example: periods "100","200","300" total 600, giving ticks 0, 100, 200,
     * 300, 400, 500 and 600 with 50 of padding.
     */
    private List<Double> generateGroupTickMarkValues() {
        List<Double> tickList = new ArrayList<>();
        List<String> tempList = new ArrayList<>(periods);
        Collections.sort(tempList);
        double totalValue = 0;
        // The sum runs over periods in its original order. tempList is sorted but does not feed
        // the ticks.
        for(int i=0; i< periods.size(); i++) {
            totalValue = totalValue + Double.parseDouble(periods.get(i));
        }
        tickList.add(0.0);
        tickList.add(totalValue / 6.0);
        tickList.add(totalValue / 3.0);
        tickList.add(totalValue / 2.0);
        tickList.add(totalValue * 2.0 / 3.0);
        tickList.add(totalValue * 5.0 / 6.0);
        tickList.add(totalValue);

        yAxis.setRangePaddingHigh(totalValue / 12.0);
        return tickList;
    }

    /**
     * Replaces each prepared slot's adapter with one built by createDataAdapterSingle from the
     * slot's date-to-value entries. Slots 2 to 9 read the maps passed to the constructor as they
     * are, so their point order is the map's iteration order.
     */
    @Override
    public void createDataAdapters() {


        if (available1) {
            // Slot 1 takes the dashboard costs when dataCost is set, converted into a date-sorted
            // map. Otherwise it uses dataMap from the detail constructor.
            if(dataCost != null) {
                convertedData = convertData();
            } else {
                convertedData = dataMap;
            }
            // convertedData must be non-null here: with dataCost null and no map1, a set
            // available1 flag would make this line throw.
            dataAdapter = createDataAdapterSingle(convertedData.entrySet().iterator());
        }

        // convertedDataN points at the same map as dataMapN; no copy is made, so later changes to
        // the caller's map show up in these fields.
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
     * Attaches each prepared series to the chart with its title, then gives it the adapter from
     * createDataAdapters. The titles L1 to L8 follow slot numbers, not data content.
     */
    @Override
    public void addData() {
        if (available1) {
            // Calling addData a second time adds the same series objects to the chart again.
            columnSeries.setTitle("L1");
            chart.addSeries(columnSeries);
            columnSeries.setDataAdapter(dataAdapter);
        }
        if (available2) {
            columnSeries2.setTitle("L2");
            chart.addSeries(columnSeries2);
            columnSeries2.setDataAdapter(dataAdapter2);
        }
        if (available3) {
            columnSeries3.setTitle("L3");
            chart.addSeries(columnSeries3);
            columnSeries3.setDataAdapter(dataAdapter3);
        }
        if (available4) {
            columnSeries4.setTitle("L4");
            chart.addSeries(columnSeries4);
            columnSeries4.setDataAdapter(dataAdapter4);
        }
        if (available5) {
            columnSeries5.setTitle("L5");
            chart.addSeries(columnSeries5);
            columnSeries5.setDataAdapter(dataAdapter5);
        }
        if (available6) {
            columnSeries6.setTitle("L6");
            chart.addSeries(columnSeries6);
            columnSeries6.setDataAdapter(dataAdapter6);
        }

        if (available7) {
            columnSeries7.setTitle("L7");
            chart.addSeries(columnSeries7);
            columnSeries7.setDataAdapter(dataAdapter7);
        }

        if (available8) {
            columnSeries8.setTitle("L8");
            chart.addSeries(columnSeries8);
            columnSeries8.setDataAdapter(dataAdapter8);
        }

        // The ninth slot is labelled as the total; its values come from map9 and are not summed
        // here.
        if (available9) {
            columnSeries9.setTitle("total");
            chart.addSeries(columnSeries9);
            columnSeries9.setDataAdapter(dataAdapter9);
        }


    }

    /**
     * Turns dashboard cost rows into a map from parsed time to channel_t. The TreeMap keeps the
     * entries ordered by date, and a repeated time keeps only the last row's value.
     */
    private Map<Date, Double> convertData() {
        Map<Date, Double> converted = new TreeMap<>();
        SimpleDateFormat dateParser = new SimpleDateFormat(getContext().getString(R.string.date_parser_from_server), Locale.getDefault());
        Date date;
        try {
            for (ConsumptionCosts item : dataCost) {
                // A missing channel_t is written back into the row itself as "0.000", so dataCost
                // is changed and the day plots as zero instead of failing to parse.
                if (item.getChannel_t() == null) {
                    item.setChannel_t("0.000");
                }
                // The time text must match the server date pattern from the string resource, read
                // with the default locale.
                date = dateParser.parse(item.getTime());
                converted.put(date, Double.parseDouble(item.getChannel_t()));
            }
        } catch (ParseException e) {
            Log.e(TAG, "Error while parsing date", e);
        }
        return converted;
    }

    /**
     * Gives every prepared series a flat fill, a 2.5 line width and area and line colours from
     * resources. PV charts use the nine channel colours and other charts the four phase colours.
     */
    @Override
    public void setDataStyle() {


        int color1 = 0;
        int color2 = 0;
        int color3 = 0;
        int color4 = 0;
        int color5 = 0;
        int color6 = 0;
        int color7 = 0;
        int color8 = 0;
        int color9 = 0;
        // These hold colour resource IDs, not colour values; ContextCompat.getColor turns them
        // into colours below.
        if(isPv) {
            color1 = R.color.chart_channel_1;
            color2 = R.color.chart_channel_2;
            color3 = R.color.chart_channel_3;
            color4 = R.color.chart_channel_4;
            color5 = R.color.chart_channel_5;
            color6 = R.color.chart_channel_6;
            color7 = R.color.chart_channel_7;
            color8 = R.color.chart_channel_8;
            color9 = R.color.chart_channel_9;
        } else {
            color1 = R.color.chart_phase_1;
            color2 = R.color.chart_phase_2;
            color3 = R.color.chart_phase_3;
            color4 = R.color.chart_phase_4;
        }

        // Each slot's series exists only when its flag is set, which is why every block checks the
        // flag before calling getStyle.
        if (available1) {
            ColumnSeriesStyle seriesStyle = (ColumnSeriesStyle) this.columnSeries.getStyle();
            seriesStyle.setFillStyle(SeriesStyle.FillStyle.FLAT);
            seriesStyle.setAreaColor(ContextCompat.getColor(context, color1));
            seriesStyle.setLineColor(ContextCompat.getColor(context, color1));
            seriesStyle.setLineWidth(2.5f);
        }

        if (available2) {
            ColumnSeriesStyle seriesStyle2 = (ColumnSeriesStyle) this.columnSeries2.getStyle();
            seriesStyle2.setFillStyle(SeriesStyle.FillStyle.FLAT);
            seriesStyle2.setAreaColor(ContextCompat.getColor(context, color2));
            seriesStyle2.setLineColor(ContextCompat.getColor(context, color2));
            seriesStyle2.setLineWidth(2.5f);
        }

        if (available3) {
            ColumnSeriesStyle seriesStyle3 = (ColumnSeriesStyle) this.columnSeries3.getStyle();
            seriesStyle3.setFillStyle(SeriesStyle.FillStyle.FLAT);
            seriesStyle3.setAreaColor(ContextCompat.getColor(context, color3));
            seriesStyle3.setLineColor(ContextCompat.getColor(context, color3));
            seriesStyle3.setLineWidth(2.5f);
        }

        if (available4) {
            ColumnSeriesStyle seriesStyle4 = (ColumnSeriesStyle) this.columnSeries4.getStyle();
            seriesStyle4.setFillStyle(SeriesStyle.FillStyle.FLAT);
            seriesStyle4.setAreaColor(ContextCompat.getColor(context, color4));
            seriesStyle4.setLineColor(ContextCompat.getColor(context, color4));
            seriesStyle4.setLineWidth(2.5f);
        }

        if (available5) {
            ColumnSeriesStyle seriesStyle5 = (ColumnSeriesStyle) this.columnSeries5.getStyle();
            seriesStyle5.setFillStyle(SeriesStyle.FillStyle.FLAT);
            seriesStyle5.setAreaColor(ContextCompat.getColor(context, color5));
            seriesStyle5.setLineColor(ContextCompat.getColor(context, color5));
            seriesStyle5.setLineWidth(2.5f);
        }

        if (available6) {
            ColumnSeriesStyle seriesStyle6 = (ColumnSeriesStyle) this.columnSeries6.getStyle();
            seriesStyle6.setFillStyle(SeriesStyle.FillStyle.FLAT);
            seriesStyle6.setAreaColor(ContextCompat.getColor(context, color6));
            seriesStyle6.setLineColor(ContextCompat.getColor(context, color6));
            seriesStyle6.setLineWidth(2.5f);
        }

        if (available7) {
            ColumnSeriesStyle seriesStyle7 = (ColumnSeriesStyle) this.columnSeries7.getStyle();
            seriesStyle7.setFillStyle(SeriesStyle.FillStyle.FLAT);
            seriesStyle7.setAreaColor(ContextCompat.getColor(context, color7));
            seriesStyle7.setLineColor(ContextCompat.getColor(context, color7));
            seriesStyle7.setLineWidth(2.5f);
        }

        if (available8) {
            ColumnSeriesStyle seriesStyle8 = (ColumnSeriesStyle) this.columnSeries8.getStyle();
            seriesStyle8.setFillStyle(SeriesStyle.FillStyle.FLAT);
            seriesStyle8.setAreaColor(ContextCompat.getColor(context, color8));
            seriesStyle8.setLineColor(ContextCompat.getColor(context, color8));
            seriesStyle8.setLineWidth(2.5f);
        }

        // The total series takes its colour from what else is on the chart, so it does not share a
        // colour with a neighbouring series.
        if (available9) {
            ColumnSeriesStyle seriesStyle9 = (ColumnSeriesStyle) this.columnSeries9.getStyle();
            seriesStyle9.setFillStyle(SeriesStyle.FillStyle.FLAT);

            // Without PV, a total shown next to any of L1 to L3 takes the fourth phase colour, and
            // a total shown alone takes the first.
            if(available1 || available2 || available3) {
                seriesStyle9.setAreaColor(ContextCompat.getColor(context, color4));
                seriesStyle9.setLineColor(ContextCompat.getColor(context, color4));
            } else {
                seriesStyle9.setAreaColor(ContextCompat.getColor(context, color1));
                seriesStyle9.setLineColor(ContextCompat.getColor(context, color1));
            }

            // In PV mode this overrides the choice above: a total shown next to any of L1 to L8
            // takes channel colour 9. Example: PV with only map9 set gives the total channel
            // colour 1.
            if(isPv) {
                if(available1 || available2 || available3 || available4 || available5
                        || available6 || available7 || available8 ) {
                    seriesStyle9.setAreaColor(ContextCompat.getColor(context, color9));
                    seriesStyle9.setLineColor(ContextCompat.getColor(context, color9));
                } else {
                    seriesStyle9.setAreaColor(ContextCompat.getColor(context, color1));
                    seriesStyle9.setLineColor(ContextCompat.getColor(context, color1));
                }
            }

            seriesStyle9.setLineWidth(2.5f);
        }
    }
}
