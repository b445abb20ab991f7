package com.velvivia.senseye.utils;

import android.content.Context;

import com.velvivia.senseye.models.common.Dashboard;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts and the period bounds of the charts. Server dates read "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils {

	private static final String SERVER_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Now, written as the server writes its dates.
	 */
	public static String getCurrentFormattedDate() {
		return new SimpleDateFormat(SERVER_DATE_PATTERN, Locale.US).format(new Date());
	}

	/**
	 * A server date as a short local date and time; text that is not a server date is returned
	 * as it is.
	 */
	public static String getFormattedDateString(Context context, String serverDate) {
		if (serverDate == null) {
			return "";
		}
		try {
			Date date = new SimpleDateFormat(SERVER_DATE_PATTERN, Locale.US).parse(serverDate);
			return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
		} catch (ParseException e) {
			return serverDate;
		}
	}

	public static String getLastUpdateText(Context context, Dashboard dashboard) {
		return getFormattedDateString(context, dashboard.getLastUpdate());
	}

	public static String getLastUpdateText(Context context, String lastUpdate) {
		return getFormattedDateString(context, lastUpdate);
	}

	/**
	 * Now, from the device clock, as a short local date and time.
	 */
	public static String getLastUpdateTextSystem() {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date());
	}

	public static void setInitialHourOfDay(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	public static void setFinalHourOfDay(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
	}

	public static void setInitialDayAndHourOfWeek(Calendar calendar) {
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		setInitialHourOfDay(calendar);
	}

	public static void setInitialDayAndHourOfMonth(Calendar calendar) {
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		setInitialHourOfDay(calendar);
	}

	public static void setFinalDayAndHourOfMonth(Calendar calendar) {
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		setFinalHourOfDay(calendar);
	}

	public static void setInitialDayAndHourOfYear(Calendar calendar) {
		calendar.set(Calendar.DAY_OF_YEAR, 1);
		setInitialHourOfDay(calendar);
	}

	public static void setFinalDayAndHourOfYear(Calendar calendar) {
		calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
		setFinalHourOfDay(calendar);
	}
}
