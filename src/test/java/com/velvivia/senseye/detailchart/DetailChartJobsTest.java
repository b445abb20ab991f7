/*
 * Checks the detail chart screen under Robolectric. Each test taps a chart card of dashboard "11"
 * in MainActivity and captures the intent that tap starts. It then builds GraphicsActivity_ from
 * that intent and polls the chart until a condition holds. The chart's last series is read as the
 * requested period, through its two x values, and every series before it as a drawn line, so
 * titles, range and assertPointsWithinRange all rely on that order. Periods change through the
 * day, week and month texts or choosePeriod's dialogs, channels through onlyPhase2's round trip to
 * the filters screen, and gestures are hand-built MotionEvents.
 */
package com.velvivia.senseye.detailchart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;


import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavan.charts.ChartView;
import com.rentavan.charts.ColumnSeries;
import com.rentavan.charts.DataAdapter;
import com.rentavan.charts.Series;
import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.view.activities.DetailChartFiltersActivity_;
import com.velvivia.senseye.view.activities.GraphicsActivity;
import com.velvivia.senseye.view.activities.GraphicsActivity_;
import com.velvivia.senseye.view.activities.MainActivity;
import com.velvivia.senseye.view.activities.MainActivity_;
import com.velvivia.senseye.view.components.viewholders.AnnualConsumptionViewHolder;
import com.velvivia.senseye.view.components.viewholders.PowerConsumptionViewHolder;
import com.velvivia.senseye.view.fragments.DashboardFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail chart, opened by tapping a dashboard's power chart, against the backend stand-in:
 * its periods, channel filters, paging by fling and the values under a touch.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailChartJobsTest {

    /**
     * Zone in which every expected midnight, week start and month start is computed;
     * Calendar.getInstance(MADRID) also takes the default locale, which decides getFirstDayOfWeek
     * in the week check.
     */
    private static final TimeZone MADRID = TimeZone.getTimeZone("Europe/Madrid");

    /**
     * Application context, set in signIn before it is handed to StandIns.signInDemoUser.
     */
    private Context app;

    /**
     * StandIns.start runs first because the sign-in that follows needs it already running; the
     * application is fetched between the two calls because signInDemoUser takes it.
     */
    @Before
    public void signIn() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        StandIns.signInDemoUser(app);
    }

    /**
     * JUnit runs this after every test, failed ones included, so each test's StandIns.start is
     * matched by a stop.
     */
    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void powerChartTapOpensTheReadingsAndEachPeriodButtonItsRange() throws Exception {
        GraphicsActivity detail = detailChart(openDetailChart());
        ChartView chart = detail.findViewById(R.id.power_chart);
        // The last day of the tapped measure: the card asks for the total only.
        waitFor(() -> List.of("total", "total").equals(titles(chart)));
        Calendar now = Calendar.getInstance(MADRID);
        // The period spans at least a day less one minute, 86,340,000 ms, so a period that starts
        // a little late still passes.
        assertTrue(range(chart)[1] - range(chart)[0] >= 24 * 3600 * 1000L - 60000);
        // The period ends within two minutes (120,000 ms) of the test's own clock, which shows the
        // chart ends at the present rather than at midnight.
        assertTrue(Math.abs(range(chart)[1] - now.getTimeInMillis()) < 120000);

        // The day button's period starts at today's midnight in MADRID; waitForRange compares that
        // start exactly, to the millisecond.
        Calendar from = startOfDay(now);
        detail.findViewById(R.id.graphics_activity_day_text).performClick();
        waitForRange(chart, from.getTimeInMillis());
        assertPointsWithinRange(chart);

        Calendar week = startOfDay(now);
        // Moves back to the calendar's first day of the week in the same week; with a Monday-first
        // locale, a Thursday becomes the preceding Monday at 00:00.
        week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
        detail.findViewById(R.id.graphics_activity_week_text).performClick();
        waitForRange(chart, week.getTimeInMillis());
        assertPointsWithinRange(chart);

        Calendar month = startOfDay(now);
        // Day 1 of the current month at 00:00 is the expected start of the month period.
        month.set(Calendar.DAY_OF_MONTH, 1);
        detail.findViewById(R.id.graphics_activity_month_text).performClick();
        waitForRange(chart, month.getTimeInMillis());
        assertPointsWithinRange(chart);
    }

    @Test
    public void annualConsumptionTapOpensTheEnergyAsColumns() throws Exception {
        GraphicsActivity detail = detailChart(openDetailChart(AnnualConsumptionViewHolder.class, R.id.annual_consumption_chart));
        ChartView chart = detail.findViewById(R.id.power_chart);

        // Index 0 is the first drawn series; the energy card's data must be drawn as columns, not
        // as a line.
        Object energy = chart.getShinobiChart().getSeries().get(0);
        assertTrue(energy instanceof ColumnSeries);
        // The last day's energy, hour by hour.
        int hours = ((Series<?>) energy).getDataAdapter().size();
        // Only 24 or 25 columns pass; any other count fails and prints the count in the message.
        assertTrue(hours + " columns", hours == 24 || hours == 25);
    }

    @Test
    public void aChosenPeriodLoadsThoseDays() throws Exception {
        GraphicsActivity detail = detailChart(openDetailChart());
        ChartView chart = detail.findViewById(R.id.power_chart);
        Calendar from = startOfDay(Calendar.getInstance(MADRID));
        // With today at midnight, from becomes midnight five days back and to becomes midnight
        // three days back, a two-day period.
        from.add(Calendar.DATE, -5);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DATE, 2);

        choosePeriod(detail, from, to);

        waitForRange(chart, from.getTimeInMillis());
        // The end is compared exactly with to's midnight, so the chosen end day is not stretched
        // to its last millisecond.
        assertEquals(to.getTimeInMillis(), range(chart)[1]);
        assertPointsWithinRange(chart);
    }

    @Test
    public void aPeriodWithoutReadingsStillLetsTheDayButtonLoad() throws Exception {
        GraphicsActivity detail = detailChart(openDetailChart());
        ChartView chart = detail.findViewById(R.id.power_chart);
        View progress = detail.findViewById(R.id.progress);
        Calendar now = Calendar.getInstance(MADRID);
        // Three years ago, before the meter's two years of readings.
        Calendar from = startOfDay(now);
        // Both chosen dates fall three years back, so the request returns no readings.
        from.add(Calendar.YEAR, -3);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DATE, 2);
        choosePeriod(detail, from, to);
        // Waiting for the progress view to be GONE as well as for the new start shows that the
        // empty load has finished, and is not merely the range being set before the load.
        waitFor(() -> progress.getVisibility() == View.GONE && range(chart)[0] == from.getTimeInMillis());

        detail.findViewById(R.id.graphics_activity_day_text).performClick();
        // After the empty period, the day button must still reset the start to today's midnight.
        waitForRange(chart, startOfDay(now).getTimeInMillis());
    }

    @Test
    public void filterOfOneChannelShowsOnlyItsLine() throws Exception {
        GraphicsActivity detail = detailChart(openDetailChart());
        ChartView chart = detail.findViewById(R.id.power_chart);

        // Chooses measure type "2" in the filters and keeps only the phase 2 channel; every other
        // channel is unchecked.
        onlyPhase2(detail, "2");
        // The range series stays, titled "total" and invisible.
        waitFor(() -> List.of("L2", "total").equals(titles(chart)));
        assertEquals(View.GONE, detail.findViewById(R.id.detail_chart_phase1).getVisibility());
        // The tooltip has one line for the time and one per channel with a unit, so a single
        // channel gives two lines.
        String[] lines = holdAt(chart, 0.5f).split("\n");
        assertEquals(2, lines.length);
        // The second line ends with the phase number, a decimal value and "A".
        assertTrue(lines[1], lines[1].matches(".*2: [0-9.]+ A"));
    }

    @Test
    public void reactiveEnergyOfOneChannelIsDrawnAsItsColumns() throws Exception {
        GraphicsActivity detail = detailChart(openDetailChart());
        ChartView chart = detail.findViewById(R.id.power_chart);

        // Type "15" is the reactive-energy measure, per this test's name; its single channel must
        // be drawn as a ColumnSeries.
        onlyPhase2(detail, "15");
        waitFor(() -> List.of("L2", "total").equals(titles(chart)));
        assertTrue(chart.getShinobiChart().getSeries().get(0) instanceof ColumnSeries);
    }

    @Test
    public void aFlingMovesToThePreviousAndNextDay() throws Exception {
        GraphicsActivity detail = detailChart(openDetailChart());
        ChartView chart = detail.findViewById(R.id.power_chart);
        Calendar day = startOfDay(Calendar.getInstance(MADRID));
        // Starts from the day period so that each fling moves exactly one day.
        detail.findViewById(R.id.graphics_activity_day_text).performClick();
        waitForRange(chart, day.getTimeInMillis());

        // Dragging from 20% to 80% of the width moves the finger rightwards, which must load the
        // previous day.
        swipe(chart, 0.2f, 0.8f);
        day.add(Calendar.DATE, -1);
        waitForRange(chart, day.getTimeInMillis());
        assertPointsWithinRange(chart);

        // The opposite drag, from 80% to 20%, must come back to the day shown before the first
        // fling.
        swipe(chart, 0.8f, 0.2f);
        day.add(Calendar.DATE, 1);
        waitForRange(chart, day.getTimeInMillis());
    }

    @Test
    public void touchingTheChartShowsEachChannelsValueAtThatTime() throws Exception {
        Intent intent = openDetailChart();
        // With this extra the chart draws all three phases plus the total, and the range series
        // comes last.
        intent.putExtra("param_show_all_phases", true);
        GraphicsActivity detail = detailChart(intent);
        ChartView chart = detail.findViewById(R.id.power_chart);
        waitFor(() -> List.of("L1", "L2", "L3", "total", "total").equals(titles(chart)));

        String[] lines = holdAt(chart, 0.5f).split("\n");
        // Five lines: the time, then L1, L2, L3 and the total, each checked by its pattern and the
        // unit W.
        assertEquals(5, lines.length);
        assertTrue(lines[1], lines[1].matches(".*1: [0-9.]+ W"));
        assertTrue(lines[2], lines[2].matches(".*2: [0-9.]+ W"));
        assertTrue(lines[3], lines[3].matches(".*3: [0-9.]+ W"));
        assertTrue(lines[4], lines[4].matches("Total: [0-9.]+ W"));
    }

    /** A ground card's tap asks for a measure the device type may not list. */
    @Test
    public void aMeasureTheDeviceTypeDoesNotListStillDrawsAndShowsTheTime() throws Exception {
        Intent intent = openDetailChart();
        // Measure type 18 goes into the intent in place of the one the card sent.
        intent.putExtra("param_measure_type_id", 18);
        GraphicsActivity detail = detailChart(intent);
        ChartView chart = detail.findViewById(R.id.power_chart);

        waitFor(() -> List.of("total", "total").equals(titles(chart)));
        // Only the time: the values need the measure's unit.
        assertEquals(1, holdAt(chart, 0.5f).split("\n").length);
    }

    /** Taps the measure type in the filters, as a user does, and keeps only phase 2 checked. */
    private static void onlyPhase2(GraphicsActivity detail, String type) {
        // The settings menu item starts the filters screen for a result; the intent is captured so
        // the screen can be built from it and the answer returned against it.
        shadowOf(detail).clickMenuItem(R.id.graphics_settings);
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(DetailChartFiltersActivity_.class.getName(), request.intent.getComponent().getClassName());
        // Robolectric does not start the filters activity by itself, so it is built and set up
        // here from the captured intent.
        Activity filters = Robolectric.buildActivity(DetailChartFiltersActivity_.class, request.intent).setup().get();
        // The measure type goes in as an int and is shown checked.
        RadioGroup types = filters.findViewById(R.id.radio_group);
        assertEquals("4", ((RadioButton) filters.findViewById(types.getCheckedRadioButtonId())).getContentDescription());
        // Clicks each radio button whose content description equals type; if none matches, type
        // "4" stays checked.
        for (int i = 0; i < types.getChildCount(); i++) {
            if (type.equals(String.valueOf(types.getChildAt(i).getContentDescription()))) {
                types.getChildAt(i).performClick();
            }
        }
        ((CheckBox) filters.findViewById(R.id.checkbox_phase1)).setChecked(false);
        ((CheckBox) filters.findViewById(R.id.checkbox_phase3)).setChecked(false);
        ((CheckBox) filters.findViewById(R.id.checkbox_total)).setChecked(false);
        // Applying must finish the filters screen; its result code and data are then handed to the
        // detail screen through receiveResult, against the same request intent.
        shadowOf(filters).clickMenuItem(R.id.action_apply_filters);
        assertTrue(filters.isFinishing());
        shadowOf(detail).receiveResult(request.intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
    }

    /**
     * Holds a finger at a fraction of the chart's width, half its height, past the long-press
     * timeout plus 100 ms, and returns the crosshair tooltip text; for a 1000 px wide chart, 0.5
     * touches x = 500.
     */
    private static String holdAt(ChartView chart, float fraction) {
        long start = SystemClock.uptimeMillis();
        float x = chart.getWidth() * fraction, y = chart.getHeight() / 2f;
        chart.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper's clock lets the long press fire, which shows the crosshair;
        // without it the tooltip would not show the values at that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The text is read before ACTION_UP because lifting the finger can hide or change the
        // tooltip.
        String text = chart.getShinobiChart().getCrosshair().getTooltip().getView().getText().toString();
        chart.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        return text;
    }

    /**
     * A 100 ms drag across the middle of the view: down at from, a move halfway at 50 ms, up at
     * to; on a 1000 px view, 0.2 to 0.8 gives x = 200, 500, 800.
     */
    private static void swipe(View view, float from, float to) {
        long start = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, view.getWidth() * from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, view.getWidth() * (from + to) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, view.getWidth() * to, y, 0));
    }

    /**
     * Opens the period dialog, fills both date fields through their date pickers and confirms; the
     * caller then waits for the chart.
     */
    private static void choosePeriod(GraphicsActivity detail, Calendar from, Calendar to) {
        detail.findViewById(R.id.graphics_activity_period_text).performClick();
        // Idling lets the period dialog show before getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog period = (AlertDialog) ShadowDialog.getLatestDialog();
        pickDate(period.findViewById(R.id.initDate), from);
        pickDate(period.findViewById(R.id.endDate), to);
        period.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Opens the date picker of a field, sets the date and confirms it.
     */
    private static void pickDate(View field, Calendar date) {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the month passes through
        // unchanged.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the chosen date reaches the field before the next picker opens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns a copy at 00:00:00.000 of the same date and zone; 14:37:12.345 becomes 00:00:00.000,
     * and the caller's calendar is left unchanged.
     */
    private static Calendar startOfDay(Calendar now) {
        Calendar day = (Calendar) now.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** The lines drawn (a channel's runs are pages of one line), then the range series' title. */
    private static List<String> titles(ChartView chart) {
        List<?> series = chart.getShinobiChart().getSeries();
        // The LinkedHashSet collapses repeated titles and keeps their first-seen order; series
        // titled L2, L2, total give [L2, total].
        java.util.Set<String> lines = new java.util.LinkedHashSet<>();
        // Every series but the last; Math.max makes an empty chart give an empty sublist instead
        // of throwing.
        for (Object s : series.subList(0, Math.max(0, series.size() - 1))) {
            lines.add(((Series<?>) s).getTitle());
        }
        List<String> titles = new ArrayList<>(lines);
        // The range series' title is appended without deduplication, which is why a one-line chart
        // reads "total", "total".
        if (!series.isEmpty()) {
            titles.add(((Series<?>) series.get(series.size() - 1)).getTitle());
        }
        return titles;
    }

    /** The requested period: the invisible range series, added last. */
    private static long[] range(ChartView chart) {
        List<?> series = chart.getShinobiChart().getSeries();
        Series<?> range = (Series<?>) series.get(series.size() - 1);
        // Only the range series' first two points are read; min and max make their order
        // irrelevant.
        long a = ((Date) range.getDataAdapter().get(0).getX()).getTime();
        long b = ((Date) range.getDataAdapter().get(1).getX()).getTime();
        return new long[] {Math.min(a, b), Math.max(a, b)};
    }

    /**
     * Polls until the chart has a drawn series besides the range series and the period starts
     * exactly at from.
     */
    private static void waitForRange(ChartView chart, long from) throws Exception {
        waitFor(() -> chart.getShinobiChart().getSeries().size() > 1 && range(chart)[0] == from);
    }

    /**
     * Every point's time must lie within the period, both ends included, and at least one drawn
     * series must exist.
     */
    private static void assertPointsWithinRange(ChartView chart) {
        long[] range = range(chart);
        List<?> series = chart.getShinobiChart().getSeries();
        assertTrue(series.size() > 1);
        for (Object s : series.subList(0, series.size() - 1)) {
            DataAdapter<?, ?> points = ((Series<?>) s).getDataAdapter();
            for (int i = 0; i < points.size(); i++) {
                long t = ((Date) points.get(i).getX()).getTime();
                assertTrue(new Date(t) + " outside", t >= range[0] && t <= range[1]);
            }
        }
    }

    private static GraphicsActivity detailChart(Intent intent) throws Exception {
        // setup takes the activity through create, start and resume.
        GraphicsActivity detail = Robolectric.buildActivity(GraphicsActivity_.class, intent).setup().get();
        ChartView chart = detail.findViewById(R.id.power_chart);
        // More than one series means at least one line plus the range series, which the other
        // helpers need.
        waitFor(() -> chart.getShinobiChart().getSeries().size() > 1);
        return detail;
    }

    /**
     * The default card is the power consumption chart.
     */
    private Intent openDetailChart() throws Exception {
        return openDetailChart(PowerConsumptionViewHolder.class, R.id.power_consumption_chart);
    }

    /** Taps a chart card of the stand-in's "Main panel" dashboard (a three-phase meter). */
    private Intent openDetailChart(Class<?> card, int chartId) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // A one-element array lets the lambda below store the list it finds.
        final RecyclerView[] cards = new RecyclerView[1];
        // Polls for the DashboardFragment among the pager's child fragments that has a view and
        // the argument "11", until its list has an adapter and at least one laid-out row.
        waitFor(() -> {
            Fragment pager = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            for (Fragment f : pager.getChildFragmentManager().getFragments()) {
                if (f instanceof DashboardFragment && f.getView() != null
                        && "11".equals(f.getArguments().getString("ARG_DASHBOARD_ID"))) {
                    cards[0] = f.getView().findViewById(R.id.recycler_view);
                }
            }
            return cards[0] != null && cards[0].getAdapter() != null && cards[0].getChildCount() > 0;
        });
        ChartView power = null;
        // Scrolls to each position so its holder is bound, then stops at the first holder of the
        // requested card class; if none matches, power stays null and tap fails.
        for (int i = 0; i < cards[0].getAdapter().getItemCount() && power == null; i++) {
            cards[0].scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = cards[0].findViewHolderForAdapterPosition(i);
            if (card.isInstance(holder)) {
                power = holder.itemView.findViewById(chartId);
            }
        }
        tap(power);
        // The tap must start GraphicsActivity_; the intent it started is returned, so tests can
        // add extras before building the screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GraphicsActivity_.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * A 40 ms press and release at the view's centre, short of a long press.
     */
    private static void tap(View view) {
        long start = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Idles before the first check, so a condition met by pending tasks returns without sleeping;
     * it then polls every 20 ms and fails with "timed out" after 5000 ms.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
