/*
 * Shows a dashboard's billing data in one list, or in two side-by-side lists when the layout has a
 * right-hand list. Loading is a chain of two network calls. setupRecyclerView stores the dashboard
 * detail and asks for a tariff simulation for the current month and year. A result code of "0"
 * stores the tariff and requests energy measures from two years ago up to yesterday. Those
 * measures are turned into ConsumptionCosts rows and given to new adapters. Any other result code
 * shows the empty view, whose click opens tariff creation. The options menu opens the
 * existing-tariff editor, and a RESULT_OK return from either editor re-runs initRecyclerView,
 * which restarts the chain.
 */
package com.velvivia.senseye.view.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DashboardDetailTO;
import com.velvivia.senseye.models.MeasuresChartTO;
import com.velvivia.senseye.models.TariffTO;
import com.velvivia.senseye.models.common.ConsumptionCosts;
import com.velvivia.senseye.models.common.PeriodList;
import com.velvivia.senseye.models.common.Tariff;
import com.velvivia.senseye.models.enums.DashboardBillingItemType;
import com.velvivia.senseye.models.enums.MeasureTypeId;
import com.velvivia.senseye.models.xml.common.DeviceSingleMeasure;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.view.activities.EditExistingTariffActivity_;
import com.velvivia.senseye.view.activities.EditTariffActivity_;
import com.velvivia.senseye.view.activities.WibeeeBaseActivity;
import com.velvivia.senseye.view.components.adapters.DashboardBillingRecyclerAdapter;
import com.velvivia.senseye.webservices.DashboardServices;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.TariffServices;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views are assigned by the generated DashboardBillingTabletFragment_ in onViewChanged and nulled
 * in its onDestroyView, so they are only usable between view creation and destruction.
 */
public class DashboardBillingTabletFragment extends BaseDashboardFragment {
    public static final String TAG = "DashboardBillingTabletFragment";

    /**
     * Shared by the tariff-creation and tariff-edit launches, so a successful return from either
     * one reloads the data.
     */
    private static final int REQUEST_NEW_TARIFF = 10;
    /**
     * Same value as Activity.RESULT_OK, which is -1.
     */
    private static final int RESULT_OK = -1;

    RecyclerView recyclerViewLeft;

    /**
     * Null when the inflated layout has no recycler_view_right, and every use checks for that; a
     * non-null value switches addAdapter to the split left/right layout.
     */
    RecyclerView recyclerViewRight;

    LinearLayout emptyResultsContainer;

    /**
     * Built in initRecyclerView, so it must exist before requestLast24Months formats the date
     * range.
     */
    SimpleDateFormat formatString;
    Calendar initCalendar, endCalendar;
    /**
     * Set to the application context in requestTariffSimulation, then read by requestLast24Months,
     * which runs later inside a network callback.
     */
    Context context;

    /**
     * Stays null until a simulation answers with code "0"; the edit menu action does nothing while
     * it is null.
     */
    Tariff tariff;
    /**
     * Kept so a later initRecyclerView call, such as after a tariff is created, can restart
     * loading without a new dashboard fetch.
     */
    DashboardDetailTO dashboardDetailTO;

    /**
     * Creates the generated subclass rather than this class, because only the subclass binds the
     * views; the four values travel in the argument bundle under fixed keys.
     */
    public static DashboardBillingTabletFragment newInstance(String dashboardId, boolean isSingleDashboard, String dashboardType, boolean isBillingDashboard) {
        Bundle args = new Bundle();
        DashboardBillingTabletFragment_ fragment = new DashboardBillingTabletFragment_();
        args.putString("ARG_DASHBOARD_ID", dashboardId);
        args.putBoolean("ARG_IS_SINGLE_DASHBOARD", isSingleDashboard);
        args.putString("ARG_DASHBOARD_TYPE", dashboardType);
        args.putBoolean("ARG_IS_BILLING_DASHBOARD", isBillingDashboard);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the other factory, but the two boolean flags are left out of the bundle.
     */
    public static DashboardBillingTabletFragment newInstance(String dashboardId, String dashboardType) {
        Bundle args = new Bundle();
        DashboardBillingTabletFragment_ fragment = new DashboardBillingTabletFragment_();
        args.putString("ARG_DASHBOARD_ID", dashboardId);
        args.putString("ARG_DASHBOARD_TYPE", dashboardType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initRecyclerView() {
        // This local shadows the context field, which stays untouched here.
        final Context context = getActivity();

        LinearLayoutManager linearLayoutManagerLeft = new LinearLayoutManager(context);
        LinearLayoutManager linearLayoutManagerRight = new LinearLayoutManager(context);
        recyclerViewLeft.setLayoutManager(linearLayoutManagerLeft);
        setupScrollListener(recyclerViewLeft, linearLayoutManagerLeft);

        if (recyclerViewRight != null) {
            recyclerViewRight.setLayoutManager(linearLayoutManagerRight);
            setupScrollListener(recyclerViewRight, linearLayoutManagerRight);
        }
        // The pattern comes from a string resource, and the zone is forced to UTC so the request
        // dates do not depend on the device time zone.
        formatString = new SimpleDateFormat(getActivity().getString(R.string.date_parser_full), Locale.getDefault());
        formatString.setTimeZone(TimeZone.getTimeZone("UTC"));

        // On the first call dashboardDetailTO is still null, so loading waits for
        // setupRecyclerView; on a later call, after a tariff is created, this restarts the request
        // chain.
        if (dashboardDetailTO != null) {
            setupRecyclerView(dashboardDetailTO);
        }
    }

    @Override
    protected void setRecyclersVisibility(int visibility) {
        recyclerViewLeft.setVisibility(visibility);
        if (recyclerViewRight != null) {
            recyclerViewRight.setVisibility(visibility);
        }
    }

    @Override
    protected void setupRecyclerView(DashboardDetailTO dashboardDetailTO) {
        // The adapters are only attached once both network calls succeed; until then the lists
        // stay empty.
        showRecyclerView();
        recyclerViewLeft.setHasFixedSize(true);

        this.dashboardDetailTO = dashboardDetailTO;
        requestTariffSimulation(dashboardDetailTO);
    }

    /**
     * Wired as the empty container's click handler by the generated subclass. The empty view only
     * appears after the simulation response, so dashboardDetailTO is already set when this runs.
     */
    public void onClickEmptyResultsContainer() {
        WibeeeBaseActivity baseActivity = getBaseActivity();
        Intent intent = new Intent(baseActivity, EditTariffActivity_.class);
        intent.putExtra("EXTRA_DASHBOARD_WIBEEE", dashboardDetailTO.getDashboard());
        startActivityForResult(intent, REQUEST_NEW_TARIFF);
        baseActivity.overridePendingTransition(R.anim.slide_in_up, R.anim.idle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NEW_TARIFF) {
            if (resultCode == RESULT_OK) {
                // If tariff was created, reload the data
                initRecyclerView();
            }
        }
    }

    private void requestTariffSimulation(DashboardDetailTO dash) {

        // Stored in the field so the next request, made from the callback, still has a context to
        // use.
        context = getActivity().getApplicationContext();
        // The token for both requests comes from the login object cached locally.
        APILoginTO APIlogin = LocalCacheUtils.getFromCache(getActivity().getApplicationContext(), APILoginTO.class);
        String gen_token = APIlogin.getApiLogin().getGen_token();

        TariffServices service = ServiceLocator.getInstance().getService(TariffServices.class);
        // The month is 1-based as a string, from GetCurrentmonth, and the year is the current
        // calendar year.
        Call<TariffTO> call = service.getSimulation(gen_token, ApplicationUtils.getBackendWebservicesVersion(getActivity()), dash.getDashboard().getIdDashboard(),
                GetCurrentmonth(), GetCurrentyear());
        call.enqueue(new Callback<TariffTO>() {
            @Override
            public void onResponse(Call<TariffTO> call, Response<TariffTO> response) {
                TariffTO data = response.body();
                // A null body, such as from a non-2xx response, only hides the progress indicator
                // and leaves the views as they were.
                if (data == null) {
                    hideProgress();
                    return;
                }

                // "0" is the only success code. Any other code shows the empty view, so the user
                // can create a tariff.
                if (data.getMeta().getResultCode().equals("0")) {
                    tariff = data.getTariff();
                    requestLast24Months();
                } else {
                    hideProgress();
                    showEmptyView();
                }
            }

            @Override
            public void onFailure(Call<TariffTO> call, Throwable t) {
                // A network failure only stops the progress indicator; it does not show the empty
                // view.
                hideProgress();
            }
        });
    }

    private void requestLast24Months() {
        APILoginTO APIlogin = LocalCacheUtils.getFromCache(context, APILoginTO.class);
        String gen_token = APIlogin.getApiLogin().getGen_token();

        DashboardServices service = ServiceLocator.getInstance().getService(DashboardServices.class);
        // Example: run on the 10th of a month, the range starts on the 10th of that month two
        // years earlier and ends on the 9th of the current month, both formatted in UTC.
        initCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        endCalendar.add(Calendar.DATE, -1);
        initCalendar.add(Calendar.YEAR, -2);
        // Both branches send the same request; the only difference is which converter turns the
        // response into rows.
        if (dashboardDetailTO.getDashboard().isTriphasic()) {
            Call<MeasuresChartTO> call = service.getMeasuresBilling(gen_token, ApplicationUtils.getBackendWebservicesVersion(context), dashboardDetailTO.getDashboard().getIdDashboard(),
                    formatString.format(initCalendar.getTime()), formatString.format(endCalendar.getTime()), MeasureTypeId.ENERGY.getNumVal(), "billing");
            call.enqueue(new Callback<MeasuresChartTO>() {
                @Override
                public void onResponse(Call<MeasuresChartTO> call, Response<MeasuresChartTO> response) {
                    MeasuresChartTO data = response.body();
                    if (data == null) {
                        hideProgress();
                        return;
                    }
                    // Triphasic path: rows are built by measuresToConsumption.
                    List<ConsumptionCosts> dataList = measuresToConsumption(data);
                    addAdapter(dataList);
                }

                @Override
                public void onFailure(Call<MeasuresChartTO> call, Throwable t) {
                    hideProgress();
                }
            });
        } else {
            Call<MeasuresChartTO> call = service.getMeasuresBilling(gen_token, ApplicationUtils.getBackendWebservicesVersion(context), dashboardDetailTO.getDashboard().getIdDashboard(),
                    formatString.format(initCalendar.getTime()), formatString.format(endCalendar.getTime()), MeasureTypeId.ENERGY.getNumVal(), "billing");
            call.enqueue(new Callback<MeasuresChartTO>() {
                @Override
                public void onResponse(Call<MeasuresChartTO> call, Response<MeasuresChartTO> response) {
                    MeasuresChartTO data = response.body();
                    if (data == null) {
                        hideProgress();
                        return;
                    }
                    // Single-phase path: rows are built by monoMeasuresToConsumption.
                    List<ConsumptionCosts> dataList = monoMeasuresToConsumption(data);
                    addAdapter(dataList);
                }

                @Override
                public void onFailure(Call<MeasuresChartTO> call, Throwable t) {
                    hideProgress();
                    Log.v("fallo", "----------------------------------------------------------------------");
                }
            });

        }
    }

    /**
     * Maps each chart measure to a ConsumptionCosts of its time and its channel_t value, keeping
     * the response order. It is only called from the triphasic branch of requestLast24Months.
     */
    private List<ConsumptionCosts> measuresToConsumption(MeasuresChartTO data) {
        List<ConsumptionCosts> consumptionCosts = new ArrayList<ConsumptionCosts>();
        ConsumptionCosts consumption = null;

        List<? extends DeviceSingleMeasure> chart_t = data.getChart();
        if (chart_t != null) {
            for (int i = 0; i < chart_t.size(); i++) {
                if (dashboardDetailTO.getDashboard().isTriphasic()) {
                    if (chart_t.get(i).getChannel_t() == null) {
                        // A missing channel_t is written back into the response object as "0.000",
                        // so every measure still produces a row with a numeric string.
                        chart_t.get(i).setChannel_t("0.000");
                    }

                    consumption = new ConsumptionCosts(chart_t.get(i).getTime(), chart_t.get(i).getChannel_t());
                }
                consumptionCosts.add(consumption);
            }
        }
        return consumptionCosts;
    }

    /**
     * Same mapping as measuresToConsumption but with no phase check, giving one row per measure in
     * order. A null chart gives an empty list.
     */
    private List<ConsumptionCosts> monoMeasuresToConsumption(MeasuresChartTO data) {
        List<ConsumptionCosts> consumptionCosts = new ArrayList<ConsumptionCosts>();
        ConsumptionCosts consumption = null;

        List<? extends DeviceSingleMeasure> chart_t = data.getChart();
        if (chart_t != null) {
            for (int i = 0; i < chart_t.size(); i++) {
                if (chart_t.get(i).getChannel_t() == null) {
                    chart_t.get(i).setChannel_t("0.000");
                }

                // A null channel_t has already been replaced with "0.000" above, so the row never
                // carries a null value.
                consumption = new ConsumptionCosts(chart_t.get(i).getTime(), chart_t.get(i).getChannel_t());
                consumptionCosts.add(consumption);
            }
        }
        return consumptionCosts;
    }

    /**
     * All adapters share the same rows, tariff and dashboard detail and differ only in which item
     * types they show. With two lists the types are split between left and right; with one list,
     * the left list gets all of them.
     */
    private void addAdapter(List<ConsumptionCosts> dataList) {
        DashboardBillingRecyclerAdapter dbRecyclerAdapter = new DashboardBillingRecyclerAdapter(getBaseActivity(), dashboardDetailTO, tariff,  dataList, DashboardBillingItemType.getAllTypes(dashboardDetailTO.getDashboard()));

        WibeeeBaseActivity baseActivity = getBaseActivity();
        if (recyclerViewRight != null) {
            recyclerViewLeft.setAdapter(new DashboardBillingRecyclerAdapter(baseActivity, dashboardDetailTO,tariff, dataList, DashboardBillingItemType.getLeftTypes(dashboardDetailTO.getDashboard())));
            recyclerViewRight.setAdapter(new DashboardBillingRecyclerAdapter(baseActivity, dashboardDetailTO, tariff, dataList, DashboardBillingItemType.getRightTypes(dashboardDetailTO.getDashboard())));
        } else {
            recyclerViewLeft.setAdapter(new DashboardBillingRecyclerAdapter(baseActivity, dashboardDetailTO,tariff, dataList, DashboardBillingItemType.getAllTypes(dashboardDetailTO.getDashboard())));
        }

        dbRecyclerAdapter.setHasStableIds(true);
        // Data has arrived, so the empty view is hidden and both lists are shown again.
        hideEmptyView();
        hideProgress();
    }

    /**
     * Calendar.MONTH is zero-based, so 1 is added; January is 0 and gives "1", December is 11 and
     * gives "12".
     */
    private String GetCurrentmonth() {
        return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    private String GetCurrentyear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The billing menu is inflated before the parent adds its own items.
        inflater.inflate(R.menu.billing, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Context context = getContext();

        // Editing is only offered once a tariff is loaded and shown. The empty container is GONE
        // only after addAdapter has run.
        if (item.getItemId() == R.id.action_edit_billing && emptyResultsContainer.getVisibility() == View.GONE
                && tariff != null) {
            // The tariff periods are wrapped in a PeriodList so they can be passed as one
            // parcelable extra.
            PeriodList periods = new PeriodList();
            periods.setPeriodList(tariff.getPeriods());

            Intent intent = new Intent(context, EditExistingTariffActivity_.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("EXTRA_DASHBOARD_WIBEEE", dashboardDetailTO.getDashboard());
            bundle.putString("ARG_ID_COUNTRY", tariff.getId_country());
            bundle.putString("ARG_ID_TARIFF", tariff.getId_tariff());
            bundle.putString("ARG_ELECTRIC_TAX", tariff.getElec_tax());
            bundle.putString("ARG_RENTAL_PRICE", tariff.getRental());
            bundle.putString("ARG_TAXES", tariff.getTax());
            bundle.putString("ARG_BILLING_DAY", tariff.getBillingDay());
            bundle.putParcelable("ARG_PERIODS", periods);
            intent.putExtras(bundle);
            // Uses the same request code as tariff creation, so a successful edit also reloads the
            // data through onActivityResult.
            startActivityForResult(intent, REQUEST_NEW_TARIFF);
        }
        // The parent's result is returned even when the edit action was handled here.
        return super.onOptionsItemSelected(item);
    }

    private void showEmptyView() {
        emptyResultsContainer.setVisibility(View.VISIBLE);
        recyclerViewLeft.setVisibility(View.GONE);

        if (recyclerViewRight != null) {
            recyclerViewRight.setVisibility(View.GONE);
        }
    }

    private void hideEmptyView() {
        emptyResultsContainer.setVisibility(View.GONE);
        recyclerViewLeft.setVisibility(View.VISIBLE);

        if (recyclerViewRight != null) {
            recyclerViewRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If a pull-to-refresh is running, only its spinner is stopped and list visibility is left
     * unchanged. Otherwise the progress view is hidden and the lists are made visible.
     */
    private void hideProgress() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        } else {
            progress.setVisibility(View.GONE);
            if (recyclerViewRight != null) {
                recyclerViewRight.setVisibility(View.VISIBLE);
            }
            recyclerViewLeft.setVisibility(View.VISIBLE);
        }
    }
}
