/*
 * Names five billing dashboard items with codes 0 to 4 and builds fixed display orders from them:
 * getAllTypes returns all five in code order, getLeftTypes the first three and getRightTypes the
 * last two, so the left and right lists together hold exactly the items of the full list. Each
 * call builds a new ArrayList that the caller may change freely.
 */
package com.velvivia.senseye.models.enums;

import com.velvivia.senseye.models.common.Dashboard;

import java.util.ArrayList;
import java.util.List;

public enum DashboardBillingItemType {

    WIBEEE_IMAGE(0),
    SUPPLY_DATA(1),
    ANNUAL_BILLING(2),
    SIMULATION(3),
    ADVERTISEMENT(4);

    private static final String TAG = DashboardBillingItemType.class.getSimpleName();

    private int numVal;

    DashboardBillingItemType(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }

    public static DashboardBillingItemType getItemFromInt(int index) {
        // Linear search over values(); a code with no constant, such as 5, throws
        // IllegalArgumentException instead of returning null.
        for (DashboardBillingItemType type : values()) {
            if (type.numVal == index) {
                return type;
            }
        }
        throw new IllegalArgumentException("Value " + index + " is not a valid dashboard billing item value");
    }

    public static List<DashboardBillingItemType> getAllTypes(Dashboard dashboard) {
        List<DashboardBillingItemType> types = new ArrayList<>();
        types.add(WIBEEE_IMAGE);
        types.add(SUPPLY_DATA);
        types.add(ANNUAL_BILLING);
        types.add(SIMULATION);
        types.add(ADVERTISEMENT);
        return types;
    }

    public static List<DashboardBillingItemType> getLeftTypes(Dashboard dashboard) {
        List<DashboardBillingItemType> types = new ArrayList<>();

        types.add(WIBEEE_IMAGE);
        types.add(SUPPLY_DATA);
        types.add(ANNUAL_BILLING);
        return types;
    }

    public static List<DashboardBillingItemType> getRightTypes(Dashboard dashboard) {
        List<DashboardBillingItemType> types = new ArrayList<>();

        types.add(SIMULATION);
        types.add(ADVERTISEMENT);
        return types;
    }
}
