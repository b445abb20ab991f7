package com.velvivia.senseye;

import android.content.Context;

import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.UserTO;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.commons.EncryptionUtils;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.UserServices;

import java.util.HashMap;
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
		LocalCacheUtils.addOrUpdateCache(context, user, 0);
		SharedPreferencesManager.setStringValue(context, "token", user.getUser().getToken());
		SharedPreferencesManager.setStringValue(context, "user", user.getUser().getEmail());
		SharedPreferencesManager.setStringValue(context, "password", user.getUser().getPassword());
		return user;
	}
}
