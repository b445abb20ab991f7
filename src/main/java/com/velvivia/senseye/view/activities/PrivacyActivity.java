/*
 * Consent screen shown before entering the app. initActivity turns the terms part of the consent
 * text into a link to the legal page. The login button sends the privacy update only when the
 * checkbox is ticked. It reads the cached API token, stores it in preferences and sends the update
 * through a Retrofit 2 call. A result code of "0" opens the main screen; anything else shows an
 * error. A failure that arrives while the screen is paused is held until onResume, and cancel and
 * Back both return to onboarding.
 */
package com.velvivia.senseye.view.activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DefaultReponseTO;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.view.components.WBButton;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.UserServices;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrivacyActivity extends WibeeeBaseActivity {

    public static final String TAG = "SignInActivity";
    WBButton btnCancelPrivacy;

    WBButton btnNextPrivacy;

    CheckBox checkBox;

    WBTextView textUpdate;

    private ProgressDialog progressDialog;

    /**
     * Holds at most one failure received while paused; a newer one replaces it. onResume replays
     * it and clears it.
     */
    private Throwable pendingRequestError;

    public void initActivity() {
        textUpdate.setClickable(true);
        // The prefix's length marks where the link starts. With a 20-character prefix and a
        // 15-character term, the span set below covers offsets 20 to 35, so only the term is
        // clickable.
        String jointString =  getString(R.string.read_and_accept) + getString(R.string.terms_of_use_underline);
        SpannableString ss = new SpannableString(jointString);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View textView) {
                String legalUrlString = getString(R.string.legal_info_url_circutor);
                startActivity(DisplayWebActivity.from(getApplicationContext(), legalUrlString));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Removes the underline the span would otherwise draw while keeping the rest of
                // the default link styling.
                ds.setUnderlineText(false);
            }
        };
        // Link from the location of clickable term
        ss.setSpan(clickableSpan, getString(R.string.read_and_accept).length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textUpdate.setText(ss);
        // Without LinkMovementMethod the ClickableSpan never receives taps; the transparent
        // highlight hides the tap flash.
        textUpdate.setMovementMethod(LinkMovementMethod.getInstance());
        textUpdate.setHighlightColor(Color.TRANSPARENT);
    }

    void onClickBtnLogin() {
        // When unticked, only an error message is shown and no request is sent.
        if (checkBox.isChecked()) {
            requestSignIn();
        } else {
            showErrorMessage(getString(R.string.error_register_privacy_policy));
        }
    }

    protected void requestSignIn() {
        // Every path that ends on this screen dismisses this dialog, including a deferred error
        // once onResume replays it.
        showProgressDialog();
        requestSignInBackground();
    }

    /**
     * Despite the name, this runs on the caller's thread. enqueue does the network work, and
     * Retrofit 2 on Android delivers the callbacks on the main thread.
     */
    protected void requestSignInBackground() {
        APILoginTO apiLoginTO = LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class);

        // A missing cache entry or an empty token stops here after hiding the dialog; the user
        // gets no message, only a log entry.
        if (apiLoginTO == null || apiLoginTO.getApiLogin().getGen_token().length() <= 0) {
            Log.e(TAG, "No existe la key de api para hacer login");
            dismissProgressDialog();
            return;
        }

        String apiToken = apiLoginTO.getApiLogin().getGen_token();
        // Saved before the request, so the token stays stored even if the update fails.
        SharedPreferencesManager.setStringValue(getApplicationContext(), "api_token", apiToken);

        UserServices userServices = ServiceLocator.getInstance().getService(UserServices.class);

        Call<DefaultReponseTO> call = userServices.updatePrivacy(apiToken, ApplicationUtils.getBackendWebservicesVersion(this), "true", SharedPreferencesManager.getStringValue(this, "token"));

        call.enqueue(new Callback<DefaultReponseTO>() {
            @Override
            public void onResponse(Call<DefaultReponseTO> call, Response<DefaultReponseTO> response) {
                DefaultReponseTO privacyResponseTO = response.body();
                // Success needs both a body and result code "0". The dialog stays up until
                // showMainActivity dismisses it.
                if (privacyResponseTO != null && privacyResponseTO.getMeta().getResultCode().equals("0")) {
                    showMainActivity();
                } else {
                    dismissProgressDialog();
                    // A null body, as Retrofit 2 returns for non-2xx responses, also shows the
                    // generic error message.
                    String errorMessage = getString(R.string.generic_error);
                    showErrorMessage(errorMessage);
                }
            }

            @Override
            public void onFailure(Call<DefaultReponseTO> call, Throwable t) {
                // Network and conversion failures go to the Throwable overload, which can defer
                // the error while paused.
                onRequestError(t);
            }
        });
    }


    protected void onRequestError(RetrofitError error) {
        Log.e(TAG, "onRequestError", error);
        if (!isPaused()) {
            dismissProgressDialog();
            UIUtils.createErrorDialog(PrivacyActivity.this, ApplicationUtils.processErrorMessage(this, error), null).show();
        }
    }

    protected void onRequestError(Throwable error) {
        Log.e(TAG, "onRequestError", error);
        // While paused the dialog is left showing and the error is parked for onResume.
        if (!isPaused()) {
            dismissProgressDialog();
            UIUtils.createErrorDialog(PrivacyActivity.this, ApplicationUtils.processErrorMessage(this, error.getLocalizedMessage()), null).show();
        } else {
            pendingRequestError = error;
        }
    }

    void onClickBtnCancel() {
        showOnboardingActivity();
    }

    private void showOnboardingActivity() {
        // finish followed by overridePendingTransition makes the fade apply to this switch of
        // screens.
        startActivity(OnboardingActivity.from(PrivacyActivity.this));
        finish();
        overridePendingTransition(R.anim.fade_in_delayed, R.anim.fade_out_slow);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRequestError != null) {
            // Cleared before replaying, so the same error is shown once.
            Throwable error = pendingRequestError;
            pendingRequestError = null;
            onRequestError(error);
        }
    }

    private void showMainActivity() {
        startActivity(MainActivity.from(PrivacyActivity.this));
        // Dismissed before finish so the dialog does not outlive this activity's window.
        dismissProgressDialog();
        finish();
        overridePendingTransition(R.anim.fade_in_delayed, R.anim.fade_out_slow);
    }

    @Override
    public void onBackPressed() {
        // Back returns to onboarding instead of simply closing this screen, the same as cancel.
        showOnboardingActivity();
    }

    private void showProgressDialog() {
        // Created on first use as an indeterminate dialog and reused on later requests.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true);
        } else {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // The isShowing check lets several paths call this without harm when the dialog is already
        // gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
