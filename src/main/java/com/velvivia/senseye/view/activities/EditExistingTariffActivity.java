package com.velvivia.senseye.view.activities;

/**
 * Edits the tariff a billing dashboard already has: the same form as EditTariffActivity, with the
 * current electric tax, rental price, taxes and billing day filled in from the extras set by
 * DashboardBillingFragment. Country and tariff are chosen again from the server lists before
 * saving, as in EditTariffActivity.
 */
public class EditExistingTariffActivity extends EditTariffActivity {

    public static final String ARG_ELECTRIC_TAX = "ARG_ELECTRIC_TAX";
    public static final String ARG_RENTAL_PRICE = "ARG_RENTAL_PRICE";
    public static final String ARG_TAXES = "ARG_TAXES";
    public static final String ARG_BILLING_DAY = "ARG_BILLING_DAY";

    @Override
    public void initActivity() {
        super.initActivity();

        electricTax.setContent(getIntent().getStringExtra(ARG_ELECTRIC_TAX));
        rentalPrice.setContent(getIntent().getStringExtra(ARG_RENTAL_PRICE));
        taxes.setContent(getIntent().getStringExtra(ARG_TAXES));
        billingDay.setContent(getIntent().getStringExtra(ARG_BILLING_DAY));
    }
}
