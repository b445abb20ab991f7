/*
 * Shows a supply's configuration: country, tariff, per-period contracted power, power price and
 * energy price, rental price and taxes. Every value comes from intent extras. initActivity runs
 * once the views are bound; it reads the extras into fields, sets up the toolbar, and then fills
 * the text views and period rows from those fields. Leaving through back or the toolbar finishes
 * the screen with a slide-down exit animation.
 */
package com.velvivia.senseye.view.activities;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Period;
import com.velvivia.senseye.models.common.PeriodList;
import com.velvivia.senseye.utils.DateUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.WBTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

@EActivity(R.layout.activity_supply)
public class SupplyActivity extends WibeeeBaseActivity {

    public static final String TAG = SupplyActivity.class.getSimpleName();

    /**
     * These are the intent keys that callers must use. Dashboard and period list are Parcelables,
     * the period counts are an Integer ArrayList, and the rest are Strings.
     */
    public static final String EXTRA_DASHBOARD = "dashboard extra";
    public static final String EXTRA_PERIODS = "period extra";
    public static final String EXTRA_COUNTRY = "country extra";
    public static final String EXTRA_TARIFF = "tariff extra";
    public static final String EXTRA_ELECTAX = "electax extra";
    public static final String EXTRA_TAX = "tax extra";
    public static final String EXTRA_RENTAL = "rental extra";
    public static final String EXTRA_MAX_PERIODS = "extra num periods";
    public static final String EXTRA_IDTARIFF = "idtariff extra";


    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.tv_last_update)
    TextView tvLastUpdate;
    @ViewById(R.id.tvCountry)
    TextView tvCountry;
    @ViewById(R.id.tvTariff)
    TextView tvTariff;
    @ViewById(R.id.power_contractor)
    LinearLayout powerContractor;
    @ViewById(R.id.power_price)
    LinearLayout powerPrice;
    @ViewById(R.id.energy_price)
    LinearLayout energyPrice;
    @ViewById(R.id.tvElectricTax)
    TextView tvElectricTax;
    @ViewById(R.id.tvTax)
    TextView tvTax;
    @ViewById(R.id.tvRentalPrice)
    TextView tvRentalPrice;

    /**
     * Each of these stays null unless getExtras finds its key in the intent.
     */
    private Dashboard dashboard;
    private PeriodList periodList;
    private ArrayList<Integer> numPeriods;

    private String countryName;
    private String tariffName;

    private String rentalPrice;
    private String tax;
    private String elecTax;

    private Drawable icon;

    @AfterViews
    public void initActivity() {

        // The extras must be read first, because every later step uses the fields they fill.
        getExtras();

        toolbar.setNavigationIcon(R.drawable.ic_close);
        icon = toolbar.getNavigationIcon();

        // A dashboard is optional. Without one, neither the last-update text nor the dashboard
        // title is set.
        if (null != dashboard) {

            setupLastUpdate();
            // The title is the supply_data string, a space and the dashboard description.
            setDisplayHomeAsUpEnabled(toolbar, getString(R.string.supply_data) + " " + dashboard.getDescription());
        }

        setupCountryTariff();

        // EXTRA_MAX_PERIODS must hold at least three counts, in this order: contracted power,
        // power price and energy price.
        displayLayouts(numPeriods.get(0), numPeriods.get(1), numPeriods.get(2));
        displayTaxes();
    }

    private void displayTaxes() {

        tvRentalPrice.setText(rentalPrice);
        // Both taxes get a percent suffix. String concatenation turns a missing value into the
        // text null followed by the suffix.
        tvElectricTax.setText(elecTax + " %");
        tvTax.setText(tax + " %");

    }

    /**
     * Fills the three sections with one row per period. Row i shows the given value of period i,
     * so the period list needs at least as many entries as the largest count. Each call appends
     * rows to the existing ones.
     */
    private void displayLayouts(int powerContractNum, int powerPriceNum, int energyPriceNum) {

        //Contracted power
        if (powerContractNum > 0)
            powerContractor.setVisibility(View.VISIBLE);

        // Rows are titled from 1, not 0. A count of 2 yields the period string followed by 1, then
        // by 2, showing periods 0 and 1 of the list.
        for (int i = 0; powerContractNum > i; i++) {

            // The row is inflated against its section but not attached, so the parent can resolve
            // its layout params. It is then added explicitly below.
            LinearLayout periodItem = (LinearLayout) this.getLayoutInflater().inflate(R.layout.supply_period_item, powerContractor, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            periodItem.setLayoutParams(params);

            WBTextView tvPeriodTitle = periodItem.findViewById(R.id.tvTitlePeriod);
            WBTextView tvPeriodValue = periodItem.findViewById(R.id.tvValuePeriod);

            tvPeriodTitle.setText(getString(R.string.period) + " " + (i + 1));
            tvPeriodValue.setText(this.periodList.getPeriodList().get(i).getContracted_power());

            // Adding at getChildCount places the row after the section's existing children.
            powerContractor.addView(periodItem, powerContractor.getChildCount());

        }

        //Power price
        if (powerPriceNum > 0)
            powerPrice.setVisibility(View.VISIBLE);

        // This uses the same row pattern as above, showing each period's power price.
        for (int i = 0; powerPriceNum > i; i++) {

            LinearLayout periodItem = (LinearLayout) this.getLayoutInflater().inflate(R.layout.supply_period_item, powerPrice, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            periodItem.setLayoutParams(params);

            WBTextView tvPeriodTitle = periodItem.findViewById(R.id.tvTitlePeriod);
            WBTextView tvPeriodValue = periodItem.findViewById(R.id.tvValuePeriod);

            tvPeriodTitle.setText(getString(R.string.period) + " " + (i + 1));
            tvPeriodValue.setText(this.periodList.getPeriodList().get(i).getPower_price());

            powerPrice.addView(periodItem, powerPrice.getChildCount());

        }

        //Energy price
        if (energyPriceNum > 0)
            energyPrice.setVisibility(View.VISIBLE);

        // This uses the same row pattern again, showing each period's energy price.
        for (int i = 0; energyPriceNum > i; i++) {

            LinearLayout periodItem = (LinearLayout) this.getLayoutInflater().inflate(R.layout.supply_period_item, energyPrice, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            periodItem.setLayoutParams(params);

            WBTextView tvPeriodTitle = periodItem.findViewById(R.id.tvTitlePeriod);
            WBTextView tvPeriodValue = periodItem.findViewById(R.id.tvValuePeriod);

            tvPeriodTitle.setText(getString(R.string.period) + " " + (i + 1));
            tvPeriodValue.setText(this.periodList.getPeriodList().get(i).getEnergy_price());

            energyPrice.addView(periodItem, energyPrice.getChildCount());

        }

    }

    private void getExtras() {

        // Each field is assigned only when its key is present. The tariff label is read from
        // EXTRA_IDTARIFF.
        if (getIntent().hasExtra(EXTRA_DASHBOARD))
            this.dashboard = getIntent().getParcelableExtra(EXTRA_DASHBOARD);

        if (getIntent().hasExtra(EXTRA_RENTAL))
            this.rentalPrice = getIntent().getStringExtra(EXTRA_RENTAL);

        if (getIntent().hasExtra(EXTRA_ELECTAX))
            this.elecTax = getIntent().getStringExtra(EXTRA_ELECTAX);

        if (getIntent().hasExtra(EXTRA_TAX))
            this.tax = getIntent().getStringExtra(EXTRA_TAX);

        if (getIntent().hasExtra(EXTRA_PERIODS))
            this.periodList = getIntent().getParcelableExtra(EXTRA_PERIODS);

        if (getIntent().hasExtra(EXTRA_COUNTRY))
            this.countryName = getIntent().getStringExtra(EXTRA_COUNTRY);

        if (getIntent().hasExtra(EXTRA_IDTARIFF))
            this.tariffName = getIntent().getStringExtra(EXTRA_IDTARIFF);

        if (getIntent().hasExtra(EXTRA_MAX_PERIODS))
            this.numPeriods = getIntent().getIntegerArrayListExtra(EXTRA_MAX_PERIODS);

    }

    private void setupLastUpdate() {

        // An empty or null last-update value leaves tvLastUpdate with whatever text the layout
        // gave it.
        if (!StringUtils.isEmptyOrNull(this.dashboard.getLastUpdate()))
            this.tvLastUpdate.setText(DateUtils.getLastUpdateText(this, this.dashboard));

    }

    private void setupCountryTariff() {

        this.tvCountry.setText(countryName);
        this.tvTariff.setText(tariffName);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button and the close-icon id both go through onBackPressed. The item is still
        // passed to the superclass, and its result is what gets returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.drawable.ic_close:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {

        // The transition is applied right after finish, so the screen beneath stays idle while
        // this one slides down.
        this.finish();
        this.overridePendingTransition(R.anim.idle, R.anim.slide_out_down);

    }
}
