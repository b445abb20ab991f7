/*
 * Exercises the meter jobs end to end under Robolectric against a local MeterServer, driving the
 * app's REST and XML device services and DeviceManager. The first test writes network, Wi-Fi and
 * password settings and a current calibration, then reads the device id and info back and checks
 * each value. The second stops the server before calibrating and expects a failure code. Setup
 * saves three system properties and teardown restores or clears them, so later tests see the
 * values from before.
 */
package com.velvivia.senseye.wibeeservices;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velvivia.senseye.business.DeviceManager;
import com.velvivia.senseye.models.xml.DeviceIdXML;
import com.velvivia.senseye.models.xml.common.WiBeeeDevice;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.WibeeeDeviceServicesUtils;
import com.velvivia.senseye.webservices.utils.WibeeeServicesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.meter.MeterServer;

/**
 * The meter jobs through the app's own code, against the meter stand-in (standin.meter).
 */
@RunWith(RobolectricTestRunner.class)
public class MeterJobsTest {

    /**
     * Properties that setup saves and teardown restores, index-aligned with settingsBefore.
     */
    private static final String[] SETTINGS = {MeterServer.HOST_PROPERTY, MeterServer.PORT_550_PROPERTY, MeterServer.PORT_80_PROPERTY};

    /**
     * A null entry means the property was unset before the test, so teardown clears it instead of
     * setting it.
     */
    private final String[] settingsBefore = new String[SETTINGS.length];
    private MeterServer meter;
    private Context context;

    @Before
    public void startMeter() throws Exception {
        // Saved before the server starts, so teardown restores the values that held before this
        // test.
        for (int i = 0; i < SETTINGS.length; i++) {
            settingsBefore[i] = System.getProperty(SETTINGS[i]);
        }
        meter = MeterServer.start(0, 0, 0);
        meter.useAsMeter();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopMeter() {
        meter.stop();
        for (int i = 0; i < SETTINGS.length; i++) {
            // System.setProperty throws NullPointerException on a null value, hence clearProperty
            // for unset ones.
            if (settingsBefore[i] == null) {
                System.clearProperty(SETTINGS[i]);
            } else {
                System.setProperty(SETTINGS[i], settingsBefore[i]);
            }
        }
    }

    @Test
    public void configurationJustSentAndCalibratedMeasuresAreReadBack() throws Exception {
        // a device's LAN address from the backend, mapped to the stand-in by the setting
        String url = ApplicationUtils.getDeviceUrl("192.168.001.045");
        WibeeDeviceServices rest = WibeeeDeviceServicesUtils.initStringDeviceRealTimeServices(context, url);
        rest.configWibeee(WibeeeServicesUtils.createNetworkConfigParameters("Kitchen", "false",
                ApplicationUtils.ipToHex("192.168.1.45"), ApplicationUtils.ipToHex("192.168.1.1"),
                ApplicationUtils.ipToHex("255.255.255.0"), ApplicationUtils.ipToHex("8.8.8.8"),
                ApplicationUtils.ipToHex("8.8.4.4"), "0.8")).execute();
        // The space and ampersand in these values check that they survive encoding and come back
        // unchanged.
        rest.configWibeee(WibeeeServicesUtils.createWifiConfigParameters("Office & Lab", "3", "2", "0.5")).execute();
        rest.configWibeee(WibeeeServicesUtils.createPasswordConfigParameters("s3cret&more", "0.6")).execute();
        DeviceManager deviceManager = new DeviceManager(context, url);
        deviceManager.calibrateCurrent(12.5, -1, -1);
        // 1 signals a successful calibration; the unreachable case below yields -1.
        assertEquals(1, deviceManager.getRespOk());

        WibeeDeviceServices xml = WibeeeDeviceServicesUtils.initXMLDeviceRealTimeServices(context, url);
        DeviceIdXML deviceId = WibeeeRealTimeController.requestDeviceId(xml);
        WiBeeeDevice device = WibeeeRealTimeController.requestDeviceInfo(xml, deviceId.getId()).convertToWibeeDevice(deviceId.getId());

        // The name sent in the network config comes back as the device id.
        assertEquals("Kitchen", deviceId.getId());
        assertEquals("192.168.1.45", device.getIpAddr());
        assertEquals("255.255.255.0", device.getSubnetMask());
        assertEquals("Office & Lab", device.getSsid());
        assertEquals("3", device.getKeyEnc());
        assertEquals("s3cret&more", device.getSecurKey());
        // The 12.5 calibration reads back formatted to two decimals.
        assertEquals("12.50", device.irms1);
    }

    @Test
    public void calibrationFailsWhenTheMeterCannotBeReached() {
        DeviceManager deviceManager = new DeviceManager(context, ApplicationUtils.getDefaultDeviceUrl());
        // Stopped after DeviceManager is built, so only the calibration call meets the unreachable
        // meter.
        meter.stop();
        deviceManager.calibrateCurrent(12.5, -1, -1);
        assertEquals(-1, deviceManager.getRespOk());
    }
}
