/*
 * Opens PowerInfoActivity for a type-2 dashboard of device 101 and waits until the first phase's
 * text views show the meter's voltage, current and power, then until the charts section is visible
 * with a last-update time. The expected strings are built with the same StringUtils.formatDouble
 * and unit placeholder resources the screen uses, so number formatting agrees on both sides. The
 * activity controller is paused in a finally block, so the screen is paused even when a wait
 * fails.
 */
package com.velvivia.senseye.settings;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.activities.PowerInfoActivity;
import com.velvivia.senseye.view.activities.PowerInfoActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Power info of a device reachable on the local network: the first phase shows the meter's own
 * voltage, current and power (in kW) from values.xml, and with the charts switched on, the
 * waveforms of all three phases are read and drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerInfoMeterTest {

    private Context app;

    /**
     * Only the application and the sign-in are kept; values are checked on screen, so the meter
     * handle from StandIns.start() is not stored.
     */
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
    public void showsTheMetersValuesAndWaveforms() throws Exception {
        Dashboard dashboard = new Dashboard();
        dashboard.setIdDashboard("11");
        dashboard.setIdDevice("101");
        dashboard.setName("Main panel");
        dashboard.setType("2");
        ActivityController<PowerInfoActivity_> controller =
                Robolectric.buildActivity(PowerInfoActivity_.class, PowerInfoActivity.from(app, dashboard)).setup();
        final PowerInfoActivity activity = controller.get();
        final String vrms = app.getString(R.string.placeholder_unit_vrms, StringUtils.formatDouble("230.40"));
        // 230.40 V and 10.17 A, passed through the same formatting as the screen, are the texts
        // the vrms and irms views must show.
        final String irms = app.getString(R.string.placeholder_unit_irms, StringUtils.formatDouble("10.17"));
        // The meter's 2300 W, shown in kW.
        final String power = StringUtils.formatDouble("2.3") + " kW";
        try {
            waitFor(() -> text(activity, R.id.tv_vrms).equals(vrms) && text(activity, R.id.tv_irms).equals(irms)
                    && text(activity, R.id.tv_active_power).equals(power));

            // The charts item is offered only for Max meters; the seed's meter is a WB3.
            activity.onOptionsItemSelected(new RoboMenuItem(1));
            // A visible charts container together with a non-empty last-update text shows the
            // waveforms were read and drawn.
            waitFor(() -> activity.findViewById(R.id.charts_tester_container).getVisibility() == View.VISIBLE
                    && text(activity, R.id.charts_last_update).length() > 0);
        } finally {
            // Runs whether the waits pass or fail.
            controller.pause();
        }
    }

    /**
     * Returns an empty string for a missing view, so the wait condition does not throw while the
     * layout lacks it.
     */
    private static String text(PowerInfoActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /**
     * Polls every 50 ms with the main looper idled, at most 15 s, then asserts the condition once
     * more.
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
