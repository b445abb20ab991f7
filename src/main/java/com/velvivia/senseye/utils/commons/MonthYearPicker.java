/*
 * Builds an AlertDialog with a month picker and a year picker side by side, and reads their values
 * back when a button is pressed. build must run before show or either getter, since it creates the
 * pickers and the dialog; a second call replaces them. The button listeners receive only the
 * DialogInterface, so they read the choice through getSelectedMonth and getSelectedYear.
 */
package com.velvivia.senseye.utils.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * A dialog to pick a month (0-based) and a year, from ten years back to the current year.
 */
public class MonthYearPicker {

    private static final int YEARS_BACK = 10;

    private final Activity activity;
    private NumberPicker monthPicker;
    private NumberPicker yearPicker;
    private AlertDialog dialog;

    public MonthYearPicker(Activity activity) {
        this.activity = activity;
    }

    public void build(int selectedMonth, int selectedYear, DialogInterface.OnClickListener positiveButtonListener,
                      DialogInterface.OnClickListener negativeButtonListener) {
        monthPicker = new NumberPicker(activity);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        // The labels follow the default locale; value 0 shows the first month, matching
        // Calendar.MONTH numbering.
        monthPicker.setDisplayedValues(new DateFormatSymbols().getShortMonths());
        monthPicker.setValue(selectedMonth);

        // The year is read when build runs, so the range is eleven years: currentYear - 10 through
        // currentYear.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        yearPicker = new NumberPicker(activity);
        yearPicker.setMinValue(currentYear - YEARS_BACK);
        yearPicker.setMaxValue(currentYear);
        yearPicker.setValue(selectedYear);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(monthPicker);
        layout.addView(yearPicker);

        dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, positiveButtonListener)
                .setNegativeButton(android.R.string.cancel, negativeButtonListener)
                .create();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Calendar-style month, 0 to 11, as passed in to build.
     */
    public int getSelectedMonth() {
        return monthPicker.getValue();
    }

    public int getSelectedYear() {
        return yearPicker.getValue();
    }
}
