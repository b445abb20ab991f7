/*
 * Supplies one pager page per dashboard, capped at Constants.DASHBOARD_PAGES pages. Each page is a
 * fragment built from the id and type of the dashboard at that position. Tablets get the tablet
 * fragment class and other devices the phone one.
 */
package com.velvivia.senseye.view.components.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvivia.senseye.models.DashboardsTO;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.Constants;
import com.velvivia.senseye.view.fragments.DashboardBillingFragment;
import com.velvivia.senseye.view.fragments.DashboardBillingTabletFragment;

public class DashboardBillingManagerPagerAdapter  extends FragmentStatePagerAdapter {
    private int itemsCount;
    private DashboardsTO dashboardsTO;
    private Context context;

    public DashboardBillingManagerPagerAdapter(Context _context, FragmentManager fm, DashboardsTO _dashboardsTO) {
        super(fm);
        this.dashboardsTO = _dashboardsTO;
        this.context = _context;
        // itemsCount stays 0 for a null transfer object or a null or empty list, so the pager has
        // no pages and getItem is never asked for one.
        if (_dashboardsTO != null &&
                _dashboardsTO.getDashboards()!= null &&
                !_dashboardsTO.getDashboards().isEmpty()) {
            itemsCount = _dashboardsTO.getDashboards().size();
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result;

        // The device check runs on each call, and both branches read the same dashboard by
        // position.
        if (ApplicationUtils.isTablet(this.context)) {
            result = DashboardBillingTabletFragment.newInstance(this.dashboardsTO.getDashboards().get(position).getIdDashboard(), this.dashboardsTO.getDashboards().get(position).getType());
        } else {
            result = DashboardBillingFragment.newInstance(this.dashboardsTO.getDashboards().get(position).getIdDashboard(), this.dashboardsTO.getDashboards().get(position).getType());
        }
        return result;
    }

    // At most 10 pages are shown
    @Override
    public int getCount() {
        // Takes the smaller of the dashboard count and the cap, so dashboards past the cap never
        // get a page.
        return itemsCount >= Constants.DASHBOARD_PAGES ? Constants.DASHBOARD_PAGES : itemsCount;
    }
}
