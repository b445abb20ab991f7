/*
 * Key strings for preference and cache lookups; clearPreferences removes TOKEN, USER_PROFILE,
 * DASHBOARDS and DASHBOARD_DETAILS, and getAuthToken reads TOKEN.
 */
package com.velvivia.senseye.utils;

public class CacheConstants {
	public static final String TOKEN = "token";
	public static final String API_TOKEN = "api_token";
	/**
	 * The key contains a space, so lookups must use it exactly as written.
	 */
	public static final String USER_PROFILE = "user profile";
	public static final String DASHBOARDS = "dashboards";
	public static final String DASHBOARD_DETAILS = "dashboard_details";
	public static final String FCM_TOKEN = "fcm_token";
	public static final String USER = "user";
	public static final String PASSWORD = "password";
	public static final String FROMLOGOUT = "fromLogout";
	public static final String HAVEANAPI = "haveAnAPI";
	public static final String UPDATEAPP = "updateApp";
}
