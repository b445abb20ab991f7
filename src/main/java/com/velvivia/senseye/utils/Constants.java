package com.velvivia.senseye.utils;

public class Constants {
	/**
	 * Not final, so any class can change this shared value at runtime.
	 */
	public static String USER_PERMISSION = "0";

	//wibeee AP default values
	public static final String WIBEEE_IP = "192.168.1.150";
	public static final String WIBEEE_URL = "http://" + WIBEEE_IP;
	//system properties that point the meter at a stand-in: its host[:HTTP port], and the ports taking the place of 550 and 80
	public static final String WIBEEE_HOST_PROPERTY = "senseye.meter.host";
	public static final String WIBEEE_PORT_550_PROPERTY = "senseye.meter.port550";
	public static final String WIBEEE_PORT_80_PROPERTY = "senseye.meter.port80";
	//system property that points the backend, and the host of firmware files, at a stand-in: its whole URL
	public static final String BACKEND_URL_PROPERTY = "senseye.backend.url";
	public static final String CONFIG_DHCP_ENABLED = "1";
	
	public static final String BOOLEAN_TRUE = "true";

	//Dashboard pages

	public static final int DASHBOARD_PAGES = 10;
	public static final int DASHBOARD_HIGHLIGHTED_ITEMS = 10;//per page
	public static final int DEFAULT_FORM_FIELD_SIZE = 50;
	public static final int DESCRIPTION_FORM_FIELD_SIZE = 500;

	public static final String VELVIVIA_ENVIRONMENT_53 = "backend.example";
	public static final String VELVIVIA_ENVIRONMENT_80 = "backend.example/firmware";

	//String same on wibeee response for power state
	public static final String POWER_STATUS_ON = "1";
	/**
	 * Compared as strings against the device's power state response, so it must match the device
	 * exactly.
	 */
	public static final String POWER_STATUS_OFF = "0";

	/**
	 * The long literal 0L widens to 0.0.
	 */
	public static final double DEFAULT_LOCATION_LATITUDE = 0L;
	public static final double DEFAULT_LOCATION_LONGITUDE = 0L;

	public static final String STATUS_ON = "1";

	//Last cached dashboard list
	public static final String LAST_DASHBOARD_LIST = "LAST_DASHBOARD_LIST";

	public static final String L1 = "L1";
	public static final String L2 = "L2";
	public static final String L3 = "L3";
	public static final String L4 = "L4";
	public static final String L5 = "L5";
	public static final String L6 = "L6";
	public static final String L7 = "L7";
	public static final String L8 = "L8";

	public static final String TOTAL = "total";

	public static final String GOOGLE_PLACES_API_BASE_URL = "https://maps.googleapis.com/maps/api/place";

	//Timers & timeouts
	public static final long LOCATION_TIMEOUT = 30000;
	public static final long CONNECTIVITY_DELAY = 20000;

	/**
	 * Result code meaning success, compared as a string.
	 */
	public static final String RESULT_CODE_OK = "0";

	/**
	 * Strings that represents actual usable fonts of the app.
	 */
	public static final String FONT_BOLD = "wb_font_bold";
	public static final String FONT_MEDIUM = "wb_font_medium";
	public static final String FONT_REGULAR = "wb_font_regular";
	public static final String FONT_LIGHT = "wb_font_light";
	public static final String FONT_THIN = "wb_font_thin";
	public static final String FONT_COACHMARK = "wb_font_coachmark";

	/**
	 * Actual file paths for above fonts
	 */
	public static final String FONT_BOLD_FILE = "fonts/Roboto-Bold.ttf";
	public static final String FONT_MEDIUM_FILE = "fonts/Roboto-Medium.ttf";
	public static final String FONT_REGULAR_FILE = "fonts/Roboto-Regular.ttf";
	public static final String FONT_LIGHT_FILE = "fonts/Roboto-Light.ttf";
	public static final String FONT_THIN_FILE = "fonts/Roboto-Thin.ttf";
	public static final String FONT_COACHMARK_FILE = "fonts/WaitingfortheSunrise.ttf";

	//Navigation drawer
	public static final int NAV_DRAWER_POSITION_ADMINISTRATION = 2;
	public static final int NAV_DRAWER_POSITION_DASHBOARDS = 3;
	public static final int NAV_DRAWER_POSITION_DEVICES = 4;
	public static final int NAV_DRAWER_POSITION_NOTIFICATIONS = 6;
	public static final int NAV_DRAWER_POSITION_REPORTS = 7;
	public static final int NAV_DRAWER_POSITION_BILLING = 8;

	//Network timeouts
	public static final long CONNECT_TIMEOUT_MILLIS = 30 * 1000; // 30s
	/**
	 * 30 * 1000 = 30000 ms. Both network timeouts are in milliseconds.
	 */
	public static final long READ_TIMEOUT_MILLIS = 30 * 1000; // 30s
}
