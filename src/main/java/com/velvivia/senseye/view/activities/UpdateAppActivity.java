/*
 * Shows an update prompt with paged content and buttons that either open the store listing or
 * close the screen with a success result. initActivity reads the update code from the launch
 * intent, adjusts which buttons are visible, then attaches the pager adapter. Back presses are
 * swallowed, so the buttons are the only way out.
 */
package com.velvivia.senseye.view.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBButton;
import com.velvivia.senseye.view.components.adapters.UpdateAppPagerAdapter;

public class UpdateAppActivity extends WibeeeBaseActivity {
    public static final String TAG = "OnBoardingActivity";
    /**
     * The extra is compared as a string against these values, not parsed as a number.
     */
    private static final String availableUpdate = "30";
    private static final String mandatoryUpdate = "31";
    public static final String EXTRA_CODE_UPDATE = "extra code update";
    private static final String URI_PLAY_STORE = "market://details?id=";
    private static final String VELVIVIA_PACKAGE_NAME = "com.velvivia.senseye";
    private static final String CIRCUTOR_PACKAGE_NAME = "com.circutor.wibeeeCircutor";


    ViewPager mPager;
    WBButton btnUpdateApp;
    WBButton btnSkipUpdate;
    WBButton btnFixUpdate;
    LinearLayout btnsContainer;


    /**
     * Stays null when the launch intent has no EXTRA_CODE_UPDATE.
     */
    String code;

    public void initActivity() {
        // Reading extras touches the buttons, so the views must already be bound when initActivity
        // runs.
        getExtras();
        UpdateAppPagerAdapter fragmentStatePagerAdapter = new UpdateAppPagerAdapter(this, getSupportFragmentManager());
        mPager.setAdapter(fragmentStatePagerAdapter);
    }


    private void getExtras() {
        if (getIntent().hasExtra(EXTRA_CODE_UPDATE)) {
            code = getIntent().getStringExtra(EXTRA_CODE_UPDATE);
            // Only the mandatory code changes visibility: skip and update hide and the fix button
            // shows; any other code keeps the layout's defaults.
            if (code.equals(mandatoryUpdate)) {
                btnSkipUpdate.setVisibility(View.GONE);
                btnUpdateApp.setVisibility(View.GONE);
                btnFixUpdate.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Left empty so back cannot dismiss the screen, including in the mandatory case where skip is
     * hidden.
     */
    @Override
    public void onBackPressed() {

    }

    void onClickBtnUpdateApp() {
        goPlayStore();
    }

    void onClickBtnSkipUpdate() {
        Intent intent = new Intent();
        // RESULT_OK with an empty intent tells the caller the user chose to skip.
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.idle, android.R.anim.slide_out_right);

    }

    void onClickBtnFixUpdate() {
        goPlayStore();
    }

    /**
     * Targets the subclass UpdateAppActivity_ so views get bound when it starts.
     */
    public static Intent from(Context context, String code) {
        Intent intent = new Intent(context, UpdateAppActivity_.class);
        intent.putExtra(UpdateAppActivity.EXTRA_CODE_UPDATE, code);
        return intent;

    }

    private void goPlayStore() {
        Intent showme = new Intent(Intent.ACTION_VIEW);
        // Get google play link of current app.
        String packageId = VELVIVIA_PACKAGE_NAME;
        // Only the two known package names get a link; for any other the method returns without
        // starting anything.
        switch (getApplication().getPackageName()) {
            case VELVIVIA_PACKAGE_NAME:
                packageId = VELVIVIA_PACKAGE_NAME;
                break;
            case CIRCUTOR_PACKAGE_NAME:
                packageId = CIRCUTOR_PACKAGE_NAME;
                break;
            default:
                return;
        }
        showme.setData(Uri.parse(URI_PLAY_STORE + packageId));
        startActivity(showme);
    }
}
