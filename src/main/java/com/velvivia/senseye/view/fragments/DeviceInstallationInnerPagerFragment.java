package com.velvivia.senseye.view.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.viewpagerdots.DotsIndicator;
import com.velvivia.senseye.R;
import com.velvivia.senseye.models.enums.DeviceType;
import com.velvivia.senseye.view.activities.DeviceInstallationActivity;
import com.velvivia.senseye.view.components.WBButton;
import com.velvivia.senseye.view.components.adapters.DeviceInstallationInnerPagerAdapter;

/**
 * The installation tutorial of one device type, as a pager of its own inside the installation
 * pager. While this step shows, DeviceInstallationActivity hides its buttons and this fragment's
 * single button walks through the tutorial; after the last page it moves the outer pager on.
 */
public class DeviceInstallationInnerPagerFragment extends Fragment {

    DotsIndicator indicator;
    ViewPager pager;
    WBButton btnNegative;
    WBButton btnPositive;
    WBButton btnSingle;

    DeviceType deviceType;

    private DeviceInstallationInnerPagerAdapter mAdapter;

    public static DeviceInstallationInnerPagerFragment newInstance(DeviceType deviceType) {
        return DeviceInstallationInnerPagerFragment_.builder().deviceType(deviceType).build();
    }

    void initFragment() {
        mAdapter = new DeviceInstallationInnerPagerAdapter(getContext(), getChildFragmentManager(), deviceType);
        pager.setAdapter(mAdapter);
        indicator.attachViewPager(pager);

        btnNegative.setVisibility(View.GONE);
        btnPositive.setVisibility(View.GONE);
        btnSingle.setVisibility(View.VISIBLE);
        btnSingle.setText(R.string.continue_installation);
    }

    /**
     * Called by the activity when this step is selected. Before the view exists there is nothing
     * to move; the pager then starts on page 0 anyway.
     */
    public void showPage(int page) {
        if (pager != null) {
            pager.setCurrentItem(page);
        }
    }

    void onClickBtnSingle() {
        showNextPage();
    }

    void onClickBtnPositive() {
        showNextPage();
    }

    void onClickBtnNegative() {
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    private void showNextPage() {
        if (pager.getCurrentItem() < mAdapter.getCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else if (getActivity() instanceof DeviceInstallationActivity) {
            ((DeviceInstallationActivity) getActivity()).showNextPage();
        }
    }
}
