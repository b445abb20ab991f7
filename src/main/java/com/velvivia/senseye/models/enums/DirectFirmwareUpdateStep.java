/*
 * Numbers five steps 0 to 4; from returns the step with a given number and falls back to
 * RESET_WIBEEE, the first step, for any other value, such as 5.
 */
package com.velvivia.senseye.models.enums;

public enum DirectFirmwareUpdateStep {

    RESET_WIBEEE(0),
    BLINK_LEDS(1),
    VIDEO_CONNECT(2),
    GOOD_JOB(3),
    CONNECT_TO_WIBEEE(4);

    private int numVal;

    DirectFirmwareUpdateStep(int numVal) {
        this.numVal = numVal;
    }

    public static DirectFirmwareUpdateStep from(int numVal){
        for (DirectFirmwareUpdateStep step : values()){
            if(step.numVal == numVal)
                return step;
        }
        return RESET_WIBEEE;
    }
}
