/*
 * Supplies the pages of a two-tab pager about a single device: position 0 builds a
 * ScheduleFragment and any other position a LimitsFragment, both given the same dashboard and
 * device ids. The page count and titles both come from the titles array, so its first title
 * belongs to the schedule page.
 */
package com.velvivia.senseye.view.components.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvivia.senseye.view.fragments.LimitsFragment;
import com.velvivia.senseye.view.fragments.ScheduleFragment;

/**
 * Two tabs of one device: its alarms (page 0) and its limits (page 1).
 */
public class ScheduleLimitPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private CharSequence[] titles;
    private String dashboardId;
    private String deviceId;

    public ScheduleLimitPagerAdapter(Context context, FragmentManager fm, CharSequence[] titles,
                                     String dashboardId, String deviceId) {
        super(fm);
        this.context = context;
        this.titles = titles;
        this.dashboardId = dashboardId;
        this.deviceId = deviceId;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position but 0 gives the limits page, so a titles array longer than two would repeat
        // it.
        if (position == 0) {
            return ScheduleFragment.newInstance(dashboardId, deviceId);
        }
        return LimitsFragment.newInstance(dashboardId, deviceId);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The array is used as given; it needs an entry for every position below getCount.
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
