/*
 * Shows the per-period figures of a Readings object as two-decimal text in five groups of up to
 * six rows each. A Dashboard and a Readings object are passed in through the fragment's argument
 * Bundle: newInstance stores them and onCreate reads them back into fields. The view fields are
 * assigned by the ReadingsFragment_ subclass once the layout exists, and that subclass then calls
 * initFragment, which runs setVisibility. Period i of the readings (0-based) drives row i+1 of
 * every group, so a list of three periods fills rows 1 to 3 and leaves rows 4 to 6 as the layout
 * declares them.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Readings;
import com.velvivia.senseye.view.components.WBTextView;

import java.text.DecimalFormat;

/**
 * Instances are meant to be ReadingsFragment_ objects, because only that subclass binds the view
 * fields below and calls initFragment.
 */
public class ReadingsFragment extends BaseBusFragment
{
    public static final String TAG = "ReadingsFragment";


    /**
     * Bundle keys shared by newInstance, when it writes arguments, and onCreate, when it reads
     * them back.
     */
    public static final String ARG_DASHBOARD = "ARG_DASHBOARD_ID";
    public static final String ARG_READINGS = "ARG_READINGS";

    /**
     * Read from the arguments in onCreate and stays null when newInstance was given no dashboard.
     */
    private Dashboard dashboard;
    /**
     * Supplies the period list that setVisibility walks; list index 0 feeds the row 1 views, index
     * 5 the row 6 views.
     */
    private Readings readings;

    /**
     * Row containers named by group prefix and period number 1 to 6. They are package-private so
     * ReadingsFragment_ in the same package can assign them in onViewChanged and clear them in
     * onDestroyView, so they hold views only between those two calls.
     */
    LinearLayout pcPeriod1Layout;
    LinearLayout pcPeriod2Layout;
    LinearLayout pcPeriod3Layout;
    LinearLayout pcPeriod4Layout;
    LinearLayout pcPeriod5Layout;
    LinearLayout pcPeriod6Layout;
    LinearLayout pdPeriod1Layout;
    LinearLayout pdPeriod2Layout;
    LinearLayout pdPeriod3Layout;
    LinearLayout pdPeriod4Layout;
    LinearLayout pdPeriod5Layout;
    LinearLayout pdPeriod6Layout;
    LinearLayout piPeriod1Layout;
    LinearLayout piPeriod2Layout;
    LinearLayout piPeriod3Layout;
    LinearLayout piPeriod4Layout;
    LinearLayout piPeriod5Layout;
    LinearLayout piPeriod6Layout;
    LinearLayout cePeriod1Layout;
    LinearLayout cePeriod2Layout;
    LinearLayout cePeriod3Layout;
    LinearLayout cePeriod4Layout;
    LinearLayout cePeriod5Layout;
    LinearLayout cePeriod6Layout;

    LinearLayout crPeriod1Layout;
    LinearLayout crPeriod2Layout;
    LinearLayout crPeriod3Layout;
    LinearLayout crPeriod4Layout;
    LinearLayout crPeriod5Layout;
    LinearLayout crPeriod6Layout;

    /**
     * Shared container that only the first-period block in setVisibility makes visible, and only
     * when that period has a reactive energy value.
     */
    LinearLayout consumptionReactive;

    /**
     * Value text views, one per group and period, filled with the formatted number of the matching
     * period.
     */
    WBTextView tvPc1v;
    WBTextView tvPc2v;
    WBTextView tvPc3v;
    WBTextView tvPc4v;
    WBTextView tvPc5v;
    WBTextView tvPc6v;
    WBTextView tvPd1v;
    WBTextView tvPd2v;
    WBTextView tvPd3v;
    WBTextView tvPd4v;
    WBTextView tvPd5v;
    WBTextView tvPd6v;
    WBTextView tvPi1v;
    WBTextView tvPi2v;
    WBTextView tvPi3v;
    WBTextView tvPi4v;
    WBTextView tvPi5v;
    WBTextView tvPi6v;
    WBTextView tvCe1v;
    WBTextView tvCe2v;
    WBTextView tvCe3v;
    WBTextView tvCe4v;
    WBTextView tvCe5v;
    WBTextView tvCe6v;
    WBTextView tvCr1v;
    WBTextView tvCr2v;
    WBTextView tvCr3v;
    WBTextView tvCr4v;
    WBTextView tvCr5v;
    WBTextView tvCr6v;

    /**
     * Heading of the power-to-invoice group; its text is replaced only by the first-period block,
     * when that period carries an active power excess.
     */
    WBTextView tvTitlePI;


    /**
     * Public no-argument constructor, which the Android framework needs when it recreates a
     * fragment from saved state.
     */
    public ReadingsFragment()
    {

    }

    /**
     * Packs the non-null arguments into a Bundle; a null argument leaves its key absent, so
     * onCreate's containsKey checks skip it and the field stays null.
     */
    public static ReadingsFragment newInstance(Dashboard dashboard, Readings readings)
    {
        Bundle args = new Bundle();
        if (dashboard != null)
        {
            args.putParcelable(ARG_DASHBOARD, dashboard);
        }
        if (readings != null)
        {
            // Readings goes in as Serializable while Dashboard goes in as Parcelable, so onCreate
            // must read each back with the matching getter.
            args.putSerializable(ARG_READINGS, readings);
        }

        // Creates the subclass rather than this class, since view lookup and the call to
        // initFragment happen only in ReadingsFragment_.
        ReadingsFragment fragment = new ReadingsFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores both model objects from the arguments before any view exists, so they are ready
     * when initFragment runs after view binding. It assumes arguments were set, as both
     * newInstance and the builder do.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments().containsKey(ARG_DASHBOARD))
            dashboard = getArguments().getParcelable(ARG_DASHBOARD);
        if (getArguments().containsKey(ARG_READINGS))
            readings = (Readings) getArguments().getSerializable(ARG_READINGS);
    }

    /**
     * Entry point called by ReadingsFragment_.onViewChanged after every view field has been looked
     * up; calling it earlier would find the view fields null.
     */
    void initFragment()
    {
        Log.v(TAG, "initFragment READINGS");
        setVisibility();
    }

    /**
     * Walks the first six periods with one guarded block per index. The guards use size() > i, so
     * for a list of four periods the blocks for indices 0 to 3 run and the last two are skipped.
     * Periods beyond the sixth have no views and are ignored.
     */
    private void setVisibility()
    {
        // The pattern has no grouping separator, at least one integer digit and exactly two
        // decimals, with the default half-even rounding: "12.3456" becomes "12.35", "0.5" becomes
        // "0.50" and "1234.5" becomes "1234.50". The decimal symbol follows the device's default
        // locale, so some locales show "1234,50".
        DecimalFormat df = new DecimalFormat("####0.00");

        if (readings.getPeriods().size() > 0)
        {

            // Period Contracted Power
            pcPeriod1Layout.setVisibility(View.VISIBLE);
            // Each value arrives as a string that Double.parseDouble turns into a number before
            // formatting, so it must be a numeric string; parseDouble throws on null or
            // non-numeric text.
            tvPc1v.setText(df.format(Double.parseDouble(readings.getPeriods().get(0).getContractedPower())));

            // Period Demand
            pdPeriod1Layout.setVisibility(View.VISIBLE);
            tvPd1v.setText(df.format(Double.parseDouble(readings.getPeriods().get(0).getMaximeter())));


            // Power to Invoice / Excess
            piPeriod1Layout.setVisibility(View.VISIBLE);

            // A period shows its active power excess when that value is present and its power to
            // invoice otherwise, in the same row view either way.
            if (readings.getPeriods().get(0).getActivePowerExcess() != null)
            {
                // Only this first-period branch retitles the group, so the heading follows period
                // 1 even when later periods take the other branch.
                tvTitlePI.setText(getString(R.string.power_excess));
                tvPi1v.setText(df.format(Double.parseDouble(readings.getPeriods().get(0).getActivePowerExcess())));

            } else
            {
                tvPi1v.setText(df.format(Double.parseDouble(readings.getPeriods().get(0).getPowerToInvoice())));
            }


            // Consumo Active Energy
            cePeriod1Layout.setVisibility(View.VISIBLE);
            tvCe1v.setText(df.format(Double.parseDouble(readings.getPeriods().get(0).getEnergyConsumption())));

            //Consumo Reactiva Energy

            if (readings.getPeriods().get(0).getReactiveEnergy() != null)
            {
                crPeriod1Layout.setVisibility(View.VISIBLE);
                tvCr1v.setText(df.format(Double.parseDouble(readings.getPeriods().get(0).getReactiveEnergy())));
                // The shared reactive container is switched on here only, so a reactive value
                // present in a later period but absent in period 1 fills that period's row without
                // showing this container.
                consumptionReactive.setVisibility(View.VISIBLE);
            }

        }

        // Same steps as the first block for index 1, except that the group heading and the shared
        // reactive container are not touched.
        if (readings.getPeriods().size() > 1)
        {

            // Period Contracted Power
            pcPeriod2Layout.setVisibility(View.VISIBLE);
            tvPc2v.setText(df.format(Double.parseDouble(readings.getPeriods().get(1).getContractedPower())));

            // Period Demand
            pdPeriod2Layout.setVisibility(View.VISIBLE);
            tvPd2v.setText(df.format(Double.parseDouble(readings.getPeriods().get(1).getMaximeter())));


            // Power to Invoice / Excess
            piPeriod2Layout.setVisibility(View.VISIBLE);

            // Chosen per period, independently of the choice made for period 1.
            if (readings.getPeriods().get(1).getActivePowerExcess() != null)
            {
                tvPi2v.setText(df.format(Double.parseDouble(readings.getPeriods().get(1).getActivePowerExcess())));

            } else
            {
                tvPi2v.setText(df.format(Double.parseDouble(readings.getPeriods().get(1).getPowerToInvoice())));
            }

            // Consumo Active Energy
            cePeriod2Layout.setVisibility(View.VISIBLE);
            tvCe2v.setText(df.format(Double.parseDouble(readings.getPeriods().get(1).getEnergyConsumption())));

            //Consumo Reactiva Energy

            if (readings.getPeriods().get(1).getReactiveEnergy() != null)
            {
                crPeriod2Layout.setVisibility(View.VISIBLE);
                tvCr2v.setText(df.format(Double.parseDouble(readings.getPeriods().get(1).getReactiveEnergy())));
            }
        }

        // Index 2, third row of each group; reached only when the list has at least three periods.
        if (readings.getPeriods().size() > 2)
        {

            // Period Contracted Power
            pcPeriod3Layout.setVisibility(View.VISIBLE);
            tvPc3v.setText(df.format(Double.parseDouble(readings.getPeriods().get(2).getContractedPower())));

            // Period Demand
            pdPeriod3Layout.setVisibility(View.VISIBLE);
            tvPd3v.setText(df.format(Double.parseDouble(readings.getPeriods().get(2).getMaximeter())));


            // Power to Invoice / Excess
            piPeriod3Layout.setVisibility(View.VISIBLE);

            if (readings.getPeriods().get(2).getActivePowerExcess() != null)
            {
                tvPi3v.setText(df.format(Double.parseDouble(readings.getPeriods().get(2).getActivePowerExcess())));

            } else
            {
                tvPi3v.setText(df.format(Double.parseDouble(readings.getPeriods().get(2).getPowerToInvoice())));
            }

            // Consumo Active Energy
            cePeriod3Layout.setVisibility(View.VISIBLE);
            tvCe3v.setText(df.format(Double.parseDouble(readings.getPeriods().get(2).getEnergyConsumption())));

            //Consumo Reactiva Energy

            if (readings.getPeriods().get(2).getReactiveEnergy() != null)
            {
                crPeriod3Layout.setVisibility(View.VISIBLE);
                tvCr3v.setText(df.format(Double.parseDouble(readings.getPeriods().get(2).getReactiveEnergy())));
            }

        }

        // Index 3, fourth row of each group.
        if (readings.getPeriods().size() > 3)
        {

            // Period Contracted Power
            pcPeriod4Layout.setVisibility(View.VISIBLE);
            tvPc4v.setText(df.format(Double.parseDouble(readings.getPeriods().get(3).getContractedPower())));

            // Period Demand
            pdPeriod4Layout.setVisibility(View.VISIBLE);
            tvPd4v.setText(df.format(Double.parseDouble(readings.getPeriods().get(3).getMaximeter())));


            // Power to Invoice / Excess
            piPeriod4Layout.setVisibility(View.VISIBLE);

            if (readings.getPeriods().get(3).getActivePowerExcess() != null)
            {
                tvPi4v.setText(df.format(Double.parseDouble(readings.getPeriods().get(3).getActivePowerExcess())));

            } else
            {
                tvPi4v.setText(df.format(Double.parseDouble(readings.getPeriods().get(3).getPowerToInvoice())));
            }

            // Consumo Active Energy
            cePeriod4Layout.setVisibility(View.VISIBLE);
            tvCe4v.setText(df.format(Double.parseDouble(readings.getPeriods().get(3).getEnergyConsumption())));

            //Consumo Reactiva Energy

            if (readings.getPeriods().get(3).getReactiveEnergy() != null)
            {
                crPeriod4Layout.setVisibility(View.VISIBLE);
                tvCr4v.setText(df.format(Double.parseDouble(readings.getPeriods().get(3).getReactiveEnergy())));
            }

        }

        // Index 4, fifth row of each group.
        if (readings.getPeriods().size() > 4)
        {

            // Period Contracted Power
            pcPeriod5Layout.setVisibility(View.VISIBLE);
            tvPc5v.setText(df.format(Double.parseDouble(readings.getPeriods().get(4).getContractedPower())));

            // Period Demand
            pdPeriod5Layout.setVisibility(View.VISIBLE);
            tvPd5v.setText(df.format(Double.parseDouble(readings.getPeriods().get(4).getMaximeter())));


            // Power to Invoice / Excess
            piPeriod5Layout.setVisibility(View.VISIBLE);

            if (readings.getPeriods().get(4).getActivePowerExcess() != null)
            {
                tvPi5v.setText(df.format(Double.parseDouble(readings.getPeriods().get(4).getActivePowerExcess())));

            } else
            {
                tvPi5v.setText(df.format(Double.parseDouble(readings.getPeriods().get(4).getPowerToInvoice())));
            }

            // Consumo Active Energy
            cePeriod5Layout.setVisibility(View.VISIBLE);
            tvCe5v.setText(df.format(Double.parseDouble(readings.getPeriods().get(4).getEnergyConsumption())));

            //Consumo Reactiva Energy

            if (readings.getPeriods().get(4).getReactiveEnergy() != null)
            {
                crPeriod5Layout.setVisibility(View.VISIBLE);
                tvCr5v.setText(df.format(Double.parseDouble(readings.getPeriods().get(4).getReactiveEnergy())));
            }

        }

        // Index 5 is the last row the layout fields provide; a seventh or later period has no
        // block and is not shown.
        if (readings.getPeriods().size() > 5)
        {

            // Period Contracted Power
            pcPeriod6Layout.setVisibility(View.VISIBLE);
            tvPc6v.setText(df.format(Double.parseDouble(readings.getPeriods().get(5).getContractedPower())));

            // Period Demand
            pdPeriod6Layout.setVisibility(View.VISIBLE);
            tvPd6v.setText(df.format(Double.parseDouble(readings.getPeriods().get(5).getMaximeter())));


            // Power to Invoice / Excess
            piPeriod6Layout.setVisibility(View.VISIBLE);

            if (readings.getPeriods().get(5).getActivePowerExcess() != null)
            {
                tvPi6v.setText(df.format(Double.parseDouble(readings.getPeriods().get(5).getActivePowerExcess())));

            } else
            {
                tvPi6v.setText(df.format(Double.parseDouble(readings.getPeriods().get(5).getPowerToInvoice())));
            }

            // Consumo Active Energy
            cePeriod6Layout.setVisibility(View.VISIBLE);
            tvCe6v.setText(df.format(Double.parseDouble(readings.getPeriods().get(5).getEnergyConsumption())));

            //Consumo Reactiva Energy

            if (readings.getPeriods().get(5).getReactiveEnergy() != null)
            {
                crPeriod6Layout.setVisibility(View.VISIBLE);
                tvCr6v.setText(df.format(Double.parseDouble(readings.getPeriods().get(5).getReactiveEnergy())));
            }

        }

    }
}
