/*
 * Static helpers for an Android app that talks to devices on the local network and to a remote
 * backend. They read bundled JSON assets into models with Gson, turn Retrofit failures and result
 * codes into string resources, build device and backend URLs whose hosts system properties can
 * override, and find indexes or items in model lists, some of them read from the local cache.
 * Location helpers build a square map box around a fix with a spherical offset formula.
 * getDashboardUrl chains several of them: the cached login token and the resource version go into
 * a blocking device-details call, and the returned device goes to getDeviceUrl.
 */
package com.velvivia.senseye.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.AboutUsTO;
import com.velvivia.senseye.models.ContactUsTO;
import com.velvivia.senseye.models.DeviceDetailsTO;
import com.velvivia.senseye.models.DeviceTypesTO;
import com.velvivia.senseye.models.FaqsTO;
import com.velvivia.senseye.models.PasswordTypesTO;
import com.velvivia.senseye.models.TimezonesTO;
import com.velvivia.senseye.models.WifiSecurityTypesTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.models.common.DeviceType;
import com.velvivia.senseye.models.common.PasswordType;
import com.velvivia.senseye.models.common.WifiSecurityType;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.webservices.DeviceServices;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.errors.RestError;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ApplicationUtils {
	protected static final String TAG = "ApplicationUtils";

	//TODO spec var
	public static final double EARTH_RADIUS = 6371009.0; //(in meters)

	/**
	 * Counter for the fallback branch of generateViewId on platforms below API 17; it starts at 1
	 * so 0 is never handed out.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	/**
	 * Runs each task on the main thread: the callback executor of the Retrofit services, so their
	 * callbacks come back on the main thread, as Retrofit does on Android.
	 */
	public static final Executor MAIN_THREAD_EXECUTOR = new Executor() {
		@Override
		public void execute(Runnable command) {
			// Each call posts to the main looper's queue, so commands run one at a time on the
			// main thread, in the order they were posted.
			new Handler(Looper.getMainLooper()).post(command);
		}
	};

	/**
	 * Just verifies is SIM card is present.
	 * @param context
	 * @return
	 */
	public static boolean isTelephonyEnabled(Context context) {
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only a READY SIM counts; an absent, locked or unknown SIM and a missing service all give
		// false.
		return (tManager != null) && (tManager.getSimState() == TelephonyManager.SIM_STATE_READY);
	}

	public static String getAppVersionName(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (Exception e) {
			//this should never happen
			Log.e(TAG, "Error getting application version", e);
			// Callers get null rather than an exception when the package lookup fails.
			return null;
		}
	}

	public static void hideKeyboard(Activity activity) {
		if (activity != null) {
			View view = activity.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				view.clearFocus();
			}
		}
	}

	public static boolean isTablet(Context context) {
	    // The flag comes from whichever resource set the system picks for the current
	    // configuration.
	    return context.getResources().getBoolean(R.bool.isTablet);
	}

	/**
	 * Generate a value suitable for use in {@link View#setId(int)}.
	 * This value will not collide with ID values generated at build time by aapt for R.id.
	 *
	 * @return a generated ID value
	 */
	public static int generateViewId() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return View.generateViewId();
		} else {
			// Compare-and-set loop: if another thread moves the counter between get and set, the
			// attempt fails and is retried, so no two callers get the same ID.
			for (;;) {
				final int result = sNextGeneratedId.get();
				// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
				int newValue = result + 1;
				// At 0x00FFFFFF the caller still receives 0x00FFFFFF and the counter restarts at
				// 1, keeping every ID below aapt's nonzero high byte.
				if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
				if (sNextGeneratedId.compareAndSet(result, newValue)) {
					return result;
				}
			}
		}
	}

	public static FaqsTO loadFaqs(Context context) {
		FaqsTO faqs;

		String help_assets_folder = context.getString(R.string.help_assets_folder) + "/";
		String faqsFile = help_assets_folder + "faqs.json";

		help_assets_folder = context.getString(R.string.help_assets_folder) + "/";
		faqsFile = help_assets_folder + "smartenergy_faqs.json";

		try {
			Log.d(TAG, "opening faq file from assets: " + faqsFile);
			// Reads smartenergy_faqs.json from the help assets folder; a missing file, a read
			// error or bad JSON all lead to the null returned below.
			InputStream is = context.getApplicationContext().getAssets().open(faqsFile);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String json_string = new String(buffer);

			Gson gson = new Gson();
			faqs = gson.fromJson(json_string, FaqsTO.class);
		} catch (Exception e) {
			Log.e(TAG, "Error loading faqs", e);
			//load empty faqs
			faqs = null;
		}

		return faqs;
	}

	public static ContactUsTO loadContacts(Context context) {
		ContactUsTO contacts;
		String contactsFile = context.getString(R.string.contact_us_json);
		try {
			// Unlike loadAboutUs, the contacts file name is opened from the assets root with no
			// help-folder prefix.
			InputStream is = context.getApplicationContext().getAssets().open(contactsFile);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String json_string = new String(buffer);

			Gson gson = new Gson();
			contacts = gson.fromJson(json_string, ContactUsTO.class);
		} catch (Exception e) {
			Log.e(TAG, "Error loading contacts", e);
			//load empty contacts
			contacts = null;
		}

		return contacts;
	}

	public static AboutUsTO loadAboutUs(Context context) {
		String help_assets_folder = context.getString(R.string.help_assets_folder) + "/";
		String aboutUsFile = context.getString(R.string.about_us_json);
		AboutUsTO aboutUs;
		try {

			Log.v(TAG, "Loading about us. " + help_assets_folder + aboutUsFile);
			// The about-us file sits inside the help assets folder, so the folder is prefixed to
			// the resource file name.
			InputStream is = context.getApplicationContext().getAssets().open(help_assets_folder + aboutUsFile);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String json_string = new String(buffer);

			Gson gson = new Gson();
			aboutUs = gson.fromJson(json_string, AboutUsTO.class);
		} catch (Exception e) {
			Log.e(TAG, "Error loading about us", e);
			//load empty about us
			aboutUs = null;
		}

		return aboutUs;
	}

	/**
	 * Clears preferences related to user and dashboards.
	 */
	public static void clearPreferences(Context context) {
		// Removes only the user and dashboard keys; other CacheConstants keys such as API_TOKEN,
		// FCM_TOKEN, USER and PASSWORD stay in place.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor editor = pref.edit();

		//TODO check this later
		if (pref.contains(CacheConstants.DASHBOARD_DETAILS)) {
			editor.remove(CacheConstants.DASHBOARD_DETAILS);
		}

		if (pref.contains(CacheConstants.DASHBOARDS)) {
			editor.remove(CacheConstants.DASHBOARDS);
		}

		if (pref.contains(CacheConstants.TOKEN)) {
			editor.remove(CacheConstants.TOKEN);
		}

		if (pref.contains(CacheConstants.USER_PROFILE)) {
			editor.remove(CacheConstants.USER_PROFILE);
		}

		// commit writes synchronously, so the keys are gone when this method returns.
		editor.commit();
	}


	public static String ipToHex(String ip) {
		//splits ip into 4
		String[] ipQuad = ip.split("\\.");

		// Needs at least four dot-separated numeric parts; fewer throws
		// ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
		Integer i1 = Integer.parseInt(ipQuad[0]);
		Integer i2 = Integer.parseInt(ipQuad[1]);
		Integer i3 = Integer.parseInt(ipQuad[2]);
		Integer i4 = Integer.parseInt(ipQuad[3]);

		return convertToHex(new int[] {i1, i2, i3, i4});
	}

	public static String stringToHex(String str) {
		Integer value = Integer.parseInt(str);
		// Example: "10" becomes "0a".
		return convertToHex(new int[] {value});
	}

	private static String convertToHex(int[] valueArray) {
		StringBuilder builder = new StringBuilder();
		for (int value : valueArray) {
			String hexaStr = Integer.toHexString(value);
			builder.append(StringUtils.leftPad(hexaStr, 2, '0'));
		}

		return  builder.toString();
	}

	public static String processErrorMessage(Context context, RetrofitError error) {
		Log.v(TAG, "processErrorMessage");
		// A null response means the request got no HTTP answer, and that case falls through to the
		// generic message.
		Response response = error.getResponse();

		if (response != null ) {
			int status = response.getStatus();
			boolean isServiceCodeError = (status == 500) || (status == 404) || (status == 400);//TODO revise 404 & 400

			if (!isServiceCodeError) {
				//500, 404 and 400 responses fall back to the generic message
				Log.v(TAG, "Response status code " + status);
				RestError restError = (RestError) error.getBodyAs(RestError.class);
				// Only a body that parses to a RestError with a non-empty meta result code is
				// mapped to a specific message.
				if (restError != null && restError.getMeta() != null && !StringUtils.isEmptyOrNull(restError.getMeta().getResultCode())) {
					return getErrorMessageByCode(context, restError.getMeta().getResultCode());
				}
			}
		}

		//error cannot be mapped using internal error group
		return context.getString(R.string.generic_error);
	}

	public static String processErrorMessage(Context context, String errorCode) {
		Log.v(TAG, "processErrorMessage");
		Log.v(TAG, "Response status code " + errorCode);
		return getErrorMessageByCode(context, errorCode);
	}

	public static String getErrorMessageByCode(
			Context context,
			String errorCode) {
		//TODO place error messages in res strings
		//search for error message
		String errorMessage = context.getString(R.string.generic_error);
		try {
			// Looks up a string resource named "error" plus the code, for example "error12" for
			// code "12"; if the lookup throws, the generic message set above is returned.
			errorMessage = StringUtils.getStringByName(context, "error" + errorCode);
		} catch(Exception e) {
			Log.e(TAG, "Unknown error code " + errorCode, e);
		}
		return errorMessage;
	}

	public static String getTabTitle(Context context, String tag) {
		// Example: tag "General" looks up the resource "faqs_tab_general".
		return StringUtils.getStringByName(context, "faqs_tab_" + tag.toLowerCase());
	}

	public static List<Dashboard> getDashboardGroups(List<Dashboard> dashboards) {
		List<Dashboard> dashboardGroups = new ArrayList<Dashboard>();
		// Builds a new list of the group dashboards in their input order; the input list is not
		// changed.
		for (Dashboard dashboard : dashboards) {
			if (dashboard.isGroup()) {
				dashboardGroups.add(dashboard);
			}
		}

		return dashboardGroups;
	}

	public static String getUserCountry(Context context) {
		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final String simCountry = tm.getSimCountryIso();
			if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
				// Example: a SIM country "ES" is returned as "es"; a null or non two-letter value
				// moves on to the network check.
				return simCountry.toLowerCase(Locale.US);
			}
			else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device is not 3G (would be unreliable)
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
					return networkCountry.toLowerCase(Locale.US);
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "Error getting user country", e);
		}
		// Null when neither source gives a two-letter code or the telephony calls fail.
		return null;
	}

	public static LatLngBounds calculateBounds(Location location) {
		LatLngBounds locationBounds;
		if (location != null) {//radius in meters

			LatLng myLatLng = new LatLng(location.getLatitude(),location.getLongitude());
			final int INCREASE_FACTOR = 1;
			// Headings 225 and 45 place the corners on the diagonals, each 1609 m from the fix, so
			// the box reaches about 1609/√2 ≈ 1138 m from the centre on each side.
			LatLng southwest = computeOffset(myLatLng, 1609 * INCREASE_FACTOR, 225);
			LatLng northeast = computeOffset(myLatLng, 1609 * INCREASE_FACTOR, 45);

			locationBounds = new LatLngBounds(southwest, northeast);

		} else {
			//no location, default location: Sydney, Australia
			//TODO revise
			locationBounds = new LatLngBounds(new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
		}

		return locationBounds;
	}

	/**
	 * Returns the point reached by moving the given distance (in meters) from the origin
	 * along the given heading (in degrees clockwise from north).
	 */
	public static LatLng computeOffset(LatLng from, double distance, double heading) {
		// Converts the distance into the angle it spans on the sphere; the lines below are the
		// spherical destination-point formula for latitude and longitude change.
		distance /= EARTH_RADIUS;
		heading = Math.toRadians(heading);
		double fromLatRadians = Math.toRadians(from.latitude);
		double fromLngRadians = Math.toRadians(from.longitude);
		double cosFromLatRadians = Math.cos(fromLatRadians);
		double cosDistance = Math.cos(distance);
		double sinFromLatRadians = Math.sin(fromLatRadians);
		double sinDistance = Math.sin(distance);
		double cosHeading = Math.cos(heading);
		double sinHeading = Math.sin(heading);
		double sinLat = cosDistance * sinFromLatRadians + sinDistance * cosFromLatRadians * cosHeading;
		double dLng = Math.atan2(sinDistance * cosFromLatRadians * sinHeading, cosDistance - sinFromLatRadians * sinLat);
		// Example: from (0, 0) with heading 90 and distance EARTH_RADIUS·π/2 (about 10,007,557 m),
		// sinLat is 0 and dLng is π/2, giving (0, 90).
		return new LatLng(Math.toDegrees(Math.asin(sinLat)), Math.toDegrees(fromLngRadians + dLng));
	}


	/**
	 * Locks screen orientation to portrait.
	 * @param activity
	 */
	public static void lockScreenOrientationPortrait(Activity activity) {
		// Sensor portrait still allows upside-down portrait when the device is turned.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	public static void unlockScreenOrientation(Activity activity) {
		// UNSPECIFIED hands the orientation back to the system's default choice.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public static String formatMacAddress(String macAddress) {
		//XXXXXXXXX, containing the Wibeee MAC address, for example: 0C1105C1CE.
		String formattedMacAddress = "";
		if (!StringUtils.isEmptyOrNull(macAddress)) {
			// Example: "0C:11:05:C1:CE" becomes "0C1105C1CE"; null or empty input gives "".
			formattedMacAddress = macAddress.replace(":", "");
		}

		return formattedMacAddress;
	}

	public static boolean isDeviceTrifasic(Context context, String deviceTypeId) {
		// Returns false when the device types are not cached or no type has this id;
		// Boolean.parseBoolean treats anything other than "true" in any case, including null, as
		// false.
		DeviceTypesTO deviceTypesTO = LocalCacheUtils.getFromCache(context, DeviceTypesTO.class);
		if (deviceTypesTO != null) {
			for (DeviceType deviceType : deviceTypesTO.getDeviceTypes()) {
				if (deviceType.getId().equals(deviceTypeId)) {
					return Boolean.parseBoolean(deviceType.getTrifasic());
				}
			}
		}

		return false;
	}

	public static int loadSelectedTimezoneIndex(TimezonesTO timezonesTO, String selectedTimezoneTag) {
		int selectedTimezoneIndex = -1;
		// No break, so with duplicate ids the last match wins; -1 when none matches.
		for (int i = 0; i < timezonesTO.getTimezones().size(); i++) {
			if (timezonesTO.getTimezones().get(i).getId().equals(selectedTimezoneTag)) {
				selectedTimezoneIndex = i;
			}
		}
		return selectedTimezoneIndex;
	}

	public static String getDeviceUrl(Device device) {
		//TODO improve URL construction
		return device != null ? "http://" + System.getProperty(Constants.WIBEEE_HOST_PROPERTY, formatIp(device.getIp())) : getDefaultDeviceUrl();
	}

	public static String getDeviceUrl(String ip) {
		//TODO improve URL construction & manage with getDeviceUrl(Device device)
		return ip != null ? "http://" + System.getProperty(Constants.WIBEEE_HOST_PROPERTY, formatIp(ip)) : getDefaultDeviceUrl();
	}

	public static String formatIp(String ip) {
		//xxx.xxx.xxx.xxx where the zeros (at the left of each octet) are suppressed. For Example, ip: 192.168.1.154 will be represented as 192.168.1.154. IP: 127.10.0.3 will be represented as 127.10.0.3.
		String formattedIp = "";
		if (!StringUtils.isEmptyOrNull(ip)) {
			String[] splitted = ip.split("\\.");
			for (int i = 0; i < splitted.length; i++) {
				String tmp = splitted[i];
				if (tmp.startsWith("0")) {
					// The lookahead keeps the final digit, so "010" becomes "10" and "000" becomes
					// "0"; null or empty input yields "".
					tmp = tmp.replaceFirst("^0+(?!$)", "");
				}

				formattedIp = formattedIp + (i==0?"":".") + tmp; //TODO classical way of writing this (for performance)
			}
		}

		return formattedIp;
	}

	public static int getIspIconResource(String ispCode) {
		// A String switch throws NullPointerException on a null code; codes other than the two
		// listed get the full-signal wifi icon.
		switch (ispCode) {
			case "21401":
				return R.drawable.ic_21401;
			case "21407":
				return R.drawable.ic_21407;

			default:
				return R.drawable.ic_wifi_4;
		}
	}

	public static int getWifiIconResource(int wifiSignalLevel) {
		switch	(wifiSignalLevel) {
			case 0: return R.drawable.ic_wifi_0;
			case 1: return R.drawable.ic_wifi_1;
			case 2: return R.drawable.ic_wifi_2;
			case 3: return R.drawable.ic_wifi_3;
			case 4: return R.drawable.ic_wifi_4;

			// Levels outside 0..4 show the no-signal icon.
			default: return R.drawable.ic_wifi_0;
		}

	}

	public static String getDefaultDeviceIp() {
		//TODO check
		return System.getProperty(Constants.WIBEEE_HOST_PROPERTY, Constants.WIBEEE_IP);
	}

	public static String getDefaultDeviceUrl() {
		//TODO check
		return "http://" + getDefaultDeviceIp();
	}

	public static int getWifiSecurityTypeIndex(String securityTypeSet, WifiSecurityTypesTO wifiSecurityTypesTO) {

		List<WifiSecurityType> wifiSecurityTypes = wifiSecurityTypesTO.getWifiSecurityTypes();
		int resultIndex = -1;
		for (int i = 0;  i < wifiSecurityTypes.size(); i++) {
			WifiSecurityType securityType = wifiSecurityTypes.get(i);
			Log.v(TAG, "getWifiSecurityTypeIndex. looking for: " + securityTypeSet + " checking: " + securityType.getIdSet());

			// Stops at the first entry whose set id matches; -1 when none matches.
			if (securityType.getIdSet().equals(securityTypeSet)){
				resultIndex = i;
				break;
			}
		}

		return resultIndex;
	}

	public static int getPasswordTypeIndex(String passwordType,
			PasswordTypesTO passwordTypesTO) {
		// Unlike the other index lookups, a miss gives 0, which cannot be told apart from a match
		// on the first entry.
		int index = 0;
		for (int i = 0; i < passwordTypesTO.getPasswordTypes().size(); i++) {
			if (passwordTypesTO.getPasswordTypes().get(i).getId().equals(passwordType)) {
				index = i;
				break;
			}
		}
		return index;
	}

	public static CharSequence[] generateWiFiSecurityTypesListCharseq(WifiSecurityTypesTO wifiSecurityTypesTO) {
		// The array follows list order, so an index from getWifiSecurityTypeIndex picks the same
		// entry in this array.
		CharSequence[] seqArray = new CharSequence[wifiSecurityTypesTO.getWifiSecurityTypes().size()];

		for (int i = 0; i < wifiSecurityTypesTO.getWifiSecurityTypes().size(); i++) {
			seqArray[i] = wifiSecurityTypesTO.getWifiSecurityTypes().get(i).getName();
		}

		return seqArray;
	}

	public static CharSequence[] generatePasswordTypesListCharseq(PasswordTypesTO passwordTypesTO) {
		// The array follows list order, so an index from getPasswordTypeIndex picks the same entry
		// in this array.
		CharSequence[] seqArray = new CharSequence[passwordTypesTO.getPasswordTypes().size()];

		for (int i = 0; i < passwordTypesTO.getPasswordTypes().size(); i++) {
			seqArray[i] = passwordTypesTO.getPasswordTypes().get(i).getName();
		}

		return seqArray;
	}

	public static String getPhraseId(PasswordTypesTO passwordTypesTO) {
		String someId = null;
		for (PasswordType passwordType : passwordTypesTO.getPasswordTypes()) {
			// The first type named PHRASE in any case gives the id; null when none exists.
			if (passwordType.getName().equalsIgnoreCase("PHRASE")) {
				someId = passwordType.getId();
				break;
			}
		}

		return someId;
	}

	public static DeviceType getDeviceTypefromWibeeeModel(Context context, String model)
	{
		// The device types must already be cached; the loop reads the cached object without a null
		// check, and it matches on code, not on id.
		DeviceTypesTO deviceTypesTO = LocalCacheUtils.getFromCache(context, DeviceTypesTO.class);
		for (DeviceType deviceType : deviceTypesTO.getDeviceTypes()) {
			if (deviceType.getCode().equals(model)) {
				return deviceType;
			}
		}

		Log.w(TAG, "cannot determine device type from wibeee model: " + model);
		return null;
	}

	private static String getAuthToken(Context context) {
		// Reads the same TOKEN key that clearPreferences removes.
		return SharedPreferencesManager.getStringValue(context, CacheConstants.TOKEN);
	}


	public static String getBackendWebservicesVersion(Context context) {
		return
			context.getString(R.string.config_default_backend_server_version);
	}

	public static String getBackendUrl(Context context) {
		// The system property Constants.BACKEND_URL_PROPERTY, when set, replaces the whole URL (e.g.
		// a stand-in backend on this machine).
		String backendUrl = System.getProperty(Constants.BACKEND_URL_PROPERTY);
		if (backendUrl != null) {
			return backendUrl;
		}
		return
				context.getString(R.string.config_default_backend_protocol) +
				context.getString(R.string.config_default_backend_server) + ":"  +
						context.getString(R.string.config_default_backend_port);
	}

	public static String getFirmwareUpdatePrefix(Context context) {
		// With Constants.BACKEND_URL_PROPERTY set, firmware files come from that same host: its
		// protocol and server, without the port, as from the resources.
		String backendUrl = System.getProperty(Constants.BACKEND_URL_PROPERTY);
		if (backendUrl != null) {
			URI uri = URI.create(backendUrl);
			return uri.getScheme() + "://" + uri.getHost();
		}
		return
				context.getString(R.string.config_default_backend_protocol) +
						context.getString(R.string.config_default_backend_server);
	}

	/**
	 * Obtains specific URL for specified dashboard
	 * @return
	 */
	public static String getDashboardUrl(Context context, Dashboard dashboard) {
		String dashboardUrl = null;
		DeviceServices deviceService = ServiceLocator.getInstance().getService(DeviceServices.class);
		DeviceDetailsTO dashboardDetails = null;

		String version = ApplicationUtils.getBackendWebservicesVersion(context);
		APILoginTO apiLoginTO = LocalCacheUtils.getFromCache(context, APILoginTO.class);
		// An APILoginTO must already be cached; its gen_token authenticates the request.
		String gen_token = apiLoginTO.getApiLogin().getGen_token();

		try {
			// execute() blocks the calling thread until the response arrives or an IOException is
			// thrown.
			dashboardDetails = deviceService.getDeviceDetails(
					gen_token,
					version,
					dashboard.getIdDevice()).execute().body();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Any failure, whether an IOException, an empty body or a missing device, ends in a null
		// URL and a warning.
		if (dashboardDetails != null && dashboardDetails.getDevice() != null) {

			dashboardUrl = getDeviceUrl(dashboardDetails.getDevice());
		} else {
			dashboardUrl = null;
			Log.w(TAG, "Cannot retrieve dashboard url. name: " + dashboard.getName() + " type: " + dashboard.getType());
		}

		return dashboardUrl;
	}
}
