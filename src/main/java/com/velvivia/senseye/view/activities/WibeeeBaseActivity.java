/*
 * Shared base for the app's activities. On creation it locks phones to portrait and leaves tablets
 * free to rotate, unless a subclass opts out. It tracks whether the activity is paused and
 * remembers a navigation-drawer position that can be seeded from the launching intent. It also
 * offers helpers for toolbar setup with an up arrow, toasts for info and error messages, a
 * confirmation dialog, the stored auth token and the application object cast to WiBeeeApplication.
 */
package com.velvivia.senseye.view.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velvivia.senseye.R;
import com.velvivia.senseye.WiBeeeApplication;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.Constants;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.view.components.dialogs.ConfirmationDialogFragment;

public abstract class WibeeeBaseActivity extends AppCompatActivity {

    /**
     * Intent extra key read by initializeLastNavigationDrawerPositionFromExtras.
     */
    public static final String EXTRA_NAV_DRAWER_INDEX = "EXTRA_NAV_DRAWER_INDEX";

    /**
     * Stays 0 until set directly or from the intent extra.
     */
    private int mLastNavigationDrawerPosition;

    private boolean mIsPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A subclass returns false from shouldApplyOrientationPolicy to skip the orientation lock
        // entirely.
        if (shouldApplyOrientationPolicy()) {
            applyOrientationPolicy();
        }
    }

    protected boolean shouldApplyOrientationPolicy() {
        return true;
    }

    // Tablets may rotate freely; phones are kept in portrait
    private void applyOrientationPolicy() {
        if (ApplicationUtils.isTablet(this)) {
            ApplicationUtils.unlockScreenOrientation(this);
        } else {
            ApplicationUtils.lockScreenOrientationPortrait(this);
        }
    }

    @Override
    protected void onResume() {
        // Set before the superclass call, so isPaused reads false from the start of onResume and
        // true from the start of onPause.
        mIsPaused = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        mIsPaused = true;
        super.onPause();
    }

    public int getLastNavigationDrawerPosition() {
        return mLastNavigationDrawerPosition;
    }

    public void setLastNavigationDrawerPosition(int lastNavigationDrawerPosition) {
        this.mLastNavigationDrawerPosition = lastNavigationDrawerPosition;
    }

    public void initializeLastNavigationDrawerPositionFromExtras() {
        // Falls back to the dashboards position when the launching intent has no EXTRA_NAV_DRAWER_INDEX.
        setLastNavigationDrawerPosition(getIntent().getIntExtra(EXTRA_NAV_DRAWER_INDEX, Constants.NAV_DRAWER_POSITION_DASHBOARDS));
    }

    /**
     * Long toast for free-text errors; the resource-id overloads below use a short one.
     */
    public void showErrorMessage(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    protected boolean isPaused() {
        return mIsPaused;
    }

    public void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        // A missing action bar or a null or empty title leaves the current title in place.
        if (actionBar != null && !TextUtils.isEmpty(title)) {
            actionBar.setTitle(title);
        }
    }

    protected void setDisplayHomeAsUpEnabled(Toolbar toolbar, String titleToolbar) {
        // Order matters: getSupportActionBar returns this toolbar's bar only after
        // setSupportActionBar has installed it, and the two overloads below follow the same order.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(titleToolbar);
        }
    }

    protected void setDisplayHomeAsUpEnabled(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void setDisplayHomeAsUpEnabled(Toolbar toolbar, int resIdDrawable) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Replaces the up arrow with the given drawable before enabling it.
            actionBar.setHomeAsUpIndicator(resIdDrawable);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public String getAuthToken() {
        // Reads the value stored under the "token" key through SharedPreferencesManager.
        return SharedPreferencesManager.getStringValue(this, "token");
    }

    public void showInfoMessage(@StringRes int stringRes) {
        Toast.makeText(this, getString(stringRes), Toast.LENGTH_SHORT).show();
    }

    public void showErrorMessage(@StringRes int stringRes) {
        Toast.makeText(this, getString(stringRes), Toast.LENGTH_SHORT).show();
    }

    public void showGenericErrorMessage() {
        showErrorMessage(R.string.generic_error);
    }


    public void showEmptyGroupMessage() {
        showErrorMessage(R.string.empty_group);
    }

    public void showConfirmationDialog(String message, String tag) {
        // The same tag is passed to the dialog and used as its fragment tag, so it can later be
        // found with findFragmentByTag.
        ConfirmationDialogFragment.newInstance(message, tag)
                .show(getSupportFragmentManager(), tag);
    }

    public WiBeeeApplication getBaseApplication() {
        // The cast throws ClassCastException unless the application class declared in the manifest
        // is WiBeeeApplication.
        return (WiBeeeApplication) getApplication();
    }

}
