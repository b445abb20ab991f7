/*
 * Shows one page's measurements as formatted text: active energy, active power, Irms and Vrms from
 * a DataEntity, plus a last-update label. newInstance packs the page, dashboard, entity and flag
 * into the arguments, and onCreate unpacks them. The subclass it instantiates binds the views and
 * then calls initFragment, which shows the progress bar and fills the fields if an entity was
 * passed in. After that, each UIThreadContentUpdate passed to onEvent refills the same views on
 * the UI thread from the entity at this page's position. showProgress and hideProgress switch
 * between the spinner and the measurement container.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.velvivia.senseye.R;
import com.velvivia.senseye.events.UIThreadContentUpdate;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.utils.DateUtils;
import com.velvivia.senseye.utils.commons.DataEntity;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.WBTextView;

public class PowerPhaseFragmentPhotovoltaic extends BaseBusFragment {
	/**
	 * Bundle keys shared by newInstance and onCreate; the dashboard and measure entries are
	 * written only when their values are non-null.
	 */
	public static final String ARG_ARMONIC = "ARG_ARMONIC";
	public static final String ARG_PAGE = "ARG_PAGE";
	public static final String ARG_DASHBOARD = "ARG_DASHBOARD_ID";
	public static final String ARG_MEASURE_DATA = "ARG_MEASURE_DATA";
	public static final String TAG = "PowerPhaseFragment";

	/**
	 * Package-private so the subclass can assign them once the view exists; they are null before
	 * that and after onDestroyView.
	 */
	WBTextView toolbarTitle;
	ProgressBar toolbarProgressBar;
	LinearLayout holder;
	View powerPhaseContainer;
	Toolbar toolbar;
	WBTextView tvLastUpdate;
	WBTextView tvEnergyPv;
	WBTextView tvPowerPv;
	WBTextView tvCurrentPv;
	WBTextView tvVoltagePv;
	WBTextView tvEnergyPvTitle;
	ProgressBar progress;

	private Dashboard dashboard;
	/**
	 * Entity shown on first display; stays null when newInstance got null, and then only onEvent
	 * fills the fields.
	 */
	private DataEntity data;
	/**
	 * One-based page number, used by onEvent to pick an entity from the update list.
	 */
	private int mPage;
	private boolean isArmonic;

	public static PowerPhaseFragmentPhotovoltaic newInstance(int page,
			Dashboard dashboard, DataEntity data, boolean isArmonic) {
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);
		if (dashboard != null) {
			args.putParcelable(ARG_DASHBOARD, dashboard);
		}
		if (data != null) {
			args.putParcelable(ARG_MEASURE_DATA, data);
		}
		args.putBoolean(ARG_ARMONIC, isArmonic);
		// The subclass is instantiated because it is the one that binds the view fields; a plain
		// instance would reach updateFields with null views.
		PowerPhaseFragmentPhotovoltaic fragment = new PowerPhaseFragmentPhotovoltaic_();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes arguments were set, as newInstance and the builder do; a missing ARG_PAGE reads
		// as 0.
		mPage = getArguments().getInt(ARG_PAGE);
		if (getArguments().containsKey(ARG_DASHBOARD)) {
			dashboard = getArguments().getParcelable(ARG_DASHBOARD);
		}
		if (getArguments().containsKey(ARG_MEASURE_DATA)) {
			data = getArguments().getParcelable(ARG_MEASURE_DATA);
		}
		// Without the key, isArmonic keeps its default of false.
		if (getArguments().containsKey(ARG_ARMONIC)) {
			this.isArmonic = getArguments().getBoolean(ARG_ARMONIC);
		}
	}

	/**
	 * Called only after the views are bound; when data is non-null, updateFields hides the spinner
	 * again at once, otherwise it stays until the first onEvent.
	 */
	void initFragment() {
		showProgress();
		if (null != data) {
			updateFields(data);
		}
	}

	/**
	 * Each value gets its unit placeholder when present, or the empty-measure text when empty or
	 * null. Any exception is logged and swallowed, so fields after the failing one keep their
	 * earlier text.
	 */
	protected void updateFields(DataEntity data) {
		hideProgress();
		try {
			// The last-update label changes only when the entity has a timestamp; otherwise it
			// keeps whatever it showed before.
			setLastUpdateText(data);


			if (!StringUtils.isEmptyOrNull(data.getActiveEnergy()))
				tvEnergyPv.setText(getString(R.string.placeholder_unit_active_energy, StringUtils.formatDouble(data.getActiveEnergy())));
			else
				tvEnergyPv.setText(getString(R.string.empty_measure));

			if (!StringUtils.isEmptyOrNull(data.getActivePower()))
				tvPowerPv.setText(getString(R.string.placeholder_unit_active_power, StringUtils.formatDouble(data.getActivePower())));
			else
				tvPowerPv.setText(getString(R.string.empty_measure));

			if (!StringUtils.isEmptyOrNull(data.getIrms()))
				tvCurrentPv.setText(getString(R.string.placeholder_unit_irms, StringUtils.formatDouble(data.getIrms())));
			else
				tvCurrentPv.setText(getString(R.string.empty_measure));

			if (!StringUtils.isEmptyOrNull(data.getVrms()))
				tvVoltagePv.setText(getString(R.string.placeholder_unit_vrms, StringUtils.formatDouble(data.getVrms())));
			else
				tvVoltagePv.setText(getString(R.string.empty_measure));
		} catch (Exception e) {
			Log.e(TAG, "Error por motivos de visualizacion de datos desconocido", e);
		}
	}

	private void setLastUpdateText(DataEntity data) {
		if (!StringUtils.isEmptyOrNull(data.getLastUpdate())) {
			tvLastUpdate.setText(DateUtils.getLastUpdateText(getActivity(), data.getLastUpdate()));
		}
	}

	/**
	 * Touches views, so the refresh is posted to the UI thread. Example: page 2 reads the entity
	 * at index 1 of event.dataEntities.
	 */
	public void onEvent(final UIThreadContentUpdate event) {
		Log.v(TAG, "Realtime update page:" + mPage);
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Pages are numbered from 1, the entity list from 0
				updateFields(event.dataEntities.get(mPage - 1));
			}
		});
	}

	/**
	 * Shows the container before removing the spinner, so the measurements are visible even if the
	 * spinner was already gone.
	 */
	private void hideProgress() {
		powerPhaseContainer.setVisibility(View.VISIBLE);
		if (progress.getVisibility() != View.GONE) {
			progress.setVisibility(View.GONE);
		}
	}

	private void showProgress() {
		// isShown also checks the parents' visibility. The container is hidden only when the
		// spinner is not already on screen.
		if (!progress.isShown()) {
			powerPhaseContainer.setVisibility(View.GONE);
		}
		progress.setVisibility(View.VISIBLE);
	}
}
