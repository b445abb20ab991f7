/*
 * Serves one dashboard fragment per page of a view pager and chooses the tablet or phone fragment
 * by device type. Each fragment gets that dashboard's id and type. The page count is the number of
 * dashboards capped at Constants.DASHBOARD_PAGES, and it is zero when there are none.
 */
package com.velvivia.senseye.view.components.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvivia.senseye.models.DashboardsTO;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.Constants;
import com.velvivia.senseye.view.fragments.DashboardFragment;
import com.velvivia.senseye.view.fragments.DashboardTabletFragment;

public class DashboardManagerPagerAdapter extends FragmentStatePagerAdapter {

    private DashboardsTO dashboardsTO;
    /**
     * Fixed at construction and stays 0 when the dashboards object or its list is null or empty,
     * so later list changes do not alter the page count.
     */
    private int itemsCount;
    private Context context;


    public DashboardManagerPagerAdapter(Context context, FragmentManager fm, DashboardsTO dashboards) {
        super(fm);
        this.dashboardsTO = dashboards;
        this.context = context;
        if(null != dashboards && null != dashboards.getDashboards() && !dashboards.getDashboards().isEmpty()) {
            itemsCount = dashboards.getDashboards().size();

        }
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions below getCount, and a count above zero means
        // dashboardsTO and its list were non-null at construction.
        if(ApplicationUtils.isTablet(context))
            return DashboardTabletFragment.newInstance(dashboardsTO.getDashboards().get(position).getIdDashboard(), dashboardsTO.getDashboards()
                .get(position).getType());
        else
            return DashboardFragment.newInstance(dashboardsTO.getDashboards().get(position).getIdDashboard(), dashboardsTO.getDashboards()
                .get(position).getType());
    }

    @Override
    public int getCount() {
        //limit views to 10
        return (itemsCount >= Constants.DASHBOARD_PAGES ? Constants.DASHBOARD_PAGES : itemsCount);
    }
}
