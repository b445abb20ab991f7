/*
 * Event carrying a single Dashboard reference, exposed as a public field for receivers to read.
 */
package com.velvivia.senseye.events;

import com.velvivia.senseye.models.common.Dashboard;

public class UIThreadOnDashboardFooterClicked {

    public Dashboard dashboard;

    public UIThreadOnDashboardFooterClicked(Dashboard dashboard) {
        this.dashboard = dashboard;
    }
}
