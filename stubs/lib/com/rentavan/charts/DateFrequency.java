/*
 * Plain stand-in for the chart library (com.rentavan.charts): a step between date ticks, such as
 * two hours or two months.
 */
package com.rentavan.charts;

import java.util.Calendar;

public class DateFrequency {

    private int quantity;
    private Denomination denomination;

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setDenomination(Denomination denomination) {
        this.denomination = denomination;
    }

    int getQuantity() {
        return quantity;
    }

    Denomination getDenomination() {
        return denomination;
    }

    public enum Denomination {
        HOURS(Calendar.HOUR_OF_DAY), MONTHS(Calendar.MONTH);

        final int calendarField;

        Denomination(int calendarField) {
            this.calendarField = calendarField;
        }
    }
}
