package com.velvivia.senseye.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a numeric field take only values between min and max (both included).
 */
public class InputFilterMinMax implements InputFilter {

	private final double min;
	private final double max;

	public InputFilterMinMax(String min, String max) {
		this.min = Double.parseDouble(min);
		this.max = Double.parseDouble(max);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		try {
			double value = Double.parseDouble(result);
			if (value >= min && value <= max) {
				// null keeps the typed text
				return null;
			}
		} catch (NumberFormatException e) {
			// not a number: rejected below
		}
		return "";
	}
}
