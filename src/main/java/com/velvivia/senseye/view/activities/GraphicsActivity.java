/*
 * Shows a dashboard's measurements over time as a chart and lets the user pick the time window,
 * the channels shown and the measure. initActivity reads the settings and dashboard from the
 * intent and requests the dashboard details. That callback loads the measure types, sets the title
 * and requests the measures for the current window; the measures callback hands the result to
 * drawChart. Period buttons, horizontal swipes, the period dialog and the filters screen change
 * the window or the settings and then call updateChart, which uses the working flag to allow one
 * request at a time. Tooltip and crosshair callbacks read the drawn graphs back to build the
 * tooltip text and to move the crosshair info container.
 */
package com.velvivia.senseye.view.activities;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.rentavan.charts.ChartView;
import com.rentavan.charts.Data;
import com.rentavan.charts.DataPoint;
import com.rentavan.charts.DefaultTooltipView;
import com.rentavan.charts.LineSeriesStyle;
import com.rentavan.charts.ShinobiChart;
import com.rentavan.charts.Tooltip;
import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.graphs.ColumnGraph;
import com.velvivia.senseye.graphs.GenericChart;
import com.velvivia.senseye.graphs.LineGraph;
import com.velvivia.senseye.graphs.listeners.GestureChangePageShinobiGraphListener;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DashboardDetailTO;
import com.velvivia.senseye.models.DeviceTypesTO;
import com.velvivia.senseye.models.MeasuresChartTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.models.common.DeviceType;
import com.velvivia.senseye.models.common.GraphicSettings;
import com.velvivia.senseye.models.common.MeasureType;
import com.velvivia.senseye.models.enums.MeasureTypeId;
import com.velvivia.senseye.models.xml.common.DeviceSingleMeasure;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.DateUtils;
import com.velvivia.senseye.utils.GraphUtils;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.view.components.dialogs.PeriodSelectorDialogFragment;
import com.velvivia.senseye.webservices.DashboardServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import butterknife.Bind;
import butterknife.OnClick;
import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The chart tracking and crosshair callbacks, the swipe listener and the period dialog listener
 * all land in this activity, so every chart interaction and period choice is handled here.
 */
public class GraphicsActivity extends BaseHelpActivity
		implements
		ShinobiChart.OnTrackingInfoChangedForTooltipListener,
		GestureChangePageShinobiGraphListener.OnPageChangedListener,
		ShinobiChart.OnCrosshairDrawListener,
		PeriodSelectorDialogFragment.OnPeriodSelectedListener

{

	/**
	 * Request code for the filters screen; onActivityResult only processes results that carry this
	 * code.
	 */
	public static final int REQUEST_FILTERS = 10;

	/**
	 * Which window the user last chose; setSizeRequest uses it to pick the granularity and
	 * onPageChanged uses it to decide how a swipe moves the window.
	 */
	enum TimePeriod {
		LAST, DAY, WEEK, MONTH, YEAR, PERIOD
	}

	/**
	 * Intent extra key under which initActivity reads the Dashboard parcelable.
	 */
	public static final String PARAM_DASHBOARD_ID = "param_dashboardId";
	public static final String PARAM_MEASURE_TYPE_ID = "param_measure_type_id";
	public static final String PARAM_SHOW_ALL_PHASES = "param_show_all_phases";
	public static final String PARAM_IS_GROUP = "PARAM_IS_GROUP";
	/**
	 * Granularity values sent with each measures request; setSizeRequest and
	 * setGranularityCalendar choose among them.
	 */
	public static final String GRANULARITY_MINUTE = "minute";
	public static final String GRANULARITY_HOUR = "hour";
	public static final String GRANULARITY_DAY = "day";
	public static final String GRANULARITY_MONTH = "month";
	public static final String GRANULARITY_QUARTER = "quarter";

	public static final String TAG = "GraphicsActivity";

	Toolbar toolbar;
	WBTextView toolbarTitle;

	@Bind(R.id.llCrosshairContainer)
	LinearLayout llCrosshairContainer;

	@Bind(R.id.detail_chart_phase1_lbl)
	WBTextView detail_chart_phase1_lbl;
	@Bind(R.id.detail_chart_phase2_lbl)
	WBTextView detail_chart_phase2_lbl;
	@Bind(R.id.detail_chart_phase3_lbl)
	WBTextView detail_chart_phase3_lbl;

	@Bind(R.id.ic_phase_total)
	ImageView icPhaseTotal;

	@Bind(R.id.circlePhase1)
	ImageView circlePhase1;
	@Bind(R.id.circlePhase2)
	ImageView circlePhase2;
	@Bind(R.id.circlePhase3)
	ImageView circlePhase3;

	@Bind(R.id.detail_chart_phase1)
	LinearLayout detailChartPhase1;
	@Bind(R.id.detail_chart_phase2)
	LinearLayout detailChartPhase2;
	@Bind(R.id.detail_chart_phase3)
	LinearLayout detailChartPhase3;
	@Bind(R.id.detail_chart_phase4)
	LinearLayout detailChartPhase4;
	@Bind(R.id.detail_chart_phase5)
	LinearLayout detailChartPhase5;
	@Bind(R.id.detail_chart_phase6)
	LinearLayout detailChartPhase6;
	@Bind(R.id.detail_chart_phase7)
	LinearLayout detailChartPhase7;
	@Bind(R.id.detail_chart_phase8)
	LinearLayout detailChartPhase8;
	@Bind(R.id.detail_chart_phasetotal)
	LinearLayout detailChartPhasetotal;
	@Nullable
	@Bind(R.id.networkErrorContainer)
	View networkErrorContainer;
	@Nullable
	@Bind(R.id.tvNetworkError)
	WBTextView tvNetworkError;
	@Bind(R.id.allContainer)
	RelativeLayout allContainer;

	@Bind(R.id.txt_last)
	WBTextView lastText;

	@Bind(R.id.txt_day)
	WBTextView dayText;

	@Bind(R.id.txt_week)
	WBTextView weekText;

	@Bind(R.id.txt_month)
	WBTextView monthText;

	@Bind(R.id.txt_year)
	WBTextView yearText;

	@Bind(R.id.txt_period)
	WBTextView periodText;

	@Bind(R.id.tv_detail_chart_period)
	WBTextView detailChartPeriodText;

	@Bind(R.id.progress)
	ProgressBar progress;

	@Bind(R.id.graphic_chart_content)
	FrameLayout chartContent;

	/**
	 * Start and end of the requested window, both in the dashboard's time zone; the request
	 * methods send them in UTC and keep a server-format copy in ini and end.
	 */
	private Calendar mInitCalendar;
	private Calendar mEndCalendar;
	/**
	 * Starts as LAST, but initActivity switches it to PERIOD before the first request.
	 */
	private TimePeriod mSelectedPeriod = TimePeriod.LAST;
	/**
	 * Set while a request is in flight so updateChart ignores new calls; drawChart, an empty
	 * measures response and onRequestError clear it.
	 */
	private boolean working = false;

	/**
	 * Reused for every tooltip text; setTextValues empties it before each build.
	 */
	private final StringBuilder stringBuilder = new StringBuilder();

	private Dashboard dashboard;

	private GraphicSettings settings;
	private List<MeasureType> measureTypesList;

	ChartView powerChart;

	/**
	 * Holds "true" or "false" as text; it is passed to the filters screen, and getMeasures sets it
	 * to "true" when a type "1" dashboard has a device that is not monofasic.
	 */
	private String isTrifasic;

	/**
	 * True from initActivity until the first chart is drawn; while it is true, returning filters
	 * only replace settings and do not start a new request.
	 */
	private boolean mIsNewActivity;

	/**
	 * Measure type ids that get the finer granularities; fillLinealMeasures fills it and isLineal
	 * checks it.
	 */
	List<Integer> linealMeasures = new ArrayList<>();

	/**
	 * drawChart chooses isColumn. onTrackingInfoChanged sets addSerie when a column chart falls
	 * back to its first graph, and addSerie makes setTextValues read values at position instead of
	 * position - 1.
	 */
	boolean isColumn, addSerie;

	/**
	 * Chart whose data brackets the tracked time; onTrackingInfoChanged sets it and setTextValues
	 * reads it.
	 */
	ShinobiChart point = null;

	private boolean isPeriod = false;

	public Dashboard getDashboard() {
		return dashboard;
	}

	public void setDashboard(Dashboard dashboard) {
		this.dashboard = dashboard;
	}

	/**
	 * Window bounds formatted with date_parser_from_server in the default time zone; they are
	 * written before each measures request and parsed back by setPeriodText and drawChart.
	 */
	private String ini = "", end = "";
	private int frequency = 0, size = 0;
	/**
	 * Sent as the granularity parameter of the measures request; set by setSizeRequest or by
	 * setGranularityCalendar.
	 */
	private String granularity = "";
	/**
	 * Graphs drawn on powerChart; after drawChart the last entry is always the transparent range
	 * graph, which onTrackingInfoChanged skips.
	 */
	private ArrayList<GenericChart> mChart;
	/**
	 * Width of the crosshair container's parent, captured after a graph is drawn; getPosX keeps
	 * the container to the left of this limit.
	 */
	private float rightWindowStopMargin = 0.0F;

	/**
	 * Sets up the first view: the window defaults to the last 365 days for the cost measure and to
	 * the last day otherwise, shown as a custom PERIOD. getMeasureTypeAndSetTitle only enqueues
	 * the details request; its callback later reads settings, the calendars and linealMeasures,
	 * which the steps below prepare.
	 */
	public void initActivity() {
		Log.v(TAG, "initActivity");
		mIsNewActivity = true;
		// settings holds the measure type and the phase selection used by every request and draw;
		// processChartFilter replaces it.
		settings = GraphicSettings.from(getIntent().getExtras());

		dashboard = getIntent().getParcelableExtra(PARAM_DASHBOARD_ID);
		setDisplayHomeAsUpEnabled(toolbar);

		unSelectAll();
		getMeasureTypeAndSetTitle();

		applyFilters(settings);

		setCalendarsToCurrent();

		// Example for a measure other than cost: end is now and start is 24 hours earlier, so
		// setGranularityCalendar sees diffDays 1 and picks minute, or hour for measures 13, 14 and
		// 15. A 365-day window gives day, or month when the measure is 13, 14 or 15.
		if (settings.getMeasureType() == MeasureTypeId.COST.getNumVal()) {
			mInitCalendar.add(Calendar.DATE, -365);
		} else
			mInitCalendar.add(Calendar.DAY_OF_MONTH, -1);

		// Marked as PERIOD so that setSizeRequest derives the granularity from the window length
		// instead of using the fixed presets.
		mSelectedPeriod = TimePeriod.PERIOD;
		unSelectAll();
		periodText.setSelected(true);

		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			supportActionBar.setDisplayShowTitleEnabled(false);
		}

		// isLineal returns false for every measure until this list is filled.
		fillLinealMeasures();
	}

	/**
	 * Ids listed here get the finer granularities in setSizeRequest; for example DAY gives minute
	 * for them instead of hour.
	 */
	private void fillLinealMeasures() {
		linealMeasures.add(Integer.valueOf(1));
		linealMeasures.add(Integer.valueOf(2));
		linealMeasures.add(Integer.valueOf(3));
		linealMeasures.add(Integer.valueOf(4));
		linealMeasures.add(Integer.valueOf(5));
		linealMeasures.add(Integer.valueOf(6));
		linealMeasures.add(Integer.valueOf(7));
		linealMeasures.add(Integer.valueOf(8));
		linealMeasures.add(Integer.valueOf(9));
		linealMeasures.add(Integer.valueOf(11));
		linealMeasures.add(Integer.valueOf(12));
		linealMeasures.add(Integer.valueOf(16));
		linealMeasures.add(Integer.valueOf(17));
		linealMeasures.add(Integer.valueOf(18));
		linealMeasures.add(Integer.valueOf(30));
		linealMeasures.add(Integer.valueOf(31));
		linealMeasures.add(Integer.valueOf(32));
		linealMeasures.add(Integer.valueOf(33));
		linealMeasures.add(Integer.valueOf(34));
		linealMeasures.add(Integer.valueOf(36));
		linealMeasures.add(Integer.valueOf(37));
		linealMeasures.add(Integer.valueOf(38));
		linealMeasures.add(Integer.valueOf(39));
		linealMeasures.add(Integer.valueOf(40));
		linealMeasures.add(Integer.valueOf(41));
		linealMeasures.add(Integer.valueOf(43));

	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards the activity lifecycle to the chart view; onPause does the same on the way out.
		powerChart.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.graphics_details, menu);

		// Return true to display menu
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// The chart's child views are removed before leaving through the Up button.
			powerChart.removeAllViews();
			onBackPressed();
			break;
		// Opens the filters screen; its result comes back through onActivityResult.
		case R.id.graphics_settings:
			startFiltersActivity();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Parses both strings with the server format and shows them as a short date with a medium time
	 * in the default locale. A string that does not match throws ParseException, which in the
	 * measures callbacks ends the callback before drawChart runs.
	 */
	private void setPeriodText(String initDate, String endDate) throws ParseException {
		Log.v(TAG, "setPeriodText");
		String period;

		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM,
				Locale.getDefault());

		SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_parser_from_server), Locale.getDefault());
		Log.v(TAG, "Locale: " + Locale.getDefault());

		Date ini = format.parse(initDate);
		long timeIni = ini.getTime();

		Date end = format.parse(endDate);
		long timeEnd = end.getTime();

		period = dateFormat.format(timeIni) + " - " + dateFormat.format(timeEnd);
		detailChartPeriodText.setText(period);
	}

	/**
	 * Uses the same server format as setPeriodText, in the default time zone.
	 */
	private Date parserDate(String initDate) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_parser_from_server), Locale.getDefault());
		Date date = format.parse(initDate);
		return date;
	}

	/**
	 * Requests the dashboard details. On success it takes the device type whose id equals the
	 * dashboard type and loads measureTypesList, the phase flag, the title and the channel labels
	 * from it. The measures request follows even when no device type matches, and measureTypesList
	 * then keeps its previous value.
	 */
	void getMeasureTypeAndSetTitle() {
		Log.v(TAG, "getMeasureTypeAndSetTitle");
		// Every service call in this activity uses the gen token from the cached login.
		String genToken = LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class)
				.getApiLogin().getGen_token();
		DashboardServices service = ServiceLocator.getInstance().getService(
				DashboardServices.class);

		service.getDashboardDetails(genToken, ApplicationUtils.getBackendWebservicesVersion(this),
				dashboard.getIdDashboard()).enqueue(new Callback<DashboardDetailTO>() {

					@Override
					public void onResponse(Call<DashboardDetailTO> call, Response<DashboardDetailTO> response) {
						Log.v(TAG, "getMeasureTypeAndSetTitle. success");
						// An unsuccessful status or an empty body is handled like a network
						// failure: the error view is shown and working is cleared.
						if (!response.isSuccessful() || response.body() == null) {
							onRequestError(response.message());
							return;
						}
						DashboardDetailTO dashboardDetail = response.body();
						String type = dashboardDetail.getDashboard().getType();
						DeviceTypesTO deviceInfo = LocalCacheUtils.getFromCache(GraphicsActivity.this,
								DeviceTypesTO.class);
						for (DeviceType dt : deviceInfo.getDeviceTypes()) {
							if (dt.getId().equals(type)) {
								measureTypesList = dt.getMeasureTypes();
								// Group dashboards always count as not trifasic.
								isTrifasic = (dashboardDetail.getDashboard().isGroup()) ? "false" : dt.getTrifasic();
								setToolbarTitle(getMeasureTypeTitleFromMeasureTypeList());
								setChartsLabels();
							}
						}
						// Marked busy before the measures request so that updateChart ignores
						// period changes made while it runs.
						working = true;
						// Granularity must be set before getMeasures, because the request reads
						// the granularity field.
						setSizeRequest(settings.getMeasureType());
						getMeasures(mInitCalendar, mEndCalendar, settings.getMeasureType(), frequency);

					}

					@Override
					public void onFailure(Call<DashboardDetailTO> call, Throwable t) {
						Log.v(TAG, "getMeasureTypeAndSetTitle. error");
						onRequestError(t.getLocalizedMessage());
					}
				});
	}

	/**
	 * Both overloads hide the chart area and show the error text; hideErrorView brings the chart
	 * area back at the start of each updateChart.
	 */
	private void showErrorView(RetrofitError error) {
		networkErrorContainer.setVisibility(View.VISIBLE);
		allContainer.setVisibility(View.GONE);

		tvNetworkError.setText(ApplicationUtils.processErrorMessage(this, error));

	}

	private void showErrorView(String error) {
		networkErrorContainer.setVisibility(View.VISIBLE);
		allContainer.setVisibility(View.GONE);

		tvNetworkError.setText(ApplicationUtils.processErrorMessage(this, error));
	}

	private void hideErrorView() {
		networkErrorContainer.setVisibility(View.GONE);
		allContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the entry whose numeric id equals the selected measure type, or null when the list
	 * is missing or has no match. Ids go through Integer.parseInt, so an id that is not numeric
	 * throws NumberFormatException.
	 */
	private MeasureType getMeasureTypeTitleFromMeasureTypeList() {

		if (measureTypesList == null) {
			Log.w(TAG, "Cannot set title. measureTypesList is null");
			return null;
		}

		for (MeasureType measureType : measureTypesList) {
			if (Integer.parseInt(measureType.getId()) == settings.getMeasureType()) {
				return measureType;
			}
		}
		return null;
	}

	/**
	 * Type "10" dashboards label the first three rows as circuits and type "15" as channels; other
	 * types keep the layout's labels. The channel images are set for every type.
	 */
	private void setChartsLabels() {
		if (dashboard.getType().contentEquals("10")) {
			detail_chart_phase1_lbl.setText(getString(R.string.detail_chart_circuit1));
			detail_chart_phase2_lbl.setText(getString(R.string.detail_chart_circuit2));
			detail_chart_phase3_lbl.setText(getString(R.string.detail_chart_circuit3));
		}

		if (dashboard.getType().contentEquals("15")) {
			detail_chart_phase1_lbl.setText(getString(R.string.ch1));
			detail_chart_phase2_lbl.setText(getString(R.string.ch2));
			detail_chart_phase3_lbl.setText(getString(R.string.ch3));
		}

		circlePhase1.setImageResource(R.drawable.img_channel1);
		circlePhase2.setImageResource(R.drawable.img_channel2);
		circlePhase3.setImageResource(R.drawable.img_channel3);
	}

	/**
	 * Dashboard type "15" shows fixed names for measure types 14 and 4. The unit is appended
	 * unless it is empty or the measure type is 10. A measure the device type does not list (null)
	 * leaves the title as it is.
	 */
	private void setToolbarTitle(MeasureType measureType) {
		if (measureType == null)
			return;
		String measureTypeStr = getMeasureString(measureType.getName());
		if (dashboard.getType().contentEquals("15") && measureType.getId().equals("14"))
			measureTypeStr = getString(R.string.energy);
		if (dashboard.getType().contentEquals("15") && measureType.getId().equals("4"))
			measureTypeStr = getString(R.string.power);
		String title = measureTypeStr;
		if (!StringUtils.isEmptyOrNull(measureType.getUnit()) && !measureType.getId().equals("10"))
			title += " (" + measureType.getUnit() + ")";

		toolbarTitle.setText(title);
	}

	/**
	 * Looks up the string resource named "measure" followed by the measure type's name; a name of
	 * Power, for example, looks up measurePower.
	 */
	private String getMeasureString(String measureTypeName) {
		return StringUtils.getStringByName(getApplicationContext(), "measure" + measureTypeName);
	}

	/**
	 * Chooses between the trifasic and monofasic requests. For a type "1" dashboard, the first
	 * device that is not monofasic switches to the trifasic request and sets isTrifasic to "true";
	 * if every device is monofasic, the monofasic request is used. Other dashboards decide from
	 * the dashboard type itself.
	 */
	private void getMeasures(Calendar initCalendar, Calendar endCalendar, int measure_Type, int freq) {
		List<Device> devices = dashboard.getList();

		if (dashboard.getType().equals("1")) {
			boolean continueSearch = true;
			for (int i = 0; (i < devices.size()) && continueSearch; i++) {
				if (!com.velvivia.senseye.models.enums.DeviceType.isMonofasic(devices.get(i).getType())) {
					isTrifasic = "true";
					getMeasuresTri(initCalendar, endCalendar, measure_Type, freq);
					continueSearch = false;
				}
			}
			if (continueSearch == true)
				getMonoMeasures(initCalendar, endCalendar, measure_Type, freq);

		} else if (com.velvivia.senseye.models.enums.DeviceType.isMonofasic(dashboard.getType()))
			getMonoMeasures(initCalendar, endCalendar, measure_Type, freq);
		else
			getMeasuresTri(initCalendar, endCalendar, measure_Type, freq);
	}

	/**
	 * Picks the granularity from the selected period, with a finer step for lineal measures: LAST
	 * gives minute or quarter, DAY minute or hour, WEEK quarter or hour, MONTH hour or day, YEAR
	 * day or month. For PERIOD, setGranularityCalendar replaces the preset from the window length.
	 * The preset stays only for spans over 1460 days, where that method just shows an error.
	 */
	private void setSizeRequest(int measure_Type) {
		lastText.setClickable(true);
		switch (mSelectedPeriod) {
		case LAST:
			if (isLineal(measure_Type)) {
				granularity = GRANULARITY_MINUTE;
			} else {
				granularity = GRANULARITY_QUARTER;
			}
			break;
		case DAY:
			if (isLineal(measure_Type)) {
				granularity = GRANULARITY_MINUTE;
			} else {
				granularity = GRANULARITY_HOUR;
			}
			break;
		case WEEK:
			if (isLineal(measure_Type)) {
				granularity = GRANULARITY_QUARTER;
			} else {
				granularity = GRANULARITY_HOUR;
			}
			break;
		case MONTH:
			if (isLineal(measure_Type)) {
				granularity = GRANULARITY_HOUR;
			} else {
				granularity = GRANULARITY_DAY;
			}
			break;
		case YEAR:
			if (isLineal(measure_Type)) {
				granularity = GRANULARITY_DAY;
			} else {
				granularity = GRANULARITY_MONTH;
			}
			break;
		case PERIOD:
			if (isLineal(measure_Type)) {
				granularity = GRANULARITY_QUARTER;
				if (mSelectedPeriod == TimePeriod.PERIOD)
					setGranularityCalendar();
			} else {
				granularity = GRANULARITY_HOUR;
				if (mSelectedPeriod == TimePeriod.PERIOD)
					setGranularityCalendar();
			}
			break;
		}
	}

	public boolean isLineal(int measureType) {
		return linealMeasures.contains(Integer.valueOf(measureType));
	}

	/*
	 * Servicio TRIFASICO
	 */

	protected void getMeasuresTri(Calendar initCalendar, Calendar endCalendar, int measure_Type, int freq) {
		// Sends the same request as getMonoMeasures and handles the response the same way; only
		// the logging differs.
		Log.v(TAG, "getMeasuresTri");
		String genToken = LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class)
				.getApiLogin().getGen_token();
		DashboardServices service = ServiceLocator.getInstance().getService(
				DashboardServices.class);

		// The service gets both bounds in UTC with the full format, while ini and end keep the
		// server format in the default time zone for display and for the range series in
		// drawChart.
		SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_parser_full), Locale.getDefault());

		SimpleDateFormat format2 = new SimpleDateFormat(getString(R.string.date_parser_from_server),
				Locale.getDefault());
		format.setTimeZone(TimeZone.getTimeZone("UTC"));

		ini = format2.format(initCalendar.getTime());
		end = format2.format(endCalendar.getTime());

		service.getMeasures(genToken, ApplicationUtils.getBackendWebservicesVersion(this),
				dashboard.getIdDashboard(), format.format(initCalendar.getTime()),
				format.format(endCalendar.getTime()), measure_Type, granularity).enqueue(
				new Callback<MeasuresChartTO>() {
					@Override
					public void onResponse(Call<MeasuresChartTO> call, Response<MeasuresChartTO> response) {
						try {
							MeasuresChartTO chart = response.body();
							// A valid chart updates the period text and the coach marks before
							// drawing; otherwise the progress bar is hidden and working is cleared
							// without drawing anything.
							if (MeasuresChartTO.isValid(chart)) {
								setPeriodText(ini, end);
								applyCoachMarksPolicy();
								drawChart(chart.getChart());
							} else {
								// hideProgress changes view visibility, so it is posted with
								// runOnUiThread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										hideProgress();
									}
								});
								working = false;
							}
						} catch (ParseException e) {
							Log.e(TAG, "ParseException", e);
						}
					}

					@Override
					public void onFailure(Call<MeasuresChartTO> call, Throwable t) {
						onRequestError(t.getLocalizedMessage());
					}
				});
	}

	/*
	 * Servicio MONOFASICO
	 */

	protected void getMonoMeasures(Calendar initCalendar, Calendar endCalendar, int measure_Type, int freq) {
		Log.v(TAG, "getMonoMeasures");
		String genToken = LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class)
				.getApiLogin().getGen_token();
		DashboardServices service = ServiceLocator.getInstance().getService(
				DashboardServices.class);

		SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_parser_full), Locale.getDefault());
		SimpleDateFormat format2 = new SimpleDateFormat(getString(R.string.date_parser_from_server),
				Locale.getDefault());
		format.setTimeZone(TimeZone.getTimeZone("UTC"));

		ini = format2.format(initCalendar.getTime());
		end = format2.format(endCalendar.getTime());

		// Same request as getMeasuresTri: the dashboard id, both bounds in UTC, the measure type
		// and the current granularity field.
		service.getMeasures(genToken, ApplicationUtils.getBackendWebservicesVersion(this),
				dashboard.getIdDashboard(), format.format(initCalendar.getTime()),
				format.format(endCalendar.getTime()), measure_Type, granularity).enqueue(
				new Callback<MeasuresChartTO>() {

					@Override
					public void onResponse(Call<MeasuresChartTO> call, Response<MeasuresChartTO> response) {
						try {
							MeasuresChartTO chart = response.body();
							if (MeasuresChartTO.isValid(chart)) {
								setPeriodText(ini, end);
								applyCoachMarksPolicy();
								drawChart(chart.getChart());
							} else {
								Log.v(TAG, "getMonoMeasures. Empty measures returned");

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										hideProgress();
									}
								});

								working = false;
							}
						} catch (ParseException e) {
							Log.e(TAG, "ParseException", e);
						}
					}

					@Override
					public void onFailure(Call<MeasuresChartTO> call, Throwable t) {
						onRequestError(t.getLocalizedMessage());
					}
				});
	}

	/**
	 * Builds the graphs for one measures response and always appends a transparent range graph
	 * keyed by ini and end, so the axis covers the whole requested window. Column measures get one
	 * ColumnGraph holding a map per selected channel. Other measures get one LineGraph per list
	 * index, and graph i takes the i-th map of each selected channel.
	 */
	protected void drawChart(List<? extends DeviceSingleMeasure> measures) {

		Date initDateParsed = null, endDateParsed = null;
		try {
			initDateParsed = parserDate(ini);
			endDateParsed = parserDate(end);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		isColumn = false;
		// Columns are used when the measure type that matches the setting is flagged as column. Id
		// "15" is always flagged first, which changes that MeasureType object inside the shared
		// list. Without a list, only measure 10 is drawn as columns.
		if (measureTypesList != null) {
			for (MeasureType type : measureTypesList) {
				if (type.getId().equals("15"))
					type.setIsColumn(true);
				if (Integer.parseInt(type.getId()) == settings.getMeasureType() && type.getIsColumn()) {
					isColumn = true;
					break;
				}
			}
		} else if (settings.getMeasureType() == 10) {
			isColumn = true;
		}
		if (isColumn == true) {
			this.mChart = new ArrayList<GenericChart>();
			Map<String, Map<Date, Double>> dataMap;
			try {
				dataMap = GraphUtils.getDataFromMeasuresColumn(this, measures);
			} catch (ParseException e) {
				e.printStackTrace();
				dataMap = null;
			}
			Map<Date, Double> dataMapCh1 = null, dataMapCh2 = null, dataMapCh3 = null, dataMapCh4 = null, dataMapCh5 = null, dataMapCh6 = null, dataMapCh7 = null, dataMapCh8 = null, dataMapChT = null;

			// Channels not selected in the filters stay null, so ColumnGraph gets no series for
			// them.
			if (settings.isPhase1())
				dataMapCh1 = dataMap.get("CHANNEL1");
			if (settings.isPhase2())
				dataMapCh2 = dataMap.get("CHANNEL2");
			if (settings.isPhase3())
				dataMapCh3 = dataMap.get("CHANNEL3");
			if (settings.isPhase4())
				dataMapCh4 = dataMap.get("CHANNEL4");
			if (settings.isPhase5())
				dataMapCh5 = dataMap.get("CHANNEL5");
			if (settings.isPhase6())
				dataMapCh6 = dataMap.get("CHANNEL6");
			if (settings.isPhase7())
				dataMapCh7 = dataMap.get("CHANNEL7");
			if (settings.isPhase8())
				dataMapCh8 = dataMap.get("CHANNEL8");
			if (settings.isPhaseTotal()) {
				dataMapChT = dataMap.get("CHANNELT");
			}

			// The last argument tells the graph whether the dashboard is of type "15".
			mChart.add(new ColumnGraph(this, powerChart, dataMapCh1, dataMapCh2, dataMapCh3, dataMapCh4, dataMapCh5,
					dataMapCh6, dataMapCh7, dataMapCh8, dataMapChT, dashboard.getType().equals("15")));

			mChart.get(0).init();
			mChart.get(0).getChart().setOnTrackingInfoChangedForTooltipListener(this);
			// The gesture listener reports swipes back through onPageChanged, which moves the
			// window and reloads.
			mChart.get(0).getChart().setOnGestureListener(new GestureChangePageShinobiGraphListener(this));

			mChart.get(0).draw();
			mChart.get(0).enableZoom();

			// working is cleared here and again after the range graph below.
			working = false;
			mIsNewActivity = false;
			mChart.get(0).getChart().setOnCrosshairDrawListener(this);

			// Set the margin for the resting limit when drag over the graph
			rightWindowStopMargin = ((View) llCrosshairContainer.getParent()).getWidth() - 0;

		}

		else {

			Map<String, ArrayList<Map<Date, Double>>> dataMap;
			try {
				dataMap = GraphUtils.getDataFromMeasures(this, measures);
			} catch (ParseException e) {
				e.printStackTrace();
				dataMap = null;
			}
			this.mChart = new ArrayList<GenericChart>();

			int size = 0;

			// Unselected channels keep these empty lists, which count as size 0 below.
			ArrayList<Map<Date, Double>> dataMapCh1 = new ArrayList<>();
			ArrayList<Map<Date, Double>> dataMapCh2 = new ArrayList<>();
			ArrayList<Map<Date, Double>> dataMapCh3 = new ArrayList<>();
			ArrayList<Map<Date, Double>> dataMapCh4 = new ArrayList<>();
			ArrayList<Map<Date, Double>> dataMapCh5 = new ArrayList<>();
			ArrayList<Map<Date, Double>> dataMapCh6 = new ArrayList<>();
			ArrayList<Map<Date, Double>> dataMapCh7 = new ArrayList<>();
			ArrayList<Map<Date, Double>> dataMapCh8 = new ArrayList<>();
			ArrayList<Map<Date, Double>> dataMapChT = new ArrayList<>();

			if (settings.isPhase1())
				dataMapCh1 = dataMap.get("CHANNEL1");
			if (settings.isPhase2())
				dataMapCh2 = dataMap.get("CHANNEL2");
			if (settings.isPhase3())
				dataMapCh3 = dataMap.get("CHANNEL3");
			if (settings.isPhase4())
				dataMapCh4 = dataMap.get("CHANNEL4");
			if (settings.isPhase5())
				dataMapCh5 = dataMap.get("CHANNEL5");
			if (settings.isPhase6())
				dataMapCh6 = dataMap.get("CHANNEL6");
			if (settings.isPhase7())
				dataMapCh7 = dataMap.get("CHANNEL7");
			if (settings.isPhase8())
				dataMapCh8 = dataMap.get("CHANNEL8");
			if (settings.isPhaseTotal())
				dataMapChT = dataMap.get("CHANNELT");

			// Buscamos el de mayor tamanio.
			// Si no las necesito, se quedan con tamanio 0 y no entro al for de abajo
			for (int i = 0; i < 9; i++) {
				if (dataMapCh1.size() > size)
					size = dataMapCh1.size();
				if (dataMapCh2.size() > size)
					size = dataMapCh2.size();
				if (dataMapCh3.size() > size)
					size = dataMapCh3.size();
				if (dataMapCh4.size() > size)
					size = dataMapCh4.size();
				if (dataMapCh5.size() > size)
					size = dataMapCh5.size();
				if (dataMapCh6.size() > size)
					size = dataMapCh6.size();
				if (dataMapCh7.size() > size)
					size = dataMapCh7.size();
				if (dataMapCh8.size() > size)
					size = dataMapCh8.size();
				if (dataMapChT.size() > size)
					size = dataMapChT.size();

			}

			// When every selected list is empty, size stays 0 and no line graph is built; only the
			// range graph below is drawn.
			if (size == 0)
				size = dataMapChT.size();

			// Example: channel 1 with 3 maps and the total with 2 gives size 3; the third graph
			// gets channel 1's third map and a null total.
			for (int i = 0; i < size; i++) {

				Log.v("EMPIEZA A DIBUJAR-----", "-----------EMPIEZA A DIBUJAR LA LINEA " + i
						+ "-------------------------------------------------");

				Map<Date, Double> dataMapCh1aux = null;
				Map<Date, Double> dataMapCh2aux = null;
				Map<Date, Double> dataMapCh3aux = null;
				Map<Date, Double> dataMapCh4aux = null;
				Map<Date, Double> dataMapCh5aux = null;
				Map<Date, Double> dataMapCh6aux = null;
				Map<Date, Double> dataMapCh7aux = null;
				Map<Date, Double> dataMapCh8aux = null;
				Map<Date, Double> dataMapChTaux = null;

				if (dataMapCh1.size() > 0 && dataMapCh1.size() > i)
					dataMapCh1aux = dataMapCh1.get(i);

				if (dataMapCh2.size() > 0 && dataMapCh2.size() > i)
					dataMapCh2aux = dataMapCh2.get(i);

				if (dataMapCh3.size() > 0 && dataMapCh3.size() > i)
					dataMapCh3aux = dataMapCh3.get(i);

				if (dataMapCh4.size() > 0 && dataMapCh4.size() > i)
					dataMapCh4aux = dataMapCh4.get(i);

				if (dataMapCh5.size() > 0 && dataMapCh5.size() > i)
					dataMapCh5aux = dataMapCh5.get(i);

				if (dataMapCh6.size() > 0 && dataMapCh6.size() > i)
					dataMapCh6aux = dataMapCh6.get(i);

				if (dataMapCh7.size() > 0 && dataMapCh7.size() > i)
					dataMapCh7aux = dataMapCh7.get(i);

				if (dataMapCh8.size() > 0 && dataMapCh8.size() > i)
					dataMapCh8aux = dataMapCh8.get(i);

				if (dataMapChT.size() > 0 && dataMapChT.size() > i)
					dataMapChTaux = dataMapChT.get(i);

				// A graph is built only when the total or one of channels 1 to 3 has data;
				// channels 4 to 8 alone build none.
				if (dataMapChT.size() > 0 || (dataMapCh1.size() > 0) || (dataMapCh2.size() > 0)
						|| (dataMapCh3.size() > 0)) {
					if (isColumn)
						mChart.add(new ColumnGraph(this, powerChart, dataMapCh1aux, dataMapCh2aux, dataMapCh3aux,
								dataMapCh4aux, dataMapCh5aux, dataMapCh6aux, dataMapCh7aux, dataMapCh8aux,
								dataMapChTaux, dashboard.getType().equals("15")));
					else
						mChart.add(new LineGraph(this, powerChart, dataMapCh1aux, dataMapCh2aux, dataMapCh3aux,
								dataMapCh4aux, dataMapCh5aux, dataMapCh6aux, dataMapCh7aux, dataMapCh8aux,
								dataMapChTaux, dashboard.getType().equals("15")));
					mChart.get(mChart.size() - 1).init();
					mChart.get(mChart.size() - 1).getChart().setOnTrackingInfoChangedForTooltipListener(this);
					mChart.get(mChart.size() - 1).getChart()
							.setOnGestureListener(new GestureChangePageShinobiGraphListener(this));
					mChart.get(mChart.size() - 1).draw();
					mChart.get(mChart.size() - 1).enableZoom();

					working = false;
					mIsNewActivity = false;
					mChart.get(mChart.size() - 1).getChart().setOnCrosshairDrawListener(this);

					// Set the margin for the resting limit when drag over the graph
					rightWindowStopMargin = ((View) llCrosshairContainer.getParent()).getWidth()
							- 0;

					Log.v("TERMINA DE DIBUJAR-----",
							"-----------TERMINA DE DIBUJAR LA LINEA " + i
									+ "-------------------------------------------------");
				}
			}
		}

		// Invisible series spanning the whole requested period
		Map<Date, Double> range = new HashMap<Date, Double>();
		range.put(endDateParsed, 0D);
		range.put(initDateParsed, 0D);
		// The range map goes into the same argument slot the total channel uses above, and it is
		// read back through getLineSeries9.
		this.mChart.add(new LineGraph(this, powerChart, null, null, null, null, null, null, null, null, range,
				dashboard.getType().equals("15")));
		this.mChart.get(mChart.size() - 1).init();
		this.mChart.get(mChart.size() - 1).draw();
		LineSeriesStyle refStyle = (LineSeriesStyle) this.mChart.get(mChart.size() - 1).getLineSeries9().getStyle();
		// The range line is made transparent and its crosshair disabled, so it is neither seen nor
		// tracked; onTrackingInfoChanged also skips this last graph.
		refStyle.setLineColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
		this.mChart.get(mChart.size() - 1).getLineSeries9().setCrosshairEnabled(false);
		working = false;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgress();
			}
		});
	}

	/**
	 * Finds the graph with data around the tracked time and fills the tooltip from it. The time
	 * comes from p2 when present, else from p1, with milliseconds cleared so it can equal map keys
	 * exactly. A graph matches when one of its nine maps has a key at or after the time and a key
	 * at or before it; the first match, leaving out the trailing range graph, becomes point.
	 */
	@Override
	public void onTrackingInfoChanged(Tooltip tooltip, DataPoint<?, ?> p0, DataPoint<?, ?> p1, DataPoint<?, ?> p2) {

		addSerie = false;
		DefaultTooltipView view = (DefaultTooltipView) tooltip.getView();
		Date m;
		if (p2 != null) {
			GraphUtils.changeTooltipYPosition(tooltip, p2);
			m = (Date) p2.getX();
		} else {
			GraphUtils.changeTooltipYPosition(tooltip, p1);
			m = (Date) p1.getX();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(m);
		calendar.clear(Calendar.MILLISECOND);
		m = calendar.getTime();

		boolean found = false;
		boolean found2 = false;
		boolean found10 = false;

		point = null;
		// Example: keys 10:00, 10:15 and 10:30 with m at 10:20 match through 10:30 and 10:00; m at
		// 10:45 has no later key, so that map does not match.
		for (int j = 0; j < mChart.size() - 1; j++) {
			found = false;
			found2 = false;
			found10 = false;
			if (mChart.get(j).getDataMap() != null) {
				found = false;
				found2 = false;
				for (java.util.Map.Entry<Date, Double> entry : mChart.get(j).getDataMap().entrySet()) {
					if (entry.getKey().after(m))
						found = true;
					if (entry.getKey().before(m))
						found2 = true;
					if (entry.getKey().equals(m)) {
						found2 = true;
						found = true;
					}
				}
				if (found && found2)
					found10 = true;
			}

			if (mChart.get(j).getDataMap2() != null) {
				found = false;
				found2 = false;
				for (java.util.Map.Entry<Date, Double> entry : mChart.get(j).getDataMap2().entrySet()) {
					if (entry.getKey().after(m))
						found = true;
					if (entry.getKey().before(m))
						found2 = true;
					if (entry.getKey().equals(m)) {
						found2 = true;
						found = true;
					}
				}
				if (found && found2)
					found10 = true;
			}

			if (mChart.get(j).getDataMap3() != null) {
				found = false;
				found2 = false;
				for (java.util.Map.Entry<Date, Double> entry : mChart.get(j).getDataMap3().entrySet()) {
					if (entry.getKey().after(m))
						found = true;
					if (entry.getKey().before(m))
						found2 = true;
					if (entry.getKey().equals(m)) {
						found2 = true;
						found = true;
					}
				}
				if (found && found2)
					found10 = true;
			}

			// From series 4 on, each series starts with cleared flags
			found = false;
			found2 = false;
			if (mChart.get(j).getDataMap4() != null) {
				for (java.util.Map.Entry<Date, Double> entry : mChart.get(j).getDataMap4().entrySet()) {
					if (entry.getKey().after(m))
						found = true;
					if (entry.getKey().before(m))
						found2 = true;
					if (entry.getKey().equals(m)) {
						found2 = true;
						found = true;
					}
				}
				if (found && found2)
					found10 = true;
			}

			if (mChart.get(j).getDataMap5() != null) {
				found = false;
				found2 = false;
				for (java.util.Map.Entry<Date, Double> entry : mChart.get(j).getDataMap5().entrySet()) {
					if (entry.getKey().after(m))
						found = true;
					if (entry.getKey().before(m))
						found2 = true;
					if (entry.getKey().equals(m)) {
						found2 = true;
						found = true;
					}
				}
				if (found && found2)
					found10 = true;
			}

			if (mChart.get(j).getDataMap6() != null) {
				found = false;
				found2 = false;
				for (java.util.Map.Entry<Date, Double> entry : mChart.get(j).getDataMap6().entrySet()) {
					if (entry.getKey().after(m))
						found = true;
					if (entry.getKey().before(m))
						found2 = true;
					if (entry.getKey().equals(m)) {
						found2 = true;
						found = true;
					}
				}
				if (found && found2)
					found10 = true;
			}

			if (mChart.get(j).getDataMap7() != null) {
				found = false;
				found2 = false;
				for (java.util.Map.Entry<Date, Double> entry : mChart.get(j).getDataMap7().entrySet()) {
					if (entry.getKey().after(m))
						found = true;
					if (entry.getKey().before(m))
						found2 = true;
					if (entry.getKey().equals(m)) {
						found2 = true;
						found = true;
					}
				}
				if (found && found2)
					found10 = true;
			}

			if (mChart.get(j).getDataMap8() != null) {
				found = false;
				found2 = false;
				for (java.util.Map.Entry<Date, Double> entry : mChart.get(j).getDataMap8().entrySet()) {
					if (entry.getKey().after(m))
						found = true;
					if (entry.getKey().before(m))
						found2 = true;
					if (entry.getKey().equals(m)) {
						found2 = true;
						found = true;
					}
				}
				if (found && found2)
					found10 = true;
			}

			if (mChart.get(j).getDataMap9() != null) {
				found = false;
				found2 = false;
				for (java.util.Map.Entry<Date, Double> entry : mChart.get(j).getDataMap9().entrySet()) {
					if (entry.getKey().after(m))
						found = true;
					if (entry.getKey().before(m))
						found2 = true;
					if (entry.getKey().equals(m)) {
						found2 = true;
						found = true;
					}
				}
				if (found && found2)
					found10 = true;
			}
			if (found10) {
				point = mChart.get(j).getChart();
				break;
			}
		}

		if (!found10 && !isColumn) // si estoy en el caso de linea y no lo he encontrado
			return;
		else if (isColumn && !found10) { // si estoy en el caso de bar
			point = mChart.get(0).getChart();
			addSerie = true;
		}

		setTextValues(m, view);

	}

	/**
	 * Builds the tooltip text: the time first, then one line for each selected phase that has data
	 * points, giving its label, its value and the unit. Nothing is written when point is null.
	 */
	private void setTextValues(Date m, DefaultTooltipView view) {
		if (point != null) {
			List serie = point.getSeries();
			List d1 = null, d2 = null, d3 = null, d4 = null, d5 = null, d6 = null, d7 = null, d8 = null, d9 = null;
			// All phases are read at the position of the last selected phase
			int position = 0;
			// Each selected phase with a line at m overwrites position in turn, so every phase is
			// read at the index found for the last such one. The total only sets the index when
			// phase 3 is not selected.
			if (settings.isPhase1()) {
				d1 = GraphUtils.getPhase1DataPoints(serie, m);
				position = GraphUtils.getXValueFromDate(d1, m);
			}
			if (settings.isPhase2()) {
				d2 = GraphUtils.getPhase2DataPoints(serie, m);
				position = GraphUtils.getXValueFromDate(d2, m);
			}
			if (settings.isPhase3()) {
				d3 = GraphUtils.getPhase3DataPoints(serie, m);
				position = GraphUtils.getXValueFromDate(d3, m);
			}
			if (settings.isPhase4()) {
				d4 = GraphUtils.getPhaseDataPoints(serie, m, "L4");
				position = GraphUtils.getXValueFromDate(d4, m);
			}
			if (settings.isPhase5()) {
				d5 = GraphUtils.getPhaseDataPoints(serie, m, "L5");
				position = GraphUtils.getXValueFromDate(d5, m);
			}
			if (settings.isPhase6()) {
				d6 = GraphUtils.getPhaseDataPoints(serie, m, "L6");
				position = GraphUtils.getXValueFromDate(d6, m);
			}
			if (settings.isPhase7()) {
				d7 = GraphUtils.getPhaseDataPoints(serie, m, "L7");
				position = GraphUtils.getXValueFromDate(d7, m);
			}
			if (settings.isPhase8()) {
				d8 = GraphUtils.getPhaseDataPoints(serie, m, "L8");
				position = GraphUtils.getXValueFromDate(d8, m);
			}
			if (settings.isPhaseTotal()) {
				d9 = GraphUtils.getPhaseTotalDataPoints(serie, m);
				if (!settings.isPhase3())
					position = GraphUtils.getXValueFromDate(d9, m);
			}
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM,
					Locale.getDefault());
			// The pattern shows at most four decimals and drops trailing zeros: 2.5 prints as 2.5
			// and 1.234567 as 1.2346.
			DecimalFormat df = new DecimalFormat("#.####");

			MeasureType measureType = getMeasureTypeTitleFromMeasureTypeList();
			stringBuilder.setLength(0);
			stringBuilder.append(dateFormat.format(m.getTime()));
			// measureType is null when the device type does not list the measure; only the time
			// is shown then.
			String unit = measureType != null ? measureType.getUnit() : "";
			// Type "15" dashboards label phases 1 to 3 as channels, matching setChartsLabels.
			final boolean isIot = dashboard.getType().equals("15");
			// Measure 10 shows no unit, as in the toolbar title.
			if (measureType != null && measureType.getId().equals("10"))
				unit = "";
			if (settings.isPhase1() && d1 != null) {
				if (measureType != null) {
					if (addSerie)
						stringBuilder
								.append("\n")
								.append(StringUtils.capitalize(getString(isIot ? R.string.ch1
										: R.string.detail_chart_phase1)))
								.append(": ").append(df.format(((Data) d1.get(position)).getY())).append(" ").append(unit);
					else
						// linea
						stringBuilder
								.append("\n")
								.append(StringUtils.capitalize(getString(isIot ? R.string.ch1
										: R.string.detail_chart_phase1)))
								.append(": ").append(df.format(((Data) d1.get(position - 1)).getY())).append(" ").append(unit);
				}
			}
			if (settings.isPhase2() && d2 != null) {
				if (measureType != null) {

					if (addSerie)
						stringBuilder
								.append("\n")
								.append(StringUtils.capitalize(getString(isIot ? R.string.ch2
										: R.string.detail_chart_phase2)))
								.append(": ").append(df.format(((Data) d2.get(position)).getY())).append(" ").append(unit);
					else
						// linea
						stringBuilder
								.append("\n")
								.append(StringUtils.capitalize(getString(isIot ? R.string.ch2
										: R.string.detail_chart_phase2)))
								.append(": ").append(df.format(((Data) d2.get(position - 1)).getY())).append(" ").append(unit);
				}
			}
			if (settings.isPhase3() && d3 != null) {
				if (measureType != null) {

					if (addSerie)
						stringBuilder
								.append("\n")
								.append(StringUtils.capitalize(getString(isIot ? R.string.ch3
										: R.string.detail_chart_phase3)))
								.append(": ").append(df.format(((Data) d3.get(position)).getY())).append(" ").append(unit);
					else
						// linea
						stringBuilder
								.append("\n")
								.append(StringUtils.capitalize(getString(isIot ? R.string.ch3
										: R.string.detail_chart_phase3)))
								.append(": ").append(df.format(((Data) d3.get(position - 1)).getY())).append(" ").append(unit);
				}
			}

			if (settings.isPhase4() && d4 != null) {
				if (measureType != null) {

					if (addSerie)
						stringBuilder
								.append("\n")
								.append(StringUtils.capitalize(getString(R.string.ch4))).append(": ")
								.append(df.format(((Data) d4.get(position)).getY())).append(" ").append(unit);
					else
						// linea
						stringBuilder
								.append("\n")
								.append(StringUtils.capitalize(getString(R.string.ch4))).append(": ")
								.append(df.format(((Data) d4.get(position - 1)).getY())).append(" ").append(unit);
				}
			}
			if (settings.isPhase5() && d5 != null) {
				if (measureType != null) {

					if (addSerie)
						stringBuilder
								.append("\n")
								.append(StringUtils.capitalize(getString(R.string.ch5))).append(": ")
								.append(df.format(((Data) d5.get(position)).getY())).append(" ").append(unit);
					else
						// linea
						stringBuilder
								.append("\n")
								.append(StringUtils.capitalize(getString(R.string.ch5))).append(": ")
								.append(df.format(((Data) d5.get(position - 1)).getY())).append(" ").append(unit);
				}
			}
			if (settings.isPhase6() && d6 != null) {
				if (measureType != null) {

					if (addSerie)
						stringBuilder
								.append("\n")
								.append(StringUtils.capitalize(getString(R.string.ch6))).append(": ")
								.append(df.format(((Data) d6.get(position)).getY())).append(" ").append(unit);
					else
						// linea
						stringBuilder
								.append("\n")
								.append(StringUtils.capitalize(getString(R.string.ch6))).append(": ")
								.append(df.format(((Data) d6.get(position - 1)).getY())).append(" ").append(unit);
				}
			}
			if (settings.isPhase7() && d7 != null) {
				if (measureType != null) {

					if (addSerie)
						stringBuilder
								.append("\n")
								.append(StringUtils.capitalize(getString(R.string.ch7))).append(": ")
								.append(df.format(((Data) d7.get(position)).getY())).append(" ").append(unit);
					else
						// linea
						stringBuilder
								.append("\n")
								.append(StringUtils.capitalize(getString(R.string.ch7))).append(": ")
								.append(df.format(((Data) d7.get(position - 1)).getY())).append(" ").append(unit);
				}
			}
			if (settings.isPhase8() && d8 != null) {
				if (measureType != null) {

					if (addSerie)
						stringBuilder
								.append("\n")
								.append(StringUtils.capitalize(getString(R.string.ch8))).append(": ")
								.append(df.format(((Data) d8.get(position)).getY())).append(" ").append(unit);
					else
						// linea
						stringBuilder
								.append("\n")
								.append(StringUtils.capitalize(getString(R.string.ch8))).append(": ")
								.append(df.format(((Data) d8.get(position - 1)).getY())).append(" ").append(unit);
				}
			}
			if (settings.isPhaseTotal() && d9 != null) {
				if (measureType != null) {
					if (addSerie)
						stringBuilder
								.append("\n")
								.append(StringUtils.capitalize(getString(R.string.detail_chart_phaseTotal)))
								.append(": ").append(df.format(((Data) d9.get(position)).getY())).append(" ").append(unit);
					else
						// linea
						stringBuilder
								.append("\n")
								.append(StringUtils.capitalize(getString(R.string.detail_chart_phaseTotal)))
								.append(": ").append(df.format(((Data) d9.get(position - 1)).getY())).append(" ").append(unit);
				}
			}
			view.setText(stringBuilder.toString());
		}
	}

	/**
	 * Starts a new request for the current window and settings unless one is already running. It
	 * hides the error view, shows the progress bar and resets every drawn graph. It then reloads
	 * the dashboard details if the measure types are still missing, or else sets the granularity
	 * and requests the measures directly.
	 */
	private void updateChart() {
		Log.v(TAG, "updateChart");
		if (measureTypesList != null)
			setToolbarTitle(getMeasureTypeTitleFromMeasureTypeList());
		if (working == false) {
			Log.d(TAG, "z: NOT WORKING");
			working = true;
			hideErrorView();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProgress();
				}
			});
			if (mChart != null) {
				for (int i = 0; i < mChart.size(); i++) {
					mChart.get(i).reset();
				}
			}
			if (measureTypesList == null) {
				getMeasureTypeAndSetTitle();
			} else {
				setSizeRequest(settings.getMeasureType());
				getMeasures(mInitCalendar, mEndCalendar, settings.getMeasureType(), frequency);
			}

		} else {
			Log.d(TAG, "updateChart: WORKING");
		}
	}

	/**
	 * Shows the last 150 minutes up to now in the dashboard's time zone. Measures 10, 13, 14 and
	 * 15 have no LAST view, so the button does nothing for them, and it also does nothing before
	 * the measure types load.
	 */
	@OnClick({ R.id.last, R.id.txt_last })
	protected void lastBtnClick() {
		if (measureTypesList == null
				|| (settings.getMeasureType() == 10 || settings.getMeasureType() == 13
						|| settings.getMeasureType() == 14 || settings.getMeasureType() == 15)) {
			Log.w(TAG, "Measure Types List cannot be null");
			return;
		}
		isPeriod = false;
		mSelectedPeriod = TimePeriod.LAST;
		this.mInitCalendar = Calendar.getInstance();
		this.mInitCalendar.setTimeZone(TimeZone.getTimeZone(dashboard.getTimezone()));
		this.mInitCalendar.add(Calendar.MINUTE, -150);

		this.mEndCalendar = Calendar.getInstance();
		this.mEndCalendar.setTimeZone(TimeZone.getTimeZone(dashboard.getTimezone()));
		unSelectAll();
		lastText.setSelected(true);
		updateChart();
	}

	/**
	 * Each period button follows the same order: refuse until the measure types load, set the
	 * period, reset both calendars to now, let the interval helpers move them, mark the button and
	 * call updateChart. The period must be set before updateChart, because setSizeRequest reads
	 * it.
	 */
	@OnClick({ R.id.day, R.id.txt_day })
	protected void dayBtnClick() {
		if (measureTypesList == null) {
			Log.w(TAG, "Measure Types List cannot be null");
			return;
		}
		isPeriod = false;
		mSelectedPeriod = TimePeriod.DAY;
		setCalendarsToCurrent();
		setDayTimeInterval();
		unSelectAll();
		dayText.setSelected(true);
		updateChart();
	}

	@OnClick({ R.id.week, R.id.txt_week })
	void weekBtnClick() {
		if (measureTypesList == null) {
			Log.w(TAG, "Measure Types List cannot be null");
			return;
		}
		isPeriod = false;
		mSelectedPeriod = TimePeriod.WEEK;
		setCalendarsToCurrent();
		// The end is placed six days after the adjusted week start before setWeekTimeInterval
		// adjusts it, so the window spans seven calendar days.
		DateUtils.setInitialDayAndHourOfWeek(mInitCalendar);
		mEndCalendar.setTime(mInitCalendar.getTime());
		mEndCalendar.add(Calendar.DATE, 6);
		setWeekTimeInterval();
		unSelectAll();
		weekText.setSelected(true);
		updateChart();
	}

	@OnClick({ R.id.month, R.id.txt_month })
	void monthBtnClick() {
		if (measureTypesList == null) {
			Log.w(TAG, "Measure Types List cannot be null");
			return;
		}
		isPeriod = false;
		mSelectedPeriod = TimePeriod.MONTH;
		setCalendarsToCurrent();
		setMonthTimeInterval();
		unSelectAll();
		monthText.setSelected(true);
		updateChart();
	}

	@OnClick({ R.id.year, R.id.txt_year })
	void yearBtnClick() {
		if (measureTypesList == null) {
			Log.w(TAG, "Measure Types List cannot be null");
			return;
		}
		isPeriod = false;
		mSelectedPeriod = TimePeriod.YEAR;
		setCalendarsToCurrent();
		setYearTimeInterval();
		unSelectAll();
		yearText.setSelected(true);
		updateChart();
	}

	/**
	 * Only opens the dialog; the chart changes in onPeriodSelected once dates are chosen. PERIOD
	 * is already selected here, so swipes do nothing even if the dialog is dismissed.
	 */
	@OnClick({ R.id.period, R.id.txt_period })
	void periodBtnClick() {
		if (measureTypesList == null) {
			Log.w(TAG, "Measure Types List cannot be null");
			return;
		}
		Log.v(TAG, "periodBtnClick");
		mSelectedPeriod = TimePeriod.PERIOD;
		unSelectAll();
		periodText.setSelected(true);

		PeriodSelectorDialogFragment.newInstance(dashboard.getTimezone()).show(getSupportFragmentManager(),
				"PeriodSelectorDialog");
	}

	/**
	 * Both dates must be present and the start must not be after the end; otherwise an error
	 * message is shown and nothing changes. The dates are parsed in the dashboard's time zone, and
	 * the chart updates only when setGranularityCalendar accepts the span.
	 */
	@Override
	public void onPeriodSelected(String initDateText, String endDateText) {
		if (initDateText.length() != 0 && endDateText.length() != 0) {

			// Parse the dates in the dashboard timezone
			SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_parser_only_date),
					Locale.getDefault());
			format.setTimeZone(TimeZone.getTimeZone(dashboard.getTimezone()));

			try {
				Log.v(TAG, "initDate.getText() " + initDateText);
				Log.v(TAG, "endDate.getText() " + endDateText);
				Date initDate = format.parse(initDateText);
				Log.v(TAG, "parsed. initDate: " + initDate.toString());
				Date endDate = format.parse(endDateText);
				if (initDate.after(endDate)) {
					showErrorMessage(R.string.detail_chart_init_data_early);
				} else {
					Log.v(TAG, "Selected date period. start: " + initDate.toString() + " end: " + endDate.toString());
					// The start calendar is rebuilt in the dashboard zone, while the end calendar
					// keeps its current zone and only its instant changes.
					this.mInitCalendar = Calendar.getInstance();
					this.mInitCalendar.setTimeZone(TimeZone.getTimeZone(dashboard.getTimezone()));
					this.mInitCalendar.setTime(initDate);
					this.mEndCalendar.setTime(endDate);
					isPeriod = true;
					if (setGranularityCalendar())
						updateChart();
				}
			} catch (ParseException e) {
				Log.e(TAG, "Error while parsing dates", e);
			}
		} else {
			showErrorMessage(R.string.detail_chart_all_data_obligatory);
		}
	}

	/**
	 * Picks the granularity from the whole days between start and end, rounded down: up to 1 day
	 * gives minute, up to 7 quarter, up to 60 hour, up to 1460 day. Measures 13, 14 and 15 use
	 * hour up to 7 days, day up to 120 and month up to 1460. Longer spans show an error and return
	 * false. Example: 10 days and 6 hours gives diffDays 10, so hour, or day for 13, 14 and 15.
	 */
	private boolean setGranularityCalendar() {
		Calendar cal = mInitCalendar;
		Calendar cal2 = mEndCalendar;
		long milis1 = cal.getTimeInMillis();
		long milis2 = cal2.getTimeInMillis();
		long diff = milis2 - milis1;
		long diffDays = diff / (24 * 60 * 60 * 1000);
		if (diffDays <= 1) {
			granularity = GRANULARITY_MINUTE;
		} else if ((diffDays > 1) && (diffDays <= 7)) {
			granularity = GRANULARITY_QUARTER;
		} else if ((diffDays > 7) && (diffDays <= 60)) {
			granularity = GRANULARITY_HOUR;
		} else if ((diffDays > 60) && (diffDays <= 365 * 4)) {
			granularity = GRANULARITY_DAY;
		} else if (diffDays > (365 * 4)) {
			showGenericErrorMessage();
			return false;
		}
		if (settings.getMeasureType() == 13 || settings.getMeasureType() == 14 || settings.getMeasureType() == 15) {
			if (diffDays <= 1) {
				granularity = GRANULARITY_HOUR;
			} else if ((diffDays > 1) && (diffDays <= 7)) {
				granularity = GRANULARITY_HOUR;
			} else if ((diffDays > 7) && (diffDays <= 120)) {
				granularity = GRANULARITY_DAY;
			} else if ((diffDays > 120) && (diffDays <= 365 * 4)) {
				granularity = GRANULARITY_MONTH;
			} else if (diffDays > (365 * 4)) {
				showGenericErrorMessage();
				return false;
			}
		}
		return true;
	}

	/**
	 * Calendar.getInstance takes the current instant and setTimeZone keeps it, so both calendars
	 * read as now in the dashboard's time zone before the interval helpers move them.
	 */
	private void setCalendarsToCurrent() {
		mInitCalendar = Calendar.getInstance();
		mEndCalendar = Calendar.getInstance();
		mInitCalendar.setTimeZone(TimeZone.getTimeZone(dashboard.getTimezone()));
		mEndCalendar.setTimeZone(TimeZone.getTimeZone(dashboard.getTimezone()));
	}

	private void setDayTimeInterval() {
		DateUtils.setInitialHourOfDay(mInitCalendar);
		DateUtils.setFinalHourOfDay(mEndCalendar);
	}

	private void setWeekTimeInterval() {
		DateUtils.setInitialDayAndHourOfWeek(mInitCalendar);
		DateUtils.setFinalHourOfDay(mEndCalendar);
	}

	private void setMonthTimeInterval() {
		DateUtils.setInitialDayAndHourOfMonth(mInitCalendar);
		DateUtils.setFinalDayAndHourOfMonth(mEndCalendar);
	}

	private void setYearTimeInterval() {
		DateUtils.setInitialDayAndHourOfYear(mInitCalendar);
		DateUtils.setFinalDayAndHourOfYear(mEndCalendar);
	}

	private void unSelectAll() {
		Log.v(TAG, "unSelectAll");
		lastText.setSelected(false);
		dayText.setSelected(false);
		weekText.setSelected(false);
		monthText.setSelected(false);
		yearText.setSelected(false);
		periodText.setSelected(false);
	}

	/**
	 * The error view is shown only while the activity is not paused, but working is always cleared
	 * so that the next updateChart can run.
	 */
	protected void onRequestError(RetrofitError error) {
		Log.e(TAG, "OnRequestError", error);
		if (!isPaused()) {
			showErrorView(error);
		}
		working = false;
	}

	protected void onRequestError(String error) {
		Log.e(TAG, "OnRequestError");
		if (!isPaused()) {
			showErrorView(error);
		}
		working = false;
	}

	@Override
	protected String getActivityTag() {
		return TAG;
	}

	@Override
	protected boolean shouldApplyOrientationPolicy() {
		return false;
	}

	@Override
	protected boolean isBusActivity() {
		return false;
	}

	/**
	 * The firmware counts as new when its major version, before the first dot, is 4 or more:
	 * "4.1" gives 4 and "10.2" gives 10. A missing or unreadable version counts as old. Filters
	 * need the measure types loaded.
	 */
	private void startFiltersActivity() {

		if (measureTypesList != null) {
			boolean isNewFirmware = hasNewFirmware(dashboard.getFirmware());
			// The result arrives in onActivityResult under REQUEST_FILTERS.
			startActivityForResult(
					DetailChartFiltersActivity.from(this, measureTypesList, isTrifasic, dashboard.getType(),
							settings.getFiltersBundle(), isNewFirmware), REQUEST_FILTERS);
		} else {
			showGenericErrorMessage();
		}
	}

	private static boolean hasNewFirmware(String firmware) {
		if (firmware == null)
			return false;
		try {
			return Integer.parseInt(firmware.split("\\.")[0].trim()) >= 4;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_FILTERS) {
			processChartFilter(resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only RESULT_OK replaces the settings; a cancelled filters screen keeps the current ones.
	 */
	private void processChartFilter(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			settings = GraphicSettings.fromGraphFilterResult(data);
			applyFilters(settings);
			if (!mIsNewActivity) {
				updateChart();
			}
		}
	}

	/**
	 * Shows the legend row of each selected phase and hides the rest; the total icon depends on
	 * whether the dashboard is of type "15".
	 */
	private void applyFilters(GraphicSettings filtersBundle) {
		UIUtils.setViewVisibility(detailChartPhase1, filtersBundle.isPhase1());
		UIUtils.setViewVisibility(detailChartPhase2, filtersBundle.isPhase2());
		UIUtils.setViewVisibility(detailChartPhase3, filtersBundle.isPhase3());
		UIUtils.setViewVisibility(detailChartPhase4, filtersBundle.isPhase4());
		UIUtils.setViewVisibility(detailChartPhase5, filtersBundle.isPhase5());
		UIUtils.setViewVisibility(detailChartPhase6, filtersBundle.isPhase6());
		UIUtils.setViewVisibility(detailChartPhase7, filtersBundle.isPhase7());
		UIUtils.setViewVisibility(detailChartPhase8, filtersBundle.isPhase8());
		UIUtils.setViewVisibility(detailChartPhasetotal, filtersBundle.isPhaseTotal());

		if (filtersBundle.isPhaseTotal())
			icPhaseTotal.setImageResource(filtersBundle
					.getPhaseTotalIcon(dashboard.getType().equals("15") ? true : false));
	}

	/**
	 * Only the two calendars are saved; the selected period, the granularity and the settings are
	 * not part of the saved state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("initDate", mInitCalendar);
		outState.putSerializable("endDate", mEndCalendar);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mInitCalendar = (Calendar) savedInstanceState.getSerializable("initDate");
		mEndCalendar = (Calendar) savedInstanceState.getSerializable("endDate");
	}

	@Override
	public void onPause() {
		powerChart.onPause();
		super.onPause();
	}

	/**
	 * Moves the window one step forward or back after a swipe, then reloads. DAY relies on lenient
	 * Calendar fields, so 31 January plus one day becomes 1 February. LAST and PERIOD windows do
	 * not move.
	 */
	@Override
	public void onPageChanged(boolean nextPage) {
		Log.i(TAG, "onPageChanged " + nextPage);
		int mult = (nextPage) ? 1 : -1;
		switch (mSelectedPeriod) {
		case DAY:
			mInitCalendar.set(Calendar.DAY_OF_MONTH, (mInitCalendar.get(Calendar.DAY_OF_MONTH) + (mult)));
			// syncCalendars copies the new start into the end so the interval helpers derive both
			// bounds from the same day, month or year.
			syncCalendars();
			setDayTimeInterval();
			break;
		case WEEK:
			mInitCalendar.add(Calendar.DATE, mult * 7); // go back/next 1 week
			mEndCalendar.setTime(mInitCalendar.getTime());
			mEndCalendar.add(Calendar.DATE, 6);
			setWeekTimeInterval();
			break;
		case MONTH:
			mInitCalendar.add(Calendar.MONTH, mult);
			syncCalendars();
			setMonthTimeInterval();
			break;
		case YEAR:
			mInitCalendar.set(Calendar.YEAR, (mInitCalendar.get(Calendar.YEAR) + mult));
			syncCalendars();
			setYearTimeInterval();
			break;
		case LAST:
		case PERIOD:
			return;
		}

		updateChart();
	}

	private void syncCalendars() {
		mEndCalendar.setTime(mInitCalendar.getTime());
	}

	/*
	 * Handles the movement of the tooltip when touching the graph. Specified by the interface OnCrosshairDrawListener
	 */
	@Override
	public void onDrawCrosshair(ShinobiChart chart, Canvas canvas, Rect plotArea, float xPosition, float yPosition,
			float xValue, Paint crosshairLinePaint) {

		// The vertical line starts below the tooltip's measured height, so it does not run through
		// the tooltip.
		canvas.drawLine(xPosition, canvas.getClipBounds().top + chart.getCrosshair().getTooltip().getMeasuredHeight(),
				xPosition, canvas.getClipBounds().bottom, crosshairLinePaint);

		llCrosshairContainer.setX(getPosX(xPosition));
	}

	/**
	 * Calculates the X position of the crosshair info container, keeping it inside the chart container.
	 * 
	 * @param xPosition
	 *            The X position of the crosshair
	 * @return the X position limited so the container stays between 0 and the right stop margin
	 */
	public float getPosX(float xPosition) {
		// Centres the container on the crosshair and then clamps it. Example with width 200 and
		// margin 1080: x 50 gives -50, so 0; x 1000 gives 900, past 880, so 880; x 500 gives 400.
		xPosition = xPosition - (llCrosshairContainer.getWidth() / 2);
		if (xPosition < 0) {
			return 0;
		} else if (xPosition > rightWindowStopMargin - llCrosshairContainer.getWidth()) {
			return rightWindowStopMargin - llCrosshairContainer.getWidth();
		} else {
			return xPosition;
		}
	}

	/**
	 * hideProgress and showProgress swap the chart area and the progress bar, so only one of the
	 * two is visible.
	 */
	private void hideProgress() {
		chartContent.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
	}

	private void showProgress() {
		progress.setVisibility(View.VISIBLE);
		chartContent.setVisibility(View.GONE);
	}
}
