package com.velvivia.senseye.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberUtils {

	/**
	 * Formats a number witn 2 decimals
	 * @param number The number to format
	 * @return The formatted number with 2 decimals
	 */
	public static String formatDecimalNumber(String number) {
		double value = Double.parseDouble(number);
		// The device locale picks the separator. Unparsable input throws NumberFormatException.
		return String.format(Locale.getDefault(), "%.2f", value);
	}
	
	/**
	 * @param number Formats a number with 8 decimal digits
	 * @return The formated number
	 */
	public static String formatCalibrationNumber(double number) {
		// Locale.US keeps a dot separator on every device.
		return String.format(Locale.US, "%.8f", number);
	}
	
	/**
	 * Formats a number witn 9 decimals
	 * @param number The number to format
	 * @return The formatted number with 9 decimals
	 */
	public static String formatCalibrationCableSection(double number) {
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
		df.setGroupingUsed(false);
		df.applyPattern("#.#########");
		// Allows up to nine decimals and drops trailing zeros. A locale comma becomes a dot, so
		// 2,5 is returned as 2.5.
		return df.format(number).replace(',', '.');
	}
}
