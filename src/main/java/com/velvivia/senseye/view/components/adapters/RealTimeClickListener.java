/*
 * Click listener for the dashboard status row's real-time icon; it forwards each tap to the
 * adapter, which opens the real-time screen for its dashboard.
 */
package com.velvivia.senseye.view.components.adapters;

import android.view.View;

class  RealTimeClickListener implements View.OnClickListener{

    final DashboardRecyclerAdapter dashboardRecyclerAdapter;

    RealTimeClickListener(DashboardRecyclerAdapter dashboardRecyclerAdapter) {
        this.dashboardRecyclerAdapter = dashboardRecyclerAdapter;
    }

    @Override
    public void onClick(View view) {
        dashboardRecyclerAdapter.showRealTimeActivity();
    }
}
