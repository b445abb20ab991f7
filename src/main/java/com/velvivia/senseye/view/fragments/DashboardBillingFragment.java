/*
 * Shows a dashboard's billing as a list. Once setupRecyclerView receives the dashboard details, it
 * asks the tariff service for a simulation for the current month and year. Only when that reply's
 * result code is "0" does it fetch energy measures from two years ago up to yesterday and pass
 * them, with the tariff, to a recycler adapter. A missing body or a failed call only hides the
 * progress, while any other result code shows the empty view, whose click opens tariff creation.
 * State shared across these asynchronous steps is kept in fields: tariff, dashboardDetailTO,
 * context, formatString and the two calendars.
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
import android.widget.ProgressBar;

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
 * View fields are package-private so that DashboardBillingFragment_ can assign them in
 * onViewChanged, and both newInstance methods create that subclass rather than this class.
 */
public class DashboardBillingFragment extends BaseDashboardFragment
{
    public static final String  TAG = "DashboardBillingFragment";

    /**
     * Shared by the new-tariff and edit-tariff launches, so onActivityResult handles a result from
     * either one the same way.
     */
    private static final int            REQUEST_NEW_TARIFF = 10 ;
    /**
     * Same value as Activity.RESULT_OK (-1), declared here for the result check.
     */
    private static final int            RESULT_OK = -1 ;

    ProgressBar progress;
    RecyclerView recyclerView;
    LinearLayout emptyResultsContainer;

    /**
     * Assigned only when the simulation reply has result code "0", and null before that. The edit
     * menu item does nothing while it is null.
     */
    Tariff tariff;
    DashboardDetailTO dashboardDetailTO;
    /**
     * Recomputed on every requestLast24Months call. initCalendar is two years before now, and
     * endCalendar is one day before now.
     */
    Calendar initCalendar, endCalendar;
    /**
     * Created in initRecyclerView with the full date pattern resource and the UTC zone.
     * requestLast24Months formats with it, so initRecyclerView must have run before any measures
     * request.
     */
    SimpleDateFormat formatString;
    /**
     * Application context captured in requestTariffSimulation and read again by
     * requestLast24Months, which runs inside the tariff callback.
     */
    Context context;

    /**
     * Stores all four values under plain string keys, so any reader of the arguments must use the
     * same literals.
     */
    public static DashboardBillingFragment newInstance(String dashboardId, boolean isSingleDashboard, String dashboardType, boolean isBillingDashboard)
    {
        Log.v(TAG,"newInstance 1");
        Bundle args = new Bundle();
        DashboardBillingFragment fragment = new DashboardBillingFragment_();
        args.putString("ARG_DASHBOARD_ID", dashboardId);
        args.putBoolean("ARG_IS_SINGLE_DASHBOARD", isSingleDashboard);
        args.putString("ARG_DASHBOARD_TYPE", dashboardType);
        args.putBoolean("ARG_IS_BILLING_DASHBOARD", isBillingDashboard);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves both boolean arguments out of the bundle, so reading them with Bundle.getBoolean
     * yields the default false.
     */
    public static DashboardBillingFragment newInstance(String dashboardId, String dashboardType)
    {
        Log.v(TAG,"newInstance 2");
        Bundle args = new Bundle();
        DashboardBillingFragment fragment = new DashboardBillingFragment_();
        args.putString("ARG_DASHBOARD_ID", dashboardId);
        args.putString("ARG_DASHBOARD_TYPE", dashboardType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initRecyclerView()
    {

        // The progress bar stays visible and the list stays hidden until hideProgress runs from a
        // request callback or from addAdapter.
        showProgress();

        //Creamos el layout manager para controlar todos los items
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        //Instanciamos el listener de scroll
        setupScrollListener(recyclerView, layoutManager);

        //Seteamos el recycler con el layout manager
        recyclerView.setLayoutManager(layoutManager);
        //Inicializamos el formateador de fecha
        formatString = new SimpleDateFormat(getActivity().getString(R.string.date_parser_full), Locale.getDefault());
        // Dates sent to getMeasuresBilling are formatted in UTC, not the device zone, so near
        // midnight a formatted date can fall on the neighbouring day.
        formatString.setTimeZone(TimeZone.getTimeZone("UTC"));


    }

    private void hideProgress()
    {
        // Guarded because network callbacks call this method, and they can arrive after the
        // fragment is detached.
        if(isAdded())
        {
            // After a swipe refresh, only the swipe indicator is cleared, and the visibility of
            // the progress bar and the list is left as it is.
            if (swipeRefreshLayout.isRefreshing())
            {
                swipeRefreshLayout.setRefreshing(false);
            }
            else
            {
                progress.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }

    }

    private void showProgress()
    {
        // initRecyclerView calls this, so each reload hides the list until a callback reverses it.
        progress.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    protected void setupRecyclerView(DashboardDetailTO dashboardDetailTO)
    {


        //Seteamos que el recycle tendra el un tamanio fijo para mejorar el rendimiento
        recyclerView.setHasFixedSize(true);

        // Stored for the tariff callbacks, addAdapter, the empty-view click and the edit menu,
        // which all read it.
        this.dashboardDetailTO = dashboardDetailTO;


        //llamamos al webservices de tariff
        requestTariffSimulation(dashboardDetailTO);

    }

    @Override
    protected void setRecyclersVisibility(int visibility) {
        // Affects only the billing list; the progress bar and the empty view are not changed.
        recyclerView.setVisibility(visibility) ;
    }

    public void onClickEmptyResultsContainer()
    {
        // Started from the fragment, so the result comes back to this onActivityResult, which
        // reloads the billing. Requires setupRecyclerView to have run so that
        // dashboardDetailTO is set.
        final WibeeeBaseActivity baseActivity = getBaseActivity();
        Intent intent = new Intent(baseActivity, EditTariffActivity_.class);
        intent.putExtra("EXTRA_DASHBOARD_WIBEEE",dashboardDetailTO.getDashboard());
        startActivityForResult(intent,REQUEST_NEW_TARIFF);
        // Applied right after the launch, so the tariff screen slides up while this one stays
        // still.
        baseActivity.overridePendingTransition(R.anim.slide_in_up,R.anim.idle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);


        // Only REQUEST_NEW_TARIFF is handled. On RESULT_OK, initRecyclerView runs again, which
        // shows progress and recreates the layout manager and the date formatter. A cancelled
        // result leaves the screen unchanged.
        switch(requestCode)
        {

            case REQUEST_NEW_TARIFF:
                if(resultCode == RESULT_OK)
                {
                    initRecyclerView();
                }
                break;
        }
    }


    /*Peticion con call:
    * Se llama al webservices que revisa si existe una tarifa para el dashboard dado.
    * */

    private void requestTariffSimulation(DashboardDetailTO dashboardDetailTO)
    {
        context = getActivity().getApplicationContext();

        // The cached login supplies the gen_token sent with the request; this line assumes a login
        // has already been cached.
        final APILoginTO cachedLogin = LocalCacheUtils.getFromCache(getActivity().getApplicationContext(), APILoginTO.class);

        final String gen_token = cachedLogin.getApiLogin().getGen_token();

        final TariffServices tariffServices = ServiceLocator.getInstance().getService(TariffServices.class);
        // The month is one-based, from GetCurrentmonth: March is sent as "3" with the current
        // four-digit year.
        Call<TariffTO> call = tariffServices.getSimulation(gen_token, ApplicationUtils.getBackendWebservicesVersion(getActivity()) ,dashboardDetailTO.getDashboard().getIdDashboard(),GetCurrentmonth(),GetCurrentyear() );
        call.enqueue(new Callback<TariffTO>()
        {
            @Override
            public void onResponse(Call<TariffTO> call, Response<TariffTO> response)
            {
                TariffTO tariffTO = response.body();
                // With no body, for example on an HTTP error status, the chain ends after
                // hideProgress, and the empty view is not shown.
                if(tariffTO == null)
                {
                    hideProgress();
                    return;
                }
                // On result code "0", the tariff is stored and the measures request starts, so
                // progress stays up until that request finishes. Any other code shows the empty
                // view, from which a tariff can be created.
                if(tariffTO.getMeta().getResultCode().equals("0"))
                {
                    tariff = tariffTO.getTariff();
                    requestLast24Months();
                }
                else
                {
                    hideProgress();
                    showEmptyView();
                }
            }

            @Override
            public void onFailure(Call<TariffTO> call, Throwable t) {
                hideProgress();
            }
        });

    }

    private void requestLast24Months()
    {
        final APILoginTO cachedLogin = LocalCacheUtils.getFromCache(context, APILoginTO.class);

        String gen_token = cachedLogin.getApiLogin().getGen_token();

        final DashboardServices dashboardService = ServiceLocator.getInstance().getService(DashboardServices.class);

        // Example: when run on day D of year Y, the range sent is day D of year Y-2 through day
        // D-1 of year Y. Both ends keep the current time of day before they are formatted.
        initCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        initCalendar.add(Calendar.YEAR, -2);
        endCalendar.add(Calendar.DATE, -1);


        // Both branches send the same request with the same arguments, and they differ only in the
        // converter applied to the reply.
        if(dashboardDetailTO.getDashboard().isTriphasic())
        {

            dashboardService.getMeasuresBilling(gen_token ,ApplicationUtils.getBackendWebservicesVersion(context) , dashboardDetailTO.getDashboard().getIdDashboard()
                    , formatString.format(initCalendar.getTime()), formatString.format(endCalendar.getTime()), MeasureTypeId.ENERGY.getNumVal(), "billing").enqueue(new Callback<MeasuresChartTO>()
            {
                @Override
                public void onResponse(Call<MeasuresChartTO> call, Response<MeasuresChartTO> response)
                {
                    final MeasuresChartTO measuresChartTO = response.body();
                    if(measuresChartTO == null)
                    {
                        hideProgress();
                        return;
                    }
                    // measuresToConsumption fills entries only for triphasic dashboards, and this
                    // branch is taken only for those.
                    addAdapter(measuresToConsumption(measuresChartTO));
                }

                @Override
                public void onFailure(Call<MeasuresChartTO> call, Throwable t)
                {
                    hideProgress();
                }
            });

        }
        else {

            dashboardService.getMeasuresBilling(gen_token ,ApplicationUtils.getBackendWebservicesVersion(context) , dashboardDetailTO.getDashboard().getIdDashboard()
                    , formatString.format(initCalendar.getTime()), formatString.format(endCalendar.getTime()), MeasureTypeId.ENERGY.getNumVal(), "billing").enqueue(new Callback<MeasuresChartTO>()
             {
                @Override
                public void onResponse(Call<MeasuresChartTO> call, Response<MeasuresChartTO> response)
                {
                    final MeasuresChartTO measuresChartTO = response.body();
                    if(measuresChartTO == null)
                    {
                        hideProgress();
                        return;
                    }
                    // The single-phase converter reads channel_t with no phase check.
                    addAdapter(monoMeasuresToConsumption(measuresChartTO));

                }

                @Override
                public void onFailure(Call<MeasuresChartTO> call, Throwable t) {
                    hideProgress();
                    Log.v("fallo","----------------------------------------------------------------------");


                }
            });

        }

    }

    //Convertimos las medidas en consumos, segun el tipo de fase.
    private List<ConsumptionCosts> measuresToConsumption(MeasuresChartTO measuresChartTO)
    {
        // Produces one entry per chart point, in chart order, and a null chart gives an empty
        // list. A missing channel_t is written back into the measure as "0.000" before use. For a
        // dashboard that is not triphasic, each slot is a null entry, so the list still matches
        // the chart's size.
        List<? extends DeviceSingleMeasure> data = measuresChartTO.getChart() ;
        List<ConsumptionCosts> list =  new ArrayList <>();
        if(data != null)
        {
            for(int i=0; i< data.size();i++)
            {
                ConsumptionCosts consumptionCosts = null;
                if(dashboardDetailTO.getDashboard().isTriphasic())
                {
                    if(data.get(i).getChannel_t()==null)
                    {
                        data.get(i).setChannel_t("0.000");
                    }
                    consumptionCosts= new ConsumptionCosts(data.get(i).getTime(), data.get(i).getChannel_t());
                }

                list.add(consumptionCosts);
            }
        }

        return  list;
    }

    private List<ConsumptionCosts> monoMeasuresToConsumption(MeasuresChartTO measuresChartTO)
    {
        // Same conversion as measuresToConsumption without the phase check. Each point becomes a
        // ConsumptionCosts of its time and channel_t, and a null channel_t becomes "0.000" in the
        // source measure too.
        List<? extends DeviceSingleMeasure> data = measuresChartTO.getChart() ;
        List<ConsumptionCosts> list =  new ArrayList <>();
        if(data != null) {

            for(int i=0; i< data.size();i++)
            {
                if(data.get(i).getChannel_t()==null)
                {
                    data.get(i).setChannel_t("0.000");
                }
                ConsumptionCosts consumptionCosts= new ConsumptionCosts(data.get(i).getTime(),data.get(i).getChannel_t()) ;
                list.add(consumptionCosts);

            }
        }

        return  list;
    }

    private void addAdapter(List<ConsumptionCosts >list)
    {

        // The adapter receives the tariff and the consumptions together.
        // DashboardBillingItemType.getAllTypes derives the item types from the dashboard, and
        // stable ids are enabled before the adapter is attached.
        final DashboardBillingRecyclerAdapter adapter = new DashboardBillingRecyclerAdapter(getBaseActivity(), dashboardDetailTO = dashboardDetailTO, tariff, list, DashboardBillingItemType.getAllTypes(dashboardDetailTO.getDashboard()) );
        adapter.setHasStableIds(true);
        //--- El recyclerview
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);

            hideEmptyView();
            hideProgress();
        }

    }


    private void showEmptyView() {
        // Both views are null-checked, because a failed tariff reply can reach this method after
        // the view is destroyed.
        if (emptyResultsContainer != null) {
            emptyResultsContainer.setVisibility(View.VISIBLE);
        }

        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void hideEmptyView() {
        // Called only from addAdapter after its recyclerView check; emptyResultsContainer itself
        // is not checked here.
        emptyResultsContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private String GetCurrentmonth()
    {
        // Calendar.MONTH is zero-based, hence the +1: January gives "1" and December gives "12".
        return  String.valueOf(Calendar.getInstance().get(Calendar.MONTH) +1);
    }

    private String GetCurrentyear()
    {
        return String.valueOf( Calendar.getInstance().get(Calendar.YEAR));
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the billing menu, which holds action_edit_billing, to the host's options menu.
        inflater.inflate(R.menu.billing, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        //Solo se abre la edicion de la tarifa si esta se ha cargado.

        final Context context = getContext();

        //Agarra el id de nuestro item action_edit_billing
        if(item.getItemId() == R.id.action_edit_billing && emptyResultsContainer.getVisibility() == View.GONE && tariff != null)
        {

            PeriodList periodList = new PeriodList();
            periodList.setPeriodList(tariff.getPeriods());

            Intent intent = new Intent(context, EditExistingTariffActivity_.class);
            Bundle extras = new Bundle();


            extras.putParcelable("EXTRA_DASHBOARD_WIBEEE", dashboardDetailTO.getDashboard());
            extras.putString("ARG_ID_COUNTRY", tariff.getId_country());
            extras.putString("ARG_ID_TARIFF",tariff.getId_tariff());
            extras.putString("ARG_ELECTRIC_TAX", tariff.getElec_tax());
            extras.putString("ARG_RENTAL_PRICE",  tariff.getRental());
            extras.putString("ARG_TAXES", tariff.getTax());
            extras.putString("ARG_BILLING_DAY", tariff.getBillingDay());

            extras.putParcelable("ARG_PERIODS",periodList);

            intent.putExtras(extras);


            if(tariff!=null)
            {

                // Uses the same request code as tariff creation, so a successful edit returns
                // through the same RESULT_OK path in onActivityResult.
                startActivityForResult(intent, REQUEST_NEW_TARIFF);

            }

        }



        // The item is passed on to super whether or not the editor was opened.
        return super.onOptionsItemSelected(item);
    }
}
