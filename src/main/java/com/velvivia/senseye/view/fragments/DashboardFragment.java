/*
 * Shows a dashboard's detail in a single list whose rows cover every item type for that dashboard.
 * The factory methods log a message and create the generated DashboardFragment_, which binds the
 * views. initRecyclerView only attaches the layout manager and scroll listener. setupRecyclerView,
 * called with an already-loaded DashboardDetailTO, builds the adapter directly, with no further
 * network requests.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.models.DashboardDetailTO;
import com.velvivia.senseye.models.common.ConsumptionPower;
import com.velvivia.senseye.models.enums.DashboardItemType;
import com.velvivia.senseye.view.components.adapters.DashboardRecyclerAdapter;

import java.util.ArrayList;

public class DashboardFragment extends BaseDashboardFragment {
    public static final String TAG = "DashboardFragment";

    RecyclerView recyclerView;
    private ArrayList<ConsumptionPower> dataPower;

    /**
     * Stores the id, single-dashboard flag and type in the argument bundle of the generated
     * subclass.
     */
    public static DashboardFragment newInstance(String dashboardId, boolean isSingleDashboard, String dashboardType) {
        Log.v(TAG, "newInstance 1");
        Bundle args = new Bundle();
        DashboardFragment_ fragment = new DashboardFragment_();
        args.putString("ARG_DASHBOARD_ID", dashboardId);
        args.putBoolean("ARG_IS_SINGLE_DASHBOARD", isSingleDashboard);
        args.putString("ARG_DASHBOARD_TYPE", dashboardType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Variant without the single-dashboard flag, so that key is left out of the bundle.
     */
    public static DashboardFragment newInstance(String dashboardId, String dashboardType) {
        Log.v(TAG, "newInstance 2");
        Bundle args = new Bundle();
        DashboardFragment_ fragment = new DashboardFragment_();
        args.putString("ARG_DASHBOARD_ID", dashboardId);
        args.putString("ARG_DASHBOARD_TYPE", dashboardType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        setupScrollListener(recyclerView, linearLayoutManager);

        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void setupRecyclerView(DashboardDetailTO dashboardDetail) {
        showRecyclerView();
        recyclerView.setHasFixedSize(true);

        // The item types come from the dashboard itself, so the rows shown depend on which
        // dashboard was loaded.
        DashboardRecyclerAdapter dashboardAdapter = new DashboardRecyclerAdapter(getBaseActivity(), dashboardDetail, DashboardItemType.getAllTypes(dashboardDetail.getDashboard()));
        // Stable ids are set before the adapter is attached, because RecyclerView rejects this
        // change once an adapter has registered observers.
        dashboardAdapter.setHasStableIds(true);

        recyclerView.setAdapter(dashboardAdapter);
    }

    @Override
    protected void setRecyclersVisibility(int visibility) {
        recyclerView.setVisibility(visibility);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
