package com.velvivia.senseye.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.models.xml.DeviceIdXML;
import com.velvivia.senseye.models.xml.common.WiBeeeDevice;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.WibeeeDeviceServicesUtils;
import com.velvivia.senseye.view.activities.RequiredCalibrationActivity;
import com.velvivia.senseye.view.activities.RequiredCalibrationActivity_;
import com.velvivia.senseye.view.activities.SplitCoreBoxCalibrationActivity;
import com.velvivia.senseye.view.activities.SplitCoreBoxCalibrationActivity_;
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

import standin.meter.MeterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two calibration screens no other screen starts yet: the split-core size reaches the meter
 * at the address given as a String extra, and the phase-by-phase current calibration takes only
 * 3 to 63 A, showing its range message otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationPromptScreensTest {

    private Context app;
    private MeterServer meter;

    @Before
    public void startMeter() throws Exception {
        meter = StandIns.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void splitCoreSizeReachesTheMeterAtTheGivenAddress() throws Exception {
        Intent intent = new Intent(app, SplitCoreBoxCalibrationActivity_.class)
                .putExtra(SplitCoreBoxCalibrationActivity.EXTRA_IP_DEVICE, "192.168.1.45");
        SplitCoreBoxCalibrationActivity activity = Robolectric.buildActivity(SplitCoreBoxCalibrationActivity_.class, intent).setup().get();

        activity.findViewById(R.id.btn300).performClick();
        activity.findViewById(R.id.btn_confirm_size).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);

        assertEquals("300", meter.getMeter().get("scale"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void phaseCurrentOutsideThreeToSixtyThreeAmpsShowsTheRangeMessage() throws Exception {
        String url = ApplicationUtils.getDeviceUrl("192.168.1.45");
        WibeeDeviceServices xml = WibeeeDeviceServicesUtils.initXMLDeviceRealTimeServices(app, url);
        DeviceIdXML deviceId = WibeeeRealTimeController.requestDeviceId(xml);
        WiBeeeDevice device = WibeeeRealTimeController.requestDeviceInfo(xml, deviceId.getId()).convertToWibeeDevice(deviceId.getId());
        device.setModel("WBM");
        Intent intent = new Intent(app, RequiredCalibrationActivity_.class)
                .putExtra(RequiredCalibrationActivity.EXTRA_XML_CALIBRATION, device);
        RequiredCalibrationActivity activity = Robolectric.buildActivity(RequiredCalibrationActivity_.class, intent).setup().get();
        WBFormRow current = activity.findViewById(R.id.current_l1);
        String range = app.getString(R.string.calibration_range);

        current.setContent("70");
        activity.findViewById(R.id.btn_positive_calibration).performClick();
        waitFor(() -> range.equals(ShadowToast.getTextOfLatestToast()));

        current.setContent("12.5");
        activity.findViewById(R.id.btn_positive_calibration).performClick();
        waitFor(() -> meter.getMeter().valuesXml().contains("<id>irms1</id><value>12.50</value>"));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
