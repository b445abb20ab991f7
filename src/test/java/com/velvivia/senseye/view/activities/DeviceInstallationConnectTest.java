/*
 * Drives the meter installation screens end to end under Robolectric, with a MeterServer from
 * StandIns.start answering as the meter and the demo user signed in. Robolectric records the
 * activities a screen starts without launching them, so each step reads the next intent with
 * getNextStartedActivity and builds that activity from it. That chains the main screen, the device
 * choice, the installation pager and the configuration form. Work on background threads is awaited
 * with waitFor, which sleeps and drains the main looper until a condition holds. The tests then
 * check the values the meter received and, on the full path, the device the backend lists and the
 * dashboard that opens.
 */
package com.velvivia.senseye.view.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.DashboardsTO;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.models.enums.DeviceType;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.Constants;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.view.components.viewholders.DashboardTypeStatusViewHolder;
import com.velvivia.senseye.view.fragments.DeviceInstallationInnerPagerFragment;
import com.velvivia.senseye.webservices.DeviceServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.meter.Meter;
import standin.meter.MeterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installing a new meter from the devices screen: the choice of the meter, the installation
 * tutorial, Done on its last page reading the meter at its access point, and the configuration form
 * whose Done sends the chosen Wi-Fi and server to the meter, registers the device with the backend
 * and opens its new dashboard. Also a network typed by hand, an NB-IoT meter's operator in place of the
 * Wi-Fi, and the form's message for an empty or missing field.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInstallationConnectTest {

    private Context app;
    /**
     * Kept so each test can seed the meter's settings and read what it received and how often it
     * restarted, all through getMeter().
     */
    private MeterServer meter;

    @Before
    public void startMeter() throws Exception {
        // Started before sign-in and stopped in tearDown, so each test gets its own run of the
        // meter server.
        meter = StandIns.start();
        app = RuntimeEnvironment.getApplication();
        StandIns.signInDemoUser(app);
        // The torch is the first camera's; the location is the phone's last GPS fix.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Fine location is granted so the app may read the last known fix that is set just below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.39);
        here.setLongitude(2.17);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        // Paired with StandIns.start in startMeter, so each test has its own run.
        StandIns.stop();
    }

    @Test
    public void installsANewMeterFromTheDevicesScreenToItsDashboard() throws Exception {
        // setup() takes the activity through create, start and resume, so the drawer and its rows
        // exist before the click below.
        MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // The dashboards the main screen shows first are the groups the new device can join.
        waitFor(() -> LocalCacheUtils.getFromCache(app, DashboardsTO.class, "LAST_DASHBOARD_LIST") != null);
        ListView drawer = main.findViewById(R.id.left_drawer);
        // performItemClick needs the row's view, so the drawer list must already hold the devices
        // entry. The idle that follows runs the screen switch the click posts.
        drawer.performItemClick(drawer.getChildAt(Constants.NAV_DRAWER_POSITION_DEVICES),
                Constants.NAV_DRAWER_POSITION_DEVICES, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The devices screen's "new device" row.
        RecyclerView devices = main.findViewById(R.id.recycler_view);
        // A holder for position 0 exists only once the list has bound its first row, so the wait
        // needs both the adapter and that holder before the click.
        waitFor(() -> devices.getAdapter() != null && devices.findViewHolderForAdapterPosition(0) != null);
        devices.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The started intent is taken once and used at once: getNextStartedActivity removes it
        // from the queue.
        SelectDeviceForInstallationActivity select = Robolectric.buildActivity(SelectDeviceForInstallationActivity_.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((LinearLayout) select.findViewById(R.id.buttons_container)).getChildAt(0).performClick();

        DeviceInstallationActivity install = Robolectric.buildActivity(DeviceInstallationActivity_.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        ViewPager pager = install.findViewById(R.id.pager);
        // "No", the Wi-Fi is not set up yet: the tutorial, then "set up", then the last page.
        install.btnNegative.performClick();
        // Idling runs the page change the button posts, after which the pager sits on the tutorial
        // at index 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        // The tutorial is a fragment inside the pager. It is found by type among the activity's
        // fragments, and the last match wins if there are several.
        DeviceInstallationInnerPagerFragment tutorial = null;
        for (Fragment f : install.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceInstallationInnerPagerFragment) {
                tutorial = (DeviceInstallationInnerPagerFragment) f;
            }
        }
        // Each click moves the tutorial on one step. The bound of 20 ends the loop if the pager
        // never leaves page 1, and the assertion below then fails instead of hanging.
        for (int i = 0; i < 20 && pager.getCurrentItem() == 1; i++) {
            tutorial.getView().findViewById(R.id.btn_single).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, pager.getCurrentItem());
        // On the last page the single button leads on. The two torch clicks toggle the torch
        // twice, leaving it off as the check after Done expects.
        install.btnSingle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        install.findViewById(R.id.ib_light).performClick();
        install.findViewById(R.id.ib_light).performClick();
        // Done reads the meter before the configuration form starts, so its intent appears only
        // later, hence waitForStarted.
        install.btnPositive.performClick();
        Intent configure = waitForStarted(install);
        assertEquals(DeviceConfigurationActivity_.class.getName(), configure.getComponent().getClassName());
        // Torch mode is read for camera "0", the camera added in startMeter.
        assertFalse(shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).getTorchMode("0"));

        DeviceConfigurationActivity form = Robolectric.buildActivity(DeviceConfigurationActivity_.class, configure).setup().get();
        ((WBFormRow) form.findViewById(R.id.new_device_name)).setContent("Garage");
        ((WBFormRow) form.findViewById(R.id.device_location_row)).setContent("Garage panel");
        ((WBFormRow) form.findViewById(R.id.surface_row)).setContent("40");
        // pick compares entry text exactly and throws "not offered" when the list lacks it.
        pick(form, R.id.timezone_container, "(UTC+01:00) Madrid");
        pick(form, R.id.dashboards_container, "Home");
        form.findViewById(R.id.wifi_container).performClick();
        // The Wi-Fi picker is a dialog; its first row is the network asserted as HomeNet below.
        ListView wifis = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        wifis.performItemClick(wifis.getChildAt(0), 0, 0);
        ((WBFormRow) form.findViewById(R.id.password_row)).setContent("home-secret");
        // Done sends the settings to the meter and the meter restarts. The restart count reaching
        // 1 marks the end of that send, before the values are checked.
        form.findViewById(R.id.btn_done).performClick();

        Meter m = meter.getMeter();
        waitFor(() -> m.getRestarts() == 1);
        assertEquals("HomeNet", m.get("ssid"));
        assertEquals("home-secret", m.get("securKey"));
        assertEquals("5", m.get("keyEnc"));
        // No server is chosen in the form, so the meter gets the app's default installation server
        // and port.
        assertEquals(app.getString(R.string.config_default_installation_server), m.get("serverIp"));
        assertEquals(app.getString(R.string.config_default_installation_port), m.get("serverPort"));
        // The device name entered in the form also becomes the meter's own name.
        assertEquals("Garage", m.getName());

        // The meter restarts on the chosen Wi-Fi; the phone is back on the internet when the
        // network changes, once this form listens for it.
        Intent networkChange = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // An ordinary broadcast reaches only the receivers registered when it is sent. The test
        // therefore waits until the form's networkStateReceiver is among the application's
        // receivers for this action, allowing 30 s here instead of the 15 s default.
        waitFor(() -> form.networkStateReceiver != null && shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(networkChange).contains(form.networkStateReceiver), 30000);
        app.sendBroadcast(networkChange);
        // The dialog's message is compared with the success string, so an error dialog in the same
        // field does not pass the wait.
        String created = app.getString(R.string.device_created_successfully);
        waitFor(() -> form.dialog instanceof AlertDialog && form.dialog.isShowing()
                && form.dialog.findViewById(android.R.id.message) != null
                && created.equals(((TextView) form.dialog.findViewById(android.R.id.message)).getText().toString()));
        ((AlertDialog) form.dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the OK click's work, after which the form has started the new dashboard.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dashboard = shadowOf(form).getNextStartedActivity();
        assertEquals(SingleDashboardActivity_.class.getName(), dashboard.getComponent().getClassName());

        // The backend is asked directly for the user's devices, with the same token and API
        // version the app uses, and the one named Garage is kept.
        Device added = null;
        for (Device d : ServiceLocator.getInstance().getService(DeviceServices.class)
                .getDevices(SharedPreferencesManager.getStringValue(app, "api_token"),
                        ApplicationUtils.getBackendWebservicesVersion(app)).execute().body().getDevices()) {
            if ("Garage".equals(d.getName())) {
                added = d;
            }
        }
        assertNotNull(added);
        assertEquals("Garage panel", added.getLocationDescription());
        // The dashboard the form opens must be the one the backend assigned to the new device.
        assertEquals(added.getIdDashboard(), dashboard.getStringExtra(SingleDashboardActivity.EXTRA_DASHBOARD_ID));

        // The new dashboard opens with its status card.
        SingleDashboardActivity single = Robolectric.buildActivity(SingleDashboardActivity_.class, dashboard).setup().get();
        RecyclerView cards = single.findViewById(R.id.recycler_view);
        // The first bound card must be the status card. The wait also covers the adapter arriving
        // after the dashboard loads.
        waitFor(() -> cards.getAdapter() != null && cards.getChildCount() > 0
                && cards.getChildViewHolder(cards.getChildAt(0))
                        instanceof DashboardTypeStatusViewHolder);
    }

    @Test
    public void installsAnNbIotMeterWithTheChosenOperatorInsteadOfAWifi() throws Exception {
        // This firmware version is set before the meter is read, and with it the form hides the
        // Wi-Fi section, as the next assertion checks.
        meter.getMeter().set("softVersion", "5.0.102");
        DeviceConfigurationActivity form = openConfiguration();
        assertEquals(View.GONE, form.findViewById(R.id.wifi_config_container).getVisibility());
        ((WBFormRow) form.findViewById(R.id.new_device_name)).setContent("Well pump");
        ((WBFormRow) form.findViewById(R.id.device_location_row)).setContent("Field 3");
        // An operator typed by hand (the row after the listed ones), then one from the list.
        form.findViewById(R.id.isp_container).performClick();
        // The last row of the operator list is the row for typing one, so clicking at count - 1
        // opens the input dialog.
        ListView operators = ShadowDialog.getLatestDialog().findViewById(R.id.listviewIsp);
        shadowOf(operators).performItemClick(operators.getAdapter().getCount() - 1);
        AlertDialog byHand = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) byHand.findViewById(R.id.til)).getEditText().setText("21403");
        byHand.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The typed code shows in the operator row as soon as the dialog is confirmed.
        assertEquals("21403", ((TextView) form.findViewById(R.id.isp_row)).getText().toString());
        form.findViewById(R.id.isp_container).performClick();
        operators = ShadowDialog.getLatestDialog().findViewById(R.id.listviewIsp);
        // Picking a listed operator afterwards replaces the typed code. Only this latest choice
        // reaches the meter, as the ispCode check below shows.
        shadowOf(operators).performItemClick(1);
        assertEquals("Telefonica Spain", ((TextView) form.findViewById(R.id.isp_row)).getText().toString());
        ((WBFormRow) form.findViewById(R.id.apn_row)).setContent("iot.example");
        form.findViewById(R.id.btn_done).performClick();

        Meter m = meter.getMeter();
        waitFor(() -> m.getRestarts() == 1);
        assertEquals("21407", m.get("ispCode"));
        assertEquals("iot.example", m.get("apnCode"));
        // NB-IoT meters report to the installation server on their own port.
        assertEquals(app.getString(R.string.config_default_installation_server), m.get("serverIp"));
        assertEquals(app.getString(R.string.config_nbiot_installation_port), m.get("serverPort"));
        // The registration that follows the meter's restart is the Wi-Fi installation's: end the
        // configuration's wait for the phone's network here.
        StandIns.endTheWaitForTheNetwork();
    }

    @Test
    public void aNetworkAddedByHandAfterARescanIsTheOneSentToTheMeter() throws Exception {
        DeviceConfigurationActivity form = openConfiguration();
        ((WBFormRow) form.findViewById(R.id.new_device_name)).setContent("Garage");
        ((WBFormRow) form.findViewById(R.id.device_location_row)).setContent("Garage panel");
        // Rescan asks for confirmation first; its positive button starts the scan.
        form.findViewById(R.id.device_wifis_rescan).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The scan is over when the latest dialog is a ProgressDialog that no longer shows.
        // Checking the type keeps the confirmation dialog, also closed by now, from matching.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        form.findViewById(R.id.wifi_container).performClick();
        ListView wifis = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The networks the meter found again, and a row to type one.
        assertEquals(5, wifis.getAdapter().getCount());
        // The row after the scanned networks.
        shadowOf(wifis).performItemClick(wifis.getAdapter().getCount() - 1);
        AlertDialog byHand = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) byHand.findViewById(R.id.til)).getEditText().setText("Hidden");
        ((Spinner) byHand.findViewById(R.id.spinner_security_type)).setSelection(3);
        ((Spinner) byHand.findViewById(R.id.spinner_password_type)).setSelection(0);
        byHand.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The typed network becomes the form's chosen Wi-Fi.
        assertEquals("Hidden", ((TextView) form.findViewById(R.id.tv_wifi_name)).getText().toString());
        ((WBFormRow) form.findViewById(R.id.password_row)).setContent("hidden-secret");
        form.findViewById(R.id.btn_done).performClick();

        Meter m = meter.getMeter();
        waitFor(() -> m.getRestarts() == 1);
        assertEquals("Hidden", m.get("ssid"));
        assertEquals("3", m.get("keyEnc"));
        assertEquals("0", m.get("keyType"));
        assertEquals("hidden-secret", m.get("securKey"));
        StandIns.endTheWaitForTheNetwork();
    }

    @Test
    public void doneWithAnEmptyOrMissingFieldShowsTheMessageAndLeavesTheMeterAlone() throws Exception {
        DeviceConfigurationActivity form = openConfiguration();
        // With nothing filled in, Done shows the all-data message and the meter is not contacted.
        form.findViewById(R.id.btn_done).performClick();
        assertEquals(app.getString(R.string.error_register_all_data_obligatory), latestDialogMessage());

        // A secured network needs its password.
        ((WBFormRow) form.findViewById(R.id.new_device_name)).setContent("Garage");
        ((WBFormRow) form.findViewById(R.id.device_location_row)).setContent("Garage panel");
        form.findViewById(R.id.wifi_container).performClick();
        // A listed network is chosen but the password row stays empty, which the form rejects with
        // the same message.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(0);
        form.findViewById(R.id.btn_done).performClick();
        assertEquals(app.getString(R.string.error_register_all_data_obligatory), latestDialogMessage());

        // A name takes no characters a meter name cannot hold.
        WBFormRow name = form.findViewById(R.id.new_device_name);
        // setText clears the row, and append then passes through the row's input rules. The
        // expected empty text means the whole appended text is refused, not only the slash.
        name.getContent().setText("");
        name.getContent().append("Gar/age");
        assertEquals("", name.getText());
        // The pause gives any send those Done clicks might have begun time to reach the meter
        // before its restart count is checked.
        Thread.sleep(300);
        assertEquals(0, meter.getMeter().getRestarts());
    }

    /** Opens the picker of a form row and picks the entry with that text. */
    private static void pick(DeviceConfigurationActivity form, int row, String entry) {
        // Works with AlertDialog list pickers. Items are compared through String.valueOf, so each
        // adapter item's toString must equal the entry text.
        form.findViewById(row).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(entry + " not offered");
    }

    /**
     * The installation's last page with the phone on the meter's access point: Done reads the meter
     * and opens its configuration.
     */
    private DeviceConfigurationActivity openConfiguration() throws InterruptedException {
        // Starts straight at installation for WIBEEETRI, without the main screen or the device
        // choice.
        DeviceInstallationActivity install = Robolectric.buildActivity(DeviceInstallationActivity_.class,
                DeviceInstallationActivity.from(app, DeviceType.WIBEEETRI)).setup().get();
        // The first positive click moves to the last page. After idling, the second click is Done,
        // which reads the meter.
        install.btnPositive.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        install.btnPositive.performClick();
        return Robolectric.buildActivity(DeviceConfigurationActivity_.class, waitForStarted(install)).setup().get();
    }

    private static String latestDialogMessage() {
        // Idles first so that a dialog posted by the last click exists. The text is read from
        // android.R.id.message, so this fits dialogs built with a plain message.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static Intent waitForStarted(Activity activity) throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so the condition stores it in this
        // one-element array for the caller. A lambda cannot assign a local variable directly.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Uses a default limit of 15 s.
        waitFor(condition, 15000);
    }

    private static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        boolean met;
        // The check runs before each sleep, so a condition that already holds returns at once.
        // Otherwise the loop sleeps 50 ms and drains the main looper, about 300 rounds in 15 s.
        // The last result is asserted, so a timeout fails the test.
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(met);
    }
}
