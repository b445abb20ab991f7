package com.velvivia.senseye.view;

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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Restoring the factory calibration goes through a confirmation dialog, which hands its tag back to
 * the screen: only then is the restore sent to the meter.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCalibrationRestoreTest {

    private Context app;

    @Before
    public void startMeter() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void confirmedRestoreReachesTheMeter() throws Exception {
        String url = ApplicationUtils.getDeviceUrl("192.168.1.45");
        WibeeDeviceServices xml = WibeeeDeviceServicesUtils.initXMLDeviceRealTimeServices(app, url);
        DeviceIdXML deviceId = WibeeeRealTimeController.requestDeviceId(xml);
        WiBeeeDevice device = WibeeeRealTimeController.requestDeviceInfo(xml, deviceId.getId()).convertToWibeeDevice(deviceId.getId());
        DeviceCalibrationActivity activity = Robolectric.buildActivity(DeviceCalibrationActivity_.class,
                DeviceCalibrationActivity.from(app, device, url)).setup().get();

        activity.findViewById(R.id.btn_restore_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String restored = app.getString(R.string.device_calibration_restore_factory_settings_ok);
        long deadline = System.currentTimeMillis() + 15000;
        while (!restored.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(restored, ShadowToast.getTextOfLatestToast());
    }
}
