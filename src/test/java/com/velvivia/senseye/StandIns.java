package com.velvivia.senseye;

import android.content.Context;

import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.UserTO;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.commons.EncryptionUtils;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.UserServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.backend.BackendServer;
import standin.meter.MeterServer;

/**
 * Test support: starts the backend and meter stand-ins on free loopback ports, points the app at
 * them through its settings (restored by stop), and signs the demo user in the way the sign-in
 * screen leaves it: API session cached, user cached, "token", "user" and "password" stored.
 */
public final class StandIns {
	public static final String DEMO_EMAIL = "demo@senseye.test";
	public static final String DEMO_PASSWORD = "demo1234";

	private static final String[] SETTINGS = {"senseye.backend.url", MeterServer.HOST_PROPERTY,
			MeterServer.PORT_550_PROPERTY, MeterServer.PORT_80_PROPERTY};
	private static final Map<String, String> before = new HashMap<>();
	private static MeterServer meter;

	private StandIns() {
	}

	public static MeterServer start() throws Exception {
		for (String setting : SETTINGS) {
			before.put(setting, System.getProperty(setting));
		}
		BackendServer.start(0);
		System.setProperty("senseye.backend.url", BackendServer.url());
		meter = MeterServer.start(0, 0, 0);
		meter.useAsMeter();
		return meter;
	}

	public static void stop() {
		BackendServer.stop();
		if (meter != null) {
			meter.stop();
			meter = null;
		}
		for (String setting : SETTINGS) {
			if (before.get(setting) == null) {
				System.clearProperty(setting);
			} else {
				System.setProperty(setting, before.get(setting));
			}
		}
	}

	/**
	 * Ends the app's wait for the phone's network once a meter has its settings (the installation's
	 * and the direct firmware update's registerConnectivityListener sleep 20 s, then listen for the
	 * next network change): interrupts the threads that sleep there and waits until they have left
	 * the app's code. Left running, such a thread registers its screen's listener with whichever
	 * test runs then, and that test's broadcast would reach it.
	 */
	public static void endTheWaitForTheNetwork() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 15000;
		List<Thread> waiting = new ArrayList<>();
		while (waiting.isEmpty() && System.currentTimeMillis() < deadline) {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (runsTheApp(thread, "registerConnectivityListener")) {
					thread.interrupt();
					waiting.add(thread);
				}
			}
			Thread.sleep(50);
		}
		if (waiting.isEmpty()) {
			throw new AssertionError("The app does not wait for the network");
		}
		deadline = System.currentTimeMillis() + 15000;
		for (Thread thread : waiting) {
			while (runsTheApp(thread, null)) {
				if (System.currentTimeMillis() > deadline) {
					throw new AssertionError("The app's wait for the network goes on in " + thread);
				}
				Thread.sleep(10);
			}
		}
	}

	/** Whether the thread is in the app's code, in that method of it if one is named. */
	private static boolean runsTheApp(Thread thread, String method) {
		for (StackTraceElement frame : thread.getStackTrace()) {
			if (frame.getClassName().startsWith("com.velvivia.senseye.")
					&& (method == null || method.equals(frame.getMethodName()))) {
				return true;
			}
		}
		return false;
	}

	public static String hash(String password) {
		return EncryptionUtils.getStringMessageDigest(
				EncryptionUtils.getStringMessageDigest(password, EncryptionUtils.MD5), EncryptionUtils.SHA1);
	}

	/**
	 * Opens the API session with the app's own key and signs the demo user in; returns its answer.
	 */
	public static UserTO signInDemoUser(Context context) throws Exception {
		return signIn(context, DEMO_EMAIL, DEMO_PASSWORD);
	}

	/** As signInDemoUser, for the user with this e-mail and password. */
	public static UserTO signIn(Context context, String email, String password) throws Exception {
		ServiceLocator.init(context);
		LocalCacheUtils.getAPIKey(context);
		UserTO user = ServiceLocator.getInstance().getService(UserServices.class)
				.login(SharedPreferencesManager.getStringValue(context, "api_token"),
						ApplicationUtils.getBackendWebservicesVersion(context), email, hash(password), "2",
						BuildConfig.VERSION_NAME)
				.execute().body();
		LocalCacheUtils.addOrUpdateCache(context, user, LocalCacheUtils.CACHE_DURATION_INFINITE);
		SharedPreferencesManager.setStringValue(context, "token", user.getUser().getToken());
		SharedPreferencesManager.setStringValue(context, "user", user.getUser().getEmail());
		SharedPreferencesManager.setStringValue(context, "password", user.getUser().getPassword());
		return user;
	}
}
