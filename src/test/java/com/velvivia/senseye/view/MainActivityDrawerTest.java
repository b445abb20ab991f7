/*
 * Drives the main screen under Robolectric as the demo user. StandIns.start and signInDemoUser run
 * before each test, and StandIns.stop runs after it. Each test builds MainActivity_, acts on the
 * drawer ListView, a menu item or the EventBus, then reads back the fragment in content_frame and
 * the intents the shadow activity recorded. The shared helpers click and waitFor idle the main
 * looper, so posted fragment transactions and callbacks have run before any assertion reads state.
 * waitFor also polls on the test thread, because the dashboard list and the device rows arrive
 * asynchronously.
 */
package com.velvivia.senseye.view;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.events.StickyRefreshUI;
import com.velvivia.senseye.events.UIThreadOnDashboardFooterClicked;
import com.velvivia.senseye.models.DashboardsTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.view.activities.CoreEntityPickerActivity_;
import com.velvivia.senseye.view.activities.HelpActivity_;
import com.velvivia.senseye.view.activities.MainActivity;
import com.velvivia.senseye.view.activities.MainActivity_;
import com.velvivia.senseye.view.activities.MenuEmailTDEActivity_;
import com.velvivia.senseye.view.activities.OnboardingActivity_;
import com.velvivia.senseye.view.activities.SingleDashboardActivity;
import com.velvivia.senseye.view.activities.SingleDashboardActivity_;
import com.velvivia.senseye.view.activities.UserProfileActivity_;
import com.velvivia.senseye.view.fragments.AdminUsersFragment;
import com.velvivia.senseye.view.fragments.DashboardBillingListFragment;
import com.velvivia.senseye.view.fragments.DashboardBillingPagerFragment;
import com.velvivia.senseye.view.fragments.DashboardListFragment;
import com.velvivia.senseye.view.fragments.DashboardPagerFragment;
import com.velvivia.senseye.view.fragments.DevicesFragment;
import com.velvivia.senseye.view.fragments.NotificationsFragment;
import com.velvivia.senseye.view.fragments.ReportsFragment;

import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen, with the demo user signed in to the backend stand-in: its drawer lists the
 * entries at their Constants positions and swaps the content or opens the screens of the other
 * rows, the dashboards switch between pager and list, rows and footers of the lists open their
 * screens, and the profile row's logout ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerTest {

    /**
     * Application context, set again before every test; used to resolve strings and to read the
     * cache and the preferences.
     */
    private Context app;

    /**
     * Runs before every test, so each one starts signed in; StandIns.start comes before the
     * sign-in, and tearDown pairs with it.
     */
    @Before
    public void signIn() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        StandIns.signInDemoUser(app);
    }

    /**
     * JUnit runs this after each test, failed ones included, so StandIns is stopped before the
     * next test starts it again.
     */
    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void drawerListsTheEntriesAndSwapsTheContent() {
        // setup() takes the activity through create, start and resume, so the drawer and the first
        // fragment exist before findViewById.
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView drawer = activity.findViewById(R.id.left_drawer);

        // Nine rows: the header with the user's e-mail at 0, then the entries in the order checked
        // below; these indexes are what the rest of the tests pass to click.
        assertEquals(9, drawer.getAdapter().getCount());
        assertEquals(StandIns.DEMO_EMAIL, title(drawer, 0));
        assertEquals(app.getString(R.string.user_profile_email_label), title(drawer, 1));
        assertEquals(app.getString(R.string.administration), title(drawer, 2));
        assertEquals(app.getString(R.string.dashboards), title(drawer, 3));
        assertEquals(app.getString(R.string.devices), title(drawer, 4));
        assertEquals(app.getString(R.string.help), title(drawer, 5));
        assertEquals(app.getString(R.string.notifications), title(drawer, 6));
        assertEquals(app.getString(R.string.reports), title(drawer, 7));
        assertEquals(app.getString(R.string.billing), title(drawer, 8));
        // Without a drawer index in the intent the dashboards open.
        assertTrue(content(activity) instanceof DashboardPagerFragment);

        // Fragment rows swap the content and become the last position.
        Class<?>[] shown = {null, null, AdminUsersFragment.class, DashboardPagerFragment.class,
                DevicesFragment.class, null, NotificationsFragment.class, ReportsFragment.class,
                DashboardBillingPagerFragment.class};
        // shown is indexed by drawer position, and the order visits every fragment row. It ends on
        // 3, the dashboards, so 3 is the last position recorded; the check after the activity rows
        // relies on that. Indexes 0, 1 and 5 of shown stay null and are never visited.
        for (int position : new int[]{2, 4, 6, 7, 8, 3}) {
            click(drawer, position);
            assertTrue(shown[position].isInstance(content(activity)));
            // Each fragment row records itself as the last navigation position as soon as its
            // content is shown.
            assertEquals(position, activity.getLastNavigationDrawerPosition());
        }
        // The other rows open their screen on top and keep the content.
        Class<?>[] opened = {UserProfileActivity_.class, MenuEmailTDEActivity_.class, HelpActivity_.class};
        // rows and opened are parallel: row 0 must start UserProfileActivity_, row 1
        // MenuEmailTDEActivity_ and row 5 HelpActivity_.
        int[] rows = {0, 1, 5};
        for (int i = 0; i < rows.length; i++) {
            click(drawer, rows[i]);
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // screen its own click started.
            assertEquals(opened[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Still 3 after rows 0, 1 and 5, because starting another screen records no drawer
        // position.
        assertEquals(3, activity.getLastNavigationDrawerPosition());
    }

    @Test
    public void dashboardsRowIsDisabledWhileTheUserHasNone() {
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView drawer = activity.findViewById(R.id.left_drawer);

        // Only the dashboards row is disabled: the devices row next to it, at 4, stays enabled.
        activity.disableDashboards();
        assertFalse(drawer.getAdapter().isEnabled(3));
        assertTrue(drawer.getAdapter().isEnabled(4));

        // enableDashboards undoes the disabling on the same adapter.
        activity.enableDashboards();
        assertTrue(drawer.getAdapter().isEnabled(3));
    }

    @Test
    public void pagerAndListSwitchesAndTheBillingMenu() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // The main screen's dashboards first: the list then shows them from the cache, with no
        // request of its own whose answer would reach it once the pager has taken its place.
        waitFor(() -> LocalCacheUtils.getFromCache(app, DashboardsTO.class) != null);

        activity.showDashboardListFragment();
        // Fragment transactions are posted to the main looper; without this idle, content() would
        // still return the previous fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof DashboardListFragment);
        activity.showDashboardFragment();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof DashboardPagerFragment);

        activity.showDashboardBillingFragment();
        shadowOf(Looper.getMainLooper()).idle();
        // The billing pager is recognised by its tag, "return billing", rather than by its class.
        assertEquals("return billing", ((Fragment) content(activity)).getTag());
        // Under the billing pager the activity's own menu leads to the billing list.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_list_billing));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof DashboardBillingListFragment);
    }

    @Test
    public void aDeviceRowOpensItsDashboard() throws Exception {
        // Index 4 is the devices row of the drawer.
        Intent intent = new Intent(app, MainActivity_.class).putExtra("EXTRA_NAV_DRAWER_INDEX", 4);
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
        // The drawer index in the intent opens the devices entry.
        assertTrue(content(activity) instanceof DevicesFragment);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Device rows come from an asynchronous load, so the test polls until a laid-out row reads
        // "Main panel".
        waitFor(() -> row(list, "Main panel") != null);

        row(list, "Main panel").performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleDashboardActivity_.class.getName(), next.getComponent().getClassName());
        // The Main panel row of the demo data carries dashboard id 11, and the row hands that id
        // to the dashboard screen.
        assertEquals("11", next.getStringExtra(SingleDashboardActivity.EXTRA_DASHBOARD_ID));
        // The drawer index the main screen was opened with, 4, is passed on to the dashboard
        // screen.
        assertEquals(4, next.getIntExtra("EXTRA_NAV_DRAWER_INDEX", -1));
    }

    @Test
    public void theFooterPickerOpensAndItsResultRefreshesTheDashboards() {
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // EventBus.getDefault() is one bus for the whole process. Removing the sticky refresh
        // first means the later assertNotNull can only pass through the event posted for the
        // picker's result, not through one left by setup or by an earlier test.
        EventBus.getDefault().removeStickyEvent(StickyRefreshUI.class);

        // The activity, as a subscriber, answers the footer event by starting the entity picker.
        EventBus.getDefault().post(new UIThreadOnDashboardFooterClicked(new Dashboard()));

        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoreEntityPickerActivity_.class.getName(), picker.getComponent().getClassName());
        // receiveResult delivers RESULT_OK to the activity's onActivityResult for the picker's
        // intent.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertNotNull(EventBus.getDefault().getStickyEvent(StickyRefreshUI.class));
    }

    @Test
    public void logoutEndsTheSessionAndOpensTheOnboarding() {
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView drawer = activity.findViewById(R.id.left_drawer);

        // Child 0 is the header row, because the list shows from the top; its logout icon is
        // clicked directly.
        drawer.getChildAt(0).findViewById(R.id.item_logout_icon).performClick();

        assertEquals("1", SharedPreferencesManager.getStringValue(app, "fromLogout"));
        assertNull(SharedPreferencesManager.getStringValue(app, "token"));
        // The credentials stay, for sign-in to prefill.
        assertEquals(StandIns.DEMO_EMAIL, SharedPreferencesManager.getStringValue(app, "user"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingActivity_.class.getName(), next.getComponent().getClassName());
        // The activity also finishes itself, so Back cannot return to the signed-out main screen.
        assertTrue(activity.isFinishing());
    }

    private static void click(ListView drawer, int position) {
        // getView(position, null, drawer) builds a fresh row from the adapter, so any position can
        // be clicked, laid out or not; the item id passed is the position itself. The idle then
        // lets the fragment swap run.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the laid-out child whose tv_name text equals name, or null. Only attached children
     * are searched, so a row not yet laid out or scrolled off gives null.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
            if (tv != null && name.contentEquals(tv.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Checks every 20 ms for up to 10 seconds and idles the main looper each round, so callbacks
     * posted by background work can run. The final assertion fails the test when the deadline
     * passes, instead of returning quietly.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String title(ListView drawer, int position) {
        // The adapter holds the app's own MenuItem model; the full name keeps it apart from
        // Android's MenuItem.
        return ((com.velvivia.senseye.models.MenuItem) drawer.getAdapter().getItem(position)).getTitle();
    }

    private static Object content(MainActivity activity) {
        // The fragment in content_frame, or null if there is none. It is returned as Object
        // because callers only test it with instanceof or cast it.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
