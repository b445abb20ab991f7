/*
 * Supplies the simulation pager's pages from data handed in once at construction: position 3
 * builds a ReadingsFragment from the dashboard and readings, and every other position a
 * SimulationFragment numbered position + 1 that gets the dashboard and the three pie data sets.
 * The page count and titles both come from the titles array, so four titles give pages 0 to 3.
 * getItemPosition reports POSITION_NONE for every page, so the pager rebuilds its pages rather
 * than keeping fragments built from older data.
 */
package com.velvivia.senseye.view.components.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.PiePeriods;
import com.velvivia.senseye.models.common.PiePhases;
import com.velvivia.senseye.models.common.PieTotal;
import com.velvivia.senseye.models.common.Readings;
import com.velvivia.senseye.view.fragments.ReadingsFragment;
import com.velvivia.senseye.view.fragments.SimulationFragment;

/**
 * The simulation tabs: pages 0 to 2 are SimulationFragment pages 1 to 3 (total, periods, phases),
 * page 3 the readings.
 */
public class SimulationPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private CharSequence[] titles;
    private Dashboard dashboard;
    private PieTotal pieTotal;
    private PiePeriods piePeriods;
    private PiePhases piePhases;
    private Readings readings;

    public SimulationPagerAdapter(Context context, FragmentManager fm, CharSequence[] titles, Dashboard dashboard,
                                  PieTotal pieTotal, PiePeriods piePeriods, PiePhases piePhases, Readings readings) {
        super(fm);
        this.context = context;
        this.titles = titles;
        this.dashboard = dashboard;
        this.pieTotal = pieTotal;
        this.piePeriods = piePeriods;
        this.piePhases = piePhases;
        this.readings = readings;
    }

    @Override
    public Fragment getItem(int position) {
        // Only position 3 is the readings page; with more than four titles, positions 4 and beyond
        // would pass 5 and up to SimulationFragment.
        if (position == 3) {
            return ReadingsFragment.newInstance(dashboard, readings);
        }
        // The page number is one-based: position 0 passes 1, position 2 passes 3.
        return SimulationFragment.newInstance(position + 1, dashboard, pieTotal, piePeriods, piePhases);
    }

    /**
     * SimulationActivity sets a new adapter for each month; POSITION_NONE makes the pager drop the
     * previous month's pages.
     */
    @Override
    public int getItemPosition(Object object) {
        // On every notifyDataSetChanged the pager therefore destroys and re-creates each page, not
        // only when the month changes.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
