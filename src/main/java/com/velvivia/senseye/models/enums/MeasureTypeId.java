/*
 * Gives each measure constant a numeric id, exposed by getNumVal and mapped back by
 * getItemFromInt. The ids are not contiguous: 8, 9, 19 to 29, 35 and 42 have no constant, and
 * declaration order differs from id order, e.g. REACTIVE_ENERGY (15) sits before COST (10).
 */
package com.velvivia.senseye.models.enums;

public enum MeasureTypeId {

    VOLTAGE(1),
    CURRENT(2),
    APPARENT_POWER(3),
    ACTIVE_POWER(4),
    REACTIVE_POWER(5),
    FREQUENCY(6),
    POWER_FACTOR(7),
    REACTIVE_ENERGY(15),
    COST(10),//PRICE

    TEMPERATURE(11),
    HUMIDITY(12),
    CO2(13),
    ENERGY(14),
    CAPACITIVE_POWER(16),
    WIRELESS_SIGNAL(17),
    GROUND_RESISTANCE(18),

    /**
     * Ids 30 to 43 form two runs of seven, one per suffix, each leaving its sixth id unused (35
     * and 42) before THD.
     */
    FUND_A(30),
    HARM3_A(31),
    HARM5_A(32),
    HARM7_A(33),
    HARM9_A(34),
    THD_A(36),
    FUND_V(37),
    HARM3_V(38),
    HARM5_V(39),
    HARM7_V(40),
    HARM9_V(41),
    THD_V(43);

    private int numVal;

    MeasureTypeId(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }

    /**
     * A hand-written switch, so a new constant is not found here until a case is added for it;
     * without one, its id falls to the default.
     */
    public static MeasureTypeId getItemFromInt(int index){
        switch (index){
            case 1:
                return VOLTAGE;
            case 2:
                return CURRENT;
            case 3:
                return APPARENT_POWER;
            case 4:
                return ACTIVE_POWER;
            case 5:
                return REACTIVE_POWER;
            case 6:
                return FREQUENCY;
            case 7:
                return POWER_FACTOR;
            case 15:
                return REACTIVE_ENERGY;
            case 16:
                return CAPACITIVE_POWER;
            case 17:
                return WIRELESS_SIGNAL;
            case 10:
                return COST;
            case 11:
                return TEMPERATURE;
            case 12:
                return HUMIDITY;
            case 13:
                return CO2;
            case 14:
                return ENERGY;
            case 18:
                return GROUND_RESISTANCE;
            case 30:
                return FUND_A;
            case 31:
                return HARM3_A;
            case 32:
                return HARM5_A;
            case 33:
                return HARM7_A;
            case 34:
                return HARM9_A;
            case 36:
                return THD_A;
            case 37:
                return FUND_V;
            case 38:
                return HARM3_V;
            case 39:
                return HARM5_V;
            case 40:
                return HARM7_V;
            case 41:
                return HARM9_V;
            case 43:
                return THD_V;
            default:
                // Unknown ids, such as 8 or 99, come back as VOLTAGE, so the caller cannot tell
                // them from a real id 1.
                return VOLTAGE;
        }
    }
}
