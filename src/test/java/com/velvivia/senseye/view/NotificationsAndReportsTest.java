/*
 * Tests the notifications and reports entries of the main screen as the demo user.
 * openFromTheDrawer first waits for the dashboard list to be cached, then clicks the entry. Filter
 * screens run as separate activities, built from the intent the fragment started, and their result
 * is handed back to the main activity. The period dialog is filled through
 * PeriodSelectorDialogFragment's setters before OK is pressed. Rows are read by binding fresh view
 * holders, and notification rows by tapping them and taking the Notification carried in the
 * details intent.
 */
package com.velvivia.senseye.view;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.DashboardsTO;
import com.velvivia.senseye.models.common.Notification;
import com.velvivia.senseye.utils.Constants;
import com.velvivia.senseye.view.activities.MainActivity;
import com.velvivia.senseye.view.activities.MainActivity_;
import com.velvivia.senseye.view.activities.NotificationActivity_;
import com.velvivia.senseye.view.activities.NotificationFiltersActivity_;
import com.velvivia.senseye.view.activities.ReportFiltersActivity_;
import com.velvivia.senseye.view.components.dialogs.PeriodSelectorDialogFragment;
import com.velvivia.senseye.view.fragments.DatePickerFragment;
import com.velvivia.senseye.view.fragments.NotificationsFragment;
import com.velvivia.senseye.view.fragments.ReportsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notifications and reports entries of the main screen, as the demo user against the
 * backend stand-in: the lists, their filters and periods, a notification's details and a
 * report's PDF.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsAndReportsTest {

    /**
     * Application context, set again before every test; used for strings, the cache and the app's
     * files directory.
     */
    private Context app;

    /**
     * Each test starts signed in; StandIns.start comes before the sign-in.
     */
    @Before
    public void signIn() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        StandIns.signInDemoUser(app);
    }

    /**
     * Stops StandIns after every test, failed ones included.
     */
    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void notificationsAreFilteredAndNarrowedToAPeriodAndOpenTheirDetails() throws Exception {
        // Opens the entry once the dashboards are cached, because the filter screens list the
        // dashboards.
        MainActivity activity = openFromTheDrawer(Constants.NAV_DRAWER_POSITION_NOTIFICATIONS);
        Fragment fragment = content(activity);
        assertTrue(fragment instanceof NotificationsFragment);
        assertEquals(app.getString(R.string.notifications), activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The adapter is set and filled by an asynchronous load, so both conditions are polled.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The unfiltered count, used later to show that the period removed rows.
        int all = list.getAdapter().getItemCount();
        // A row opens the notification's details.
        Notification first = shown(activity, list, 0);
        assertNotNull(first.getTitle());

        // The user's own notifications: the seed's one of three days ago.
        shadowOf(activity).clickMenuItem(R.id.action_filter_notification);
        // Switch on the user filter and check no dashboard box: no ids are passed.
        filter(activity, NotificationFiltersActivity_.class, R.id.switch_user);
        assertEquals(1, list.getAdapter().getItemCount());
        // The one notification left is the user's own, with target type "0".
        assertEquals("0", shown(activity, list, 0).getTarget_type());

        // Those of a dashboard: the device offline notice of dashboard 12.
        shadowOf(activity).clickMenuItem(R.id.action_filter_notification);
        // The dashboard switch plus the box whose content description is "12".
        filter(activity, NotificationFiltersActivity_.class, R.id.switch_dashboard, "12");
        assertTrue(list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every remaining row must target dashboard 12.
            assertEquals("12", shown(activity, list, i).getTarget_id());
        }

        // A period from ten to five days ago keeps the notice of nine days ago, not that of three.
        shadowOf(activity).clickMenuItem(R.id.action_period_notification);
        pickPeriod(activity, daysAgo(10), daysAgo(5));
        // The same fragment instance: the period narrows the list in place rather than replacing
        // the fragment.
        assertSame(fragment, content(activity));
        // The RecyclerView is looked up again rather than reusing the one found before the period
        // was applied.
        RecyclerView narrowed = activity.findViewById(R.id.recycler_view);
        assertTrue(narrowed.getAdapter().getItemCount() > 0);
        // At least one row left but strictly fewer than before: the period removed something and
        // kept something.
        assertTrue(narrowed.getAdapter().getItemCount() < all);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < narrowed.getAdapter().getItemCount(); i++) {
            titles.add(shown(activity, narrowed, i).getTitle());
        }
        assertTrue(titles.contains("Device offline"));
        assertTrue(!titles.contains("Monthly report ready"));
    }

    @Test
    public void aPeriodEndingBeforeItStartsOrWithAnEmptyDateIsRefused() throws Exception {
        MainActivity activity = openFromTheDrawer(Constants.NAV_DRAWER_POSITION_NOTIFICATIONS);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        int all = list.getAdapter().getItemCount();

        shadowOf(activity).clickMenuItem(R.id.action_period_notification);
        // A start after the end is refused with the init_data_early toast.
        pickPeriod(activity, daysAgo(5), daysAgo(10));
        assertEquals(app.getString(R.string.detail_chart_init_data_early), ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.action_period_notification);
        // An empty start date is refused with the all_data_obligatory toast, even though the end
        // date is set.
        pickPeriod(activity, "", daysAgo(10));
        assertEquals(app.getString(R.string.detail_chart_all_data_obligatory), ShadowToast.getTextOfLatestToast());

        // Neither refused period was stored: the start date stays null and the list keeps its full
        // count.
        assertEquals(null, activity.getInitDate());
        assertEquals(all, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aDatePickedAfterTheScreenTurnsReachesThePeriodField() throws Exception {
        // The controller is kept because recreate() must go through it.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        // Position 6 is the notifications row of the drawer.
        openFromTheDrawer(controller.get(), 6);
        shadowOf(controller.get()).clickMenuItem(R.id.action_period_notification);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the start field opens the DatePickerFragment over the period dialog.
        periodDialog(controller.get()).findViewById(R.id.initDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The screen turns while the date picker is open; the date is picked in the new one.
        controller.recreate();
        // recreate() destroys the activity and builds a new one; the fragments are restored into
        // the new activity's fragment manager.
        shadowOf(Looper.getMainLooper()).idle();
        // The restored date picker is found by its tag in the new activity, so the test acts on
        // the instance that survived the turn.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(DatePickerFragment.TAG)).getDialog();
        picker.updateDate(2024, Calendar.MARCH, 5);
        // The positive button delivers the picked date to its listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Read from the recreated activity's period dialog: the date must reach the restored
        // field, not the one shown before the turn.
        TextView field = periodDialog(controller.get()).findViewById(R.id.initDate);
        // The expected text uses the same pattern, date_parser_only_date, and the default locale
        // as the app's field.
        assertEquals(new SimpleDateFormat(app.getString(R.string.date_parser_only_date), Locale.getDefault())
                .format(new GregorianCalendar(2024, Calendar.MARCH, 5).getTime()), field.getText().toString());
    }

    @Test
    public void reportsAreNewestFirstFilteredNarrowedAndATapOpensTheirPdf() throws Exception {
        MainActivity activity = openFromTheDrawer(Constants.NAV_DRAWER_POSITION_REPORTS);
        assertTrue(content(activity) instanceof ReportsFragment);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The first seven characters of the ISO date string, that is year and month of one month
        // ago; they are part of the expected PDF file name.
        String lastMonth = LocalDate.now().minusMonths(1).toString().substring(0, 7);
        // Of the last month: the reports of both dashboards for the month before this one.
        assertEquals(2, list.getAdapter().getItemCount());

        // A period of the last three months brings the older one too, last.
        shadowOf(activity).clickMenuItem(R.id.action_period_reports);
        // daysAgo(-1) is tomorrow, so the period includes today; 100 days back covers three
        // months.
        pickPeriod(activity, daysAgo(100), daysAgo(-1));
        RecyclerView period = activity.findViewById(R.id.recycler_view);
        assertEquals(3, period.getAdapter().getItemCount());
        // The first two may share a generation time, since both dashboards' reports for one month
        // are compared with >= 0; the third must be strictly older.
        assertTrue(generated(period, 0).compareTo(generated(period, 1)) >= 0);
        assertTrue(generated(period, 1).after(generated(period, 2)));

        // The filter keeps the reports of the chosen dashboard.
        shadowOf(activity).clickMenuItem(R.id.action_filter_reports);
        // The report filter screen has no switch, so 0 skips that step; only dashboard 11's box is
        // checked.
        filter(activity, ReportFiltersActivity_.class, 0, "11");
        RecyclerView filtered = activity.findViewById(R.id.recycler_view);
        assertTrue(filtered.getAdapter().getItemCount() > 0);
        for (int i = 0; i < filtered.getAdapter().getItemCount(); i++) {
            // Every name ends with the name of dashboard 11.
            assertTrue(name(filtered, i).endsWith(" - Main panel"));
        }

        // A tap saves the report's PDF in the app's files and asks a viewer to open it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // One bound holder is kept, so both taps below act on the same report.
        RecyclerView.ViewHolder holder = bound(filtered, 0);
        holder.itemView.performClick();
        // The PDF is fetched and saved asynchronously, so the test polls until a started activity
        // is queued.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The saved file name is "Monthly report ", the year and month, an underscore and the
        // dashboard name.
        File pdf = new File(app.getExternalFilesDir(null), "Monthly report " + lastMonth + "_Main panel.pdf");
        assertTrue(pdf.length() > 0);
        // The viewer gets a FileProvider content URI, not a file path.
        assertTrue(view.getData().toString().startsWith("content://com.velvivia.smartEnergy.fileprovider/"));

        // With no PDF viewer installed the tap says so instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities(true) the shadow application refuses to start an activity that
        // nothing resolves. Resetting the toasts means the one read below can only come from this
        // tap.
        ShadowToast.reset();
        holder.itemView.performClick();
        // The missing viewer is reported with the no_items_were_found toast.
        waitFor(() -> app.getString(R.string.no_items_were_found).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Builds a fresh main activity and opens the given drawer entry in it.
     */
    private MainActivity openFromTheDrawer(int position) throws InterruptedException {
        return openFromTheDrawer(Robolectric.buildActivity(MainActivity_.class).setup().get(), position);
    }

    /** Opens the entry after the dashboards shown first have loaded (the filters list them). */
    private MainActivity openFromTheDrawer(MainActivity activity, int position) throws InterruptedException {
        // Polls for the dashboard list cached under "LAST_DASHBOARD_LIST" before clicking.
        waitFor(() -> LocalCacheUtils.getFromCache(app, DashboardsTO.class, "LAST_DASHBOARD_LIST") != null);
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // A freshly built row view is clicked with the position as its id, then the looper is
        // idled so the new fragment is in place.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Runs the filter screen the fragment started: turns its switch on, checks the dashboards'
     * boxes, applies and hands the result back.
     */
    private static void filter(MainActivity activity, Class<? extends Activity> screen, int switchId, String... dashboardIds) {
        // Takes and removes the intent the fragment started, and checks that it is the expected
        // filter screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Built from that same intent, so the filter screen sees the extras the fragment sent.
        Activity filters = Robolectric.buildActivity(screen, started).setup().get();
        // switchId 0 means the screen has no switch to turn on.
        if (switchId != 0) {
            ((CompoundButton) filters.findViewById(switchId)).setChecked(true);
        }
        RadioGroup boxes = filters.findViewById(R.id.radio_group);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            // Boxes are matched by content description against the given dashboard ids; with no
            // ids, no box is checked.
            if (Arrays.asList(dashboardIds).contains(String.valueOf(boxes.getChildAt(i).getContentDescription()))) {
                ((CheckBox) boxes.getChildAt(i)).setChecked(true);
            }
        }
        // Applying sets the screen's result. The result code and intent are then handed to the
        // main activity as the answer to the started intent.
        shadowOf(filters).clickMenuItem(R.id.action_apply_filters);
        shadowOf(activity).receiveResult(started, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the period dialog the fragment opened and presses OK. */
    private static void pickPeriod(MainActivity activity, String from, String to) {
        // Idles first, so the dialog fragment shown by the menu click is attached before it is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        PeriodSelectorDialogFragment dialog = (PeriodSelectorDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(PeriodSelectorDialogFragment.TAG);
        // The dates are set through the fragment's setters, as strings in the app's date format;
        // an empty string leaves the field empty.
        dialog.setInitDate(from);
        dialog.setEndDate(to);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the period's effect on the list run before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog periodDialog(MainActivity activity) {
        return ((PeriodSelectorDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PeriodSelectorDialogFragment.TAG)).getDialog();
    }

    /**
     * The date days before now, in the app's date_parser_only_date pattern and the default locale;
     * a negative count gives a future date, so -1 is tomorrow.
     */
    private String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat(app.getString(R.string.date_parser_only_date), Locale.getDefault())
                .format(calendar.getTime());
    }

    /** The notification of a row, as its tap hands it to NotificationActivity. */
    private static Notification shown(MainActivity activity, RecyclerView list, int position) {
        // Taps a freshly bound row, then takes the details intent it started.
        bound(list, position).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationActivity_.class.getName(), details.getComponent().getClassName());
        // The Notification parcelled under "notification extra" is what the details screen
        // receives.
        return details.getParcelableExtra("notification extra");
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) bound(list, position).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    /** The generation time a report row shows. */
    private static Date generated(RecyclerView list, int position) throws ParseException {
        // The description is parsed as a short date and time in the default locale; text in any
        // other format throws ParseException and fails the test.
        String shown = ((TextView) bound(list, position).itemView.findViewById(R.id.tv_description)).getText().toString();
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).parse(shown);
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder bound(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static Fragment content(MainActivity activity) {
        // The fragment in content_frame, or null if there is none.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Checks every 20 ms for up to 10 seconds and idles the main looper each round; if the
     * deadline passes, the final assertion fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
