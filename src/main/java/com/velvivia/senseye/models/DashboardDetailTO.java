/*
 * Plain holder that pairs a Dashboard with its Meta block through getters and setters, with no
 * parceling and no checks.
 */
package com.velvivia.senseye.models;

import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Meta;

public class DashboardDetailTO {

    private Dashboard dashboard;
    private Meta meta;

    public void setDashboard(Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public Dashboard getDashboard() {
        return dashboard;
    }

    public Meta getMeta() {
        return meta;
    }
}
