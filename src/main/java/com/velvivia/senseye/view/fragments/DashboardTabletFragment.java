/*
 * Shows one dashboard's details in vertical RecyclerView lists. It fills in the list hooks that
 * the superclass calls. With two columns, the left and right lists get different item-type subsets
 * of the same detail object. When the layout has no right list, the left list gets every type. The
 * factory methods create the DashboardTabletFragment_ subclass so that the list and status views
 * are bound before these hooks run.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.models.DashboardDetailTO;
import com.velvivia.senseye.models.enums.DashboardItemType;
import com.velvivia.senseye.view.activities.WibeeeBaseActivity;
import com.velvivia.senseye.view.components.adapters.DashboardRecyclerAdapter;

public class DashboardTabletFragment extends BaseDashboardFragment{
	
	public final static String TAG = "DashboardTabletFragment";
	
	RecyclerView recyclerViewLeft;
	
	RecyclerView recyclerViewRight;
	
	public static DashboardTabletFragment newInstance(String _dId, boolean _isSingle, String _title){
		DashboardTabletFragment f = new DashboardTabletFragment_();
		Bundle args = new Bundle();
		args.putString("ARG_DASHBOARD_ID", _dId);
		args.putBoolean("ARG_IS_SINGLE_DASHBOARD", _isSingle);
		// The _title value is stored under the ARG_DASHBOARD_TYPE key.
		args.putString("ARG_DASHBOARD_TYPE", _title);
		f.setArguments(args);
		return f;
	}

	/**
	 * Unlike the three-argument factory, this one never puts ARG_IS_SINGLE_DASHBOARD into the
	 * bundle.
	 */
	public static DashboardTabletFragment newInstance(String _dId, String _title) {
		DashboardTabletFragment f = new DashboardTabletFragment_();
		Bundle args = new Bundle();
		args.putString("ARG_DASHBOARD_ID", _dId);
		args.putString("ARG_DASHBOARD_TYPE", _title);
		f.setArguments(args);
		return f;
	}
	

	@Override
	protected void initRecyclerView() {			

		FragmentActivity activity = getActivity();
		LinearLayoutManager llm = new LinearLayoutManager(activity);
		// Each RecyclerView needs its own LayoutManager, because one instance cannot be attached
		// to two lists.
		LinearLayoutManager llm2 = new LinearLayoutManager(activity);
		recyclerViewLeft.setLayoutManager(llm);
		setupScrollListener(recyclerViewLeft, llm);
		
		// recyclerViewRight is null when the inflated layout has no view with that id. In that
		// case only the left list is set up and shown.
		if(recyclerViewRight != null){

			recyclerViewRight.setLayoutManager(llm2);
			setupScrollListener(recyclerViewRight, llm2);
		}
	}
	
	@Override
	protected void setRecyclersVisibility(int visibility){
		recyclerViewLeft.setVisibility(visibility);
		if(recyclerViewRight != null){
			recyclerViewRight.setVisibility(visibility);
		}
	}
	

	
	@Override
	protected void setupRecyclerView (DashboardDetailTO dto){
		
		showRecyclerView();
		
		WibeeeBaseActivity activity = getBaseActivity();

		if(recyclerViewRight != null){

			// Both adapters share the same dto. The only difference is the item-type list that
			// DashboardItemType derives from the dashboard, so the two columns split one detail
			// object.
			recyclerViewLeft.setAdapter(new DashboardRecyclerAdapter(activity, dto, DashboardItemType.getLeftTypes(dto.getDashboard())));
			recyclerViewRight.setAdapter(new DashboardRecyclerAdapter(activity, dto, DashboardItemType.getRightTypes(dto.getDashboard())));
		}
		else{
			// Single-column case: every item type goes into the left list.
			recyclerViewLeft.setAdapter(new DashboardRecyclerAdapter(activity, dto, DashboardItemType.getAllTypes(dto.getDashboard())));
		}
	}
}
