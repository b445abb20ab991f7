/*
 * Decides which dashboard cards to show, and in what order, from a Dashboard's device type, new
 * firmware and history lists. getAllTypes builds one ordered list, while getLeftTypes and
 * getRightTypes split the same items into two; for any dashboard the two lists together hold
 * exactly the items of getAllTypes. Each method resolves the type with DeviceType.from, and
 * WIBEEEGROUND takes its own branches that replace consumption cards with ground cards.
 */
package com.velvivia.senseye.models.enums;

import android.util.Log;

import com.velvivia.senseye.models.common.Dashboard;

import java.util.ArrayList;
import java.util.List;

public enum DashboardItemType {

    TYPE_STATUS_INDICATOR(0),
    CURRENT_MONTH_CONSUMPTION(1),
    ANNUAL_CONSUMPTION(2),
    POWER_CONSUMPTION(3),
    ACTIVE_POWER_IRMS_CONSUMPTION(4),
    DEVICE_LIST(5),
    FIRMWARE_UPDATE_INDICATOR(6),
    SMARTPLUG_POWER_SWITCH(7),
    SMARTPLUG_PROGRAM(8),
    GROUND_RESISTANCE(9),
    GROUND_SIGNAL(10),
    TYPE_GROUND_INDICATOR(11);

    private static final String TAG = DashboardItemType.class.getSimpleName();

    private int numVal;

    DashboardItemType(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }

    public static DashboardItemType getItemFromInt(int index) {
        for (DashboardItemType type : values()) {
            if (type.numVal == index) {
                return type;
            }
        }
        throw new IllegalArgumentException("Value " + index + " is not a valid dashboard item value");
    }

    /**
     * Requires a non-null dashboard. Example: a WIBEEEGROUND dashboard with new firmware gives
     * FIRMWARE_UPDATE_INDICATOR, TYPE_GROUND_INDICATOR, ACTIVE_POWER_IRMS_CONSUMPTION,
     * GROUND_RESISTANCE, GROUND_SIGNAL, DEVICE_LIST; a WIBEEEPLUG with no new firmware and both
     * history lists non-empty gives TYPE_STATUS_INDICATOR, the two SMARTPLUG items,
     * CURRENT_MONTH_CONSUMPTION, ANNUAL_CONSUMPTION, POWER_CONSUMPTION,
     * ACTIVE_POWER_IRMS_CONSUMPTION, DEVICE_LIST.
     */
    public static List<DashboardItemType> getAllTypes(Dashboard dashboard) {

        List<DashboardItemType> types = new ArrayList<>();
        Log.v(TAG, "getAllTypes: needsUpdateFirmware: " + dashboard.isNeedsUpdateFirmware() + " firmware version: " + (dashboard.getNewFirmware() != null ?
                dashboard.getNewFirmware().getVersion() : "getNewFirmware() is null"));
        if (dashboard.getNewFirmware() != null) {
            types.add(FIRMWARE_UPDATE_INDICATOR);
        }
        // Unknown type codes resolve to GROUP, so they take the non-ground branches below.
        DeviceType deviceType = DeviceType.from(dashboard.getType());
        if (deviceType != DeviceType.WIBEEEGROUND)
        types.add(TYPE_STATUS_INDICATOR);
        else {
            // Ground devices move their active-power card up beside their indicator; the
            // non-ground copy is added near the end instead.
            types.add(TYPE_GROUND_INDICATOR);
            types.add(ACTIVE_POWER_IRMS_CONSUMPTION);
        }

        // Comparing codes equals a constant check here, since every DeviceType code is unique.
        if (deviceType.getCode() == DeviceType.WIBEEEPLUG.getCode() || deviceType.getCode() == DeviceType.WIBEEEWALL.getCode()) {
            types.add(SMARTPLUG_POWER_SWITCH);
            types.add(SMARTPLUG_PROGRAM);
        }
        if (deviceType != DeviceType.WIBEEEGROUND)
            types.add(CURRENT_MONTH_CONSUMPTION);
        // A null or empty monthly history drops the annual card; ground devices ignore the history
        // and get the resistance card in this slot.
        if (dashboard.getLastYearMonthlyConsumption() != null && !dashboard.getLastYearMonthlyConsumption().isEmpty() && deviceType.getCode() != DeviceType.WIBEEEGROUND.getCode()) {
            types.add(ANNUAL_CONSUMPTION);
        } else if (deviceType.getCode() == DeviceType.WIBEEEGROUND.getCode()) {
            types.add(GROUND_RESISTANCE);
        }

        // Same rule for getLastDayQuarterPower, with the signal card as the ground alternative.
        if (dashboard.getLastDayQuarterPower() != null && !dashboard.getLastDayQuarterPower().isEmpty() && deviceType.getCode() != DeviceType.WIBEEEGROUND.getCode()) {
            types.add(POWER_CONSUMPTION);
        } else if (deviceType.getCode() == DeviceType.WIBEEEGROUND.getCode()) {
            types.add(GROUND_SIGNAL);
        }
        if (deviceType != DeviceType.WIBEEEGROUND)
            types.add(ACTIVE_POWER_IRMS_CONSUMPTION);
        types.add(DEVICE_LIST);
        return types;
    }

    /**
     * Left list: the status or ground indicator, with active power for ground devices, and the
     * annual card when a non-ground device has monthly history.
     */
    public static List<DashboardItemType> getLeftTypes(Dashboard dashboard) {
        DeviceType deviceType = DeviceType.from(dashboard.getType());

        List<DashboardItemType> types = new ArrayList<>();
        if (deviceType.getCode() != DeviceType.WIBEEEGROUND.getCode()) {
            types.add(TYPE_STATUS_INDICATOR);
        } else {
            types.add(TYPE_GROUND_INDICATOR);
            types.add(ACTIVE_POWER_IRMS_CONSUMPTION);
        }
        if (dashboard.getLastYearMonthlyConsumption() != null && !dashboard.getLastYearMonthlyConsumption().isEmpty() && deviceType.getCode() != DeviceType.WIBEEEGROUND.getCode())
            types.add(ANNUAL_CONSUMPTION);

        return types;
    }

    /**
     * Holds the cards getLeftTypes leaves out, in getAllTypes order; ground devices get both
     * ground cards here because the left list carries neither.
     */
    public static List<DashboardItemType> getRightTypes(Dashboard dashboard) {
        List<DashboardItemType> types = new ArrayList<>();
        if (dashboard.getNewFirmware() != null) {
            types.add(FIRMWARE_UPDATE_INDICATOR);
        }
        DeviceType deviceType = DeviceType.from(dashboard.getType());
        if (deviceType.getCode() == DeviceType.WIBEEEPLUG.getCode() || deviceType.getCode() == DeviceType.WIBEEEWALL.getCode()) {
            types.add(SMARTPLUG_POWER_SWITCH);
            types.add(SMARTPLUG_PROGRAM);
        }
        if (deviceType != DeviceType.WIBEEEGROUND)
            types.add(CURRENT_MONTH_CONSUMPTION);
        if (dashboard.getLastDayQuarterPower() != null && !dashboard.getLastDayQuarterPower().isEmpty() && deviceType.getCode() != DeviceType.WIBEEEGROUND.getCode()) {
            types.add(POWER_CONSUMPTION);
        } else if (deviceType.getCode() == DeviceType.WIBEEEGROUND.getCode()) {
            types.add(GROUND_RESISTANCE);
            types.add(GROUND_SIGNAL);
        }
        if (deviceType.getCode() != DeviceType.WIBEEEGROUND.getCode())
            types.add(ACTIVE_POWER_IRMS_CONSUMPTION);
        types.add(DEVICE_LIST);

        return types;
    }
}
