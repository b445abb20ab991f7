/*
 * Drives a paged device-installation tutorial in which the device type from the launch intent
 * selects the adapter's pages. Each page change maps the page index to a DeviceInstallationStep,
 * then relabels and shows or hides the negative, positive and single buttons for that step. Button
 * clicks move through the pager, open the FAQ screen, toggle the camera torch or delegate to the
 * current page's fragment. DeviceInstallationActivity_ binds the view fields and then calls
 * initActivity, which depends on them. The installation server's host address is resolved once,
 * with a configured fallback string when the lookup fails.
 */
package com.velvivia.senseye.view.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.viewpagerdots.DotsIndicator;
import com.velvivia.senseye.R;
import com.velvivia.senseye.models.enums.DeviceInstallationStep;
import com.velvivia.senseye.models.enums.DeviceType;
import com.velvivia.senseye.view.components.WBButton;
import com.velvivia.senseye.view.components.adapters.DeviceInstallationPagerAdapter;
import com.velvivia.senseye.view.fragments.DeviceInstallationFragment;
import com.velvivia.senseye.view.fragments.DeviceInstallationInnerPagerFragment;
import com.velvivia.senseye.view.fragments.WifiVideoFragment;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DeviceInstallationActivity
        extends WibeeeBaseActivity
        implements ViewPager.OnPageChangeListener {
    public static final String TAG = "DeviceInstallation";
    private static final String EXTRA_DEVICE_TYPE = "deviceType";
    private static final String URI_PLAY_STORE = "market://details?id=";
    private static final String VELVIVIA_PACKAGE_NAME = "com.velvivia.senseye";
    private static final String CIRCUTOR_PACKAGE_NAME = "com.circutor.wibeeeCircutor";

    DotsIndicator indicator;

    ViewPager mPager;

    Toolbar toolbar;

    WBButton btnNegative;
    WBButton btnPositive;
    WBButton btnSingle;

    private DeviceInstallationPagerAdapter mAdapter;
    private CameraManager mCameraManager;
    private String mCameraId;
    private boolean flash = false;

    private String ipResolved;

    /**
     * The intent targets DeviceInstallationActivity_, the subclass that binds the views and calls
     * initActivity. The device type travels as a Serializable extra and is read back in
     * initActivity.
     */
    public static Intent from(Context context, DeviceType deviceType) {
        final Intent intent = new Intent(context, DeviceInstallationActivity_.class);
        intent.putExtra(EXTRA_DEVICE_TYPE, deviceType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent window format is applied before any content view is set.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    public void initActivity() {
        setDisplayHomeAsUpEnabled(toolbar, getString(R.string.installation));

        // If the extra is absent, this is null and null is passed on to the adapter.
        final DeviceType deviceType = (DeviceType) getIntent().getSerializableExtra(EXTRA_DEVICE_TYPE);
        Log.v(TAG, "Start device installation tutorial for type: " + deviceType);
        mAdapter = new DeviceInstallationPagerAdapter(this, getSupportFragmentManager(), deviceType);
        mPager.setAdapter(mAdapter);
        indicator.attachViewPager(mPager);
        // The dots indicator is still attached to the pager, but it is hidden.
        indicator.setVisibility(View.GONE);
        mPager.addOnPageChangeListener(this);
        // Page 0 is selected explicitly. Whether this triggers onPageSelected depends on
        // ViewPager, which reports a selection only when the item changes.
        mPager.setCurrentItem(0);
        setResolvedIp();
    }

    public void setResolvedIp() {
        try {
            // Looks up the default installation server's host name and stores its address text. If
            // the lookup fails, the fallback resource string is stored unchanged, without any
            // lookup. ipResolved stays null until this completes.
            ipResolved = InetAddress.getByName(getString(R.string.config_default_installation_server)).getHostAddress();
        } catch (UnknownHostException uhe) {
            uhe.printStackTrace();
            ipResolved = getString(R.string.config_nbiot_installation_server);
        }
    }

    /**
     * Returns null until setResolvedIp has finished. In DeviceInstallationActivity_ that happens
     * on a background thread after initActivity returns.
     */
    public String getIpResolved() {
        return ipResolved;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home arrow behaves like the back button. The superclass result is still returned for
        // every item, including home.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // These defaults are kept for steps the switch does not handle. Such steps get empty
        // labels with the two-button layout visible.
        String negativeButton = "";
        String positiveButton = "";
        String singleButton = "";
        boolean isSingle = false;

        final DeviceInstallationStep step = DeviceInstallationStep.from(position);
        // All three buttons are reset to visible first, so that a step visited after the inner
        // pager does not inherit the hidden state.
        setupButtonsVisibility(View.VISIBLE);

        switch (step) {
            case INITIAL_CONFIGURE_WIFI:
                Log.v(TAG, "onPageSelected INITIAL_CONFIGURE_WIFI");
                positiveButton = getString(R.string.yes);
                negativeButton = getString(R.string.no);
                break;

            case TUTORIAL_INNER_PAGER:
                Log.v(TAG, "onPageSelected TUTORIAL_INTER_PAGER");
                setupButtonsVisibility(View.GONE);
                ((DeviceInstallationInnerPagerFragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem())).showPage(0);
                break;

            case GOOD_JOB:
                Log.v(TAG, "onPageSelected GOOD_JOB");
                isSingle = true;
                singleButton = getString(R.string.setup_wibeee);
                ((DeviceInstallationFragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem())).fadeInAnimation();
                break;

            case CONNECT_TO_WIBEEE_FINAL_STEP:
                Log.v(TAG, "onPageSelected CONNECT_TO_WIBEEE_FINAL_STEP");
                positiveButton = getString(R.string.done);
                negativeButton = getString(R.string.help);
                ((WifiVideoFragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem())).setupVideo();
                break;

            default:
                break;
        }

        // The inner-pager step is skipped so the hidden buttons stay hidden. Every other step
        // shows either the single button or the pair, with the labels chosen above.
        if (!step.equals(DeviceInstallationStep.TUTORIAL_INNER_PAGER)) {
            setupButtons(isSingle);
            btnNegative.setText(negativeButton);
            btnPositive.setText(positiveButton);
            btnSingle.setText(singleButton);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void setupButtons(boolean single) {
        if (single) {
            btnNegative.setVisibility(View.GONE);
            btnPositive.setVisibility(View.GONE);
            btnSingle.setVisibility(View.VISIBLE);
        } else {
            btnNegative.setVisibility(View.VISIBLE);
            btnPositive.setVisibility(View.VISIBLE);
            btnSingle.setVisibility(View.GONE);
        }
    }

    private void setupButtonsVisibility(int visibility) {
        btnNegative.setVisibility(visibility);
        btnPositive.setVisibility(visibility);
        btnSingle.setVisibility(visibility);
    }

    void onClickBtnPositive() {
        // There are three outcomes. On the last page the torch is switched off on API 23 and
        // later, then the page fragment's connect action runs. On page 0 the pager jumps straight
        // to the last page; with 5 pages that is index 4. Otherwise it advances by one.
        if (isLastPage()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //Save to finish the camera flash
                try {
                    mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                    // Only the first camera id is used, and the same id is used when the torch is
                    // toggled.
                    mCameraId = mCameraManager.getCameraIdList()[0];
                    mCameraManager.setTorchMode(mCameraId, false);
                } catch (CameraAccessException | IllegalArgumentException ex) {
                }
            }

            ((DeviceInstallationFragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem())).onClickBtnConnect();
        } else if (mPager.getCurrentItem() == 0) {
            mPager.setCurrentItem(mAdapter.getCount() - 1);
        } else {
            showNextPage();
        }
    }

    /**
     * flash holds the torch state to apply on the next tap and flips only when setTorchMode
     * succeeds. It starts false, so the first tap requests off and the second requests on. Below
     * API 23 nothing happens.
     */
    void onClickButtonLight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                mCameraId = mCameraManager.getCameraIdList()[0];
                mCameraManager.setTorchMode(mCameraId, flash);
                flash = !flash;
            } catch (CameraAccessException | IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }

    private boolean isLastPage() {
        // This compares the current index with the last valid index. With 5 pages, index 4 is the
        // last page.
        return mPager.getCurrentItem() == mAdapter.getCount() - 1;
    }

    void onClickBtnNegative() {
        // Only two steps react to this button. The first step skips ahead one page, and the final
        // step opens the FAQ screen. Every other step ignores the tap.
        final DeviceInstallationStep step = DeviceInstallationStep.from(mPager.getCurrentItem());
        switch (step) {
            case INITIAL_CONFIGURE_WIFI:
                showNextPage();
                break;

            case CONNECT_TO_WIBEEE_FINAL_STEP:
                startActivity(new Intent(this, FaqActivity_.class));
                break;

            default:
                break;
        }
    }

    private void goPlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String appPackage = "com.velvivia.senseye";
        // The target package is swapped between the two package constants. If the running package
        // matches neither, the method returns without starting anything.
        switch (getApplication().getPackageName()) {
            case CIRCUTOR_PACKAGE_NAME:
                appPackage = VELVIVIA_PACKAGE_NAME;
                break;
            case VELVIVIA_PACKAGE_NAME:
                appPackage = CIRCUTOR_PACKAGE_NAME;
                break;
            default:
                return;
        }
        intent.setData(Uri.parse(URI_PLAY_STORE + appPackage));
        startActivity(intent);
    }

    void onClickBtnSingle() {
        showNextPage();
    }

    public void showNextPage() {
        int pos = mPager.getCurrentItem();
        // The index is compared with the page count before it is incremented. On the last page,
        // the requested index is one past the end, and ViewPager handles that value itself.
        if (pos < mAdapter.getCount()) {
            mPager.setCurrentItem(++pos);
        }
    }

}
