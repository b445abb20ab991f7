/*
 * Shows a tariff cost simulation for one dashboard across four tabs, with a month selector above
 * them. initActivity sets the current month and year, sets the tab titles, reads the intent extras
 * for the first data and total, and builds the pager. The previous/next arrows and the month-year
 * picker each change the shared month and year fields, then call updateSimulation. That request
 * fetches the simulation for the month, rebuilds the total, period, phase and reading objects from
 * the first simulation, installs a fresh pager adapter and shows the new total. Intents are built
 * by from(), which targets SimulationActivity_.
 */
package com.velvivia.senseye.view.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.TariffTO;
import com.velvivia.senseye.models.common.CostDevice;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.models.common.Period;
import com.velvivia.senseye.models.common.PiePeriods;
import com.velvivia.senseye.models.common.PiePhases;
import com.velvivia.senseye.models.common.PieTotal;
import com.velvivia.senseye.models.common.ReadingPeriod;
import com.velvivia.senseye.models.common.Readings;
import com.velvivia.senseye.models.common.Simulation;
import com.velvivia.senseye.models.common.Tariff;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.commons.DataEntity;
import com.velvivia.senseye.utils.commons.MonthYearPicker;
import com.velvivia.senseye.view.components.SlidingTabLayout;
import com.velvivia.senseye.view.components.adapters.SimulationPagerAdapter;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.TariffServices;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.ViewById;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SimulationActivity extends WibeeeBaseActivity {

    /**
     * from() writes and getExtras() reads these same keys. The dashboard travels as a Parcelable,
     * the pie and readings objects as Serializable, and the name and total as strings.
     */
    public static final String EXTRA_READINGS = "readings";
    public static final String EXTRA_PIETOTAL = "pieTotal";
    public static final String EXTRA_PIEPERIODS = "piePeriods";
    public static final String EXTRA_PIEPHASES = "piePhases";
    public static final String EXTRA_DASHBOARD = "dashboard";
    public static final String EXTRA_TARIFF_NAME = "name";
    public static final String EXTRA_TARIFF_TOTAL = "total";

    public static final String TAG = "SimulationActivity";
    /**
     * Tab order is total, periods, phases, readings. The array must be filled before any
     * SimulationPagerAdapter is built.
     */
    public CharSequence titles[];
    private final static int MENU_CHARTS = Menu.FIRST;
    private Dashboard dashboard;
    private PieTotal pieTotal;
    private PiePeriods piePeriods;
    private PiePhases piePhases;
    private Readings readings;
    private String name;
    private double total;
    /**
     * month is 1-based (January = 1), unlike Calendar.MONTH and the picker, so each boundary adds
     * or subtracts one.
     */
    private int month;
    private int year;

    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    @ViewById(R.id.sliding_tabs)
    SlidingTabLayout tabs;

    @ViewById(R.id.pager)
    ViewPager pager;

    @ViewById
    TextView tvMonth;

    @ViewById
    TextView tvTotal;

    @ViewById
    TextView tvName;

    @ViewById
    RelativeLayout pagerContainer;

    @ViewById
    ImageButton addMonth;

    @ViewById
    ImageButton subMonth;

    @ViewById
    LinearLayout llMonth;

    private Tariff tariff;

    /**
     * total is passed as a String and later parsed with Double.parseDouble in getExtras, so it
     * must hold a decimal number.
     */
    public static Intent from(Context context, PieTotal pieTotal, PiePeriods piePeriods,
                              PiePhases piePhases, Dashboard dashboard, Readings readings, String name, String total) {
        Intent simulationIntent = new Intent(context, SimulationActivity_.class);

        simulationIntent.putExtra(EXTRA_DASHBOARD, dashboard);
        simulationIntent.putExtra(EXTRA_PIETOTAL, pieTotal);
        simulationIntent.putExtra(EXTRA_PIEPERIODS, piePeriods);
        simulationIntent.putExtra(EXTRA_PIEPHASES, piePhases);
        simulationIntent.putExtra(EXTRA_READINGS, readings);
        simulationIntent.putExtra(EXTRA_TARIFF_NAME, name);
        simulationIntent.putExtra(EXTRA_TARIFF_TOTAL, total);

        return simulationIntent;
    }

    @AfterViews
    public void initActivity() {
        Log.v(TAG, "initActivity");

        hideProgress();

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Calendar.MONTH is zero-based; for example, March gives 2, which is stored as 3.
        month = cal.get(Calendar.MONTH) + 1;
        year = cal.get(Calendar.YEAR);

        titles = new CharSequence[]{getString(R.string.total_upper), getString(R.string.periods_upper),
                getString(R.string.phases_upper), getString(R.string.readings_upper)};


        toolbar.setNavigationIcon(R.drawable.ic_close);

        setDisplayHomeAsUpEnabled(this.toolbar, getString(R.string.simulation_upper));

        // The label is the month name in upper case, then an apostrophe and the last two digits of
        // the year; for March 2024 in an English locale it reads "MARCH '24".
        tvMonth.setText(cal.getDisplayName(Calendar.MONTH, Calendar.LONG,
                Locale.getDefault()).toUpperCase() + " '" + String.valueOf(year).substring(2));

        // Must follow the titles assignment, because getExtras builds the pager adapter with
        // titles.
        getExtras();

        subMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date date = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // Going back from January wraps to December of the year before: month 1, year 2024
                // becomes month 12, year 2023.
                if (month == 1) {
                    month = 12;
                    year = year - 1;
                } else {
                    month = month - 1;
                }
                // DateFormatSymbols.getMonths() is zero-indexed, so the 1-based month is reduced
                // by one.
                tvMonth.setText(new DateFormatSymbols().getMonths()[month - 1].toUpperCase() + " '" + String.valueOf(year).substring(2));
                updateSimulation();
                Log.v("RESPUESTA", "------------------" + month + "------------------------" + year + "-------------------");
            }
        });

        addMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date date = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // Going forward from December wraps to January of the next year: month 12, year
                // 2024 becomes month 1, year 2025.
                if (month == 12) {
                    month = 1;
                    year = year + 1;
                } else {
                    month = month + 1;
                }
                tvMonth.setText(new DateFormatSymbols().getMonths()[month - 1].toUpperCase() + " '" + String.valueOf(year).substring(2));
                updateSimulation();
                Log.v("RESPUESTA", "------------------" + month + "------------------------" + year + "-------------------");
            }
        });

        llMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMonth();
            }
        });
    }

    private void showMonth() {
        final MonthYearPicker picker = new MonthYearPicker(SimulationActivity.this);
        // The picker takes and returns a zero-based month, hence the -1 going in and the +1 coming
        // out. The negative button's listener is empty, so the current month and year stay.
        picker.build(month - 1, year, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                month = picker.getSelectedMonth() + 1;
                year = picker.getSelectedYear();
                tvMonth.setText(new DateFormatSymbols().getMonths()[month - 1].toUpperCase() + " '" + String.valueOf(year).substring(2));
                updateSimulation();
                Log.v("RESPUESTA", "------------------" + picker.getSelectedMonth() + "------------------------" + picker.getSelectedYear() + "-------------------");
            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        picker.show();
    }

    private void updateSimulation() {
        
        // Needs a cached APILoginTO holding a login; the chained getters throw if none is cached.
        String apiToken = LocalCacheUtils.getFromCache(
                getApplicationContext(), APILoginTO.class).getApiLogin().getGen_token();

        final TariffServices tariffServices = ServiceLocator.getInstance()
                .getService(TariffServices.class);

        // month and year are sent as decimal strings with a 1-based month, for example "3" and
        // "2024". The call is asynchronous, and Retrofit on Android delivers the callbacks on the
        // main thread.
        tariffServices.getSimulation(apiToken, ApplicationUtils.getBackendWebservicesVersion(this),
                this.dashboard.getIdDashboard(), String.valueOf(month), String.valueOf(year)).enqueue(new Callback<TariffTO>() {
            @Override
            public void onResponse(Call<TariffTO> call, Response<TariffTO> response) {
                TariffTO tariffTO = response.body();
                // A null body or a result code other than "0" returns without changing anything on
                // screen.
                if (tariffTO == null || !tariffTO.getMeta().getResultCode().equals("0")) {
                    return;
                } else {
                    tariff = tariffTO.getTariff();

                    // The charts are rebuilt only when every device of the first simulation
                    // has per-phase costs. The total below updates either way.
                    if (!hasAllPhaseCosts()) {
                        UIUtils.createErrorDialog(SimulationActivity.this,
                                R.string.generic_error_title, R.string.no_tariff_available, null).show();
                    } else {
                        makePieObjects();
                    }
                    // Uses only the first simulation's total_cost string. The pattern gives at
                    // least one integer digit and exactly two decimals, so "12.5" shows as
                    // "12.50".
                    total = Double.parseDouble(tariff.getSimulations().get(0).getTotal_cost());
                    DecimalFormat x = new DecimalFormat("####0.00");
                    tvTotal.setText(x.format(total));
                }
            }

            @Override
            public void onFailure(Call<TariffTO> call, Throwable t) {
                hideProgress();
                showGenericErrorMessage();
            }
        });
    }

    private void makePieObjects() {
        // All four data objects come from simulation index 0; any further simulations are ignored.
        pieTotal = new PieTotal(tariff.getSimulations().get(0).getElectric_tax_cost(), tariff.getSimulations().get(0).getRental_cost(),
                tariff.getSimulations().get(0).getTax_cost(), tariff.getSimulations().get(0).getTotal_energy_costs(),
                tariff.getSimulations().get(0).getTotal_power_costs(), tariff.getSimulations().get(0).getTotal_reactive_energy_excess_cost(),
                tariff.getSimulations().get(0).getTotal_cost());

        List<ReadingPeriod> readingPeriodList = new ArrayList<>();
        List<List<String>> periodCostList = new ArrayList<>();
        // For each period, this collects that period's device costs in device order for the
        // periods tab, and one ReadingPeriod for the readings tab.
        for (int i = 0; i < tariff.getSimulations().get(0).getPeriods().size(); i++) {
            List<String> strList = new ArrayList<>();
            for (int j = 0; j < tariff.getSimulations().get(0).getPeriods().get(i).getCosts_by_device().size(); j++) {
                String temp = tariff.getSimulations().get(0).getPeriods().get(i).getCosts_by_device().get(j).getCost();
                strList.add(temp);
            }
            periodCostList.add(strList);
            ReadingPeriod readingPeriod = new ReadingPeriod(tariff.getSimulations().get(0).getPeriods().get(i).getContracted_power(),
                    tariff.getSimulations().get(0).getPeriods().get(i).getMaximeter(), tariff.getSimulations().get(0).getPeriods().get(i).getActive_power_excess(),
                    tariff.getSimulations().get(0).getPeriods().get(i).getPower_to_invoice(), tariff.getSimulations().get(0).getPeriods().get(i).getEnergy_consumption(),
                    tariff.getSimulations().get(0).getPeriods().get(i).getReactive_energy_consumption());
            readingPeriodList.add(readingPeriod);
        }

        readings = new Readings(readingPeriodList);

        piePeriods = new PiePeriods(periodCostList);

        List<List<String>> costList = new ArrayList<>();
        List<String> phaseList0 = new ArrayList<>();
        List<String> phaseList1 = new ArrayList<>();
        List<String> phaseList2 = new ArrayList<>();

        // Builds three per-phase lists with one entry per device. A device's first phase cost is
        // read without a size check, so each phase list needs at least one element. Missing second
        // or third phases are filled with "0.00"; a device with costs ["4.10"] adds 4.10, 0.00 and
        // 0.00.
        for (int i = 0; i < tariff.getSimulations().get(0).getDevices().size(); i++) {
            phaseList0.add(tariff.getSimulations().get(0).getDevices().get(i).getCosts_by_phase().get(0));
            if (tariff.getSimulations().get(0).getDevices().get(i).getCosts_by_phase().size() > 1) {
                phaseList1.add(tariff.getSimulations().get(0).getDevices().get(i).getCosts_by_phase().get(1));
            } else {
                phaseList1.add("0.00");
            }
            if (tariff.getSimulations().get(0).getDevices().get(i).getCosts_by_phase().size() > 2) {
                phaseList2.add(tariff.getSimulations().get(0).getDevices().get(i).getCosts_by_phase().get(2));
            } else {
                phaseList2.add("0.00");
            }
        }
        // In costList, the outer index is the phase and the inner index is the device.
        costList.add(phaseList0);
        costList.add(phaseList1);
        costList.add(phaseList2);

        piePhases = new PiePhases(costList);

        // Swaps in a new adapter so the tabs show the rebuilt objects.
        updateFragment();

    }

    /**
     * Returns false at the first device whose phase list is null, and true when there are no
     * devices.
     */
    private boolean hasAllPhaseCosts() {
        for (int i = 0; i < tariff.getSimulations().get(0).getDevices().size(); i++) {
            if (tariff.getSimulations().get(0).getDevices().get(i).getCosts_by_phase() == null) {
                return false;
            }
        }
        return true;
    }

    private void hideProgress() {
    }

    private void showProgress() {
    }

    private void updateFragment() {
        // Builds a fresh adapter from the current field values, then rebinds the tabs so they
        // follow the new adapter.
        pager.setAdapter(new SimulationPagerAdapter(this, getSupportFragmentManager(), titles, dashboard,
                pieTotal, piePeriods, piePhases, readings));

        tabs.setViewPager(pager);
    }

    /**
     * Each extra is optional. A missing one leaves its field at its previous value, null on the
     * first run, and that value is passed to the adapter as-is.
     */
    private void getExtras() {
        if (getIntent().hasExtra(EXTRA_DASHBOARD)) {
            dashboard = getIntent().getParcelableExtra(EXTRA_DASHBOARD);
        }
        if (getIntent().hasExtra(EXTRA_PIETOTAL)) {
            pieTotal = (PieTotal) getIntent().getSerializableExtra(EXTRA_PIETOTAL);
        }
        if (getIntent().hasExtra(EXTRA_PIEPERIODS)) {
            piePeriods = (PiePeriods) getIntent().getSerializableExtra(EXTRA_PIEPERIODS);
        }
        if (getIntent().hasExtra(EXTRA_PIEPHASES)) {
            piePhases = (PiePhases) getIntent().getSerializableExtra(EXTRA_PIEPHASES);
        }
        if (getIntent().hasExtra(EXTRA_READINGS)) {
            readings = (Readings) getIntent().getSerializableExtra(EXTRA_READINGS);
        }
        if (getIntent().hasExtra(EXTRA_TARIFF_TOTAL)) {
            total = Double.parseDouble(getIntent().getExtras().getString(EXTRA_TARIFF_TOTAL));
            DecimalFormat x = new DecimalFormat("####0.00");
            tvTotal.setText(x.format(total));
        }
        if (getIntent().hasExtra(EXTRA_TARIFF_NAME)) {
            tvName.setText(getIntent().getExtras().getString(EXTRA_TARIFF_NAME));
        }
        initializeTabs(new ArrayList<DataEntity>());
        hideProgress();
    }

    private void initializeTabs(List<DataEntity> items) {
        pager.setAdapter(new SimulationPagerAdapter(this, getSupportFragmentManager(), titles, dashboard,
                pieTotal, piePeriods, piePhases, readings));


        // Every tab position gets the app's main color for its indicator and a transparent
        // divider.
        this.tabs.setDistributeEvenly(true);

        this.tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(SimulationActivity.this, R.color.main_color_app);
            }

            @Override
            public int getDividerColor(int position) {
                return ContextCompat.getColor(SimulationActivity.this, android.R.color.transparent);
            }

        });
        this.tabs.setViewPager(pager);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing the menu each time it is prepared leaves this screen with no option items.
        menu.clear();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // si es la flecha de subir
        switch (item.getItemId()) {

            case android.R.id.home:
                // The navigation icon, shown as a close icon, goes through onBackPressed, so it
                // uses the same slide-down exit.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Calling overridePendingTransition right after finish applies it to this exit: the screen
        // behind stays idle while this one slides down.
        finish();
        overridePendingTransition(R.anim.idle, R.anim.slide_out_down);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
