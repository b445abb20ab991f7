/*
 * Tests EditDeviceActivity and DeviceAdvancedConfigurationActivity under Robolectric, with a
 * signed-in demo user and the meter from StandIns.start(). Each test builds the edit screen from
 * editIntent(), waits for the section it needs to become visible once the device has answered,
 * then acts and checks the result on the meter through MeterServer or on the backend through
 * DeviceServices. Saving is triggered through onOptionsItemSelected with action_save and awaited
 * with isFinishing. The advanced screen is started for a result: the test builds it from the
 * intent the edit screen started and hands its result back with receiveResult before saving.
 */
package com.velvivia.senseye.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.view.activities.DeviceAdvancedConfigurationActivity;
import com.velvivia.senseye.view.activities.DeviceAdvancedConfigurationActivity_;
import com.velvivia.senseye.view.activities.EditDeviceActivity;
import com.velvivia.senseye.view.activities.EditDeviceActivity_;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.webservices.DeviceServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.meter.MeterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing a device: its backend settings and, with the device reachable on the local network, its
 * memory refresh time, Wi-Fi and advanced configuration are loaded, changed and saved, and the
 * device can be rebooted.
 */
@RunWith(RobolectricTestRunner.class)
public class EditDeviceActivityTest {

    private Context app;
    private MeterServer meter;

    /**
     * The meter is started before sign-in, and each test ends with StandIns.stop(); the save test
     * later reads api_token from the shared preferences to query the backend.
     */
    @Before
    public void signIn() throws Exception {
        meter = StandIns.start();
        app = RuntimeEnvironment.getApplication();
        StandIns.signInDemoUser(app);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void savesTheEditedNameToTheBackendAndTheRefreshTimeToTheDevice() throws Exception {
        // The fields fill in only after the screen is set up, hence the wait that follows before
        // anything is typed.
        final EditDeviceActivity activity = Robolectric.buildActivity(EditDeviceActivity_.class, editIntent()).setup().get();
        final WBFormRow name = activity.findViewById(R.id.new_device_name);
        final WBFormRow refresh = activity.findViewById(R.id.mem_refresh_time);

        // Loaded from the backend, then from the device itself.
        waitFor(() -> "Main panel".equals(name.getText()) && refresh.getVisibility() == View.VISIBLE);

        // The refresh time takes -1 to 60 minutes: a longer value typed over a short one is undone.
        refresh.setContent("5");
        refresh.setContent("600");
        // The refused 600 leaves the field at 5, the value typed before it.
        assertEquals("5", refresh.getText());
        name.setContent("Panel A");
        // 30 lies within -1 to 60 and is the value expected in the meter's HDataSaveRefresh after
        // saving.
        refresh.setContent("30");
        // Save is started as the menu's save item would start it; the screen finishing is taken as
        // the sign that saving has ended.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("30", meter.getMeter().get("HDataSaveRefresh"));
        // The name is checked on the backend rather than on screen: details of device 101 are
        // fetched with the stored api_token and backend version, synchronously through execute().
        Device saved = ServiceLocator.getInstance().getService(DeviceServices.class)
                .getDeviceDetails(SharedPreferencesManager.getStringValue(app, "api_token"),
                        ApplicationUtils.getBackendWebservicesVersion(app), "101")
                .execute().body().getDevice();
        assertEquals("Panel A", saved.getName());
    }

    @Test
    public void advancedConfigurationReachesTheMeterAtOnceOrOnSave() throws Exception {
        // From firmware 4.x.150 on, the 3/4-wires switch is offered too.
        meter.getMeter().set("softVersion", "4.4.150");
        final EditDeviceActivity activity = Robolectric.buildActivity(EditDeviceActivity_.class, editIntent()).setup().get();
        waitFor(() -> activity.findViewById(R.id.advanced_config_container).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.advanced_config_container).performClick();
        // Robolectric does not launch started activities itself, so the advanced screen is built
        // by hand from the intent the click started for a result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        DeviceAdvancedConfigurationActivity advanced = Robolectric
                .buildActivity(DeviceAdvancedConfigurationActivity_.class, started.intent).setup().get();
        // WB3: the phase sequence, the wires and the split-core scale are sent as they are switched.
        assertEquals(View.VISIBLE, advanced.findViewById(R.id.wires).getVisibility());
        ((Switch) advanced.findViewById(R.id.switch_phase)).setChecked(true);
        ((Switch) advanced.findViewById(R.id.switch_wires)).setChecked(false);
        ((RadioButton) advanced.findViewById(R.id.rb300)).setChecked(true);
        // Phase switch on, wires switch off and the 300 radio show up on the meter as
        // phasesSequence 132, enablesqrt 0 and scale 300; the device_calibration_ok dialog shows
        // the sends were confirmed.
        waitFor(() -> "132".equals(meter.getMeter().get("phasesSequence")) && "0".equals(meter.getMeter().get("enablesqrt"))
                && "300".equals(meter.getMeter().get("scale")) && dialogs(R.string.device_calibration_ok) > 0);
        // A scale change that cannot reach the meter is reported once and not sent again.
        String host = System.getProperty(MeterServer.HOST_PROPERTY);
        // The original host is kept so it can be put back; with this host the meter cannot be
        // reached, so the next scale change fails.
        System.setProperty(MeterServer.HOST_PROPERTY, "127.0.0.1:1");
        ((RadioButton) advanced.findViewById(R.id.rb60)).setChecked(true);
        waitFor(() -> dialogs(R.string.generic_error) > 0);
        // After the first generic_error dialog, a further second of idling leaves room for any
        // repeat to show, and exactly one may exist.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dialogs(R.string.generic_error));
        // Put back before saving, so the save below reaches the meter again.
        System.setProperty(MeterServer.HOST_PROPERTY, host);
        // The server port is only returned to the edit screen, which sends it on save.
        ((WBFormRow) advanced.findViewById(R.id.server_port_row)).setContent("8081");
        advanced.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(advanced).getResultCode());
        // Back returns RESULT_OK with the chosen values; the edit screen sees them only once the
        // result is delivered, as the system would deliver it when the advanced screen finishes.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(advanced).getResultIntent());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        waitFor(activity::isFinishing);

        // The port set on the advanced screen arrives only with this save.
        assertEquals("8081", meter.getMeter().get("serverPort"));
        // One restart over the whole test: the scale, phase and wires sends above did not restart
        // the meter.
        assertEquals(1, meter.getMeter().getRestarts());
    }

    @Test
    public void advancedConfigurationOfAMeterWithoutAKeyTypeGoesBack() throws Exception {
        // With keyType empty, the test only checks that the advanced screen still opens and
        // returns RESULT_OK on back.
        meter.getMeter().set("keyType", "");
        final EditDeviceActivity activity = Robolectric.buildActivity(EditDeviceActivity_.class, editIntent()).setup().get();
        waitFor(() -> activity.findViewById(R.id.advanced_config_container).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.advanced_config_container).performClick();
        DeviceAdvancedConfigurationActivity advanced = Robolectric.buildActivity(DeviceAdvancedConfigurationActivity_.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        advanced.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(advanced).getResultCode());
    }

    @Test
    public void rebootRestartsTheMeter() throws Exception {
        final EditDeviceActivity activity = Robolectric.buildActivity(EditDeviceActivity_.class, editIntent()).setup().get();
        waitFor(() -> activity.findViewById(R.id.device_reboot).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.device_reboot).performClick();
        // The click alone, with no dialog answered, must bring the meter's restart counter to 1.
        waitFor(() -> meter.getMeter().getRestarts() == 1);
    }

    @Test
    public void aNetworkFromTheRescanIsSentToTheMeterOnSave() throws Exception {
        final EditDeviceActivity activity = Robolectric.buildActivity(EditDeviceActivity_.class, editIntent()).setup().get();
        waitFor(() -> activity.findViewById(R.id.device_wifis_rescan).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.device_wifis_rescan).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog rescan = ShadowDialog.getLatestDialog();
        waitFor(() -> !rescan.isShowing());

        activity.findViewById(R.id.wifi_container).performClick();
        ListView networks = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The Wi-Fi row opens a list dialog of the scanned networks; item 0 is the network the
        // meter later reports as HomeNet.
        shadowOf(networks).performItemClick(0);
        ((WBFormRow) activity.findViewById(R.id.password_row)).setContent("s3cret");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        waitFor(activity::isFinishing);

        // ssid and securKey are where the meter keeps the chosen network and the password typed
        // for it.
        assertEquals("HomeNet", meter.getMeter().get("ssid"));
        assertEquals("s3cret", meter.getMeter().get("securKey"));
    }

    /**
     * Counts the dialogs shown so far, not only those still open, whose android.R.id.message view
     * is a TextView holding the given string.
     */
    private long dialogs(int message) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(android.R.id.message) instanceof TextView
                && app.getString(message).equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())).count();
    }

    /**
     * Dashboard 11 of device 101 named Main panel; 101 is also the id used to read the saved
     * details back from the backend.
     */
    private Intent editIntent() {
        Dashboard dashboard = new Dashboard();
        dashboard.setIdDashboard("11");
        dashboard.setIdDevice("101");
        dashboard.setName("Main panel");
        Intent intent = new Intent(app, EditDeviceActivity_.class);
        intent.putExtra(EditDeviceActivity.EXTRA_DASHBOARD_WIBEEE, dashboard);
        return intent;
    }

    /**
     * Same polling as in the other screen tests: 50 ms steps with the main looper idled, at most
     * 15 s, then a final assertTrue.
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
