/*
 * Maps four statuses to the codes 0 to 3 through getNumVal and getItemFromInt.
 */
package com.velvivia.senseye.models.enums;

public enum DeviceStatus {
    OFFLINE(0),
    ONLINE(1),
    STARTING(2),
    ERROR(3);

    private int numVal;

    DeviceStatus(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }

    public static DeviceStatus getItemFromInt(int index) {
        switch (index){
            case 0:
                return OFFLINE;
            case 1:
                return ONLINE;
            case 2:
                return STARTING;
            case 3:
                return ERROR;
            // Unknown codes, such as 7 or -1, are read as OFFLINE rather than failing.
            default:
                return OFFLINE;
        }
    }
}
