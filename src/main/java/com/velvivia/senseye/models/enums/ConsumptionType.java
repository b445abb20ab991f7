/*
 * Pairs four constants with the codes 0 to 3, which getNumVal exposes and getItemFromInt maps
 * back.
 */
package com.velvivia.senseye.models.enums;

public enum ConsumptionType {
    CURRENT_MONTH(0),
    LAST_MONTH(1),
    PREVISION(2),
    TARGET(3);
    private int numVal;

    ConsumptionType(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }

    public static ConsumptionType getItemFromInt(int index) {
        switch (index){
            case 0:
                return CURRENT_MONTH;
            case 1:
                return LAST_MONTH;
            case 2:
                return PREVISION;
            case 3:
                return TARGET;
            // Any other code, such as 4 or -1, yields null rather than a constant, so callers must
            // check the result.
            default:
                return null;
        }
    }
}
