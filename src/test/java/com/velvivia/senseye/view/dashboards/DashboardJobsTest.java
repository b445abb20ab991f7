/*
 * Runs the dashboard screens under Robolectric as the demo user, each test with a fresh sign-in
 * against a backend that StandIns starts and stops. Screens are driven through their views and
 * menus, and the screens they start are built from the recorded intents. Results are checked in
 * two places. On screen, helpers find cards, rows, charts and nested views. At the backend,
 * listing, details and settings call the app's own service interfaces synchronously with the
 * cached API key. Reflection reaches private listeners and helpers that the tests call directly,
 * and one field of the backend server's device store, while waitFor polls for up to 5 s with the
 * main looper drained.
 */
package com.velvivia.senseye.view.dashboards;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.rentavan.charts.ChartView;
import com.rentavan.charts.Series;
import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DashboardDetailTO;
import com.velvivia.senseye.models.DashboardSettingsTO;
import com.velvivia.senseye.models.DashboardsTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.view.activities.ConsumptionActivity_;
import com.velvivia.senseye.view.activities.CoreEntityPickerActivity_;
import com.velvivia.senseye.view.activities.EmailTDEActivity_;
import com.velvivia.senseye.view.activities.MainActivity;
import com.velvivia.senseye.view.activities.MainActivity_;
import com.velvivia.senseye.view.activities.NewEditDashboardActivity_;
import com.velvivia.senseye.view.activities.RealTimeActivity_;
import com.velvivia.senseye.view.activities.SingleDashboardActivity;
import com.velvivia.senseye.view.activities.SingleDashboardActivity_;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.view.components.viewholders.AnnualConsumptionViewHolder;
import com.velvivia.senseye.view.components.viewholders.ConsumptionViewHolder;
import com.velvivia.senseye.view.components.viewholders.DashboardTypeStatusViewHolder;
import com.velvivia.senseye.view.components.viewholders.DeviceListViewHolder;
import com.velvivia.senseye.view.components.viewholders.FirmwareUpdateViewHolder;
import com.velvivia.senseye.view.components.viewholders.PowerConsumptionViewHolder;
import com.velvivia.senseye.view.components.viewholders.PowerSwitchViewHolder;
import com.velvivia.senseye.view.fragments.DashboardListFragment;
import com.velvivia.senseye.view.fragments.DashboardTabletFragment;
import com.velvivia.senseye.webservices.DashboardServices;
import com.velvivia.senseye.webservices.ServiceLocator;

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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard jobs, signed in as the demo user against the backend stand-in: the pager with its
 * cards and charts, the list and its order, new/edit/delete, the single dashboard and its device
 * picker, consumption, the plug switch, real time and the e-mail to support.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class DashboardJobsTest {

    private Context app;
    /**
     * The token from the cached login, passed to every direct backend call.
     */
    private String apiKey;

    @Before
    public void signIn() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        StandIns.signInDemoUser(app);
        // Read after sign-in, which fills the APILoginTO cache this comes from.
        apiKey = LocalCacheUtils.getFromCache(app, APILoginTO.class).getApiLogin().getGen_token();
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void pagerShowsEachDashboardsCardsAndCharts() throws Exception {
        MainActivity activity = main();
        ViewPager pager = activity.findViewById(R.id.pager);
        // One pager page for each dashboard the backend lists.
        assertEquals(listing().size(), pager.getAdapter().getCount());

        // Home (a group): status, consumption, both charts drawn from the loaded data, device rows.
        RecyclerView cards = page(activity, 0);
        assertEquals("Home", activity.getSupportActionBar().getTitle());
        assertNotNull(holder(cards, DashboardTypeStatusViewHolder.class));
        assertNotNull(holder(cards, ConsumptionViewHolder.class));
        // points sums the data points across the chart's series, so a count above 0 means the
        // chart received data.
        assertTrue(points(holder(cards, AnnualConsumptionViewHolder.class).itemView) > 0);
        assertTrue(points(holder(cards, PowerConsumptionViewHolder.class).itemView) > 0);
        // devices drops the card's last row, the footer, so these are the group's three device
        // rows.
        assertEquals(3, devices(cards).size());

        // Main panel has newer firmware waiting: its firmware card shows.
        cards = page(activity, 1);
        assertNotNull(holder(cards, FirmwareUpdateViewHolder.class));

        // Pull to refresh reloads the dashboard: new cards, spinner stopped.
        final RecyclerView refreshed = cards;
        // Kept to check that the reload sets a new adapter.
        final RecyclerView.Adapter before = refreshed.getAdapter();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) refreshed.getParent();
        // setRefreshing(true) shows the spinner as a pull would. Then mListener,
        // SwipeRefreshLayout's private listener that a pull would call, is called directly, and
        // the spinner must be stopped once the reload ends.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, SwipeRefreshLayout.class, "mListener")).onRefresh();
        waitFor(() -> refreshed.getAdapter() != before);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    @Config(qualifiers = "w1280dp-h2400dp")
    public void tabletPagesSplitTheCardsInTwoColumns() throws Exception {
        MainActivity activity = main();
        ViewPager pager = activity.findViewById(R.id.pager);
        // instantiateItem gives page 0's fragment, and finishUpdate commits any transaction that
        // call opened.
        final Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        pager.getAdapter().finishUpdate(pager);
        assertTrue(page instanceof DashboardTabletFragment);
        final RecyclerView left = page.getView().findViewById(R.id.recycler_view_left);
        final RecyclerView right = page.getView().findViewById(R.id.recycler_view_right);
        // More than two children in the right column means its cards are bound, not only that the
        // adapter is set.
        waitFor(() -> left.getAdapter() != null && right.getAdapter() != null && right.getChildCount() > 2);
        assertNotNull(holder(left, DashboardTypeStatusViewHolder.class));
        assertTrue(points(holder(left, AnnualConsumptionViewHolder.class).itemView) > 0);
        assertNotNull(holder(right, ConsumptionViewHolder.class));
        assertTrue(points(holder(right, PowerConsumptionViewHolder.class).itemView) > 0);
    }

    @Test
    public void listDragChangesTheOrderAndItIsKept() throws Exception {
        MainActivity activity = main();
        shadowOf(activity).clickMenuItem(R.id.action_list);
        idle();
        assertTrue(content(activity) instanceof DashboardListFragment);
        final RecyclerView list = content(activity).getView().findViewById(R.id.recycler_view);
        // Five rows, one per listed dashboard.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 5);
        List<String> order = listing();

        // Long-press drag of the first row one place down, then drop.
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field(itemTouchHelper(list),
                ItemTouchHelper.class, "mCallback");
        // Calling the callback's select, move and idle steps in turn plays a drag of row 0 onto
        // row 1, then the drop that ends it.
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        drag.onSelectedChanged(first, ItemTouchHelper.ACTION_STATE_DRAG);
        drag.onMove(list, first, list.findViewHolderForAdapterPosition(1));
        drag.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);

        final List<String> expected = new ArrayList<>(order);
        // Moving the first name to index 1 mirrors the drag: A, B, C becomes B, A, C.
        expected.add(1, expected.remove(0));
        // The backend keeps the new order, and the app's cached list is dropped, so the next
        // listing shows it.
        waitFor(() -> expected.equals(listing()) && LocalCacheUtils.getFromCache(app, DashboardsTO.class) == null);
    }

    @Test
    public void newDashboardIsCreatedWithTwoOrMoreDevices() throws Exception {
        // The controller is kept so the main screen can be paused and resumed after the form
        // closes.
        org.robolectric.android.controller.ActivityController<MainActivity_> controller =
                Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity activity = main(controller.get());
        page(activity, 0);
        shadowOf(activity).clickMenuItem(R.id.action_new_dashboard);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewEditDashboardActivity_.class.getName(), started.getComponent().getClassName());

        final Activity form = Robolectric.buildActivity(NewEditDashboardActivity_.class, started).setup().get();
        // The form is used only once its scroll view turns visible; the wait covers the form's
        // loading.
        waitFor(() -> form.findViewById(R.id.form_scroll_view).getVisibility() == View.VISIBLE);
        ((WBFormRow) form.findViewById(R.id.new_dashboard_name)).setContent("Garage");
        ((WBFormRow) form.findViewById(R.id.new_dashboard_description)).setContent("Tools and charger");
        form.findViewById(R.id.new_dashboard_timezone).performClick();
        // Picks the first timezone here, then the first device below.
        chooseInLatestDialog(0);
        form.findViewById(R.id.new_dashboard_devices_layout).performClick();
        chooseInLatestDialog(0);

        // One device is not enough for a dashboard.
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals(app.getString(R.string.min_2_devices), ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.new_dashboard_devices_layout).performClick();
        // A second device is chosen in the picker, making the two that the save needs.
        chooseInLatestDialog(1);
        shadowOf(form).clickMenuItem(R.id.action_save);
        // isFinishing marks that the save went through and the form is closing.
        waitFor(form::isFinishing);
        assertTrue(listing().contains("Garage"));
        // Back on the main screen the pager reloads and has the new page.
        controller.pause().resume();
        final ViewPager pager = activity.findViewById(R.id.pager);
        // Six pages: the five from before plus Garage.
        waitFor(() -> pager.getAdapter().getCount() == 6);
    }

    @Test
    public void editedGroupShowsItsNewValuesAndKeepsItsType() throws Exception {
        MainActivity activity = main();
        page(activity, 0);
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewEditDashboardActivity_.class.getName(), started.getComponent().getClassName());
        // The form gets the dashboard's type in the param_dashboard_type extra, equal to the type
        // the backend reports for dashboard 1.
        assertEquals(details("1").getType(), started.getStringExtra("param_dashboard_type"));

        final Activity form = Robolectric.buildActivity(NewEditDashboardActivity_.class, started).setup().get();
        final WBFormRow name = form.findViewById(R.id.new_dashboard_name);
        // Waiting for the loaded name ensures the form's values are in place before they are
        // changed.
        waitFor(() -> "Home".equals(name.getText()));
        name.setContent("Whole home");
        ((WBFormRow) form.findViewById(R.id.new_dashboard_kwh_limit)).setContent("650");
        shadowOf(form).clickMenuItem(R.id.action_save);
        waitFor(form::isFinishing);

        assertEquals("Whole home", listing().get(0));
        // The kWh limit is stored as the dashboard's target.
        assertEquals("650", settings("1").getDashboard().getTarget());

        // With the backend gone, the form says so instead of opening empty.
        StandIns.stop();
        // The same intent opens a new form with the backend stopped.
        Robolectric.buildActivity(NewEditDashboardActivity_.class, started).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && app.getString(R.string.generic_error).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
    }

    @Test
    public void deletedGroupLeavesTheListing() throws Exception {
        MainActivity activity = main();
        page(activity, 4);
        assertEquals("Kitchen and office", activity.getSupportActionBar().getTitle());
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog)
                org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Positive confirms the delete with the dialog's defaults.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> !listing().contains("Kitchen and office"));
        final ViewPager pager = activity.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter().getCount() == 4);
        // Without "also devices" the devices stay.
        assertTrue(listing().contains("Kitchen plug"));
    }

    @Test
    public void refreshOnTheLastPageAfterItsDashboardWentAwayShowsTheFirst() throws Exception {
        MainActivity activity = main();
        page(activity, 4);
        // Kitchen and office is deleted elsewhere; pull to refresh on its page.
        ServiceLocator.getInstance().getService(DashboardServices.class)
                .deleteDashboard(apiKey, ApplicationUtils.getBackendWebservicesVersion(app), "2", false).execute();
        SwipeRefreshLayout swipe = content(activity).getView().findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, SwipeRefreshLayout.class, "mListener")).onRefresh();

        final ViewPager pager = activity.findViewById(R.id.pager);
        // Four pages remain, and the title then shows the first one, Home.
        waitFor(() -> pager.getAdapter().getCount() == 4);
        assertEquals("Home", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void singleDashboardOpensDevicesAndItsPickerSavesTheGroup() throws Exception {
        SingleDashboardActivity single = Robolectric.buildActivity(SingleDashboardActivity_.class,
                SingleDashboardActivity.from(app, "2", details("2").getType(), 3)).setup().get();
        final RecyclerView cards = single.findViewById(R.id.recycler_view);
        // The device list card is searched among the list's bound children only.
        waitFor(() -> cards.getAdapter() != null && holder(cards, DeviceListViewHolder.class) != null);

        // A device row opens that device's dashboard.
        devices(cards).get(0).performClick();
        Intent device = shadowOf(single).getNextStartedActivity();
        assertEquals(SingleDashboardActivity_.class.getName(), device.getComponent().getClassName());
        assertEquals("12", device.getStringExtra(SingleDashboardActivity.EXTRA_DASHBOARD_ID));

        // The footer opens the picker of the group's devices, its two members checked; checking
        // Main panel too saves all three.
        footer(cards).performClick();
        Intent picker = shadowOf(single).getNextStartedActivity();
        assertEquals(CoreEntityPickerActivity_.class.getName(), picker.getComponent().getClassName());
        final Activity pick = Robolectric.buildActivity(CoreEntityPickerActivity_.class, picker).setup().get();
        final RecyclerView rows = pick.findViewById(R.id.recycler_view);
        // Three rows, one for each device the picker offers.
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == 3);
        int members = 0;
        // Counts the rows already checked and checks each one that is not, so all three end up
        // checked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            CompoundButton check = find(rows.getChildAt(i), CompoundButton.class);
            if (check.isChecked()) members++;
            else check.performClick();
        }
        assertEquals(2, members);
        shadowOf(pick).clickMenuItem(R.id.action_save);
        waitFor(pick::isFinishing);
        // After the save, the group's settings hold all three members in dashboardsIds.
        assertEquals(3, settings("2").getDashboard().getDashboardsIds().size());
    }

    @Test
    public void devicePickerSavesTheGroupsOfADevice() throws Exception {
        SingleDashboardActivity single = Robolectric.buildActivity(SingleDashboardActivity_.class,
                SingleDashboardActivity.from(app, "12", "3", 3)).setup().get();
        final RecyclerView cards = single.findViewById(R.id.recycler_view);
        waitFor(() -> cards.getAdapter() != null && holder(cards, DeviceListViewHolder.class) != null);
        footer(cards).performClick();
        final Activity pick = Robolectric.buildActivity(CoreEntityPickerActivity_.class,
                shadowOf(single).getNextStartedActivity()).setup().get();
        final RecyclerView rows = pick.findViewById(R.id.recycler_view);
        // Two rows, one for each group offered for the device.
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == 2);

        // The checked groups replace the plug's groups: only the second one is kept.
        find(rows.getChildAt(1), CompoundButton.class).performClick();
        shadowOf(pick).clickMenuItem(R.id.action_save);
        waitFor(pick::isFinishing);
        // Member lists are read back from the backend: group 1 no longer has device 102, while
        // group 2 still has it.
        assertEquals(Arrays.asList("101", "103"), memberDevices("1"));
        assertTrue(memberDevices("2").contains("102"));
    }

    @Test
    public void consumptionCardOpensTheConsumptionDetails() throws Exception {
        MainActivity activity = main();
        RecyclerView cards = page(activity, 0);
        holder(cards, ConsumptionViewHolder.class).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConsumptionActivity_.class.getName(), started.getComponent().getClassName());

        Activity consumption = Robolectric.buildActivity(ConsumptionActivity_.class, started).setup().get();
        // The consumption screen's list is found by type anywhere in the decor view.
        RecyclerView rows = find(consumption.getWindow().getDecorView(), RecyclerView.class);
        assertTrue(rows.getAdapter().getItemCount() > 0);
    }

    @Test
    public void plugSwitchTurnsTheDeviceOffAndOnInFastMode() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity_> controller =
                Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity activity = main(controller.get());
        // The plug starts switched on.
        assertTrue(details("12").isTurnedOn());
        final RecyclerView cards = page(activity, 2);
        // While the plug's dashboard is shown the device reports in fast mode.
        waitFor(() -> "1".equals(standInDevice("102", "fastMode")));
        assertEquals("Kitchen plug", activity.getSupportActionBar().getTitle());
        final CompoundButton power = holder(cards, PowerSwitchViewHolder.class).itemView.findViewById(R.id.switch_power);
        assertTrue(power.isChecked());

        // Each click switches the plug. The wait needs both the backend state and the switch
        // visible again.
        power.performClick();
        waitFor(() -> !details("12").isTurnedOn() && power.getVisibility() == View.VISIBLE);
        assertFalse(power.isChecked());
        power.performClick();
        waitFor(() -> details("12").isTurnedOn() && power.getVisibility() == View.VISIBLE);

        // Destroying the screen ends fast mode, read back from the backend server's device.
        controller.pause().stop().destroy();
        waitFor(() -> "0".equals(standInDevice("102", "fastMode")));
    }

    @Test
    public void realTimeOpensFromTheStatusCardAndItsValueChanges() throws Exception {
        MainActivity activity = main();
        RecyclerView cards = page(activity, 2);
        View realTime = holder(cards, DashboardTypeStatusViewHolder.class).itemView.findViewById(R.id.ic_charts_real_time);
        assertEquals(View.VISIBLE, realTime.getVisibility());
        realTime.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RealTimeActivity_.class.getName(), started.getComponent().getClassName());

        final Activity live = Robolectric.buildActivity(RealTimeActivity_.class, started).setup().get();
        final TextView value = live.findViewById(R.id.tv_live_power);
        // A first value, then a different one, shows that live updates keep arriving; by then the
        // chart has more than one point.
        waitFor(() -> value.getText().length() > 0);
        final String first = value.getText().toString();
        waitFor(() -> !first.equals(value.getText().toString()));
        assertTrue(points(live.findViewById(R.id.live_power_chart)) > 1);
        live.onBackPressed();
    }

    @Test
    public void emailToSupportSendsTheCommentAndTheKeptPhotos() throws Exception {
        MainActivity activity = main();
        RecyclerView cards = page(activity, 1);
        holder(cards, DashboardTypeStatusViewHolder.class).itemView.findViewById(R.id.iv_send_email).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmailTDEActivity_.class.getName(), started.getComponent().getClassName());

        // Camera permission is granted before the screen is built, so the photo button can start
        // the camera intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        final Activity email = Robolectric.buildActivity(EmailTDEActivity_.class, started).setup().get();
        // The progress view hides once the screen has loaded.
        waitFor(() -> email.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        takePhoto(email);
        takePhoto(email);
        // Swipe the first photo away, then take another: it takes the free slot, photo 2 stays.
        RecyclerView photos = email.findViewById(R.id.recycler_photos_email);
        // Measured and laid out at 800 by 800 so that the list creates the holder that
        // findViewHolderForAdapterPosition(0) returns.
        photos.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        photos.layout(0, 0, 800, 800);
        // ItemTouchHelper's private mCallback handles swipes. Calling onSwiped on holder 0 removes
        // the first photo as a left swipe would.
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) field(itemTouchHelper(photos),
                ItemTouchHelper.class, "mCallback");
        ((ItemTouchHelper.SimpleCallback) swipe).onSwiped(photos.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        takePhoto(email);

        ((WBFormRow) email.findViewById(R.id.form_comentario)).setContent("The display is off");
        email.findViewById(R.id.btn_done_email).performClick();
        Intent sent = shadowOf(email).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("The display is off", sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        ArrayList<android.net.Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList("Main panel_1.jpg", "Main panel_2.jpg"),
                Arrays.asList(uris.get(0).getLastPathSegment(), uris.get(1).getLastPathSegment()));
    }

    // ---------------------------------------------------------------------------------------------

    private static void takePhoto(Activity email) {
        // The photo button must start ACTION_IMAGE_CAPTURE for a result. The result is fed back as
        // RESULT_OK with no data intent.
        email.findViewById(R.id.btnPhoto).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(email).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(email).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    private MainActivity main() throws Exception {
        return main(Robolectric.buildActivity(MainActivity_.class).setup().get());
    }

    private MainActivity main(final MainActivity activity) throws Exception {
        // Ready once the pager has at least one page.
        waitFor(() -> {
            ViewPager pager = activity.findViewById(R.id.pager);
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
        });
        return activity;
    }

    private static RecyclerView page(MainActivity activity, int index) throws Exception {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Jumps without animation; idle runs the page change.
        pager.setCurrentItem(index, false);
        idle();
        // For a page that already exists, instantiateItem returns its fragment. finishUpdate
        // commits the transaction a new page needs.
        final Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        pager.getAdapter().finishUpdate(pager);
        waitFor(() -> page.getView() != null
                && ((RecyclerView) page.getView().findViewById(R.id.recycler_view)).getAdapter() != null
                && ((RecyclerView) page.getView().findViewById(R.id.recycler_view)).getChildCount() > 2);
        return page.getView().findViewById(R.id.recycler_view);
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static <T extends RecyclerView.ViewHolder> T holder(RecyclerView cards, Class<T> type) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            RecyclerView.ViewHolder h = cards.getChildViewHolder(cards.getChildAt(i));
            if (type.isInstance(h)) return type.cast(h);
        }
        return null;
    }

    /** The device rows of the device list card, without its footer. */
    private static List<View> devices(RecyclerView cards) {
        ViewGroup rows = (ViewGroup) holder(cards, DeviceListViewHolder.class).itemView.findViewById(R.id.device_list_container);
        List<View> l = new ArrayList<>();
        // Stops one short of the last row: with four rows it returns rows 0 to 2.
        for (int i = 0; i < rows.getChildCount() - 1; i++) l.add(rows.getChildAt(i));
        return l;
    }

    private static View footer(RecyclerView cards) {
        ViewGroup rows = (ViewGroup) holder(cards, DeviceListViewHolder.class).itemView.findViewById(R.id.device_list_container);
        // The last row of the device list container is the footer.
        return rows.getChildAt(rows.getChildCount() - 1);
    }

    /** The data points of the series drawn on the chart inside the view. */
    private static int points(View view) {
        // Takes the chart itself or any view containing one; find returns the first ChartView
        // depth-first.
        ChartView chart = view instanceof ChartView ? (ChartView) view : find(view, ChartView.class);
        int n = 0;
        for (Series<?> s : chart.getShinobiChart().getSeries()) {
            n += s.getDataAdapter().size();
        }
        return n;
    }

    /**
     * Depth-first: the view itself, then each child in order. It returns the first match, or null
     * when there is none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static ItemTouchHelper itemTouchHelper(RecyclerView list) {
        // ItemTouchHelper attaches itself as an item decoration. The search starts from the last
        // decoration and fails when none is a helper.
        for (int i = list.getItemDecorationCount() - 1; i >= 0; i--) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) return (ItemTouchHelper) list.getItemDecorationAt(i);
        }
        throw new AssertionError("no drag helper");
    }

    /**
     * Reads a private field declared on type, which may be a superclass of the owner's class. A
     * null owner reads a static field.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void chooseInLatestDialog(int position) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog)
                org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // The row view comes from the adapter, so the list need not be laid out. Id and position
        // are both the index.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        // A dialog still showing with a positive button needs that button to confirm the choice.
        // Otherwise the click alone has decided it.
        if (dialog.isShowing() && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    // The backend's answers, read through the app's own service interfaces.

    private List<String> listing() throws Exception {
        // Names come back in the backend's order, which the drag test compares against.
        DashboardsTO to = ServiceLocator.getInstance().getService(DashboardServices.class)
                .getDashboards(apiKey, ApplicationUtils.getBackendWebservicesVersion(app)).execute().body();
        List<String> names = new ArrayList<>();
        for (Object d : to.getDashboards()) names.add(((Dashboard) d).getName());
        return names;
    }

    private Dashboard details(String id) throws Exception {
        DashboardDetailTO to = ServiceLocator.getInstance().getService(DashboardServices.class)
                .getDashboardDetails(apiKey, ApplicationUtils.getBackendWebservicesVersion(app), id).execute().body();
        return to.getDashboard();
    }

    private DashboardSettingsTO settings(String id) throws Exception {
        return ServiceLocator.getInstance().getService(DashboardServices.class)
                .getDashboardSettings(apiKey, ApplicationUtils.getBackendWebservicesVersion(app), id).execute().body();
    }

    /** A field of the stand-in's device, which the API does not report. */
    private static Object standInDevice(String id, String name) throws Exception {
        // running is a static field, read with a null owner; its store holds the backend server's
        // devices.
        Object store = field(field(null, standin.backend.BackendServer.class, "running"),
                standin.backend.BackendServer.class, "store");
        // device(String) is private and is looked up on the store's runtime class.
        java.lang.reflect.Method device = store.getClass().getDeclaredMethod("device", String.class);
        device.setAccessible(true);
        Object dev = device.invoke(store, id);
        return field(dev, dev.getClass(), name);
    }

    private List<String> memberDevices(String group) throws Exception {
        List<String> ids = new ArrayList<>();
        for (Object d : details(group).getList()) ids.add(((com.velvivia.senseye.models.common.Device) d).getId());
        return ids;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Idles before each check, so work posted to the main looper runs first. It checks every
        // 20 ms for 5 s, about 250 rounds.
        for (long until = System.currentTimeMillis() + 5000; System.currentTimeMillis() < until; ) {
            idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        // One last idle and check after the deadline, failing with "timed out".
        idle();
        assertTrue("timed out", condition.call());
    }
}
