/*
 * Runs firmware updates through the screens, checking the MeterServer returned by StandIns.start
 * for its version, restarts and settings. confirmFirmwareCardOfMainPanel opens dashboard "11",
 * waits for its update button, confirms the dialog and returns the intent that started. The tests
 * build FirmwareUpdateActivity_ from that intent, or DirectFirmwareUpdateActivity_ from its
 * dashboard extra, then poll progress steps and dialog fragments found by tag. waitFor has no
 * deadline of its own; each @Test timeout bounds the run. Setup grants storage reading and reports
 * a connected Wi-Fi network.
 */
package com.velvivia.senseye.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.WiBeeeApplication;
import com.velvivia.senseye.events.FirmwareUpdateEvent;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.NewFirmwareInfo;
import com.velvivia.senseye.view.activities.DirectFirmwareUpdateActivity_;
import com.velvivia.senseye.view.activities.FirmwareUpdateActivity_;
import com.velvivia.senseye.view.activities.SendFirmwareDirectActivity_;
import com.velvivia.senseye.view.activities.ShowVideoActivity_;
import com.velvivia.senseye.view.activities.SingleDashboardActivity;
import com.velvivia.senseye.view.activities.SingleDashboardActivity_;
import com.velvivia.senseye.view.components.FirmwareUpdateProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.meter.MeterServer;

/**
 * Firmware updates through the screens, against the backend and meter stand-ins: through the
 * backend from the dashboard's firmware card, and directly at the meter's access point.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateScreensTest {

    private Application app;
    /**
     * The meter returned by StandIns.start, read after each run for its version, name, settings
     * and restart count.
     */
    private MeterServer meter;

    @Before
    public void signIn() throws Exception {
        meter = StandIns.start();
        app = RuntimeEnvironment.getApplication();
        StandIns.signInDemoUser(app);
        // Grants READ_EXTERNAL_STORAGE to the shadowed app, so no permission prompt appears during
        // the update.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network to anything that asks the
        // ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    /** Job 1: card, confirmation, download, MD5, TCP exchange, reset, and the new version checked after the restart. */
    @Test(timeout = 150000)
    public void firmwareCardUpdatesTheMeterThroughTheBackend() throws Exception {
        Intent update = confirmFirmwareCardOfMainPanel();
        assertEquals(FirmwareUpdateActivity_.class.getName(), update.getComponent().getClassName());

        ActivityController<FirmwareUpdateActivity_> controller = Robolectric.buildActivity(FirmwareUpdateActivity_.class, update).setup();
        FirmwareUpdateProgressView progress = controller.get().findViewById(R.id.firmware_update_progress);
        // STEP4 on the progress view is where the meter's new version is checked, as both updates
        // show.
        waitFor(() -> progress.getCurrentStep() == FirmwareUpdateProgressView.Step.STEP4);

        // The meter booted the image it was sent: the version written in it.
        assertEquals("4.4.150", meter.getMeter().get("softVersion"));
        // Exactly one restart: the image was booted once.
        assertEquals(1, meter.getMeter().getRestarts());
        // After the app's wait for the restart, the new version is checked and the end is shown.
        waitFor(() -> dialog(controller.get(), "GenericInfoDialog") != null);
        ((AlertDialog) dialog(controller.get(), "GenericInfoDialog").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the end dialog finishes the screen with RESULT_OK.
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }

    @Test(timeout = 20000)
    public void aFirmwareFileWithAnotherMd5StopsTheUpdateWithTheAppsError() throws Exception {
        Intent update = confirmFirmwareCardOfMainPanel();
        // The dashboard extra carries the offered firmware; it is rebuilt with the same filename
        // and version but a fixed hash string.
        Dashboard dashboard = update.getParcelableExtra("dashboard");
        NewFirmwareInfo offered = dashboard.getNewFirmware();
        dashboard.setNewFirmware(new Gson().fromJson("{\"filename\":\"" + offered.getFilename() + "\",\"version\":\""
                + offered.getVersion() + "\",\"hash\":\"00000000000000000000000000000000\"}", NewFirmwareInfo.class));
        // The changed dashboard is put back, so the activity built from this intent reads the new
        // hash.
        update.putExtra("dashboard", dashboard);

        FirmwareUpdateActivity_ activity = Robolectric.buildActivity(FirmwareUpdateActivity_.class, update).setup().get();
        waitFor(() -> dialog(activity, "FirmwareUpdateErrorDialog") != null);

        AlertDialog error = (AlertDialog) dialog(activity, "FirmwareUpdateErrorDialog").getDialog();
        assertEquals(app.getString(R.string.firmware_update_error_message),
                ((android.widget.TextView) error.findViewById(android.R.id.message)).getText().toString());
        // The meter keeps its version, 4.4.146, and never restarts, so nothing was flashed.
        assertEquals("4.4.146", meter.getMeter().get("softVersion"));
        assertEquals(0, meter.getMeter().getRestarts());
        // Cancel closes the screen.
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Job 2 (this and the NB-IoT run below are the tests that wait out the meter's restart): the
     * wizard reads the meter, the send screen flashes it, the meter drops off the network at its
     * restart so the video screen asks to reconnect, the new version is validated, and the wizard
     * sends the meter its settings again.
     */
    @Test(timeout = 150000)
    public void directUpdateFlashesTheMeterAndSendsItsSettingsAgain() throws Exception {
        // null runs the update as a non-NB-IoT meter.
        directUpdate(null);
    }

    /** The same update of an NB-IoT meter: the wizard also sends its operator and the NB-IoT server. */
    @Test(timeout = 150000)
    public void directUpdateOfAnNbIotMeterAlsoSendsItsNbIotServer() throws Exception {
        // Starts the meter and the dashboard at 5.0.120, and then also checks the port sent to the
        // meter.
        directUpdate("5.0.120");
        assertEquals(app.getString(R.string.config_nbiot_installation_port), meter.getMeter().get("serverPort"));
    }

    /** Runs the direct update of Main panel, as an NB-IoT meter of that version unless it is null. */
    private void directUpdate(String nbIotVersion) throws Exception {
        // A meter installed on the home network, whose settings the wizard reads and restores.
        meter.getMeter().set("ssid", "HomeNet");
        // Security settings the wizard must send back unchanged after the flash; they are checked
        // at the end.
        meter.getMeter().set("keyEnc", "3");
        meter.getMeter().set("keyType", "2");
        meter.getMeter().set("securKey", "s3cret");
        // The version is set on the meter and, below, on the dashboard, so both report the same
        // firmware.
        if (nbIotVersion != null) {
            meter.getMeter().set("softVersion", nbIotVersion);
        }
        Dashboard dashboard = confirmFirmwareCardOfMainPanel().getParcelableExtra("dashboard");
        if (nbIotVersion != null) {
            dashboard.setFirmware(nbIotVersion);
        }
        ActivityController<DirectFirmwareUpdateActivity_> wizardController =
                Robolectric.buildActivity(DirectFirmwareUpdateActivity_.class, new Intent(app, DirectFirmwareUpdateActivity_.class)
                        .putExtra("dashboard", dashboard)).setup();
        DirectFirmwareUpdateActivity_ wizard = wizardController.get();
        // The wizard's download lands in the app's files directory as firm.bin; the buttons are
        // pressed only once it exists.
        File firmware = new File(app.getFilesDir(), "firm.bin");
        waitFor(firmware::exists);

        // One click on the single button and two on the positive button take the wizard through
        // its steps to the send screen.
        wizard.findViewById(R.id.btn_single_direct).performClick();
        wizard.findViewById(R.id.btn_positive_direct).performClick();
        wizard.findViewById(R.id.btn_positive_direct).performClick();
        Intent send = waitForStarted(wizard);
        assertEquals(SendFirmwareDirectActivity_.class.getName(), send.getComponent().getClassName());

        ActivityController<SendFirmwareDirectActivity_> sendController = Robolectric.buildActivity(SendFirmwareDirectActivity_.class, send).setup();
        SendFirmwareDirectActivity_ sender = sendController.get();
        FirmwareUpdateProgressView progress = sender.findViewById(R.id.direct_firmware_update_progress);
        waitFor(() -> progress.getCurrentStep() == FirmwareUpdateProgressView.Step.STEP4);
        assertEquals("4.4.150", meter.getMeter().get("softVersion"));
        // The phone is off the meter's network while it restarts.
        String port80 = System.getProperty(MeterServer.PORT_80_PROPERTY);
        System.setProperty(MeterServer.PORT_80_PROPERTY, "1");
        Intent video = waitForStarted(sender);
        // Restored after the video screen has started, so the later validation can reach the
        // meter.
        System.setProperty(MeterServer.PORT_80_PROPERTY, port80);
        assertEquals(ShowVideoActivity_.class.getName(), video.getComponent().getClassName());

        ShowVideoActivity_ videoScreen = Robolectric.buildActivity(ShowVideoActivity_.class, video).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Button reconnected = videoScreen.findViewById(R.id.btn_single_video);
        assertEquals(app.getString(R.string.continue_installation), reconnected.getText().toString());
        reconnected.performClick();
        waitFor(videoScreen::isFinishing);
        // The video screen's result code goes back to the send screen with no data.
        shadowOf(sender).receiveResult(video, shadowOf(videoScreen).getResultCode(), null);
        // The user leaves the screen while the meter is checked: its answer shows on return.
        sendController.pause().stop();
        // The dialog is added while the screen is stopped and shown after start and resume, with
        // the answer checked on return.
        waitFor(() -> dialog(sender, "GenericInfoDialog") != null);
        sendController.start().resume();
        ((AlertDialog) dialog(sender, "GenericInfoDialog").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the end dialog leaves RESULT_OK as the send screen's result.
        assertEquals(Activity.RESULT_OK, shadowOf(sender).getResultCode());

        // The restart count is noted before the wizard gets the send screen's result; sending the
        // settings again restarts the meter once more.
        int restarts = meter.getMeter().getRestarts();
        shadowOf(wizard).receiveResult(send, Activity.RESULT_OK, null);
        // Pausing and resuming lets the wizard act on the result it was just handed.
        wizardController.pause().resume();
        waitFor(() -> meter.getMeter().getRestarts() > restarts);
        // After that restart the meter carries the dashboard name, the home network's settings and
        // the new version.
        assertEquals("Main panel", meter.getMeter().getName());
        assertEquals("HomeNet", meter.getMeter().get("ssid"));
        assertEquals("s3cret", meter.getMeter().get("securKey"));
        assertEquals("4.4.150", meter.getMeter().get("softVersion"));
        // After the reset the wizard waits for the phone's network: end that wait here.
        StandIns.endTheWaitForTheNetwork();
    }

    /** The reconnect's validation in a process that did not run the update (core.md §4, :283). */
    @Test(timeout = 20000)
    public void validationAfterAReconnectInANewProcessComparesWithTheDashboardsFirmware() throws Exception {
        Dashboard dashboard = confirmFirmwareCardOfMainPanel().getParcelableExtra("dashboard");
        // Events registered on the default EventBus collects the FirmwareUpdateEvents posted by
        // the validation.
        Events events = new Events();
        EventBus.getDefault().register(events);

        // The meter runs 4.4.146, the backend still knows 4.4.120: the update took.
        ((WiBeeeApplication) app).finalValidateFromVideo(dashboard, FirmwareUpdateProgressView.Step.STEP5, true, new Device());
        waitFor(() -> events.first() != null);
        assertEquals(FirmwareUpdateProgressView.Step.STEP6, events.first().getStep());
    }

    /**
     * Collects posted events in order; EventBus finds onEvent by name, so it must stay public.
     * Both methods are synchronized, so the list is read and written under one lock whatever
     * thread posts.
     */
    public static class Events {
        private final List<FirmwareUpdateEvent> received = new ArrayList<>();

        public synchronized void onEvent(FirmwareUpdateEvent event) {
            received.add(event);
        }

        /**
         * Returns null until an event arrives.
         */
        synchronized FirmwareUpdateEvent first() {
            return received.isEmpty() ? null : received.get(0);
        }
    }

    /** Opens dashboard 11 (device 101, offered 4.4.150), taps its firmware card and confirms. */
    private Intent confirmFirmwareCardOfMainPanel() throws Exception {
        // Builds the single dashboard screen for dashboard "11" through
        // SingleDashboardActivity.from.
        SingleDashboardActivity dashboardScreen = Robolectric.buildActivity(SingleDashboardActivity_.class,
                SingleDashboardActivity.from(app, "11", "2")).setup().get();
        View[] update = new View[1];
        // The lambda stores the button it finds, so the click below uses that same view.
        waitFor(() -> (update[0] = findUpdateButton(dashboardScreen)) != null);
        update[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The update button must open the confirmation dialog under this tag; its positive button
        // starts the update screen, whose intent is returned.
        DialogFragment confirmation = dialog(dashboardScreen, "FirmwareUpdateConfirmationDialog");
        assertNotNull(confirmation);
        ((AlertDialog) confirmation.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dashboardScreen).getNextStartedActivity();
    }

    /**
     * Returns the first btn_update_app among the laid-out rows of the first RecyclerView in the
     * window; null while no row has one.
     */
    private static View findUpdateButton(Activity activity) {
        RecyclerView list = findRecycler(activity.getWindow().getDecorView());
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.btn_update_app);
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    /**
     * Depth-first search in child order; returns the first RecyclerView found, or null.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The dialog fragment under that tag, or null if none is added yet.
     */
    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so it is stored during the same poll
     * that finds it.
     */
    private static Intent waitForStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Idles the main looper before each check and sleeps 50 ms between checks, with no deadline of
     * its own.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
    }
}
