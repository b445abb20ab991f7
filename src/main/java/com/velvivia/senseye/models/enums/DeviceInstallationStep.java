/*
 * Numbers four installation steps 0 to 3; from returns the step with a given number and falls back
 * to INITIAL_CONFIGURE_WIFI, the first step, for any other value.
 */
package com.velvivia.senseye.models.enums;

public enum DeviceInstallationStep {

    INITIAL_CONFIGURE_WIFI(0),
    TUTORIAL_INNER_PAGER(1),
    GOOD_JOB(2),
    CONNECT_TO_WIBEEE_FINAL_STEP(3);

    private int numVal;

    DeviceInstallationStep(int numVal) {
        this.numVal = numVal;
    }

    public static DeviceInstallationStep from(int numVal){
        for (DeviceInstallationStep step : values()){
            if(step.numVal == numVal)
                return step;
        }
        return INITIAL_CONFIGURE_WIFI;
    }
}
