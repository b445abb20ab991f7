/*
 * Drives the billing screens from end to end under Robolectric. Each test signs in through
 * StandIns, opens the main screen's billing pager with the BillingScreens helpers and waits for
 * cards to appear. It then clicks through to the next screen and builds that activity from the
 * Intent the main screen started. Expected figures are either fixed strings or, for monthly
 * totals, fetched from the same services the app calls and formatted as the screen formats them,
 * so the assertions follow the current month. The server is started before each test and stopped
 * after it; one test stops it early to make a fetch fail.
 */
package com.velvivia.senseye.billing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rentavan.charts.ChartView;
import com.rentavan.charts.Series;
import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.TariffTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.PiePeriods;
import com.velvivia.senseye.models.common.PiePhases;
import com.velvivia.senseye.models.common.PieTotal;
import com.velvivia.senseye.models.common.ReadingPeriod;
import com.velvivia.senseye.models.common.Readings;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.Constants;
import com.velvivia.senseye.view.activities.MainActivity;
import com.velvivia.senseye.view.activities.SimulationActivity;
import com.velvivia.senseye.view.activities.SimulationActivity_;
import com.velvivia.senseye.view.activities.SupplyActivity_;
import com.velvivia.senseye.view.activities.SingleBillingDashboardActivity;
import com.velvivia.senseye.view.activities.SingleBillingDashboardActivity_;
import com.velvivia.senseye.view.components.dragndrop.ItemTouchHelperAdapter;
import com.velvivia.senseye.view.components.dragndrop.SimpleItemTouchHelperCallback;
import com.velvivia.senseye.view.activities.MainActivity_;
import com.velvivia.senseye.view.fragments.DashboardBillingListFragment;
import com.velvivia.senseye.view.fragments.DashboardBillingTabletFragment;
import com.velvivia.senseye.webservices.DashboardServices;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.TariffServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.velvivia.senseye.billing.BillingScreens.HOME;
import static com.velvivia.senseye.billing.BillingScreens.card;
import static com.velvivia.senseye.billing.BillingScreens.cards;
import static com.velvivia.senseye.billing.BillingScreens.next;
import static com.velvivia.senseye.billing.BillingScreens.openBilling;
import static com.velvivia.senseye.billing.BillingScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The billing dashboards from the main screen's drawer, as the demo user against the backend
 * stand-in: the supply card and its supply screen, the annual billing columns, and the
 * simulation card and its simulation screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingDashboardJobsTest {

    /**
     * The test application, used for string resources and for reading the cached login in total()
     * and dashboardIds().
     */
    private Context app;

    /**
     * Runs before each test: StandIns.start() comes first, then sign-in. total() and
     * dashboardIds() read their token from the login cache, so they rely on this sign-in having
     * run.
     */
    @Before
    public void signIn() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        StandIns.signInDemoUser(app);
    }

    /**
     * Runs after every test, including the simulation test that has already stopped StandIns to
     * force an error.
     */
    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void billingDashboardShowsTariffAnnualBillingAndSimulation() throws Exception {
        // cards() returns only once Home's list is visible with an adapter and at least one child,
        // so the tariff and billing answers have already been shown.
        RecyclerView cards = cards(openBilling(), HOME);

        // Position 1 is the supply card, whose tv_billing holds the tariff name.
        assertEquals("2.0TD", text(card(cards, 1).itemView, R.id.tv_billing));

        View annual = card(cards, 2).itemView;
        ChartView chart = annual.findViewById(R.id.annual_billing_chart);
        // Two years of billing periods: 12m shows the last 13, 24m all 25.
        assertEquals(13, points(chart));
        // The count is read straight after each click with no waitFor, so the test expects the
        // chart to re-plot synchronously when the range buttons are pressed.
        annual.findViewById(R.id.button24m).performClick();
        assertEquals(25, points(chart));
        annual.findViewById(R.id.button12m).performClick();
        assertEquals(13, points(chart));

        // The expected total is fetched for the current month. Calendar.MONTH is zero-based, hence
        // the +1: March gives 2 + 1 = 3.
        Calendar now = Calendar.getInstance();
        View simulation = card(cards, 3).itemView;
        assertEquals(total(now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR)),
                text(simulation, R.id.tv_total_simulation));
        // The simulation card's chart carries a single series.
        assertEquals(1, ((ChartView) simulation.findViewById(R.id.simulation_chart)).getShinobiChart().getSeries().size());
    }

    /**
     * The sw720dp-land qualifier makes Robolectric pick the tablet resources, where the Home page
     * is a DashboardBillingTabletFragment with a left and a right list.
     */
    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletBillingDashboardSplitsTheCardsInTwoColumns() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // The drawer's billing entry is clicked by its constant, which serves as the view index,
        // the position and the id alike.
        drawer.performItemClick(drawer.getChildAt(Constants.NAV_DRAWER_POSITION_BILLING),
                Constants.NAV_DRAWER_POSITION_BILLING, Constants.NAV_DRAWER_POSITION_BILLING);
        RecyclerView[] columns = new RecyclerView[2];
        // The condition both locates the two columns and reports readiness. The Home page is
        // matched by its ARG_DASHBOARD_ID argument, and if several match, the last one wins.
        waitFor(() -> {
            Fragment pager = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            for (Fragment f : pager.getChildFragmentManager().getFragments()) {
                if (f instanceof DashboardBillingTabletFragment && f.getView() != null
                        && HOME.equals(f.getArguments().getString("ARG_DASHBOARD_ID"))) {
                    columns[0] = f.getView().findViewById(R.id.recycler_view_left);
                    columns[1] = f.getView().findViewById(R.id.recycler_view_right);
                }
            }
            // Only the right column must already have children; the left column's cards are laid
            // out on demand by card(), which scrolls and idles the looper.
            return columns[1] != null && columns[1].getAdapter() != null && columns[1].getChildCount() > 0
                    && columns[0].getAdapter() != null;
        });

        // Here the supply card is position 1 of the left column, and the simulation pie is the
        // first card of the right column.
        assertEquals("2.0TD", text(card(columns[0], 1).itemView, R.id.tv_billing));
        ChartView pie = card(columns[1], 0).itemView.findViewById(R.id.simulation_chart);
        assertEquals(1, pie.getShinobiChart().getSeries().size());
    }

    @Test
    public void billingListReordersByDragAndOpensASingleBillingDashboard() throws Exception {
        MainActivity main = openBilling();
        // The list menu item puts DashboardBillingListFragment into content_frame in place of the
        // pager.
        shadowOf(main).clickMenuItem(R.id.action_list_billing);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardBillingListFragment);
        RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.recycler_view);
        // At least two rows are needed, because the drag below moves row 0 onto row 1.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
        // Before the drag, row 0 is Home, whose dashboard id is 1.
        assertEquals("Home", text(card(list, 0).itemView, R.id.tv_name_billing));

        // A drag of the first row below the second, as ItemTouchHelper reports it.
        SimpleItemTouchHelperCallback drag = new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) list.getAdapter());
        // The callback is driven by hand in ItemTouchHelper's order: select for drag, move onto
        // row 1, then release to ACTION_STATE_IDLE.
        RecyclerView.ViewHolder home = card(list, 0);
        drag.onSelectedChanged(home, ItemTouchHelper.ACTION_STATE_DRAG);
        drag.onMove(list, home, card(list, 1));
        drag.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        // Polls the backend rather than the list, so the new order has to reach the server. For
        // example, an order of [1, 11] becomes [11, 1].
        waitFor(() -> "1".equals(dashboardIds().get(1)));
        assertEquals("11", dashboardIds().get(0));

        // After the move, row 1 is Home. Robolectric only records the started Intent, so the
        // single dashboard activity is built from it by hand.
        card(list, 1).itemView.performClick();
        Intent intent = next(main);
        assertEquals(SingleBillingDashboardActivity_.class.getName(), intent.getComponent().getClassName());
        SingleBillingDashboardActivity single = Robolectric.buildActivity(SingleBillingDashboardActivity_.class, intent).setup().get();
        // More than one card is required so that position 1, the supply card, exists before it is
        // read.
        waitFor(() -> {
            RecyclerView cards = single.findViewById(R.id.recycler_view);
            return cards != null && cards.getAdapter() != null && cards.getChildCount() > 1;
        });
        assertEquals("2.0TD", text(card(single.findViewById(R.id.recycler_view), 1).itemView, R.id.tv_billing));
    }

    /**
     * Asks the dashboards service directly with the cached token, running the call on the test
     * thread, and returns the ids in the order the backend lists them.
     */
    private List<String> dashboardIds() throws Exception {
        String genToken = LocalCacheUtils.getFromCache(app, APILoginTO.class).getApiLogin().getGen_token();
        List<String> ids = new ArrayList<>();
        for (Dashboard d : ServiceLocator.getInstance().getService(DashboardServices.class)
                .getDashboards(genToken, ApplicationUtils.getBackendWebservicesVersion(app)).execute().body().getDashboards()) {
            ids.add(d.getIdDashboard());
        }
        return ids;
    }

    @Test
    public void supplyCardOpensTheContractData() throws Exception {
        RecyclerView cards = cards(openBilling(), HOME);
        // The card list's context is the main activity; next() needs it to read the Intent that
        // the click started.
        Activity main = (Activity) cards.getContext();
        card(cards, 1).itemView.performClick();

        Intent intent = next(main);
        assertEquals(SupplyActivity_.class.getName(), intent.getComponent().getClassName());
        // The fields are asserted right after setup() with no waitFor, so the screen must show
        // them once it is created.
        Activity supply = Robolectric.buildActivity(SupplyActivity_.class, intent).setup().get();

        assertEquals("Spain", text(supply.getWindow().getDecorView(), R.id.tvCountry));
        assertEquals("2.0TD", text(supply.getWindow().getDecorView(), R.id.tvTariff));
        // Each value is the tvValuePeriod text of one row. For 2.0TD there are two
        // contracted-power periods, two power prices and three energy prices.
        assertEquals(List.of("5.75", "5.75"), periodValues(supply.findViewById(R.id.power_contractor)));
        assertEquals(List.of("0.0817", "0.0035"), periodValues(supply.findViewById(R.id.power_price)));
        assertEquals(List.of("0.2300", "0.1600", "0.1200"), periodValues(supply.findViewById(R.id.energy_price)));
        // The electric tax keeps three decimals plus a percent sign, while the tax shows as a
        // whole number.
        assertEquals("5.113 %", text(supply.getWindow().getDecorView(), R.id.tvElectricTax));
        assertEquals("21 %", text(supply.getWindow().getDecorView(), R.id.tvTax));
        assertEquals("0.81", text(supply.getWindow().getDecorView(), R.id.tvRentalPrice));
    }

    @Test
    public void simulationCardOpensTheMonthAndOtherMonthsShowTheirFigures() throws Exception {
        RecyclerView cards = cards(openBilling(), HOME);
        Activity main = (Activity) cards.getContext();
        card(cards, 3).itemView.performClick();

        Intent intent = next(main);
        assertEquals(SimulationActivity_.class.getName(), intent.getComponent().getClassName());
        // The total is compared straight after setup(), against a figure fetched for the current
        // month.
        Activity simulation = Robolectric.buildActivity(SimulationActivity_.class, intent).setup().get();
        Calendar month = Calendar.getInstance();
        TextView total = simulation.findViewById(R.id.tv_total);
        assertEquals(total(month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR)), total.getText().toString());
        assertEquals("2.0TD", text(simulation.getWindow().getDecorView(), R.id.tv_name));
        ViewPager pager = simulation.findViewById(R.id.pager);
        // Each page is selected and the main looper idled in turn, so every page fragment is
        // created before its views are read.
        assertEquals(4, pager.getAdapter().getCount());
        // Each tab opens; the readings list every period, the valley one without contracted power.
        for (int tab = 1; tab < 4; tab++) {
            pager.setCurrentItem(tab);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks the contracted-power readings of periods 1 and 3.
        assertEquals("5.75", text(simulation.getWindow().getDecorView(), R.id.tvPc1v));
        assertEquals("0.00", text(simulation.getWindow().getDecorView(), R.id.tvPc3v));

        // subMonth shows the month before. Calendar.add rolls over years, so in January the
        // expected total is fetched for December of the year before.
        simulation.findViewById(R.id.subMonth).performClick();
        month.add(Calendar.MONTH, -1);
        String previous = total(month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR));
        waitFor(() -> previous.equals(total.getText().toString()));
        // The calendar is moved back to the current month before addMonth, so the expected total
        // matches what the screen returns to.
        month.add(Calendar.MONTH, 1);
        simulation.findViewById(R.id.addMonth).performClick();
        String current = total(month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR));
        waitFor(() -> current.equals(total.getText().toString()));

        // The month-year picker, three months back.
        simulation.findViewById(R.id.llMonth).performClick();
        // The looper is idled so the picker dialog is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This picker is a platform AlertDialog, unlike the androidx dialog that
        // BillingScreens.choose casts to.
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // The test takes the first wheel found as the month and the second as the year.
        collect(picker.getWindow().getDecorView(), wheels);
        month.add(Calendar.MONTH, -3);
        // The month wheel is set to the zero-based Calendar month while the total is fetched with
        // +1. For example, a wheel value of 0 is fetched as month 1.
        wheels.get(0).setValue(month.get(Calendar.MONTH));
        wheels.get(1).setValue(month.get(Calendar.YEAR));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String picked = total(month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR));
        waitFor(() -> picked.equals(total.getText().toString()));

        // A month whose figures cannot be fetched says so.
        StandIns.stop();
        // With the server stopped, the previous month's fetch fails and the screen answers with
        // the generic_error toast.
        simulation.findViewById(R.id.subMonth).performClick();
        waitFor(() -> app.getString(R.string.generic_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Walks the view tree depth first in child order. The children of a NumberPicker are not
     * searched.
     */
    private static void collect(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    @Test
    public void simulationLegendsLeaveOutPeriodsAndPhasesWhoseFirstValueIsZero() throws Exception {
        // Builds SimulationActivity from hand-made models instead of server answers, so the
        // figures are fixed. The second period and the second phase are both 0.0.
        Dashboard device = new Dashboard();
        device.setIdDashboard("11");
        device.setType("2");
        List<ReadingPeriod> readings = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Three identical readings, one per period.
            readings.add(new ReadingPeriod("5.75", "3.1", "0", "5.75", "120", "4"));
        }
        // SimulationActivity.from packs the pie total, periods, phases, dashboard, readings,
        // tariff name and total into one Intent.
        Intent intent = SimulationActivity.from(app, new PieTotal("1.0", "0.8", "5.0", "20.0", "6.0", "0.0", "32.8"),
                new PiePeriods(List.of(List.of("9.5"), List.of("0.0"), List.of("10.5"))),
                new PiePhases(List.of(List.of("12.0"), List.of("0.0"), List.of("8.0"))),
                device, new Readings(readings), "2.0TD", "32.8");
        SimulationActivity simulation = Robolectric.buildActivity(SimulationActivity_.class, intent).setup().get();
        // Selecting page 2 and idling the looper gives both breakdown pages their views;
        // simulationPage then finds each page by its title, not by its index.
        simulation.<ViewPager>findViewById(R.id.pager).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        View periods = simulationPage(simulation, R.string.periods_breakdown);
        // For these totals, both breakdowns show the electric tax and taxes rows and hide the
        // rental price row.
        assertEquals(View.VISIBLE, periods.findViewById(R.id.lay_electricTax).getVisibility());
        assertEquals(View.GONE, periods.findViewById(R.id.lay_rentalPrice).getVisibility());
        assertEquals(View.VISIBLE, periods.findViewById(R.id.lay_taxes).getVisibility());

        View phases = simulationPage(simulation, R.string.phases_breakdown);
        assertEquals(View.VISIBLE, phases.findViewById(R.id.lay_electricTax).getVisibility());
        assertEquals(View.GONE, phases.findViewById(R.id.lay_rentalPrice).getVisibility());
        assertEquals(View.VISIBLE, phases.findViewById(R.id.lay_taxes).getVisibility());
        // The pie leaves the same phase out, so slices and legend rows pair by colour.
        ChartView pie = phases.findViewById(R.id.simulation);
        // Three phases with the second at 0.0 give 3 - 1 = 2 slices.
        assertEquals(2, ((Series<?>) pie.getShinobiChart().getSeries().get(0)).getDataAdapter().size());
    }

    /**
     * Searches the activity's fragments for the one whose tvTitleGroups text equals the given
     * string, skipping fragments that have no view. It fails with an AssertionError when none
     * matches.
     */
    private View simulationPage(SimulationActivity simulation, int title) {
        for (Fragment page : simulation.getSupportFragmentManager().getFragments()) {
            TextView titleView = page.getView() == null ? null : page.getView().findViewById(R.id.tvTitleGroups);
            if (titleView != null && app.getString(title).equals(titleView.getText().toString())) {
                return page.getView();
            }
        }
        throw new AssertionError("no page " + app.getString(title));
    }

    /** The month's total as the backend answers it, formatted as the screens show it. */
    private String total(int month, int year) throws Exception {
        String genToken = LocalCacheUtils.getFromCache(app, APILoginTO.class).getApiLogin().getGen_token();
        // Asks for the HOME dashboard, passing month and year as decimal strings, for example "3"
        // for March.
        TariffTO answer = ServiceLocator.getInstance().getService(TariffServices.class).getSimulation(genToken,
                ApplicationUtils.getBackendWebservicesVersion(app), HOME, String.valueOf(month), String.valueOf(year))
                .execute().body();
        // Formats the first simulation's total_cost with two decimals: "32.8" becomes "32.80", and
        // "1234.567" rounds to "1234.57".
        return new DecimalFormat("####0.00").format(Double.parseDouble(answer.getTariff().getSimulations().get(0).getTotal_cost()));
    }

    /**
     * Counts the data points of the first series; the annual test reads it as the number of
     * billing periods.
     */
    private static int points(ChartView chart) {
        return ((Series<?>) chart.getShinobiChart().getSeries().get(0)).getDataAdapter().size();
    }

    /**
     * Collects the tvValuePeriod text of each child in order, skipping children that lack that
     * view.
     */
    private static List<String> periodValues(LinearLayout section) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < section.getChildCount(); i++) {
            TextView value = section.getChildAt(i).findViewById(R.id.tvValuePeriod);
            if (value != null) {
                values.add(value.getText().toString());
            }
        }
        return values;
    }

    /**
     * Fails with a ClassCastException when the id is not a TextView, and with a
     * NullPointerException when the id is absent.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
