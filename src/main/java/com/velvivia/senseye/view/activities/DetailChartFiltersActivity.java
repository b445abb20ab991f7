/*
 * Lets the user pick one measure type and which phase and total series to chart, then hands those
 * choices back to the caller as an activity result. The caller builds the launch intent with
 * from(), passing the measure list, a "true"/"false" three-phase string, a device type string, the
 * current filters bundle and a new-module flag. initActivity reads these and fills radioGroup with
 * a header, one radio button per measure type and separators. It also preselects the type saved in
 * the filters bundle and restores its checkbox states. Picking a type changes which checkboxes are
 * visible; the apply menu action checks the choice and returns the type id plus nine booleans. The
 * view fields must be bound by the DetailChartFiltersActivity_ subclass before initActivity runs.
 */
package com.velvivia.senseye.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.MeasureType;
import com.velvivia.senseye.models.enums.MeasureTypeId;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.commons.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DetailChartFiltersActivity extends WibeeeBaseActivity {
	public static final String TAG = "DetailChartFiltersAct";
	public static final String EXTRA_FILTERS_BUNDLE = "EXTRA_FILTERS_BUNDLE";
	public static final String EXTRA_NEW_MODULE = "EXTRA_NEW_MODULE";
	public static final String PARAM_MEASURE_LIST = "param_measure_list";
	public static final String PARAM_IS_TRIFASIC = "param_is_trifasic";
	public static final String PARAM_WIBEEE_TYPE = "param_wibeee_type";

	/**
	 * The incoming filters bundle must hold this key as an int (read with getInt), while
	 * setResultAndFinish writes it back as the String measure id.
	 */
	public static final String EXTRA_FILTER_MEASURE_TYPE = "extra_filter_measure_type";
	public static final String EXTRA_FILTER_PHASE_1 = "extra_filter_phase_1";
	public static final String EXTRA_FILTER_PHASE_2 = "extra_filter_phase_2";
	public static final String EXTRA_FILTER_PHASE_3 = "extra_filter_phase_3";
	public static final String EXTRA_FILTER_PHASE_4 = "extra_filter_phase_4";
	public static final String EXTRA_FILTER_PHASE_5 = "extra_filter_phase_5";
	public static final String EXTRA_FILTER_PHASE_6 = "extra_filter_phase_6";
	public static final String EXTRA_FILTER_PHASE_7 = "extra_filter_phase_7";
	public static final String EXTRA_FILTER_PHASE_8 = "extra_filter_phase_8";
	public static final String EXTRA_FILTER_PHASE_TOTAL = "extra_filter_phase_total";


	/**
	 * These view fields are assigned in DetailChartFiltersActivity_.onViewChanged just before
	 * initActivity is called, so they are null until then.
	 */
	Toolbar toolbar;

	RadioGroup radioGroup;

	CheckBox checkboxPhase1;

	CheckBox checkboxPhase2;

	CheckBox checkboxPhase3;

	CheckBox checkboxPhase4;

	CheckBox checkboxPhase5;

	CheckBox checkboxPhase6;

	CheckBox checkboxPhase7;

	CheckBox checkboxPhase8;

	CheckBox checkboxTotal;

	/**
	 * Previous filter state, read in addRadioButtonToGroup for every button, so it must be
	 * non-null when initActivity runs.
	 */
	private Bundle mFiltersBundle;
	/**
	 * The result fields below are filled only in setFilters, right before setResultAndFinish
	 * copies them into the result intent.
	 */
	private String type = null;
	private boolean phase1;
	private boolean phase2;
	private boolean phase3;
	private boolean phase4;
	private boolean phase5;
	private boolean phase6;
	private boolean phase7;
	private boolean phase8;
	private boolean phaseTotal;
	/**
	 * Changed in place: generateTypeRadioButtons edits flags on the items and sorts this list.
	 */
	private List<MeasureType> measureTypes;
	private boolean trifasic;
	/**
	 * Device type string; "10" and "15" change the first three checkbox labels, and "15" also
	 * makes phases 4 to 8 visible and renames measures 14 and 4.
	 */
	private String wibeeeType = null;
	private boolean isNewWifiModule;

	/**
	 * The list is cast to ArrayList, so passing another List type throws ClassCastException. The
	 * intent targets DetailChartFiltersActivity_, so the views get bound on start.
	 */
	public static Intent from(Context context, List<MeasureType> measureTypes, String trifasic, String wibeeeType, Bundle filtersBundle, boolean isNewModule) {
		Intent intent = new Intent(context, DetailChartFiltersActivity_.class);
		intent.putParcelableArrayListExtra(PARAM_MEASURE_LIST, (ArrayList<MeasureType>) measureTypes);
		intent.putExtra(PARAM_IS_TRIFASIC, trifasic);
		intent.putExtra(PARAM_WIBEEE_TYPE, wibeeeType);
		intent.putExtra(EXTRA_FILTERS_BUNDLE, filtersBundle);
		intent.putExtra(EXTRA_NEW_MODULE, isNewModule);
		return intent;
	}

	public void initActivity() {
		setDisplayHomeAsUpEnabled(toolbar, getString(R.string.filters));

		Intent intent = getIntent();
		mFiltersBundle = intent.getBundleExtra(EXTRA_FILTERS_BUNDLE);

		measureTypes = intent.getParcelableArrayListExtra(PARAM_MEASURE_LIST);

		// Only the exact string "true" turns three-phase mode on; a missing extra, "false" or
		// "True" all give false.
		if (intent.hasExtra(PARAM_IS_TRIFASIC) && intent.getStringExtra(PARAM_IS_TRIFASIC).equals("true"))
			trifasic = true;
		else
			trifasic = false;

		// from() always puts this extra, so the "1" fallback applies only to intents built some
		// other way.
		if (intent.hasExtra(PARAM_WIBEEE_TYPE))
			this.wibeeeType = intent.getStringExtra(PARAM_WIBEEE_TYPE);
		else
			this.wibeeeType = "1";

		// getBoolean returns false when the key is absent.
		isNewWifiModule = intent.getExtras().getBoolean(EXTRA_NEW_MODULE);

		// Buttons are built before labels are set; building can already change visibility and
		// restore saved checks.
		generateTypeRadioButtons();
		setChartsLabels();
	}

	/**
	 * Only the first three checkboxes are relabelled, and only for types "10" and "15"; other
	 * types keep the layout's text.
	 */
	private void setChartsLabels() {
		Log.i(TAG, "setChartsLabels");
		if (wibeeeType.contentEquals("10")) {
			checkboxPhase1.setText(getString(R.string.detail_chart_circuit1));
			checkboxPhase2.setText(getString(R.string.detail_chart_circuit2));
			checkboxPhase3.setText(getString(R.string.detail_chart_circuit3));
		}

		if (wibeeeType.contentEquals("15")) {
			checkboxPhase1.setText(getString(R.string.channel1));
			checkboxPhase2.setText(getString(R.string.channel2));
			checkboxPhase3.setText(getString(R.string.channel3));
		}

	}

	@Override
	protected boolean shouldApplyOrientationPolicy() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.filters, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Home leaves without setting a result; apply may finish with RESULT_OK via setFilters.
		// Both cases still pass through to the superclass.
		if (id == android.R.id.home) {
			onBackPressed();
		} else if (id == R.id.action_apply_filters) {
			setFilters();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * In single-phase mode all checkboxes start hidden; the preselected type then shows only the
	 * total box.
	 */
	private void generateTypeRadioButtons() {

		if (!trifasic) {
			hideAll();
		}

		for (int i = 0; i < measureTypes.size(); i++) {
			if (measureTypes.get(i).getId().equals("15")) { // Measure type 15 is moved out of the electrical data group.
				measureTypes.get(i).setIsElectrical(false);
				measureTypes.get(i).setIsColumn(true);
			}
		}

		// True if the header to separate electrical and environment data is added. False otherwise.
		boolean isHeaderAdded = false;
		// Sorting inside the loop is redundant after the first pass, but it runs before any
		// element is read. Collections.sort is stable, so later passes keep the order. Example: [A
		// electrical, B not, C electrical] becomes [B, A, C], and the header goes in just before
		// A.
		for (int i = 0; i < measureTypes.size(); i++) {

			// Order electrical data
			Collections.sort(measureTypes, new ElectricalComparator());

			MeasureType type = measureTypes.get(i);
			LayoutInflater layoutInflater = getLayoutInflater();
			if (type.getIsElectrical() && !isHeaderAdded) {
				LinearLayout header = (LinearLayout) layoutInflater.inflate(R.layout.detail_chart_layout_electrical_data, radioGroup, false);
				header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				radioGroup.addView(header);
				isHeaderAdded = true;
			}

			RadioButton radioButton = (RadioButton) layoutInflater.inflate(R.layout.radio_device_type_chart_filter, radioGroup, false);
			radioButton.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// Id "10" never gets a button. Id "17" gets one only for a new Wi-Fi module or device
			// type "15". Each label comes from the string resource named "measure" plus the type
			// name.
			if (!type.getId().equals("10")) {
				if (type.getId().equals("17") && isNewWifiModule) {
					addRadioButtonToGroup(radioButton, StringUtils.getStringByName(getApplicationContext(), "measure" + type.getName()), type.getId());
				} else if (wibeeeType.equals("15")) {
					if (type.getId().contentEquals("14"))
						addRadioButtonToGroup(radioButton, getString(R.string.energy), type.getId());
					else if (type.getId().contentEquals("4")) {
						addRadioButtonToGroup(radioButton, getString(R.string.power), type.getId());
					} else {
						addRadioButtonToGroup(radioButton, StringUtils.getStringByName(getApplicationContext(), "measure" + type.getName()), type.getId());
					}
				} else if (!type.getId().equals("17")) {
					addRadioButtonToGroup(radioButton, StringUtils.getStringByName(getApplicationContext(), "measure" + type.getName()), type.getId());
				}
			}

			// A separator follows every entry but the last, including entries that got no button,
			// so two separators can sit next to each other.
			if (i < measureTypes.size() - 1) {
				LinearLayout listSeparator = (LinearLayout) layoutInflater.inflate(R.layout.detail_chart_list_separator, radioGroup, false);
				listSeparator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				radioGroup.addView(listSeparator);
			}
		}
	}

	/**
	 * The measure id travels in the content description; setFilters and the click listener read it
	 * back from there. A fresh view id lets getCheckedRadioButtonId find the button.
	 */
	private void addRadioButtonToGroup(RadioButton radioButton, String radioText, final String radioButtonValue) {
		radioButton.setText(radioText);
		radioButton.setContentDescription(radioButtonValue);
		radioButton.setId(ApplicationUtils.generateViewId());
		radioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In three-phase mode a click recomputes visibility and rechecks the shown boxes,
				// discarding earlier picks; in single-phase mode nothing changes.
				if (trifasic) {
					hideOrShowPhases(v.getContentDescription().toString());
				}
			}
		});
		// radioButtonValue must be numeric or parseInt throws. getInt returns 0 for a missing key,
		// so no button is preselected unless a type has id "0".
		if (Integer.parseInt(radioButtonValue) == mFiltersBundle.getInt(EXTRA_FILTER_MEASURE_TYPE)) {
			radioButton.setChecked(true);

			// Visibility is set first so the saved states restored below override the automatic
			// checks made by hideOrShowPhases.
			if (trifasic) {
				hideOrShowPhases(radioButtonValue);
			} else {
				showOnlyTotal();
			}

			// All nine saved states are restored, hidden boxes included, and setFilters counts
			// hidden checked boxes too.
			checkboxPhase1.setChecked(mFiltersBundle.getBoolean(EXTRA_FILTER_PHASE_1));
			checkboxPhase2.setChecked(mFiltersBundle.getBoolean(EXTRA_FILTER_PHASE_2));
			checkboxPhase3.setChecked(mFiltersBundle.getBoolean(EXTRA_FILTER_PHASE_3));
			checkboxPhase4.setChecked(mFiltersBundle.getBoolean(EXTRA_FILTER_PHASE_4));
			checkboxPhase5.setChecked(mFiltersBundle.getBoolean(EXTRA_FILTER_PHASE_5));
			checkboxPhase6.setChecked(mFiltersBundle.getBoolean(EXTRA_FILTER_PHASE_6));
			checkboxPhase7.setChecked(mFiltersBundle.getBoolean(EXTRA_FILTER_PHASE_7));
			checkboxPhase8.setChecked(mFiltersBundle.getBoolean(EXTRA_FILTER_PHASE_8));
			checkboxTotal.setChecked(mFiltersBundle.getBoolean(EXTRA_FILTER_PHASE_TOTAL));
		}
		radioGroup.addView(radioButton);
	}


	/**
	 * Maps the numeric id to a MeasureTypeId to choose which boxes to show, then checks exactly
	 * the shown ones. Ids not listed fall to default and show phases only.
	 */
	private void hideOrShowPhases(String measureType) {
		switch (MeasureTypeId.getItemFromInt(Integer.parseInt(measureType))) {
			case ACTIVE_POWER:
			case REACTIVE_POWER:
			case REACTIVE_ENERGY:
			case POWER_FACTOR:
			case ENERGY:
			case COST:
			case APPARENT_POWER:
			case CO2:
			case CAPACITIVE_POWER:
				showAll();
				break;
			case FUND_A:
			case HARM3_A:
			case HARM5_A:
			case HARM7_A:
			case HARM9_A:
			case THD_A:
			case FUND_V:
			case HARM3_V:
			case HARM5_V:
			case HARM7_V:
			case HARM9_V:
			case THD_V:
			case FREQUENCY:
			case CURRENT:
			case VOLTAGE:
				showOnlyPhases();
				break;
			case TEMPERATURE:
			case HUMIDITY:
			case GROUND_RESISTANCE:
				showOnlyTotal();
				break;
			// Both callers get here only in three-phase mode, so they take the phase-1 branch.
			// showOnlyPhase1 leaves phases 4 to 8 as they were.
			case WIRELESS_SIGNAL:
				if (trifasic) {
					showOnlyPhase1();
				} else {
					showOnlyTotal();
				}
				break;
			default:
				showOnlyPhases();
				break;
		}

		checkVisibleItems();
	}

	/**
	 * isShown also needs every ancestor to be visible, so a box counts as shown only when its
	 * whole view chain is visible.
	 */
	private void checkVisibleItems() {
		checkboxPhase1.setChecked(checkboxPhase1.isShown());
		checkboxPhase2.setChecked(checkboxPhase2.isShown());
		checkboxPhase3.setChecked(checkboxPhase3.isShown());
		checkboxPhase4.setChecked(checkboxPhase4.isShown());
		checkboxPhase5.setChecked(checkboxPhase5.isShown());
		checkboxPhase6.setChecked(checkboxPhase6.isShown());
		checkboxPhase7.setChecked(checkboxPhase7.isShown());
		checkboxPhase8.setChecked(checkboxPhase8.isShown());
		checkboxTotal.setChecked(checkboxTotal.isShown());
	}

	private void setFilters() {
		// Get selected the type
		RadioButton selectedRadioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
		if (selectedRadioButton != null) {
			type = selectedRadioButton.getContentDescription().toString();
			// Get filters
			phase1 = checkboxPhase1.isChecked();
			phase2 = checkboxPhase2.isChecked();
			phase3 = checkboxPhase3.isChecked();
			phase4 = checkboxPhase4.isChecked();
			phase5 = checkboxPhase5.isChecked();
			phase6 = checkboxPhase6.isChecked();
			phase7 = checkboxPhase7.isChecked();
			phase8 = checkboxPhase8.isChecked();
			phaseTotal = checkboxTotal.isChecked();

			// At least one box must be checked. Checked state is read whether or not the box is
			// visible.
			if (!phase1 && !phase2 && !phase3 && !phase4 && !phase5 && !phase6 && !phase7 && !phase8 && !phaseTotal) {
				showInfoMessage(R.string.detail_chart_need_phase);
			} else {
				showInfoMessage(R.string.detail_chart_filters_applied);
				setResultAndFinish();
			}
		} else {
			showInfoMessage(R.string.detail_chart_need_filter_type);
		}
	}

	private void setResultAndFinish() {
		Intent result = new Intent();
		result.putExtra(EXTRA_FILTER_MEASURE_TYPE, type);
		result.putExtra(EXTRA_FILTER_PHASE_1, phase1);
		result.putExtra(EXTRA_FILTER_PHASE_2, phase2);
		result.putExtra(EXTRA_FILTER_PHASE_3, phase3);
		result.putExtra(EXTRA_FILTER_PHASE_4, phase4);
		result.putExtra(EXTRA_FILTER_PHASE_5, phase5);
		result.putExtra(EXTRA_FILTER_PHASE_6, phase6);
		result.putExtra(EXTRA_FILTER_PHASE_7, phase7);
		result.putExtra(EXTRA_FILTER_PHASE_8, phase8);
		result.putExtra(EXTRA_FILTER_PHASE_TOTAL, phaseTotal);
		setResult(RESULT_OK, result);
		finish();
	}


	private void showAll() {
		checkboxPhase1.setVisibility(View.VISIBLE);
		checkboxPhase2.setVisibility(View.VISIBLE);
		checkboxPhase3.setVisibility(View.VISIBLE);
		checkboxTotal.setVisibility(View.VISIBLE);

		// Phases 4 to 8 are shown only for type "15". showOnlyTotal hides them, and showOnlyPhase1
		// leaves them as they are.
		if (wibeeeType.contentEquals("15")) {
			checkboxPhase4.setVisibility(View.VISIBLE);
			checkboxPhase5.setVisibility(View.VISIBLE);
			checkboxPhase6.setVisibility(View.VISIBLE);
			checkboxPhase7.setVisibility(View.VISIBLE);
			checkboxPhase8.setVisibility(View.VISIBLE);
		}
	}

	private void hideAll() {
		checkboxPhase1.setVisibility(View.GONE);
		checkboxPhase2.setVisibility(View.GONE);
		checkboxPhase3.setVisibility(View.GONE);
		checkboxPhase4.setVisibility(View.GONE);
		checkboxPhase5.setVisibility(View.GONE);
		checkboxPhase6.setVisibility(View.GONE);
		checkboxPhase7.setVisibility(View.GONE);
		checkboxPhase8.setVisibility(View.GONE);
		checkboxTotal.setVisibility(View.GONE);
	}

	private void showOnlyTotal() {
		checkboxPhase1.setVisibility(View.GONE);
		checkboxPhase2.setVisibility(View.GONE);
		checkboxPhase3.setVisibility(View.GONE);
		checkboxPhase4.setVisibility(View.GONE);
		checkboxPhase5.setVisibility(View.GONE);
		checkboxPhase6.setVisibility(View.GONE);
		checkboxPhase7.setVisibility(View.GONE);
		checkboxPhase8.setVisibility(View.GONE);
		checkboxTotal.setVisibility(View.VISIBLE);
	}

	/**
	 * Phases 4 to 8 are made visible only for type "15"; for other types they keep whatever
	 * visibility they had.
	 */
	private void showOnlyPhases() {
		checkboxPhase1.setVisibility(View.VISIBLE);
		checkboxPhase2.setVisibility(View.VISIBLE);
		checkboxPhase3.setVisibility(View.VISIBLE);
		checkboxTotal.setVisibility(View.GONE);

		if (wibeeeType.contentEquals("15")) {
			checkboxPhase4.setVisibility(View.VISIBLE);
			checkboxPhase5.setVisibility(View.VISIBLE);
			checkboxPhase6.setVisibility(View.VISIBLE);
			checkboxPhase7.setVisibility(View.VISIBLE);
			checkboxPhase8.setVisibility(View.VISIBLE);
		}
	}

	private void showOnlyPhase1() {
		checkboxPhase1.setVisibility(View.VISIBLE);
		checkboxPhase2.setVisibility(View.GONE);
		checkboxPhase3.setVisibility(View.GONE);
		checkboxTotal.setVisibility(View.GONE);
	}

	/**
	 * Orders non-electrical types before electrical ones; types with the same flag compare equal.
	 */
	private class ElectricalComparator implements Comparator<MeasureType> {

		/**
		 * Boolean.compare puts false before true, so non-electrical types come first.
		 */
		@Override
		public int compare(MeasureType o1, MeasureType o2) {
			return Boolean.compare(o1.getIsElectrical(), o2.getIsElectrical());
		}
	}


}
