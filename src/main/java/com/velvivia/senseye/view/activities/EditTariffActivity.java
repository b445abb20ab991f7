/*
 * Collects a tariff configuration for one dashboard and posts it to the backend as JSON.
 * initActivity starts an asynchronous countries request. Picking a country fetches that country's
 * tariffs, and picking a tariff builds one input row per period in three sections sized by the
 * tariff's counts. The save action checks the fixed fields, the billing day and the period rows in
 * that order, then turns the rows into Period objects, serializes them with the fixed fields and
 * posts them, finishing with RESULT_OK on success. The lists and current selections live in fields
 * shared by the click handlers and callbacks, and two empty hooks let subclasses react when each
 * list arrives.
 */
package com.velvivia.senseye.view.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.CountriesTO;
import com.velvivia.senseye.models.DashboardDetailTO;
import com.velvivia.senseye.models.DashboardsTO;
import com.velvivia.senseye.models.TariffListTO;
import com.velvivia.senseye.models.TariffTO;
import com.velvivia.senseye.models.common.Country;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Period;
import com.velvivia.senseye.models.common.Tariff;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.Constants;
import com.velvivia.senseye.utils.InputFilterMinMax;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.webservices.DashboardServices;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.TariffServices;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Answers the base configuration activity's hooks with a false flag, an empty body and a null
 * callback, and supplies its own areFieldsValid for the tariff form.
 */
public class EditTariffActivity extends BaseDeviceConfigActivity {

    public static final String TAG = "EditTariffActivity";

    /**
     * Intent key for the Dashboard parcelable whose tariff is set; addTariff posts to this
     * dashboard's id, so the screen expects the extra to be present.
     */
    public static final String EXTRA_DASHBOARD_WIBEEE = "EXTRA_DASHBOARD_WIBEEE";
    public static final String EXTRA_IS_SINGLE_DASHBOARD = "EXTRA_IS_SINGLE_DASHBOARD";

    @BindView(R.id.formScrollView)
    ScrollView formScrollView;

    @BindView(R.id.progress)
    ProgressBar progress;

    @BindView(R.id.tvProgress)
    WBTextView tvProgress;

    @BindView(R.id.dashboardName)
    WBTextView dashboardName;

    @BindView(R.id.powerPrice)
    LinearLayout powerPrice;

    @BindView(R.id.powerPricePeriods)
    LinearLayout powerPricePeriods;

    @BindView(R.id.energyPrice)
    LinearLayout energyPrice;

    @BindView(R.id.energyPricePeriods)
    LinearLayout energyPricePeriods;

    @BindView(R.id.powerContractor)
    LinearLayout powerContractor;

    @BindView(R.id.powerContractorPeriods)
    LinearLayout powerContractorPeriods;

    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.countryContainer)
    LinearLayout countryContainer;

    @BindView(R.id.tariffContainer)
    LinearLayout tariffContainer;

    @BindView(R.id.tvCountrytariff)
    WBTextView tvCountrytariff;
    @BindView(R.id.tvTariffSelected)
    WBTextView tvTariffSelected;

    @BindView(R.id.frElectricTax)
    WBFormRow electricTax;

    @BindView(R.id.frRentalPrice)
    WBFormRow rentalPrice;

    @BindView(R.id.frTaxes)
    WBFormRow taxes;

    @BindView(R.id.frBillingDay)
    WBFormRow billingDay;

    private static final int REQUEST_DEVICE_LOCATION = 10;

    private static final int REQUEST_TIMEZONE = 11;

    private static final int MAX_DECIMALS = 8;

    /**
     * Filled only by a countries response whose result code is "0"; while null, the country picker
     * shows an info message instead of a dialog.
     */
    protected List<Country> countries = null;

    /**
     * Tariffs of the chosen country, replaced by each successful tariff response and set back to
     * null when that request fails; null blocks both the tariff picker and the save action.
     */
    protected List<Tariff> tariffs = null;

    private List<Dashboard> dashboardGroups;

    /**
     * Read from the intent extra; its id is the target of the tariff post.
     */
    private Dashboard dashboardWibeee;

    private int mSelectedCountryIndex = -1;

    protected Country selectedCountry;

    /**
     * Set from the tariff dialog and cleared on every new country choice; its period counts size
     * the rows and drive validation and serialization.
     */
    protected Tariff selectedTariff;

    /**
     * A country or tariff counts as chosen once its label no longer reads the placeholder text;
     * electric tax, rental price and taxes must be non-empty. The billing day is left to
     * formatBillingDay.
     */
    @Override
    protected boolean areFieldsValid() {
        return !tvCountrytariff.getText().equals(getText(R.string.select_country)) && !tvTariffSelected.getText().equals(getText(R.string.select_tariff)) && !StringUtils.isEmptyOrNull(electricTax.getText()) && !StringUtils.isEmptyOrNull(rentalPrice.getText()) && !StringUtils.isEmptyOrNull(taxes.getText());
    }

    /**
     * Accepts any parseable non-zero integer: "15" gives true and "0" gives false, while empty or
     * non-numeric text throws NumberFormatException and also gives false. The 1 to 28 bounds come
     * from the filter set in loadFields, not from this check.
     */
    protected boolean formatBillingDay() {
        try {
            int day = Integer.parseInt(billingDay.getText());
            return day != 0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public void initActivity() {
        // The call is only enqueued here, and Retrofit on Android delivers its callback on the
        // main thread after initActivity returns, so getExtras and loadFields have already run
        // when onCountriesLoaded fires.
        requestCountries();

        setDisplayHomeAsUpEnabled(toolbar, getString(R.string.edit_tariff));
        getExtras();
        loadFields();
    }

    /**
     * Configures the four fixed form rows with labels, input types, length caps and min/max
     * filters. setFilters installs the given array as the field's whole filter list, so each field
     * keeps only the one filter assigned here.
     */
    private void loadFields() {
        electricTax.setLabel(getString(R.string.electric_tax));
        electricTax.setInputTypeDecimalNumber(6);
        electricTax.setMaxNumberCharacters(10);
        // Electric tax uses a filter built with "1" and "100"; taxes below gets the same bounds.
        InputFilterMinMax min_max = new InputFilterMinMax("1", "100");
        electricTax.getContent().setFilters(new InputFilter[]{min_max});

        rentalPrice.setLabel(getString(R.string.rental_price));
        rentalPrice.setInputTypeDecimalNumber(6);
        rentalPrice.setMaxNumberCharacters(10);

        taxes.setLabel(getString(R.string.taxes));
        taxes.setInputTypeDecimalNumber(0);
        InputFilterMinMax max_min = new InputFilterMinMax("1", "100");
        taxes.getContent().setFilters(new InputFilter[]{max_min});

        billingDay.setLabel(getString(R.string.billing_day));
        billingDay.setInputType(InputType.TYPE_CLASS_DATETIME);
        billingDay.setMaxNumberCharacters(2);
        // Billing day is capped at two characters and filtered with bounds "1" and "28".
        InputFilterMinMax min_max_billing = new InputFilterMinMax("1", "28");
        billingDay.getContent().setFilters(new InputFilter[]{min_max_billing});

    }

    /**
     * Needs a cached APILoginTO; its generated token and the backend web-services version go with
     * this call and with the other tariff calls. Only a non-null body whose meta result code is
     * "0" stores the list and fires onCountriesLoaded. Any other response is ignored with no
     * message, while a transport failure shows the generic error.
     */
    private void requestCountries() {
        APILoginTO tokenFromCache = LocalCacheUtils.getFromCache(this.getApplicationContext(), APILoginTO.class);
        String genToken = tokenFromCache.getApiLogin().getGen_token();
        TariffServices service = ServiceLocator.getInstance().getService(TariffServices.class);
        service.getCountry(genToken, ApplicationUtils.getBackendWebservicesVersion(this.getApplicationContext())).enqueue(new Callback<CountriesTO>() {
            @Override
            public void onResponse(Call<CountriesTO> call, Response<CountriesTO> response) {
                CountriesTO countriesTO = response.body();
                if (countriesTO != null && countriesTO.getMeta().getResultCode().equals("0")) {
                    countries = countriesTO.getCountries();
                    onCountriesLoaded();
                }
            }

            @Override
            public void onFailure(Call<CountriesTO> call, Throwable t) {
                showGenericErrorMessage();
            }
        });
    }

    /**
     * Called when the countries list has arrived; EditExistingTariffActivity selects the
     * dashboard's country here.
     */
    protected void onCountriesLoaded() {
    }

    /**
     * Called when the chosen country's tariffs have arrived.
     */
    protected void onTariffsLoaded() {
    }

    /**
     * Opens a single-choice dialog with nothing preselected (-1); the chosen position indexes both
     * the labels array and the countries list.
     */
    @OnClick(R.id.countryContainer)
    void onClickCountriesContainer() {
        if (countries != null && !countries.isEmpty()) {
            final CharSequence[] items = generateCountriesListCharseq(countries);
            UIUtils.createSingleChoiceDialog(this, getString(R.string.countries), items, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int position) {
                    tvCountrytariff.setText(items[position]);
                    selectedCountry = countries.get(position);
                    // A tariff picked for the former country no longer applies.
                    selectedTariff = null;
                    tvTariffSelected.setText(R.string.select_tariff);

                    dialogInterface.dismiss();
                    // Choosing a country always refetches its tariffs, even when the same country
                    // is chosen again.
                    requestCountryTariff();
                }
            }).show();
        } else {
            showInfoMessage(R.string.no_countries_available);
        }
    }

    /**
     * Requires selectedCountry to be set, since its id is read before the call is built. A result
     * code of "0" replaces tariffs and calls onTariffsLoaded; any other response leaves tariffs as
     * it was.
     */
    protected void requestCountryTariff() {
        APILoginTO tokenFromCache = LocalCacheUtils.getFromCache(this.getApplicationContext(), APILoginTO.class);
        String genToken = tokenFromCache.getApiLogin().getGen_token();
        TariffServices service = ServiceLocator.getInstance().getService(TariffServices.class);
        service.getCountryTariffs(genToken, ApplicationUtils.getBackendWebservicesVersion(this.getApplicationContext()), selectedCountry.getId_country()).enqueue(new Callback<TariffListTO>() {
            @Override
            public void onResponse(Call<TariffListTO> call, Response<TariffListTO> response) {
                TariffListTO tariffListTO = response.body();
                if (tariffListTO != null && tariffListTO.getMeta().getResultCode().equals("0")) {
                    tariffs = tariffListTO.getTariff_list();
                    onTariffsLoaded();
                }
            }

            @Override
            public void onFailure(Call<TariffListTO> call, Throwable t) {
                // Clearing the list makes the tariff picker and the save action refuse to proceed
                // until a later request succeeds.
                tariffs = null;
                showGenericErrorMessage();
            }
        });
    }

    @OnClick(R.id.tariffContainer)
    void onClickTariffContainer() {
        // Both lists must exist; countries alone is not enough, because tariffs only arrive after
        // a country is picked.
        if (countries == null || tariffs == null) {
            showInfoMessage(R.string.no_tariff_available);
        } else {
            final CharSequence[] items = generateTariffsListCharseq(tariffs);
            UIUtils.createSingleChoiceDialog(this, getString(R.string.tariffs), items, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int position) {
                    tvTariffSelected.setText(items[position]);
                    selectedTariff = tariffs.get(position);
                    // The three counts arrive as strings and are parsed here; counts "2", "2" and
                    // "3" give two contracted-power rows, two power-price rows and three
                    // energy-price rows.
                    displayLayouts(Integer.parseInt(selectedTariff.getNum_contracted_powers()), Integer.parseInt(selectedTariff.getNum_power_prices()), Integer.parseInt(selectedTariff.getNum_energy_prices()));
                    dialogInterface.dismiss();
                }
            }).show();
        }
    }

    /**
     * Rebuilds the three period sections from scratch; removing all child views first keeps a
     * second tariff choice from stacking rows onto the first. A section is made visible when its
     * count is positive, and a count of zero leaves its visibility as it was. Each row's label is
     * the period string plus its one-based index, so index 0 shows as the period text followed by
     * " 1".
     */
    protected void displayLayouts(int numContracted, int numPower, int numEnergy) {
        powerContractorPeriods.removeAllViews();
        powerPricePeriods.removeAllViews();
        energyPricePeriods.removeAllViews();
        if (numContracted > 0) {
            powerContractor.setVisibility(View.VISIBLE);
            for (int i = 0; i < numContracted; i++) {
                // Inflating with attachToRoot false returns the row itself, which is given
                // LinearLayout params that fill the width and wrap the height before addView
                // attaches it.
                LinearLayout rowLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.tariff_period_item, powerContractorPeriods, false);
                rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                WBFormRow row = (WBFormRow) rowLayout.findViewById(R.id.frPeriod);
                String title = getString(R.string.period);
                row.setLabel(title + " " + (i + 1));
                row.setInputTypeDecimalNumber(6);
                // Contracted power is bounded from "0" up to the selected tariff's max_power
                // string, so this loop needs selectedTariff set.
                InputFilterMinMax min_max = new InputFilterMinMax("0", this.selectedTariff.getMax_power());
                row.getContent().setFilters(new InputFilter[]{min_max});
                powerContractorPeriods.addView(rowLayout);
            }
        }
        if (numPower > 0) {
            powerPrice.setVisibility(View.VISIBLE);
            for (int i = 0; i < numPower; i++) {
                LinearLayout rowLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.tariff_period_item, powerPricePeriods, false);
                rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                WBFormRow row = (WBFormRow) rowLayout.findViewById(R.id.frPeriod);
                String title = getString(R.string.period);
                row.setLabel(title + " " + (i + 1));
                row.setInputTypeDecimalNumber(6);
                // Power prices use a fixed range of "0" to "100000"; energy prices below use the
                // same range.
                InputFilterMinMax min_max = new InputFilterMinMax("0", "100000");
                row.getContent().setFilters(new InputFilter[]{min_max});
                powerPricePeriods.addView(rowLayout);
            }
        }
        if (numEnergy > 0) {
            energyPrice.setVisibility(View.VISIBLE);
            for (int i = 0; i < numEnergy; i++) {
                LinearLayout rowLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.tariff_period_item, energyPricePeriods, false);
                rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                WBFormRow row = (WBFormRow) rowLayout.findViewById(R.id.frPeriod);
                String title = getString(R.string.period);
                row.setLabel(title + " " + (i + 1));
                row.setInputTypeDecimalNumber(6);
                InputFilterMinMax min_max = new InputFilterMinMax("0", "100000");
                row.getContent().setFilters(new InputFilter[]{min_max});
                energyPricePeriods.addView(rowLayout);
            }
        }
    }

    /**
     * Make a web service request to obtain the dashboard groups
     */
    protected void getDashboardGroups() throws RetrofitError {
        // Runs the request synchronously with execute(), so the calling thread waits for the
        // response. A null body or an IOException leaves dashboardGroups as it was; the exception
        // is only printed.
        final DashboardServices dashboardService = ServiceLocator.getInstance().getService(DashboardServices.class);
        APILoginTO login = LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class);
        String genToken = login.getApiLogin().getGen_token();
        try {
            DashboardsTO dashboardsTO = dashboardService.getDashboards(genToken, ApplicationUtils.getBackendWebservicesVersion(this)).execute().body();
            if (dashboardsTO != null) {
                dashboardGroups = ApplicationUtils.getDashboardGroups(dashboardsTO.getDashboards());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Without the dashboard extra, dashboardWibeee stays null and the name label keeps its layout
     * text; with it, the dashboard name is shown and the label is disabled.
     */
    public void getExtras() {
        if (getIntent().hasExtra(EXTRA_DASHBOARD_WIBEEE)) {
            dashboardWibeee = getIntent().getParcelableExtra(EXTRA_DASHBOARD_WIBEEE);
            dashboardName.setText(dashboardWibeee.getName());
            dashboardName.setEnabled(false);
        }
        // Without the extra, the drawer position defaults to the dashboards position.
        setLastNavigationDrawerPosition(getIntent().getIntExtra("EXTRA_NAV_DRAWER_INDEX", Constants.NAV_DRAWER_POSITION_DASHBOARDS));

    }


    /* Menu actions */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /*
         * Add own menu items
         */
        getMenuInflater().inflate(R.menu.confirmation, menu);
        // Returning true lets the inflated confirmation menu be shown.
        return true;
    }

    /**
     * Runs each time the menu is prepared and forces the save item visible, whatever the menu
     * resource declares.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        /*
         * Customize menu options visibility.
         */
        // save option...
        MenuItem save = menu.findItem(R.id.action_save);
        save.setVisible(true);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every branch breaks to the super call at the end, so the base class still receives each
        // item, including home and save.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }

            case R.id.action_save: {
                // The checks run in a fixed order so each can rely on the one before.
                // areFieldsValid requires a tariff label other than the placeholder, which only
                // holds while selectedTariff is set, because picking a country resets both.
                // arePeriodValids and generatePeriods then read selectedTariff.
                if (!areFieldsValid() || tariffs == null) {
                    showErrorMessage(R.string.missing_obligatory_fields);
                } else {
                    // An unparseable or zero billing day gets its own valid_day message rather
                    // than the missing-fields one.
                    if (formatBillingDay()) {
                        // arePeriodValids reads exactly as many rows as displayLayouts created for
                        // the same tariff, so getChildAt stays within each section.
                        if (arePeriodValids()) {
                            ArrayList<Period> periods = generatePeriods();

                            addTariff(periods);
                        } else {
                            showErrorMessage(R.string.missing_obligatory_fields);
                        }
                    } else {
                        showErrorMessage(R.string.valid_day);
                    }
                }
                break;
            }

            default: {
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the serialized tariff to the dashboard from the extra. Only a non-null body with
     * non-null meta and result code "0" sets RESULT_OK, finishes and plays the slide-out
     * animation. Other responses leave the screen open with no message, and transport failures log
     * and show the generic error.
     */
    private void addTariff(ArrayList<Period> periods) {
        APILoginTO tokenFromCache = LocalCacheUtils.getFromCache(this.getApplicationContext(), APILoginTO.class);
        String genToken = tokenFromCache.getApiLogin().getGen_token();
        TariffServices service = ServiceLocator.getInstance().getService(TariffServices.class);
        // generateJson runs once for the log and again for the body; each call builds a new object
        // from the current field texts.
        Log.v("LOG", String.valueOf(generateJson(periods)));
        // The body is sent as JSON text with a UTF-8 media type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), generateJson(periods).toString());
        service.postNewTariff(genToken, ApplicationUtils.getBackendWebservicesVersion(this.getApplicationContext()), dashboardWibeee.getIdDashboard(), body).enqueue(new Callback<TariffTO>() {
            @Override
            public void onResponse(Call<TariffTO> call, Response<TariffTO> response) {
                TariffTO tariffTO = response.body();
                if (tariffTO != null && tariffTO.getMeta() != null && tariffTO.getMeta().getResultCode().equals("0")) {
                    // The result Intent carries no extras; the caller learns of success only
                    // through RESULT_OK.
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                    // Called right after finish to replace the exit transition.
                    overridePendingTransition(R.anim.idle, android.R.anim.slide_out_right);
                }
            }

            @Override
            public void onFailure(Call<TariffTO> call, Throwable t) {
                Log.v("LOG", String.valueOf(t));
                Log.v("LOG", "FALLA NUEVA TARIFA------------------");
                showGenericErrorMessage();
            }
        });
    }

    /**
     * Produces one object holding the tariff id, the periods array and the four fixed fields, each
     * fixed field written from its row's text with no conversion.
     */
    public JsonObject generateJson(ArrayList<Period> periods) {
        JsonObject objectTariff = new JsonObject();
        objectTariff.addProperty("id_tariff", selectedTariff.getId_tariff());
        objectTariff.add("periods", getPeriodItems(periods));
        objectTariff.addProperty("elec_tax", electricTax.getText());
        objectTariff.addProperty("rental", rentalPrice.getText());
        objectTariff.addProperty("tax", taxes.getText());
        objectTariff.addProperty("billingDay", billingDay.getText());
        return objectTariff;

    }

    /**
     * Maps each Period, in list order, to an object with contracted_power, power_price and
     * energy_price; an empty list gives an empty array.
     */
    public JsonArray getPeriodItems(ArrayList<Period> periods) {
        JsonArray items = new JsonArray();
        for (int i = 0; i < periods.size(); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("contracted_power", periods.get(i).getContracted_power());
            item.addProperty("power_price", periods.get(i).getPower_price());
            item.addProperty("energy_price", periods.get(i).getEnergy_price());
            items.add(item);
        }
        return items;
    }


    /**
     * Produces as many periods as the largest of the tariff's three counts, pairing the i-th row
     * of each section. Example: counts 2, 2 and 3 give three periods; the third has no
     * contracted-power or power-price row, so fresh WBFormRow instances are read in their place,
     * and empty text becomes "0".
     */
    private ArrayList<Period> generatePeriods() {
        ArrayList<Period> periods = new ArrayList<>();
        int selectedTariffs = Math.max(Integer.parseInt(selectedTariff.getNum_contracted_powers()), Math.max(Integer.parseInt(selectedTariff.getNum_power_prices()), Integer.parseInt(selectedTariff.getNum_energy_prices())));

        // Only indexes 0 through 5 match a case in the switch below, so at most six periods are
        // produced; any higher index adds nothing.
        for (int i = 0; i < selectedTariffs; i++) {
            WBFormRow contractedPower;
            WBFormRow powerPower;
            WBFormRow energyPower;

            // getChildAt returns null past the last child, which is how a shorter section is
            // detected.
            if (powerContractorPeriods.getChildAt(i) == null) {
                contractedPower = new WBFormRow(this);
            } else {
                contractedPower = (WBFormRow) powerContractorPeriods.getChildAt(i).findViewById(R.id.frPeriod);
            }

            if (powerPricePeriods.getChildAt(i) == null) {
                powerPower = new WBFormRow(this);
            } else {
                powerPower = (WBFormRow) powerPricePeriods.getChildAt(i).findViewById(R.id.frPeriod);
            }

            if (energyPricePeriods.getChildAt(i) == null) {
                energyPower = new WBFormRow(this);
            } else {
                energyPower = (WBFormRow) energyPricePeriods.getChildAt(i).findViewById(R.id.frPeriod);
            }

            // Every case applies the same rule at its index: an empty field becomes "0" and any
            // other text is copied as is.
            switch (i) {
                case 0:
                    Period period = new Period();
                    // Empty text is sent as "0" rather than omitted, so each period object always
                    // carries all three values.
                    if (StringUtils.isEmpty(contractedPower.getText())) {
                        period.setContracted_power("0");
                    } else {
                        period.setContracted_power(contractedPower.getText());
                    }

                    if (StringUtils.isEmpty(powerPower.getText())) {
                        period.setPower_price("0");
                    } else {
                        period.setPower_price(powerPower.getText());
                    }

                    if (StringUtils.isEmpty(energyPower.getText())) {
                        period.setEnergy_price("0");
                    } else {
                        period.setEnergy_price(energyPower.getText());
                    }

                    periods.add(period);
                    break;
                case 1:
                    Period period1 = new Period();
                    if (StringUtils.isEmpty(contractedPower.getText())) {
                        period1.setContracted_power("0");
                    } else {
                        period1.setContracted_power(contractedPower.getText());
                    }

                    if (StringUtils.isEmpty(powerPower.getText())) {
                        period1.setPower_price("0");
                    } else {
                        period1.setPower_price(powerPower.getText());
                    }

                    if (StringUtils.isEmpty(energyPower.getText())) {
                        period1.setEnergy_price("0");
                    } else {
                        period1.setEnergy_price(energyPower.getText());
                    }

                    periods.add(period1);
                    break;
                case 2:
                    Period period2 = new Period();
                    if (StringUtils.isEmpty(contractedPower.getText())) {
                        period2.setContracted_power("0");
                    } else {
                        period2.setContracted_power(contractedPower.getText());
                    }

                    if (StringUtils.isEmpty(powerPower.getText())) {
                        period2.setPower_price("0");
                    } else {
                        period2.setPower_price(powerPower.getText());
                    }

                    if (StringUtils.isEmpty(energyPower.getText())) {
                        period2.setEnergy_price("0");
                    } else {
                        period2.setEnergy_price(energyPower.getText());
                    }

                    periods.add(period2);
                    break;
                case 3:
                    Period period3 = new Period();
                    if (StringUtils.isEmpty(contractedPower.getText())) {
                        period3.setContracted_power("0");
                    } else {
                        period3.setContracted_power(contractedPower.getText());
                    }

                    if (StringUtils.isEmpty(powerPower.getText())) {
                        period3.setPower_price("0");
                    } else {
                        period3.setPower_price(powerPower.getText());
                    }

                    if (StringUtils.isEmpty(energyPower.getText())) {
                        period3.setEnergy_price("0");
                    } else {
                        period3.setEnergy_price(energyPower.getText());
                    }

                    periods.add(period3);
                    break;
                case 4:
                    Period period4 = new Period();
                    if (StringUtils.isEmpty(contractedPower.getText())) {
                        period4.setContracted_power("0");
                    } else {
                        period4.setContracted_power(contractedPower.getText());
                    }

                    if (StringUtils.isEmpty(powerPower.getText())) {
                        period4.setPower_price("0");
                    } else {
                        period4.setPower_price(powerPower.getText());
                    }

                    if (StringUtils.isEmpty(energyPower.getText())) {
                        period4.setEnergy_price("0");
                    } else {
                        period4.setEnergy_price(energyPower.getText());
                    }
                    periods.add(period4);
                    break;
                case 5:
                    Period period5 = new Period();
                    if (StringUtils.isEmpty(contractedPower.getText())) {
                        period5.setContracted_power("0");
                    } else {
                        period5.setContracted_power(contractedPower.getText());
                    }

                    if (StringUtils.isEmpty(powerPower.getText())) {
                        period5.setPower_price("0");
                    } else {
                        period5.setPower_price(powerPower.getText());
                    }

                    if (StringUtils.isEmpty(energyPower.getText())) {
                        period5.setEnergy_price("0");
                    } else {
                        period5.setEnergy_price(energyPower.getText());
                    }
                    periods.add(period5);
                    break;
            }

        }
        return periods;
    }

    /**
     * Every power-price and energy-price row must be non-empty, and every contracted-power row
     * must also parse to at least the tariff's min_power. The loops continue after a failure, so
     * any single failing row makes the result false. Example: with min_power "1.5", an entry of
     * "1.2" gives false and "2" passes.
     */
    private boolean arePeriodValids() {
        boolean isValid = true;
        for (int i = 0; i < Integer.parseInt(selectedTariff.getNum_power_prices()); i++) {
            WBFormRow row = (WBFormRow) powerPricePeriods.getChildAt(i).findViewById(R.id.frPeriod);
            if (StringUtils.isEmpty(row.getText())) {
                isValid = false;
            }
        }

        for (int i = 0; i < Integer.parseInt(selectedTariff.getNum_contracted_powers()); i++) {
            WBFormRow row = (WBFormRow) powerContractorPeriods.getChildAt(i).findViewById(R.id.frPeriod);
            // The empty check comes first, so parseDouble never runs on an empty row.
            if (StringUtils.isEmpty(row.getText()) || Double.parseDouble(row.getText()) < Double.parseDouble(selectedTariff.getMin_power())) {
                isValid = false;
            }
        }

        for (int i = 0; i < Integer.parseInt(selectedTariff.getNum_energy_prices()); i++) {
            WBFormRow row = (WBFormRow) energyPricePeriods.getChildAt(i).findViewById(R.id.frPeriod);
            if (StringUtils.isEmpty(row.getText())) {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Only a REQUEST_TIMEZONE result with RESULT_OK is handled; the extra's value is written to
     * tvTimezone, a view inherited from the base class.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TIMEZONE) {
            if (resultCode == RESULT_OK) {
                String selectedTimezone = data.getStringExtra("EXTRA_SELECTED_TIMEZONE");

                tvTimezone.setText(selectedTimezone);
            }
        }
    }

    @Override
    protected boolean isCreatingWibeee() {
        return false;
    }

    @Override
    protected void onWibeeeConfigFinished() {

    }

    /**
     * Does nothing while isPaused() reports true; otherwise the current dialog is dismissed before
     * the error dialog opens.
     */
    @Override
    protected void onRequestError() {
        if (!isPaused()) {
            dismissDialog(false);
            UIUtils.createErrorDialog(this, R.string.generic_error_title, R.string.error_wibeee_device, null).show();
        }
    }

    /**
     * Hands the base class no post-dashboard callback.
     */
    @Override
    protected retrofit2.Callback<DashboardDetailTO> initPostDashboardCallback() {
        return null;
    }
}
