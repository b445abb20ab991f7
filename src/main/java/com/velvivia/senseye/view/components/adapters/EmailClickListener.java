/*
 * Click listener for the dashboard status row's email icon; it forwards each tap to the adapter,
 * which opens the email screen for its dashboard.
 */
package com.velvivia.senseye.view.components.adapters;

import android.view.View;

class EmailClickListener implements View.OnClickListener{

    final DashboardRecyclerAdapter dashboardRecyclerAdapter;

    EmailClickListener(DashboardRecyclerAdapter dashboardRecyclerAdapter) {
        this.dashboardRecyclerAdapter = dashboardRecyclerAdapter;
    }

    @Override
    public void onClick(View view) {
        dashboardRecyclerAdapter.showEmailActivity();
    }
}
