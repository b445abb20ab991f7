package com.velvivia.senseye.view.activities;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.models.enums.DeviceType;
import com.velvivia.senseye.models.xml.ScanResultXML;
import com.velvivia.senseye.models.xml.common.WiBeeeDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.ArrayList;

import standin.meter.MeterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The installation's last step: with the phone on the meter's access point, Done reads the meter
 * and its Wi-Fi scan and opens the configuration of that meter.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInstallationConnectTest {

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
    public void doneOnTheLastPageOpensTheConfigurationOfTheMeter() throws Exception {
        // Done switches the torch off on the first camera.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        DeviceInstallationActivity activity = Robolectric.buildActivity(DeviceInstallationActivity_.class,
                DeviceInstallationActivity.from(app, DeviceType.WIBEEEMONO)).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The activity's own Done button (the tutorial pages have buttons with the same id).
        activity.btnPositive.performClick();

        Intent next = null;
        long deadline = System.currentTimeMillis() + 15000;
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(DeviceConfigurationActivity_.class.getName(), next.getComponent().getClassName());
        WiBeeeDevice device = next.getParcelableExtra(DeviceConfigurationActivity.EXTRA_WIBEEE_DEVICE_INFO);
        assertEquals(meter.getMeter().get("macAddr"), device.getMacAddr());
        ArrayList<ScanResultXML> wifis = next.getParcelableArrayListExtra(DeviceConfigurationActivity.EXTRA_AVAILABLE_WIFIS);
        assertFalse(wifis.isEmpty());
    }
}
