package com.velvivia.senseye.view.activities;

import android.widget.LinearLayout;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Country;
import com.velvivia.senseye.models.common.Period;
import com.velvivia.senseye.models.common.PeriodList;
import com.velvivia.senseye.models.common.Tariff;
import com.velvivia.senseye.view.components.WBFormRow;

import java.util.List;

/**
 * Edits the tariff a billing dashboard already has: the same form as EditTariffActivity, filled
 * from the extras set by DashboardBillingFragment. The dashboard's country and tariff are selected
 * once the server lists arrive, and the period rows then show the current values.
 */
public class EditExistingTariffActivity extends EditTariffActivity {

    public static final String ARG_ID_COUNTRY = "ARG_ID_COUNTRY";
    public static final String ARG_ID_TARIFF = "ARG_ID_TARIFF";
    public static final String ARG_ELECTRIC_TAX = "ARG_ELECTRIC_TAX";
    public static final String ARG_RENTAL_PRICE = "ARG_RENTAL_PRICE";
    public static final String ARG_TAXES = "ARG_TAXES";
    public static final String ARG_BILLING_DAY = "ARG_BILLING_DAY";
    public static final String ARG_PERIODS = "ARG_PERIODS";

    @Override
    public void initActivity() {
        super.initActivity();

        electricTax.setContent(getIntent().getStringExtra(ARG_ELECTRIC_TAX));
        rentalPrice.setContent(getIntent().getStringExtra(ARG_RENTAL_PRICE));
        taxes.setContent(getIntent().getStringExtra(ARG_TAXES));
        billingDay.setContent(getIntent().getStringExtra(ARG_BILLING_DAY));
    }

    @Override
    protected void onCountriesLoaded() {
        for (Country country : countries) {
            if (country.getId_country().equals(getIntent().getStringExtra(ARG_ID_COUNTRY))) {
                selectedCountry = country;
                tvCountrytariff.setText(country.getCountry_displayName());
                requestCountryTariff();
            }
        }
    }

    /**
     * Only the first list is matched against the dashboard's tariff; a later country chosen by the
     * user leaves the selection to the user.
     */
    @Override
    protected void onTariffsLoaded() {
        if (selectedTariff != null) {
            return;
        }
        for (Tariff tariff : tariffs) {
            if (tariff.getId_tariff().equals(getIntent().getStringExtra(ARG_ID_TARIFF))) {
                selectedTariff = tariff;
                tvTariffSelected.setText(tariff.getTariff_displayName());
                displayLayouts(Integer.parseInt(tariff.getNum_contracted_powers()), Integer.parseInt(tariff.getNum_power_prices()), Integer.parseInt(tariff.getNum_energy_prices()));
                fillPeriods();
            }
        }
    }

    private void fillPeriods() {
        PeriodList periodList = getIntent().getParcelableExtra(ARG_PERIODS);
        if (periodList == null || periodList.getPeriodList() == null) {
            return;
        }
        List<Period> periods = periodList.getPeriodList();
        for (int i = 0; i < periods.size(); i++) {
            fillRow(powerContractorPeriods, i, periods.get(i).getContracted_power());
            fillRow(powerPricePeriods, i, periods.get(i).getPower_price());
            fillRow(energyPricePeriods, i, periods.get(i).getEnergy_price());
        }
    }

    private static void fillRow(LinearLayout rows, int i, String value) {
        if (i < rows.getChildCount()) {
            ((WBFormRow) rows.getChildAt(i).findViewById(R.id.frPeriod)).setContent(value);
        }
    }
}
