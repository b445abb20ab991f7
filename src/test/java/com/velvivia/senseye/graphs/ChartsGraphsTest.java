/*
 * Builds the app's line, column and pie graphs on a real ChartView under Robolectric, then reads
 * the plotted points back from the chart's series data adapters. Dates go through the server date
 * format, so each graph parses its input as it would from the backend, and at() gives exact Dates
 * to compare with. The detail case splits readings into runs with GraphUtils, draws one LineGraph
 * per run plus a range series on one view, then asks GraphUtils for a point in the gap. The
 * gesture case sends a touch sequence through the laid-out view to the page listener.
 */
package com.velvivia.senseye.graphs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rentavan.charts.ChartView;
import com.rentavan.charts.DataAdapter;
import com.rentavan.charts.Series;
import com.rentavan.charts.ShinobiChart;
import com.velvivia.senseye.R;
import com.velvivia.senseye.graphs.listeners.GestureChangePageShinobiGraphListener;
import com.velvivia.senseye.models.common.ConsumptionCosts;
import com.velvivia.senseye.models.common.ConsumptionPower;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Simulation;
import com.velvivia.senseye.models.common.Tariff;
import com.velvivia.senseye.models.enums.MeasureTypeId;
import com.velvivia.senseye.models.xml.common.DeviceSingleMeasure;
import com.velvivia.senseye.utils.GraphUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's graphs hand their data to the chart, where it is read back; the detail chart reads
 * nothing in a gap between its pages, and a slow swipe turns no page.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartsGraphsTest {

    /**
     * setUp creates these fresh for each test, so no chart or format carries over between tests.
     */
    private Activity activity;
    private Dashboard dashboard;
    private SimpleDateFormat serverFormat;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every graph below gets this dashboard unless a test changes its type first, as the
        // ground meter test does.
        dashboard = new Dashboard();
        dashboard.setType("5");
        // Built from the app's own pattern resource, so the strings formatted here parse back into
        // the same instants that at() returned.
        serverFormat = new SimpleDateFormat(activity.getString(R.string.date_parser_from_server), Locale.getDefault());
    }

    /**
     * Returns the given hour on the first day of the given zero-based month (0 is January) in a
     * fixed year. clear() first zeroes the milliseconds and all other fields, so two calls with
     * the same arguments give equal Dates and the plotted X values can be compared exactly.
     */
    private static Date at(int month, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, month, 1, hour, 0, 0);
        return calendar.getTime();
    }

    /**
     * Measures and lays the view out at 400 by 300 pixels so it has real bounds and the touch
     * coordinates used below fall inside it.
     */
    private ChartView chartView() {
        ChartView view = new ChartView(activity);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        return view;
    }

    /**
     * Sends down, one move at the midpoint and up along the vertical middle of the 300-pixel view,
     * all sharing one down time. Duration is the gap between down and up, so touch(view, 50, 150,
     * 1000) covers 100 pixels in one second, with the move at x 100 after 500 ms.
     */
    private static void touch(View view, float fromX, float toX, long duration) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + duration / 2, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + duration, MotionEvent.ACTION_UP, toX, 150, 0));
    }

    /**
     * Fails unless the series at index carries the expected title, then returns its adapter, whose
     * points expose getX and getY.
     */
    private static DataAdapter<?, ?> points(ShinobiChart chart, int index, String title) {
        Series<?> series = chart.getSeries().get(index);
        assertEquals(title, series.getTitle());
        return series.getDataAdapter();
    }

    @Test
    public void powerCardLinePlotsReadingsInTimeOrder() {
        ChartView view = chartView();
        // Readings arrive out of order (11:00, 10:00, 12:00), and the last one has a null value.
        List<ConsumptionPower> power = Arrays.asList(new ConsumptionPower("120.5", serverFormat.format(at(0, 11))),
                new ConsumptionPower("80", serverFormat.format(at(0, 10))), new ConsumptionPower(null, serverFormat.format(at(0, 12))));
        LineGraph graph = new LineGraph(activity, view, power, dashboard, MeasureTypeId.ACTIVE_POWER.getNumVal());
        graph.init();
        graph.draw();

        assertEquals(1, view.getShinobiChart().getSeries().size());
        DataAdapter<?, ?> points = points(view.getShinobiChart(), 0, "L1");
        // The X values come back sorted: 10:00, 11:00, 12:00.
        assertEquals(Arrays.asList(at(0, 10), at(0, 11), at(0, 12)),
                Arrays.asList(points.get(0).getX(), points.get(1).getX(), points.get(2).getX()));
        // Each value stays with its own timestamp, and the null reading is plotted as 0.0.
        assertEquals(Arrays.asList(80.0, 120.5, 0.0), Arrays.asList(points.get(0).getY(), points.get(1).getY(), points.get(2).getY()));
    }

    @Test
    public void groundMeterWithoutReadingsDrawsAnEmptyLine() {
        dashboard.setType("14");
        ChartView view = chartView();
        // An empty reading list still gives a series titled L1, with no points in it.
        LineGraph graph = new LineGraph(activity, view, new ArrayList<>(), dashboard, MeasureTypeId.GROUND_RESISTANCE.getNumVal());
        graph.init();
        graph.draw();

        assertEquals(0, points(view.getShinobiChart(), 0, "L1").size());
    }

    @Test
    public void annualConsumptionColumnsPlotMonthsWithMissingValuesAsZero() {
        ChartView view = chartView();
        // March comes before February here, and February has a null value.
        List<ConsumptionCosts> costs = new ArrayList<>(Arrays.asList(new ConsumptionCosts(serverFormat.format(at(2, 0)), "30.5"),
                new ConsumptionCosts(serverFormat.format(at(1, 0)), null)));
        ColumnGraph graph = new ColumnGraph(activity, view, costs, dashboard);
        graph.init();
        graph.draw();

        DataAdapter<?, ?> points = points(view.getShinobiChart(), 0, "L1");
        assertEquals(2, points.size());
        // February is plotted first after ordering, and its missing value reads as 0.0.
        assertEquals(at(1, 0), points.get(0).getX());
        assertEquals(0.0, points.get(0).getY());
        assertEquals(30.5, points.get(1).getY());
    }

    @Test
    public void simulationPieHasOneSliceAPercentOfTheTotalForEachNonZeroCost() {
        Simulation simulation = new Simulation();
        // The total is 200. Electric tax 10, tax 30, energy 100 and power 60 give 5, 15, 50 and 30
        // percent; the rental of 0 is left out, so four slices remain.
        simulation.setTotal_cost("200");
        simulation.setElectric_tax_cost("10");
        simulation.setRental_cost("0");
        simulation.setTax_cost("30");
        simulation.setTotal_energy_costs("100");
        simulation.setTotal_power_costs("60");
        Tariff tariff = new Tariff();
        tariff.setSimulations(Collections.singletonList(simulation));
        ChartView view = chartView();
        // init alone fills the pie; draw is not called in this test.
        new PieGraph(activity, view, tariff, dashboard).init();

        DataAdapter<?, ?> slices = view.getShinobiChart().getSeries().get(0).getDataAdapter();
        List<Object> labels = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < slices.size(); i++) {
            labels.add(slices.get(i).getX());
            values.add(slices.get(i).getY());
        }
        // Labels are the percentages with two decimals and a percent sign, and values are the same
        // percentages as doubles, in the order electric tax, tax, energy, power.
        assertEquals(Arrays.asList("5.00%", "15.00%", "50.00%", "30.00%"), labels);
        assertEquals(Arrays.asList(5.0, 15.0, 50.0, 30.0), values);
    }

    /** As the detail screen draws it: one line page per run of readings, then the range series. */
    @Test
    public void detailChartSplitsItsLineAtAGapAndReadsNothingThere() throws Exception {
        List<DeviceSingleMeasure> measures = new ArrayList<>();
        // Hour 2 has no total, which splits hours 0 to 4 into two runs: hours 0 and 1, then hours
        // 3 and 4.
        String[] totals = {"1", "2", null, "4", "5"};
        for (int hour = 0; hour < totals.length; hour++) {
            DeviceSingleMeasure measure = new DeviceSingleMeasure();
            measure.setTime(serverFormat.format(at(0, hour)));
            measure.setChannel_t(totals[hour]);
            measures.add(measure);
        }
        Map<String, ArrayList<Map<Date, Double>>> data = GraphUtils.getDataFromMeasures(activity, measures);
        ArrayList<Map<Date, Double>> runs = data.get(DeviceSingleMeasure.CHANNELT);
        assertEquals(2, runs.size());
        // Channel 1 was never set on any measure, so it has no runs at all.
        assertEquals(0, data.get(DeviceSingleMeasure.CHANNEL1).size());

        ChartView view = chartView();
        // Each run becomes its own LineGraph on the same view, and each one adds one series.
        for (Map<Date, Double> run : runs) {
            LineGraph page = new LineGraph(activity, view, null, null, null, null, null, null, null, null, run, false);
            page.init();
            page.draw();
        }
        // Zero points at hours 0 and 23 make a third series that spans the whole day.
        Map<Date, Double> range = new HashMap<>();
        range.put(at(0, 23), 0D);
        range.put(at(0, 0), 0D);
        LineGraph rangeGraph = new LineGraph(activity, view, null, null, null, null, null, null, null, null, range, false);
        rangeGraph.init();
        rangeGraph.draw();
        rangeGraph.getLineSeries9().setCrosshairEnabled(false);

        List series = view.getShinobiChart().getSeries();
        // Two run pages plus the range series.
        assertEquals(3, series.size());
        // Looking up the gap's hour finds no total point in any of the three series.
        assertNull(GraphUtils.getPhaseTotalDataPoints(series, at(0, 2)));
    }

    @Test
    public void aSlowSwipeDoesNotTurnTheDetailChartPage() {
        ChartView view = chartView();
        List<Boolean> pages = new ArrayList<>();
        // The listener adds one Boolean for each page turn, so an empty list means the gesture
        // turned no page.
        view.getShinobiChart().setOnGestureListener(new GestureChangePageShinobiGraphListener(pages::add));

        // 100 pixels over a full second.
        touch(view, 50, 150, 1000);

        assertEquals(Collections.emptyList(), pages);
    }
}
