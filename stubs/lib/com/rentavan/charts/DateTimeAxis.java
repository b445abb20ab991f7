/*
 * Plain stand-in for the chart library (com.rentavan.charts): an axis of dates, placed as
 * milliseconds.
 */
package com.rentavan.charts;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimeAxis extends Axis<Date, DateFrequency> {

    /** Keeps a badly set frequency from filling the axis with labels. */
    private static final int MAX_TICKS = 100;

    @Override
    double toNumber(Object value) {
        return ((Date) value).getTime();
    }

    @Override
    String label(double number) {
        Date date = new Date((long) number);
        return labelFormat != null ? labelFormat.format(date)
                : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }

    /** Every quantity hours or months, from the first whole hour or month of the range. */
    @Override
    List<Double> ticksAtFrequency(double minimum, double maximum) {
        DateFrequency frequency = majorTickFrequency;
        if (frequency == null || frequency.getQuantity() <= 0 || frequency.getDenomination() == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((long) minimum);
        if (frequency.getDenomination() == DateFrequency.Denomination.MONTHS) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        List<Double> ticks = new ArrayList<>();
        while (calendar.getTimeInMillis() <= maximum && ticks.size() < MAX_TICKS) {
            if (calendar.getTimeInMillis() >= minimum) {
                ticks.add((double) calendar.getTimeInMillis());
            }
            calendar.add(frequency.getDenomination().calendarField, frequency.getQuantity());
        }
        return ticks;
    }
}
