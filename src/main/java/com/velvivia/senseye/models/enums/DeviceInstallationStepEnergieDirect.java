/*
 * Same four-step numbering, 0 to 3, with _TDE constants; from returns the matching step and
 * restarts at INITIAL_CONFIGURE_WIFI_TDE for any number outside that range, such as 4.
 */
package com.velvivia.senseye.models.enums;

public enum DeviceInstallationStepEnergieDirect {

    INITIAL_CONFIGURE_WIFI_TDE(0),
    TUTORIAL_INNER_PAGER_TDE(1),
    GOOD_JOB_TDE(2),
    CONNECT_TO_WIBEEE_FINAL_STEP_TDE(3);

    private int numVal;

    DeviceInstallationStepEnergieDirect(int numVal) {
        this.numVal = numVal;
    }

    public static DeviceInstallationStepEnergieDirect from(int numVal){
        for (DeviceInstallationStepEnergieDirect step : values()){
            if(step.numVal == numVal)
                return step;
        }
        return INITIAL_CONFIGURE_WIFI_TDE;
    }
}
