/*
 * Drives the sign-up screen. initActivity wires the listeners once the view fields are bound.
 * sendRegister validates the form and hashes the password, and registerUser creates the account
 * and then logs in with the same credentials. A successful login caches the user, stores the
 * token, email and hashed password in shared preferences and replaces the task with the main
 * screen; every other outcome ends in an error message or dialog. The optional API key path first
 * stores the entered key and registers only if the local check on it passes. The view fields are
 * package-visible and are assigned by RegisterActivity_ before initActivity runs.
 */
package com.velvivia.senseye.view.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.NewUserTO;
import com.velvivia.senseye.models.UserTO;
import com.velvivia.senseye.models.common.UserMinimal;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.commons.EncryptionUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.view.components.WBButton;
import com.velvivia.senseye.view.components.WBCheckbox;
import com.velvivia.senseye.view.components.WBEditText;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.UserServices;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends WibeeeBaseActivity {

    public static final String TAG = "RegisterActivity";
    /**
     * sendRegister rejects passwords shorter than this many characters, so "abc" fails and "abcd"
     * passes.
     */
    public static final int MINUMUM_PASSWORD_LENGTH = 4;

    WBEditText etEmail;
    WBEditText etPassword;
    WBEditText etRepeatPassword;
    WBButton btnRegister;
    LinearLayout emailRegisterForm;
    LinearLayout formApikey;

    WBTextView termsAndConditions;

    WBCheckbox ckAccept;

    //ApiKey
    WBCheckbox ckApikeyRegister;

    WBEditText etApikeyRegister;


    /**
     * Must run only after every view field is set, because each listener and visibility call below
     * dereferences them directly.
     */
    public void initActivity() {
        animateLoginForm();
        setFormatPricavyPolicy();

        etRepeatPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Submits the form on the keyboard action configured as registerUser in resources,
                // or on IME_NULL, which a hardware Enter key sends. Returning true consumes the
                // event; returning false leaves the default handling in place.
                if (actionId == getResources().getInteger(R.integer.registerUser) ||
                        actionId == EditorInfo.IME_NULL) {
                    sendRegister();
                    return true;
                }

                return false;
            }
        });


        /*
         * if CheckBox apikey.. show EditText apikey
         */
        ckApikeyRegister.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean value) {
                // The checkbox only shows or hides the key field, and text typed into the field
                // stays there while it is hidden.
                if (value) {
                    // If checked
                    etApikeyRegister.setVisibility(View.VISIBLE);
                } else {
                    etApikeyRegister.setVisibility(View.GONE);
                }
            }
        });

        // Hides the API key container at start, and nothing in this class makes it visible again.
        formApikey.setVisibility(View.GONE);

    }

    /**
     * Posts a one-shot task on a Handler bound to the calling thread's looper, so the register
     * form appears 800 ms after initActivity runs.
     */
    private void animateLoginForm() {
        // Mostrar el formulario a los 0.8 segundos
        Handler handler = new Handler();
        Runnable toShowLogo = new Runnable() {

            @Override
            public void run() {
                emailRegisterForm.setVisibility(View.VISIBLE);
            }
        };

        final int timetoShowLoginForm = 800;
        handler.postDelayed(toShowLogo, timetoShowLoginForm);
    }


    private void setFormatPricavyPolicy() {
        termsAndConditions.setClickable(true);

        // The text is the "read and accept" string followed by the terms string. With prefix
        // length L and total length N, the clickable span covers [L, N), so only the terms part
        // opens the legal page. For example, a 10-character prefix and an 8-character link give a
        // span from 10 to 18.
        SpannableString spannableStringText = new SpannableString(getString(R.string.read_and_accept) + getString(R.string.terms_of_use_underline));
        spannableStringText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = getString(R.string.legal_info_url_velvivia);
                startActivity(DisplayWebActivity.from(getApplicationContext(), url));
            }


            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Keeps the default link colour from the superclass but removes the underline.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

        }, getString(R.string.read_and_accept).length(), spannableStringText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsAndConditions.setText(spannableStringText);
        // LinkMovementMethod routes taps to the ClickableSpan; without it, setClickable alone
        // never fires onClick. The transparent highlight hides the selection flash on tap.
        termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
        termsAndConditions.setHighlightColor(Color.TRANSPARENT);

    }

    void onClickBtnLogin() {
        sendRegister();
    }


    /**
     * Checks run in a fixed order and stop at the first failure: all three fields filled, email
     * format, passwords equal, length at least MINUMUM_PASSWORD_LENGTH, then the terms checkbox
     * ticked. For example, "abc" typed in both password fields passes the equality check and is
     * then rejected as too short.
     */
    private void sendRegister() {
        if (!TextUtils.isEmpty(etEmail.getText()) && !TextUtils.isEmpty(etPassword.getText()) && !TextUtils.isEmpty(etRepeatPassword.getText())) {
            if (!StringUtils.isEmail(etEmail.getText().toString())) {
                showErrorMessage(R.string.error_register_email_incorrect_format);
            } else if (!etPassword.getText().toString().equals(etRepeatPassword.getText().toString())) {
                showErrorMessage(R.string.error_register_password_not_equal);
            } else if (etPassword.getText().toString().length() < MINUMUM_PASSWORD_LENGTH) {
                showErrorMessage(R.string.error_register_password_too_short);
            } else if (!ckAccept.isChecked()) {
                showErrorMessage(getString(R.string.error_register_privacy_policy));
            } else {
                UserServices userServices = ServiceLocator.getInstance().getService(UserServices.class);

                // The server never gets the plain password. It gets the SHA-1 digest of the MD5
                // digest string, and that same value is later stored and reused for login.
                String md5 = EncryptionUtils.getStringMessageDigest(etPassword.getText().toString(), EncryptionUtils.MD5);
                String passwordMD5_SHA1 = EncryptionUtils.getStringMessageDigest(md5, EncryptionUtils.SHA1);


                if (ckApikeyRegister.isChecked()) {

                    // With the API key option ticked, a key shorter than 100 characters is
                    // rejected before anything is saved. Otherwise setApiKey stores the key and
                    // decides whether registration goes ahead.
                    if (etApikeyRegister.getText().toString().length() < 100)
                        showErrorMessage(getString(R.string.error4));
                    else
                        setApiKey(passwordMD5_SHA1);

                } else {


                    registerUser(userServices, new UserMinimal(etEmail.getText().toString(), passwordMD5_SHA1));
                }
            }
        } else {
            showErrorMessage(R.string.error_register_all_data_obligatory);
        }
    }

    /**
     * Writes the entered key under "haveAnAPI" before checking it, so the stored value remains
     * even when LocalCacheUtils.getAPIKeyForAPI returns false and the error dialog is shown.
     * RegisterActivity_ runs this method off the main thread.
     */
    protected void setApiKey(String passwordMD5_SHA1) {
        /**
         * Guardamos la APIKEY introducida y la validamos
         */
        SharedPreferencesManager.setStringValue(getApplicationContext(), "haveAnAPI", etApikeyRegister.getText().toString());


        if (LocalCacheUtils.getAPIKeyForAPI(getApplicationContext())) {
            UserServices userServices = ServiceLocator.getInstance().getService(UserServices.class);
            registerUser(userServices, new UserMinimal(etEmail.getText().toString(), passwordMD5_SHA1));


        } else {
            onRequestError(getString(R.string.error4));
        }

    }

    void onClickBtnCancel() {
        showOnboardingActivity();
    }

    private void showOnboardingActivity() {
        // finish removes this screen from the back stack. The transition override comes after
        // startActivity so the fade animations replace the default ones.
        startActivity(OnboardingActivity.from(this));
        finish();
        overridePendingTransition(R.anim.fade_in_delayed, R.anim.fade_out_slow);
    }

    /**
     * The ecoUtils argument is always sent as "0". If no "api_token" preference exists, it is
     * seeded with "1" first, so the read that follows always finds a value.
     */
    public void registerUser(final UserServices userServices, final UserMinimal user) {
        String ecoUtils = "0";

        final String wsVersion = ApplicationUtils.getBackendWebservicesVersion(this);
        if (!SharedPreferencesManager.existsKey(this, "api_token")) {
            SharedPreferencesManager.setStringValue(this, "api_token", "1");
        }

        final String apikey = SharedPreferencesManager.getStringValue(this, "api_token");
        userServices.newUser(apikey, wsVersion, user.getEmail(), user.getPassword(), "true", ecoUtils)
                .enqueue(new Callback<NewUserTO>() {

                    @Override
                    public void onResponse(Call<NewUserTO> call, Response<NewUserTO> response) {

                        NewUserTO newUserTO = response.body();

                        // Success means a non-null body with result code "0". Any other code
                        // becomes a message through ApplicationUtils. A missing body, which
                        // Retrofit returns for a non-2xx response, shows the HTTP status message
                        // instead.
                        if (newUserTO != null && newUserTO.getMeta().getResultCode().equals("0")) {
                            // Logs in straight after creating the account, using the same api key,
                            // service version, email and hashed password, so the user does not
                            // type them again.
                            userServices.login(apikey,
                                    wsVersion,
                                    user.getEmail(),
                                    user.getPassword(),
                                    "2",
                                    "1.2.0"
                            ).enqueue(new Callback<UserTO>() {
                                @Override
                                public void onResponse(Call<UserTO> call, Response<UserTO> response) {
                                    UserTO userTO = response.body();
                                    if (userTO != null && userTO.getMeta().getResultCode().equals("0")) {
                                        // Caches the login result with infinite duration, then
                                        // stores the token, email and hashed password before
                                        // moving to the main screen.
                                        LocalCacheUtils.addOrUpdateCache(RegisterActivity.this, userTO, LocalCacheUtils.CACHE_DURATION_INFINITE);
                                        String token = userTO.getUser().getToken();
                                        SharedPreferencesManager.setStringValue(RegisterActivity.this, "token", token);
                                        SharedPreferencesManager.setStringValue(RegisterActivity.this, "user", user.getEmail());
                                        SharedPreferencesManager.setStringValue(RegisterActivity.this, "password", user.getPassword());
                                        showMainActivity();
                                    } else if (userTO != null) {
                                        showErrorMessage(ApplicationUtils.getErrorMessageByCode(RegisterActivity.this, userTO.getMeta().getResultCode()));
                                    } else {
                                        RegisterActivity.this.onRequestError(response.message());
                                    }
                                }

                                // Network or conversion failures go to onRequestError with the
                                // throwable's localized message, which can be null.
                                @Override
                                public void onFailure(Call<UserTO> call, Throwable t) {
                                    //TODO posibles retries??
                                    RegisterActivity.this.onRequestError(t.getLocalizedMessage());
                                }
                            });
                        } else if (newUserTO != null) {
                            Log.e(TAG, " El servidor devuelve un fallo");
                            showErrorMessage(ApplicationUtils.getErrorMessageByCode(RegisterActivity.this, newUserTO.getMeta().getResultCode()));
                        } else {
                            RegisterActivity.this.onRequestError(response.message());
                        }

                    }

                    @Override
                    public void onFailure(Call<NewUserTO> call, Throwable t) {
                        //TODO posibles retries???
                        RegisterActivity.this.onRequestError(t.getLocalizedMessage());
                    }
                });
    }


    private void showMainActivity() {
        Intent intent = MainActivity.from(this);
        // NEW_TASK combined with CLEAR_TASK discards this screen and everything below it, so Back
        // from the main screen cannot return to registration.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Both overloads always log the error but show a dialog only while the activity is not paused,
     * so an error that arrives after the user has left is logged without being displayed.
     */
    protected void onRequestError(RetrofitError error) {
        Log.e(TAG, "RegisterActivity", error);
        if (!isPaused()) {
            UIUtils.createErrorDialog(this, ApplicationUtils.processErrorMessage(this, error), null).show();
        }
    }

    protected void onRequestError(String error) {
        Log.e(TAG, "RegisterActivity: " + error);
        if (!isPaused()) {
            UIUtils.createErrorDialog(this, ApplicationUtils.processErrorMessage(this, error), null).show();
        }
    }

    /**
     * Back behaves like the cancel button: it opens onboarding and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        showOnboardingActivity();
    }
}
