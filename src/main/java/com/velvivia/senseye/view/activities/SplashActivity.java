/*
 * Runs the start-up sequence and decides which screen the app opens next. Once the views are
 * bound, initializeActivity shows the version and the progress view, then chains API key loading,
 * a master data refresh and an update check. If the update check returns one of the update codes,
 * UpdateAppActivity is opened for a result; otherwise control goes to openNextActivity. That
 * routing signs in again with stored credentials when it has them, fetches them once with the
 * stored token when it does not, or sends the user to onboarding. State is shared through the
 * SharedPreferences keys fromLogout, user, password, updateApp, token and api_token, and through
 * the exiting flag that onPause sets.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DefaultReponseTO;
import com.velvivia.senseye.models.UserTO;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.UserServices;
import com.velvivia.senseye.webservices.WibeeMasterServices;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The steps are package-private or protected methods so that SplashActivity_ can override them to
 * choose a thread: the ...Background steps do cache or network work, and the rest touch views or
 * start activities. A direct call to any of them here runs on the caller's thread.
 */
public class SplashActivity extends Activity {

    /**
     * Request code for UpdateAppActivity. onActivityResult continues only when the result comes
     * back under this code.
     */
    private static final int CODE_RETURN = 10;
    private static final int TIME_SPLASH = 3000;

    protected static final String TAG = "SplashActivity";
    private static final Handler handler = new Handler();
    private static final String PRO_FLAVOR = "pro";
    protected TextView version;
    LinearLayout progress;
    boolean isInitialized = false;
    /**
     * Set in onPause and volatile so the new value is seen by whichever thread next runs
     * openNextActivity or showErrorDialog. Once it is true, openNextActivity only finishes and
     * showErrorDialog shows nothing.
     */
    private volatile boolean exiting;
    /**
     * The privacy flag arrives as a string, so acceptance is checked by an exact, case-sensitive
     * comparison with this text.
     */
    private String trueResponse = "true";

    /**
     * Needs version and progress already bound, because both are used at once. It ends by starting
     * the chain requestAPIKeyBackground, then requestInitialInformationBackground, then
     * existsNewAppVersion.
     */
    protected void initializeActivity() {
        Log.v(TAG, "android_google_api_key loaded");

        setVersion();
        progress.setVisibility(View.VISIBLE);
        requestAPIKeyBackground();
    }

    private void setVersion() {
        // The text is the app version name, a space, and the upper-cased literal that follows.
        StringBuilder versionFullName = new StringBuilder(ApplicationUtils.getAppVersionName(this));
        versionFullName.append(" ").append("smartEnergyProd".toUpperCase());

        version.setText(versionFullName.toString());
    }


    /**
     * Makes the same routing decision as openNextActivity but without the exiting check. Launching
     * UpdateAppActivity pauses this activity, so onPause has already set exiting to true, and
     * openNextActivity would only finish.
     */
    void openNextActivityFromUpdateView() {
        overridePendingTransition(R.anim.fade_in_delayed, R.anim.fade_out_slow);

        // A stored fromLogout of "1" overrides any saved credentials and always leads to
        // onboarding.
        if (SharedPreferencesManager.existsKey(getApplicationContext(), "fromLogout") && SharedPreferencesManager.getStringValue(getApplicationContext(), "fromLogout").equals("1")) {
            startActivity(OnboardingActivity.from(getApplicationContext()));
            finish();
            return;
        }

        // Both the user and password keys must exist. Sign-in then replaces the rest of the
        // routing, and finishing is left to the sign-in callbacks.
        if (SharedPreferencesManager.existsKey(getApplicationContext(), "user") && (SharedPreferencesManager.existsKey(this, "password"))) {
            requestSignInBackground();
        } else {
            // A missing updateApp key is seeded with "0", so the equals call on the next line
            // never sees null.
            if (SharedPreferencesManager.getStringValue(getApplicationContext(), "updateApp") == null) {
                SharedPreferencesManager.setStringValue(getApplicationContext(), "updateApp", "0");
            }

            // "0" means credentials have not yet been fetched with the token. After a successful
            // fetch the value becomes "1", so later starts without stored credentials go straight
            // to onboarding.
            if (SharedPreferencesManager.getStringValue(getApplicationContext(), "updateApp").equals("0")) {
                UserServices loginService = ServiceLocator.getInstance().getService(UserServices.class);
                // The callback can run after the finish call below, and it starts activities
                // through the application context.
                loginService.getUserv2(SharedPreferencesManager.getStringValue(getApplicationContext(), "token")).enqueue(new Callback<UserTO>() {
                    @Override
                    public void onResponse(Call<UserTO> call, Response<UserTO> response) {
                        UserTO user = response.body();

                        // Result code "0" is the success value. Only then are the email and
                        // password copied into the user and password keys that
                        // requestSignInBackground reads.
                        if (user != null && response.body().getMeta().getResultCode().equals("0")) {
                            String email = user.getUser().getEmail();
                            SharedPreferencesManager.setStringValue(getApplicationContext(), "user", email);
                            String password = user.getUser().getV2_password();
                            SharedPreferencesManager.setStringValue(getApplicationContext(), "password", password);

                            SharedPreferencesManager.setStringValue(getApplicationContext(), "updateApp", "1");

                            requestSignInBackground();
                        } else {
                            startActivity(OnboardingActivity.from(getApplicationContext()));
                        }
                    }

                    @Override
                    public void onFailure(Call<UserTO> call, Throwable t) {
                        startActivity(OnboardingActivity.from(getApplicationContext()));
                    }
                });
            } else {
                startActivity(OnboardingActivity.from(this));
            }

            // Reached as soon as the request is enqueued, so the activity finishes without waiting
            // for the callback.
            finish();
        }
    }

    /**
     * Called when the update check needs no update screen; it simply continues to
     * openNextActivity.
     */
    void requestInitialInformationPost() {
        openNextActivity();
    }

    /**
     * Falls back on cached master data. If any is stored, start-up carries on as if it had worked;
     * otherwise an error dialog lets the user close the activity.
     */
    void onRequestError(Exception e) {
        Log.e(TAG, "SplashError", e);

        if (LocalCacheUtils.containsMasterData(this)) {
            openNextActivity();
        } else {
            showErrorDialog();
        }
    }

    /**
     * Example: the user leaves during the update check, onPause sets exiting, and the late
     * callback ends here with only finish, starting nothing.
     */
    private void openNextActivity() {
        if (!exiting) {
            overridePendingTransition(R.anim.fade_in_delayed, R.anim.fade_out_slow);

            if (SharedPreferencesManager.existsKey(getApplicationContext(), "fromLogout") && SharedPreferencesManager.getStringValue(getApplicationContext(), "fromLogout").equals("1")) {
                startActivity(OnboardingActivity.from(getApplicationContext()));
                finish();
                return;
            }

            if (SharedPreferencesManager.existsKey(getApplicationContext(), "user") && (SharedPreferencesManager.existsKey(this, "password"))) {
                requestSignInBackground();
            } else {
                if (SharedPreferencesManager.getStringValue(getApplicationContext(), "updateApp") == null) {
                    SharedPreferencesManager.setStringValue(getApplicationContext(), "updateApp", "0");
                }

                if (SharedPreferencesManager.getStringValue(getApplicationContext(), "updateApp").equals("0")) {
                    UserServices loginService = ServiceLocator.getInstance().getService(UserServices.class);
                    loginService.getUserv2(SharedPreferencesManager.getStringValue(getApplicationContext(), "token")).enqueue(new Callback<UserTO>() {
                        @Override
                        public void onResponse(Call<UserTO> call, Response<UserTO> response) {
                            UserTO user = response.body();

                            if (user != null && response.body().getMeta().getResultCode().equals("0")) {
                                String email = user.getUser().getEmail();
                                SharedPreferencesManager.setStringValue(getApplicationContext(), "user", email);
                                String password = user.getUser().getV2_password();
                                SharedPreferencesManager.setStringValue(getApplicationContext(), "password", password);

                                SharedPreferencesManager.setStringValue(getApplicationContext(), "updateApp", "1");

                                requestSignInBackground();
                            } else {
                                startActivity(OnboardingActivity.from(getApplicationContext()));
                            }
                        }

                        @Override
                        public void onFailure(Call<UserTO> call, Throwable t) {
                            startActivity(OnboardingActivity.from(getApplicationContext()));
                        }
                    });
                } else {
                    startActivity(OnboardingActivity.from(this));
                }

                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * The dialog's button only finishes the activity.
     */
    protected void showErrorDialog() {
        if (!exiting) {
            UIUtils.createErrorDialog(this, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int whichButton) {
                    finish();
                }
            }).show();
        }
    }

    /**
     * Depends on the APILoginTO that the API key step cached. Its gen_token is saved as api_token
     * and sent together with the stored email and password.
     */
    protected void requestSignInBackground() {

        String email = SharedPreferencesManager.getStringValue(getApplicationContext(), "user");
        String v2 = SharedPreferencesManager.getStringValue(getApplicationContext(), "password");

        APILoginTO APILoginTO = LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class);

        if (APILoginTO != null && APILoginTO.getApiLogin() != null) {
            String gen_token = APILoginTO.getApiLogin().getGen_token();
            SharedPreferencesManager.setStringValue(getApplicationContext(), "api_token", gen_token);

            // Kept because inside the callback, this refers to the callback rather than the
            // activity.
            SplashActivity ctx = this;
            UserServices userServices = ServiceLocator.getInstance().getService(UserServices.class);
            // Besides the token, backend version and credentials, the two trailing literals are
            // sent unchanged on every login.
            userServices.login(gen_token, ApplicationUtils.getBackendWebservicesVersion(this), email, v2, "2", "1.2.0").enqueue(new Callback<UserTO>() {
                @Override
                public void onResponse(Call<UserTO> call, Response<UserTO> response) {

                    UserTO user = response.body();

                    if (user != null && response.body().getMeta().getResultCode().equals("0")) {
                        if (user != null && response.body().getMeta().getResultCode().equals("0")) {
                            // The user is cached with no expiry, and its token replaces the one in
                            // preferences for later calls such as getUserv2.
                            LocalCacheUtils.addOrUpdateCache(getApplicationContext(), user, LocalCacheUtils.CACHE_DURATION_INFINITE);

                            String token = user.getUser().getToken();
                            SharedPreferencesManager.setStringValue(getApplicationContext(), "token", token);

                            // A privacy value exactly equal to "true" opens MainActivity. Any
                            // other value, including a different letter case, opens
                            // PrivacyActivity_.
                            if (user.getUser().getPrivacy().equals(trueResponse)) {
                                startActivity(MainActivity.from(ctx));
                                finish();
                            } else {
                                Intent newIntent = new Intent((Context) ctx, PrivacyActivity_.class);
                                startActivity(newIntent);
                                finish();
                            }
                        } else {
                            Log.e(TAG, "No se ha podido entrar con datos guardados");
                            startActivity(OnboardingActivity.from(ctx));
                            finish();
                        }
                    } else {
                        Log.e(TAG, "No se ha podido entrar con datos guardados");
                        startActivity(OnboardingActivity.from(ctx));
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<UserTO> call, Throwable t) {
                    Log.e(TAG, "No se ha podido entrar con datos guardados");
                    startActivity(OnboardingActivity.from(ctx));
                }
            });
        } else {
            // Without a cached gen_token, no login is attempted.
            Log.e(TAG, "No hay api key");
            startActivity(OnboardingActivity.from(this));
            finish();
        }
    }

    /**
     * Marks the activity as leaving, so late callbacks only finish instead of routing. This also
     * happens when UpdateAppActivity comes to the front.
     */
    @Override
    protected void onPause() {
        isInitialized = false;
        exiting = true;
        super.onPause();
    }

    /**
     * Loads the API key, then moves on to the master data step. An exception thrown synchronously
     * by either step stops the chain and goes to onRequestError.
     */
    void requestAPIKeyBackground() {
        try {
            LocalCacheUtils.getAPIKey(getApplicationContext());

            requestInitialInformationBackground();
        } catch (Exception e) {
            onRequestError(e);
        }
    }

    /**
     * Refreshes master data before the update check. A failure here skips the update check
     * altogether.
     */
    void requestInitialInformationBackground() {
        try {

            LocalCacheUtils.updateMasterData(getApplicationContext());
            existsNewAppVersion();
        } catch (Exception e) {
            onRequestError(e);
        }
    }

    /**
     * Asks the update service whether this app version is current, sending the cached gen_token,
     * the backend webservices version, a fixed "2" and the app version name.
     */
    void existsNewAppVersion() {
        WibeeMasterServices wibeeMasterServices = ServiceLocator.getInstance().getService(WibeeMasterServices.class);

        APILoginTO tmpAPIKeyTO = LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class);
        String versionWebserverVersion = ApplicationUtils.getBackendWebservicesVersion(getApplicationContext());

        // Starts as an empty string and is replaced only when the cached object, its login and its
        // token are all non-null, so the request is never sent with null.
        String gen_token = "";
        if (tmpAPIKeyTO != null && tmpAPIKeyTO.getApiLogin() != null && tmpAPIKeyTO.getApiLogin().getGen_token() != null) {
            gen_token = tmpAPIKeyTO.getApiLogin().getGen_token();
        }
        Log.v(TAG, "Requesting existing new app version");
        // result code 31 means a mandatory update, 30 an available update
        wibeeMasterServices.getUpdateVersion(gen_token, versionWebserverVersion, "2",
                ApplicationUtils.getAppVersionName(getApplicationContext()))
                .enqueue(new Callback<DefaultReponseTO>() {
                    @Override
                    public void onResponse(Call<DefaultReponseTO> call, Response<DefaultReponseTO> response) {
                        // A missing body, meta or result code is treated like the current version,
                        // and start-up proceeds.
                        if (response.body() != null && response.body().getMeta() != null && response.body().getMeta().getResultCode() != null) {
                            // The case labels are the constants declared at the end of the class.
                            // They work as switch labels because they are compile-time constant
                            // strings.
                            switch (response.body().getMeta().getResultCode()) {
                                case mandatoryUpdate:
                                case availableUpdate:
                                    showUpdateActiviy(response.body().getMeta().getResultCode());
                                    break;
                                // "0" and any unrecognised code both continue without the update
                                // screen.
                                case currentVersion:
                                default:
                                    requestInitialInformationPost();
                                    break;
                            }
                        } else {
                            requestInitialInformationPost();
                        }
                    }

                    @Override
                    public void onFailure(Call<DefaultReponseTO> call, Throwable t) {
                        // A network failure is wrapped so that it takes the same path as a cache
                        // error: proceed on cached master data, or show the error dialog.
                        onRequestError(new Exception(t));
                    }
                });
    }


    void showUpdateActiviy(String resultCode) {
        // Passes the result code, 30 or 31, to UpdateAppActivity and waits for its result under
        // CODE_RETURN.
        startActivityForResult(UpdateAppActivity.from(getApplicationContext(), resultCode), CODE_RETURN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only RESULT_OK continues. Any other result leaves this activity open with nothing
        // further started.
        if (requestCode == CODE_RETURN && resultCode == RESULT_OK) {
            openNextActivityFromUpdateView();
        }
    }

    private static final String availableUpdate = "30";
    private static final String mandatoryUpdate = "31";
    private static final String currentVersion = "0";
}
