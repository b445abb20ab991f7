/*
 * Two Robolectric tests. The first reads the lookup tables that the application cached while
 * starting, with no server involved, and checks the coin symbol, the three-phase device type and
 * its derived measure flags. The second starts a loopback HTTP server that answers the masterdata
 * paths, points the backend URL property at it and rebuilds ServiceLocator. It then calls
 * updateMasterData and runs the main looper until the refreshed tables appear. tearDown undoes the
 * property and the server so that later tests see the normal backend.
 */
package com.velvivia.senseye;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.CoinTypesTO;
import com.velvivia.senseye.models.DeviceTypesTO;
import com.velvivia.senseye.models.PasswordTypesTO;
import com.velvivia.senseye.models.TimezonesTO;
import com.velvivia.senseye.models.WifiSecurityTypesTO;
import com.velvivia.senseye.models.common.DeviceType;
import com.velvivia.senseye.models.common.MeasureType;
import com.velvivia.senseye.webservices.ServiceLocator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start-up caches the bundled lookup tables, and a server refresh of them reaches the
 * screens that read them.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreStartupTest {

    /**
     * Set only by the second test, so it stays null when the first test runs.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // Clearing the property does not rebuild ServiceLocator, which keeps targeting this server
        // until something calls init again.
        System.clearProperty("senseye.backend.url");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void startUpCachesTheBundledLookupTables() {
        Context app = RuntimeEnvironment.getApplication();
        // Confirms that Robolectric created the app's own application class, so its start-up code
        // has already run.
        assertTrue(app instanceof WiBeeeApplication);
        assertTrue(LocalCacheUtils.containsMasterData(app));
        assertNotNull(LocalCacheUtils.getFromCache(app, TimezonesTO.class));
        assertEquals("€", LocalCacheUtils.getFromCache(app, CoinTypesTO.class).getCoinTypes().get(0).getSymbol());

        DeviceType tri = null;
        for (DeviceType type : LocalCacheUtils.getFromCache(app, DeviceTypesTO.class).getDeviceTypes()) {
            // Device type ids are strings, so the enum's numeric code is turned into a string
            // before comparing.
            if (type.getId().equals(String.valueOf(com.velvivia.senseye.models.enums.DeviceType.WIBEEETRI.getCode()))) {
                tri = type;
            }
        }
        assertNotNull(tri);
        assertTrue(tri.isTrifasic());
        // start-up derived the flags before caching: voltage is electrical, energy a column
        for (MeasureType measureType : tri.getMeasureTypes()) {
            if (measureType.getId().equals("1")) {
                assertTrue(measureType.getIsElectrical());
                assertFalse(measureType.getIsColumn());
            } else if (measureType.getId().equals("14")) {
                assertTrue(measureType.getIsColumn());
            }
        }
    }

    @Test
    public void serverRefreshOfTheLookupTablesReachesTheirReaders() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the URL below. Backlog 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body;
            // Matching on the path suffix ignores the version and API key segments. Any other
            // path, including masterdata/deviceTypes, gets an empty deviceTypes list.
            if (path.endsWith("/masterdata/wifiSecurityTypes")) {
                body = "{\"meta\":{\"resultCode\":\"0\"},\"timestamp\":\"2\",\"wifiSecurityTypes\":[{\"idScan\":\"7\",\"idSet\":\"7\",\"name\":\"WPA3-SAE\"}]}";
            } else if (path.endsWith("/masterdata/passwordTypes")) {
                body = "{\"meta\":{\"resultCode\":\"0\"},\"timestamp\":\"2\",\"passwordTypes\":[{\"id\":\"9\",\"name\":\"PHRASE\"}]}";
            } else if (path.endsWith("/masterdata/timezones")) {
                body = "{\"meta\":{\"resultCode\":\"0\"},\"timestamp\":\"2\",\"timezones\":[{\"id\":\"Asia/Tokyo\",\"description\":\"Tokyo\"}]}";
            } else {
                body = "{\"meta\":{\"resultCode\":\"0\"},\"timestamp\":\"2\",\"deviceTypes\":[]}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The declared length must be the byte count of the UTF-8 body, not the number of
            // characters.
            exchange.sendResponseHeaders(200, bytes.length);
            // Closing the response body completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("senseye.backend.url", "http://127.0.0.1:" + server.getAddress().getPort());
        Context app = RuntimeEnvironment.getApplication();
        // Rebuilt after the property is set because the Retrofit base URL is read only when the
        // instance is built.
        ServiceLocator.init(app);

        // The requests are enqueued, and their answers reach the cache through callbacks on the
        // main thread, so the loop below has to drive the main looper.
        LocalCacheUtils.updateMasterData(app);

        // Waits up to 10 s. Each pass sleeps 50 ms to let the network threads finish, then idles
        // the main looper so any queued callbacks run and write the cache.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline
                && !"Asia/Tokyo".equals(LocalCacheUtils.getFromCache(app, TimezonesTO.class).getTimezones().get(0).getId())) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Asia/Tokyo", LocalCacheUtils.getFromCache(app, TimezonesTO.class).getTimezones().get(0).getId());
        assertEquals("WPA3-SAE", LocalCacheUtils.getFromCache(app, WifiSecurityTypesTO.class).getWifiSecurityTypes().get(0).getName());
        // Idles once more so that callbacks queued after the timezones arrived, such as the
        // password types, have run before their table is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9", LocalCacheUtils.getFromCache(app, PasswordTypesTO.class).getPasswordTypes().get(0).getId());
        // an empty list from the server leaves the cached device types as they were
        assertFalse(LocalCacheUtils.getFromCache(app, DeviceTypesTO.class).isEmpty());
    }
}
