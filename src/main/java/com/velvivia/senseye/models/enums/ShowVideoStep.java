/*
 * Holds one step, numbered 0, which from returns for any input whether or not the number matches.
 */
package com.velvivia.senseye.models.enums;

public enum ShowVideoStep {

    CONNECT_TO_WIBEEE(0);

    private int numVal;

    ShowVideoStep(int numVal) {
        this.numVal = numVal;
    }

    public static ShowVideoStep from(int numVal){
        for (ShowVideoStep step : values()){
            if(step.numVal == numVal)
                return step;
        }
        return CONNECT_TO_WIBEEE;
    }
}
