/*
 * Event carrying a single DashBoardSingleMeasureTO in its public data field, stored as passed.
 */
package com.velvivia.senseye.events;

import com.velvivia.senseye.models.DashBoardSingleMeasureTO;

public class UIThreadOnRealTimeUpdatePowerChart {

    public DashBoardSingleMeasureTO data;

    public UIThreadOnRealTimeUpdatePowerChart(DashBoardSingleMeasureTO data)
    {
        this.data = data;
    }
}
