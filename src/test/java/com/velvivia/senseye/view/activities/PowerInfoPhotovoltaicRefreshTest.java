/*
 * Opens PowerInfoActivity under Robolectric for a dashboard built in memory, with the demo user
 * signed in against the backend that StandIns starts. A Seen listener registered on the default
 * EventBus reports when a given event type has been posted. waitFor polls, draining the main
 * looper, until the screen shows the expected state. Each test pauses the activity in a finally
 * block, because the pause is what stops the refresh.
 */
package com.velvivia.senseye.view.activities;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.events.UIThreadContentUpdate;
import com.velvivia.senseye.events.UIThreadOnRealTimeUpdate;
import com.velvivia.senseye.models.DashBoardMeasureDataTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.webservices.DashboardServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Power info of a photovoltaic dashboard: its pages are built once, and the measures the backend
 * sends at each refresh reach the open pages through UIThreadContentUpdate.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerInfoPhotovoltaicRefreshTest {

    private Context app;

    @Before
    public void signIn() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        StandIns.signInDemoUser(app);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void refreshedMeasuresReachTheOpenPages() throws Exception {
        // The dashboard is built in memory rather than loaded, and from() turns it into the intent
        // the activity is built with.
        Dashboard dashboard = new Dashboard();
        dashboard.setIdDashboard("11");
        dashboard.setIdDevice("101");
        dashboard.setName("Main panel");
        dashboard.setType("15");
        ActivityController<PowerInfoActivity_> controller =
                Robolectric.buildActivity(PowerInfoActivity_.class, PowerInfoActivity.from(app, dashboard)).setup();
        final PowerInfoActivity activity = controller.get();
        // Registered only after setup, so it notices refresh events posted from then on.
        Seen refreshing = new Seen(UIThreadOnRealTimeUpdate.class);
        EventBus.getDefault().register(refreshing);
        try {
            // The periodic refresh has started (closing the screen then stops it).
            waitFor(refreshing.seen::get);
            // The voltage view exists only once the pager has built its pages.
            waitFor(() -> activity.pager.getAdapter() != null && activity.findViewById(R.id.tv_voltage_pv) != null);

            // The test fetches the measures itself and hands them to
            // requestDashboardMeasureDataPost, so the expected text comes from the same data the
            // screen is given.
            DashBoardMeasureDataTO refreshed = ServiceLocator.getInstance().getService(DashboardServices.class)
                    .getDashboardMeasureData(SharedPreferencesManager.getStringValue(app, "api_token"),
                            ApplicationUtils.getBackendWebservicesVersion(app), "11")
                    .execute().body();
            // The expected text is channel 1 of Vrms, formatted by StringUtils.formatDouble and
            // set into the placeholder_unit_vrms string.
            final String voltage = app.getString(R.string.placeholder_unit_vrms,
                    StringUtils.formatDouble(refreshed.getData().getVrms().getChannel_1()));
            // Kept to prove that the update reuses the existing pages rather than setting a new
            // adapter.
            Object pages = activity.pager.getAdapter();
            activity.requestDashboardMeasureDataPost(refreshed);
            waitFor(() -> voltage.equals(((TextView) activity.findViewById(R.id.tv_voltage_pv)).getText().toString()));
            assertSame(pages, activity.pager.getAdapter());
        } finally {
            EventBus.getDefault().unregister(refreshing);
            // Unregistering and pausing in finally stop the listener and the refresh even when an
            // assertion fails.
            controller.pause();
        }
    }

    @Test
    public void aGroupsRefreshStartsAgainWhenTheScreenComesBack() throws Exception {
        Dashboard dashboard = new Dashboard();
        dashboard.setIdDashboard("1");
        dashboard.setName("Home");
        dashboard.setType("1");
        ActivityController<PowerInfoActivity_> controller =
                Robolectric.buildActivity(PowerInfoActivity_.class, PowerInfoActivity.from(app, dashboard)).setup();
        waitFor(() -> controller.get().pager.getAdapter() != null);
        // The pause stops the refresh that setup started.
        controller.pause();
        // The stopped refresh's thread ends.
        Thread.sleep(1000);
        // Registered after the pause and the wait, so only an event from the resumed refresh can
        // set it.
        Seen refreshed = new Seen(UIThreadContentUpdate.class);
        EventBus.getDefault().register(refreshed);
        try {
            controller.resume();
            waitFor(refreshed.seen::get);
        } finally {
            EventBus.getDefault().unregister(refreshed);
            controller.pause();
        }
    }

    /** Notes whether an event of the given type was posted. */
    public static class Seen {
        /**
         * Atomic because the event may be posted from a thread other than the test's.
         */
        final AtomicBoolean seen = new AtomicBoolean();
        private final Class<?> type;

        Seen(Class<?> type) {
            this.type = type;
        }

        /**
         * onEvent takes Object, so EventBus hands it every posted event, and the type test ignores
         * the others.
         */
        public void onEvent(Object event) {
            if (type.isInstance(event)) {
                seen.set(true);
            }
        }
    }

    /**
     * Polls every 50 ms for up to 15 s, draining the main looper between checks, then asserts one
     * final evaluation.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
