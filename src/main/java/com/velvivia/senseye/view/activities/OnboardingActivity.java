/*
 * Onboarding screen. initActivity runs once the views are bound and either asks for storage
 * permission or fills the pager with slides. The permission callback fills the pager when the
 * grant arrives. The sign-in and register buttons each open their screen and finish this one.
 * initActivity also logs whether notifications are enabled and requests the notification listener
 * permission.
 */
package com.velvivia.senseye.view.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.viewpagerdots.DotsIndicator;
import com.velvivia.senseye.view.components.WBButton;
import com.velvivia.senseye.view.components.adapters.OnboardingPagerAdapter;

/**
 * Entry screen leading to sign-in or registration. Before Android 13 the pager is filled only
 * once storage permission is granted.
 */
public class OnboardingActivity extends WibeeeBaseActivity {

    public static final String TAG = "OnBoardingActivity";

    /**
     * Request code 1, checked in onRequestPermissionsResult; both requests in initActivity use it.
     */
    private final int WRITE_EXTERNAL_STORAGE = 1;

    ViewPager pager;

    WBButton btnSignIn, btnRegister;

    DotsIndicator indicator;

    LinearLayout btnsContainer;

    public static Intent from(Context context) {
        // Targets OnboardingActivity_, the subclass that binds the view fields and calls
        // initActivity; starting this class directly would leave pager and indicator null.
        return new Intent(context, OnboardingActivity_.class);
    }


    public void initActivity() {
        // Runtime Permission
        // From Android 13 the storage permission is never granted and the slides need none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE);
        } else {
            // Reached on Android 13 and later, or earlier with the permission already granted.
            OnboardingPagerAdapter adapter = new OnboardingPagerAdapter(this, getSupportFragmentManager());
            pager.setAdapter(adapter);
            indicator.attachViewPager(pager);
        }

        // Only logs the state; nothing here depends on it.
        Log.v("NOTIFICATIONS", String.valueOf(NotificationManagerCompat.from(this).areNotificationsEnabled()));

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE}, WRITE_EXTERNAL_STORAGE);
        }
    }

    public static final int ACCESS_NOTIFICATION_POLICY = 1;

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode != WRITE_EXTERNAL_STORAGE) {
            return;
        }
        // An empty grantResults, as for an interrupted request, or a denial leaves the pager
        // without an adapter and the indicator unattached.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            OnboardingPagerAdapter adapter = new OnboardingPagerAdapter(this, getSupportFragmentManager());
            pager.setAdapter(adapter);
            indicator.attachViewPager(pager);
        }
    }

    void btnSignIn() {
        showLoginActivity();
    }

    void btnRegister() {
        showRegisterActivity();
    }

    private void showRegisterActivity() {
        Intent intent = new Intent(this, RegisterActivity_.class);
        startActivity(intent);
        // Finishing removes onboarding from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    private void showLoginActivity() {
        Intent intent = new Intent(this, SignInActivity_.class);
        startActivity(intent);
        finish();
    }
}
