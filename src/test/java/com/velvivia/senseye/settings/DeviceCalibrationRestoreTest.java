/*
 * Drives DeviceCalibrationActivity under Robolectric against the meter that StandIns.start()
 * brings up, and checks what the meter stores by reading its values XML. Each test opens the
 * screen through open(), which asks the meter for its id and details over the real-time XML
 * services and builds the activity from the resulting device and URL. Replies and sends finish off
 * the main thread, so every check goes through waitFor, which idles the main looper until its
 * condition holds or 15 seconds pass.
 */
package com.velvivia.senseye.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.models.xml.DeviceIdXML;
import com.velvivia.senseye.models.xml.common.WiBeeeDevice;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.WibeeeDeviceServicesUtils;
import com.velvivia.senseye.view.activities.DeviceCalibrationActivity;
import com.velvivia.senseye.view.activities.DeviceCalibrationActivity_;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.wibeeservices.WibeeDeviceServices;
import com.velvivia.senseye.wibeeservices.WibeeeRealTimeController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.meter.MeterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calibrating a meter: the values typed are sent to it on save, an empty or half-filled form gets
 * the screen's message instead, and restoring the factory calibration goes through a confirmation
 * dialog, which hands its tag back to the screen: only then is the restore sent to the meter.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCalibrationRestoreTest {

    private Context app;
    /**
     * Handle returned by StandIns.start(); meterValue reads the meter's current values through it.
     */
    private MeterServer meter;

    /**
     * StandIns.start() runs before each test and StandIns.stop() after it, so the meter is started
     * and stopped once per test.
     */
    @Before
    public void startMeter() throws Exception {
        meter = StandIns.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    /**
     * The device id is requested first because requestDeviceInfo and convertToWibeeDevice both
     * need it; these requests run on the test thread before the activity exists, and setup() then
     * takes the built activity to the resumed state.
     */
    private DeviceCalibrationActivity open() throws Exception {
        String url = ApplicationUtils.getDeviceUrl("192.168.1.45");
        WibeeDeviceServices xml = WibeeeDeviceServicesUtils.initXMLDeviceRealTimeServices(app, url);
        DeviceIdXML deviceId = WibeeeRealTimeController.requestDeviceId(xml);
        WiBeeeDevice device = WibeeeRealTimeController.requestDeviceInfo(xml, deviceId.getId()).convertToWibeeDevice(deviceId.getId());
        return Robolectric.buildActivity(DeviceCalibrationActivity_.class,
                DeviceCalibrationActivity.from(app, device, url)).setup().get();
    }

    @Test
    public void savedCalibrationAndConfirmedRestoreReachTheMeter() throws Exception {
        // Read before anything is changed, so the restore step can be compared with the meter's
        // own value.
        String factory = meterValue("irms1");
        DeviceCalibrationActivity activity = open();

        ((WBFormRow) activity.findViewById(R.id.current_l1)).setContent("12.5");
        activity.findViewById(R.id.save).performClick();
        String calibrated = app.getString(R.string.device_calibration_ok);
        // The toast alone is not enough: the wait also needs irms1 on the meter to read "12.50",
        // the typed 12.5 as the meter reports it, with two decimals.
        waitFor(() -> calibrated.equals(ShadowToast.getTextOfLatestToast()) && "12.50".equals(meterValue("irms1")));

        activity.findViewById(R.id.btn_restore_settings).performClick();
        // Idling runs the work posted by the click, so the confirmation dialog exists before it is
        // fetched; its positive button is the one that confirms the restore.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String restored = app.getString(R.string.device_calibration_restore_factory_settings_ok);
        // Passes only when the restore toast is the latest one and irms1 is back to the value read
        // before the save.
        waitFor(() -> restored.equals(ShadowToast.getTextOfLatestToast()) && factory.equals(meterValue("irms1")));
    }

    @Test
    public void anEmptyOrHalfFilledFormShowsTheMessageAndSendsNothing() throws Exception {
        DeviceCalibrationActivity activity = open();

        // Every field is still empty here, so save must show the one_field_minimum message.
        activity.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.one_field_minimum), ShadowToast.getTextOfLatestToast());

        // A three-phase meter takes the three voltages together: the first missing one is named.
        ((WBFormRow) activity.findViewById(R.id.tension_l1)).setContent("231");
        activity.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.obligatory_field, app.getString(R.string.l2_voltage)),
                ShadowToast.getTextOfLatestToast());
        // vrms1 still holds 230.40 rather than the typed 231, which shows nothing was sent.
        assertEquals("230.40", meterValue("vrms1"));
    }

    /**
     * Takes the value element that directly follows the first <id>id</id> in the meter's values
     * XML, or null when there is none; the id goes into the regex unquoted, which ids such as
     * irms1 and vrms1 allow.
     */
    private String meterValue(String id) {
        Matcher m = Pattern.compile("<id>" + id + "</id><value>([^<]*)</value>").matcher(meter.getMeter().valuesXml());
        return m.find() ? m.group(1) : null;
    }

    /**
     * Polls every 50 ms and idles the main looper each time, so callbacks from background work
     * run; the closing assertTrue checks once more, so a timeout fails the test instead of
     * returning quietly.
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
