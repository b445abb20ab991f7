package com.velvivia.senseye.utils.commons;

import android.content.Context;
import android.content.res.Resources;
import android.util.Patterns;

import java.util.Locale;

/**
 * String checks and formatting shared by the screens.
 */
public class StringUtils {

    public static boolean isEmptyOrNull(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isEmpty(String value) {
        return isEmptyOrNull(value);
    }

    public static boolean isEmail(String value) {
        return value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    /**
     * Meter names take letters, digits, spaces, '-' and '_' only.
     */
    public static boolean isValidWibeeeName(String value) {
        return value != null && value.matches("[A-Za-z0-9 _-]*");
    }

    public static String capitalize(String value) {
        if (isEmptyOrNull(value)) {
            return value;
        }
        return value.substring(0, 1).toUpperCase(Locale.getDefault()) + value.substring(1);
    }

    /**
     * A number as text with two decimals; text that is not a number is returned as it is.
     */
    public static String formatDouble(String value) {
        try {
            return String.format(Locale.getDefault(), "%.2f", Double.parseDouble(value));
        } catch (NumberFormatException | NullPointerException e) {
            return value;
        }
    }

    public static String getNumericString(String value) {
        return getNumericString(value, "0");
    }

    /**
     * The value when it is a number, otherwise defaultValue.
     */
    public static String getNumericString(String value, String defaultValue) {
        try {
            Double.parseDouble(value);
            return value;
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    public static String leftPad(String value, int length, char padChar) {
        StringBuilder builder = new StringBuilder();
        for (int i = value.length(); i < length; i++) {
            builder.append(padChar);
        }
        return builder.append(value).toString();
    }

    /**
     * The string resource of that name. An unknown name throws Resources.NotFoundException.
     */
    public static String getStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            throw new Resources.NotFoundException(name);
        }
        return context.getString(id);
    }
}
