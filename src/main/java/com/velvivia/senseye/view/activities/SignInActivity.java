/*
 * Sign-in screen: after a short delay it shows an email and password form, prefilled from stored
 * preferences after a logout, with optional API key entry behind a checkbox. On submit it first
 * settles which API login token to use. Either the entered key is stored under "haveAnAPI" and
 * resolved through LocalCacheUtils, or any stored key is removed and the default is fetched. It
 * then reads the cached APILoginTO on a background thread, digests the password and sends an
 * asynchronous login call. On success it stores the user in cache and preferences and opens the
 * main or privacy screen. A progress dialog spans from submit to outcome, and failures show error
 * dialogs.
 */
package com.velvivia.senseye.view.activities;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.UserTO;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.commons.EncryptionUtils;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.view.components.WBButton;
import com.velvivia.senseye.view.components.WBCheckbox;
import com.velvivia.senseye.view.components.WBEditText;
import com.velvivia.senseye.view.fragments.SignInHelpFragment;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.UserServices;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EActivity(R.layout.activity_signin)
public class SignInActivity extends WibeeeBaseActivity {
    public final static String TAG = "SignInActivity";

    @ViewById(R.id.et_email)
    WBEditText etEmail;

    @ViewById(R.id.se_password)
    WBEditText etPassword;

    @ViewById(R.id.se_apikey)
    WBEditText etApikey;

    @ViewById(R.id.btn_signin)
    WBButton btnSignIn;

    @ViewById(R.id.layout_email_login_form)
    LinearLayout emailLoginForm;

    @ViewById(R.id.layout_apikey_form)
    LinearLayout apikeyForm;

    @ViewById(R.id.help_fragment_container)
    FrameLayout helpFragmentContainer;

    @ViewById(R.id.ck_apikey)
    WBCheckbox ckApikey;

    /**
     * Created on the first sign-in attempt and reused afterwards.
     */
    private ProgressDialog progressDialog;

    /**
     * Compared with the user's privacy value to choose between the main and privacy screens.
     */
    private String trueResponse = "true";

    @AfterViews
    public void initActivity() {
        // Puts the help fragment in its container; onResume keeps the container hidden until help
        // is pressed.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.help_fragment_container, SignInHelpFragment.newInstance());
        ft.commit();

        animateLoginForm();

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the custom login action or IME_NULL, which a hardware Enter key sends,
                // submits the form; returning true consumes the event.
                if (actionId == R.id.login || actionId == EditorInfo.IME_NULL) {
                    requestSignIn();
                    return true;
                }
                return false;
            }
        });

        // Only the key field is toggled; apikeyForm itself is hidden in animateLoginForm.
        ckApikey.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            etApikey.setVisibility(View.VISIBLE);
                        }else{
                            etApikey.setVisibility(View.GONE);
                        }
                    }
                });

    }

    /**
     * The Handler is bound to the calling thread's looper, and initActivity calls this on the main
     * thread, so the form appears 800 ms after the views are bound.
     */
    private void animateLoginForm () {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                emailLoginForm.setVisibility(View.VISIBLE);
                etEmail.requestFocus();

                apikeyForm.setVisibility(View.GONE);

                // Prefill happens only when "fromLogout" exists and equals "1"; existsKey is
                // checked first so no absent value is compared. The stored password is the digest
                // saved by requestSignInPost, so the field receives the digest.
                if((SharedPreferencesManager.existsKey(getApplicationContext(),"fromLogout")) && (SharedPreferencesManager.getStringValue(getApplicationContext(),"fromLogout").equals("1"))) {
                    etEmail.setText(SharedPreferencesManager.getStringValue(getApplicationContext(), "user"));
                    etPassword.setText(SharedPreferencesManager.getStringValue(getApplicationContext(), "password"));

                    // The presence of a stored key alone ticks the box, and its value fills the
                    // key field.
                    if(SharedPreferencesManager.existsKey(getApplicationContext(),"haveAnAPI")) {
                        ckApikey.setChecked(true);
                        etApikey.setText(SharedPreferencesManager.getStringValue(getApplicationContext(), "haveAnAPI"));
                    }

                }

            }
        }, 800);
    }

    @Click(R.id.btn_signin)
    void onClickBtnLogin() {
        requestSignIn();
    }

    protected void requestSignIn() {

        // Shown before any branch, so each branch below must dismiss it or hand off to a step that
        // does.
        showProgressDialog();

        if(ckApikey.isChecked()){
            // Keys shorter than 100 characters are rejected; for example, a 99-character key shows
            // error4 and nothing is stored.
            if(etApikey.getText().toString().length() < 100){
                dismissProgressDialog();
                showErrorMessage(getString(R.string.error4));
            }else{
                setApiKey();
            }

        }else{
            // Check para borrar API KEY
            Boolean haveAnAPI = false;
            // Reads the default shared preferences directly rather than through
            // SharedPreferencesManager.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if(sharedPreferences.contains("haveAnAPI")){                                        // Si existe API Se borra de préferences
                editor.remove("haveAnAPI");
                haveAnAPI = true;
            }

            // commit writes synchronously, so the removal is done before the next step starts.
            editor.commit();

            // A previously stored key means the default token is fetched first; otherwise sign-in
            // uses whatever APILoginTO is already cached.
            if(haveAnAPI) {
                getApiKey();
            }else{
                requestSignInBackground();
            }
        }

    }

    /**
     * Fetches the default API key through LocalCacheUtils, then starts the background sign-in,
     * which reads the cached APILoginTO.
     */
    protected void getApiKey () {
        LocalCacheUtils.getAPIKey(getApplicationContext());
        requestSignInBackground();
    }

    protected void setApiKey () {

        // The key is stored before it is resolved, so it is kept even when resolving it fails.
        SharedPreferencesManager.setStringValue(getApplicationContext(),"haveAnAPI",etApikey.getText().toString());

        if(LocalCacheUtils.getAPIKeyForAPI(getApplicationContext())){
            requestSignInBackground();
        }else{
            // When the key cannot be resolved, only the dialog is closed and no message is shown
            // here.
            dismissProgressDialog();
        }

    }

    /**
     * Runs on a worker thread; the login call below is asynchronous, so this method returns before
     * the outcome is known.
     */
    @Background
    protected void requestSignInBackground() {

        final APILoginTO to = LocalCacheUtils.getFromCache(getApplicationContext(),APILoginTO.class);

        // A cached APILoginTO with a non-empty generated token is required; otherwise the attempt
        // ends with a log entry and the dialog closed, and no message is shown.
        if((to != null) && (to.getApiLogin() != null) && (to.getApiLogin().getGen_token().length() > 0)) {

            final String gen_token = to.getApiLogin().getGen_token();

            // Saved as "api_token" before the login call, whatever its outcome.
            SharedPreferencesManager.setStringValue(getApplicationContext(), "api_token", gen_token);

            final String passwordMD5_SHA1;
            // A field equal to the stored password already holds the digest prefilled after
            // logout, so it is sent unchanged. Any other text, such as a typed "abc", is digested
            // with MD5, and that digest string is digested again with SHA1.
            if(etPassword.getText().toString().equals(SharedPreferencesManager.getStringValue(getApplicationContext(),"password"))){
                passwordMD5_SHA1 = etPassword.getText().toString();
            }else{
                String password = etPassword.getText().toString();
                passwordMD5_SHA1 = EncryptionUtils.getStringMessageDigest(EncryptionUtils.getStringMessageDigest(password, EncryptionUtils.MD5), EncryptionUtils.SHA1);
            }

            final UserServices userServices = ServiceLocator.getInstance().getService(UserServices.class);
            // Sends the token, the backend version, the email, the password digest and two fixed
            // values.
            final Call<UserTO> callLogin = userServices.login(
                    gen_token,
                    ApplicationUtils.getBackendWebservicesVersion(this),
                    etEmail.getText().toString(),
                    passwordMD5_SHA1,
                    "2",
                    "1.2.0");

            // Retrofit delivers these callbacks on the main thread on Android.
            callLogin.enqueue(new Callback<UserTO>() {
                @Override
                public void onResponse(Call<UserTO> call, Response<UserTO> response) {
                    final UserTO userTO = response.body();
                    // Success needs a body, a meta block and result code "0". Otherwise, a body
                    // with meta shows the message for its code, and any other case shows the
                    // generic error.
                    if (userTO == null || userTO.getMeta() == null || !userTO.getMeta().getResultCode().equals("0")) {
                        Log.e(TAG,"ENTRA EN ON RESPONSE LOGIN");
                        dismissProgressDialog();
                        if (userTO != null) {
                            String error;

                            if (userTO.getMeta() != null){
                                error = ApplicationUtils.getErrorMessageByCode(SignInActivity.this, userTO.getMeta().getResultCode());
                            }else{
                                error = getString(R.string.generic_error);
                            }

                            showErrorMessage(error);
                        } else {
                            showErrorMessage(getString(R.string.generic_error));
                        }
                    } else {
                        // Replaces the password with the digest, so requestSignInPost stores the
                        // digest rather than the typed text.
                        userTO.getUser().setPassword(passwordMD5_SHA1);
                        requestSignInPost(userTO);
                    }
                }

                @Override
                public void onFailure(Call<UserTO> call, Throwable t) {
                    Log.e(TAG,"ENTRA EN ON FAILURE LOGIN");
                    // Transport failures reach the Throwable overload, which shows the localized
                    // message.
                    onRequestError(t);
                }
            });

        }else{
            Log.e(TAG,"No existe la key de api para hacer login");
            dismissProgressDialog();
        }

    }

    /**
     * While paused, nothing is dismissed or shown, so the progress dialog stays open.
     */
    @UiThread
    protected void onRequestError(RetrofitError e) {
        Log.e(TAG, "onRequestError", e);

        if (!isPaused()) {
            dismissProgressDialog();
            UIUtils.createErrorDialog(this,
                    ApplicationUtils.processErrorMessage(this, e), null)
                    .show();
        }
    }

    @UiThread
    protected void onRequestError(Throwable e) {
        Log.e(TAG, "onRequestError", e);

        if (!isPaused()) {
            dismissProgressDialog();
            UIUtils.createErrorDialog(this,
                            ApplicationUtils.processErrorMessage(this, e.getLocalizedMessage()), null)
                    .show();
        }
    }


    @UiThread
    protected void onRequestError(String errorMessage) {
        Log.e(TAG, "onRequestError: " + errorMessage);

        if (!isPaused()) {
            dismissProgressDialog();
            UIUtils.createErrorDialog(this,
                    ApplicationUtils.processErrorMessage(this, errorMessage), null)
                    .show();
        }
    }

    /**
     * Dismisses the dialog first, then checks the result code again before saving anything.
     */
    @UiThread
    protected void requestSignInPost(final UserTO userTO) {
        dismissProgressDialog();

        if (userTO != null && userTO.getMeta().getResultCode().equals("0")) {

            // The user is cached with no expiry, and token, email and password digest are stored
            // for later prefill.
            LocalCacheUtils.addOrUpdateCache(this, userTO,LocalCacheUtils.CACHE_DURATION_INFINITE);
            SharedPreferencesManager.setStringValue(this, "token", userTO.getUser().getToken());
            SharedPreferencesManager.setStringValue(this, "user", userTO.getUser().getEmail());
            SharedPreferencesManager.setStringValue(this, "password", userTO.getUser().getPassword());

            // Both branches finish this activity, so back does not return to the sign-in form.
            if (userTO.getUser().getPrivacy().equals(trueResponse)) {
                SignInActivity.this.startActivity(MainActivity.from(getApplicationContext()));
                this.finish();
            } else {
                SignInActivity.this.startActivity(new Intent(getApplicationContext(), PrivacyActivity_.class));
                this.finish();
            }

        }
    }

    @Click(R.id.btn_help)
    void onClickBtnHelp() {
        // Hides the keyboard before the help panel slides up over the form.
        ApplicationUtils.hideKeyboard(this);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        this.helpFragmentContainer.startAnimation(animation);
        this.helpFragmentContainer.setVisibility(View.VISIBLE);
    }

    @Click(R.id.btn_cancel)
    void onClickBtnCancel() {
        this.showOnboardingActivity();
    }

    private void showOnboardingActivity() {
        startActivity(OnboardingActivity.from(this));
        this.finish();
        overridePendingTransition(R.anim.fade_in_delayed, R.anim.fade_out_slow);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the help panel on every resume, without animation.
        this.helpFragmentContainer.setVisibility(View.GONE);
    }

    private void showMainActivity() {
        startActivity(MainActivity.from(this));
        this.finish();
        overridePendingTransition(R.anim.fade_in_delayed, R.anim.fade_out_slow);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open help panel; only when it is hidden does back go to onboarding.
        if (this.helpFragmentContainer.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
            this.helpFragmentContainer.startAnimation(animation);
            this.helpFragmentContainer.setVisibility(View.GONE);

        } else {
            this.showOnboardingActivity();
        }
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            // Created indeterminate with the loading text; later attempts show the same instance
            // again.
            progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true);
        } else {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
