/*
 * Lets a user ask for a password reminder mail. Pressing send, on the button or through a keyboard
 * action, checks the address locally and shows a progress dialog. It then posts the address, a
 * cached API token and the backend version through an asynchronous Retrofit Call. The callback
 * hides the progress dialog and either closes the screen with a toast or shows the error. Cancel
 * hides the keyboard and closes the screen.
 */
package com.velvivia.senseye.view.activities;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.NewPasswordTO;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.WBEditText;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.UserServices;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@EActivity(R.layout.activity_forgot_password)
public class ForgotPasswordActivity extends WibeeeBaseActivity {
    public static final String TAG = "ForgotPasswordActivity";

    @ViewById(R.id.et_email)
    WBEditText etEmail;

    /**
     * One dialog per activity, created on the first send and reused for later ones.
     */
    private ProgressDialog progressDialog;

    @AfterViews
    public void initActivity() {
        // Any editor action, not only "done", sends the mail; key events only on key down.
        // Returning false leaves the event unconsumed.
        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendMail();
                }
                return false;
            }
        });
    }

    @Click(R.id.btn_send_mail)
    void onClickBtnSendMail() {
        sendMail();
    }

    private void sendMail() {
        // Checks run in order, empty first and then format, so an empty field shows the
        // required-data message and never the format one; either failure sends no request.
        if (StringUtils.isEmptyOrNull(etEmail.getText().toString())) {
            showErrorMessage(R.string.error_register_all_data_obligatory);
        } else if (!StringUtils.isEmail(etEmail.getText().toString())) {
            showErrorMessage(R.string.error_register_email_incorrect_format);
        } else {
            // Shown before the request; both callbacks hide it, onFailure through onRequestError.
            showProgressDialog();

            // The token comes from the locally cached login object.
            String apiToken = LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class).getApiLogin().getGen_token();

            UserServices serve = ServiceLocator.getInstance().getService(UserServices.class);

            // The field is read again here, so the address is sent exactly as typed, without
            // trimming.
            Call<NewPasswordTO> call = serve.newPassword(apiToken, ApplicationUtils.getBackendWebservicesVersion(this), etEmail.getText().toString());
            call.enqueue(new Callback<NewPasswordTO>() {
                @Override
                public void onResponse(Call<NewPasswordTO> call, Response<NewPasswordTO> response) {
                    dismissProgressDialog();

                    NewPasswordTO newPassword = response.body();
                    // Result code "0" means the mail was sent: show a toast and close. Other codes
                    // are turned into a message and the screen stays open. A null body is
                    // reported as a request error.
                    if ((newPassword != null) && (newPassword.getMeta().getResultCode().equals("0"))) {
                        Toast.makeText(ForgotPasswordActivity.this, getString(R.string.reminder_password_send_email), Toast.LENGTH_SHORT).show();
                        ForgotPasswordActivity.this.closeActivity();
                    } else if (newPassword != null) {
                        String msg = ApplicationUtils.getErrorMessageByCode(ForgotPasswordActivity.this, newPassword.getMeta().getResultCode());
                        Toast.makeText(ForgotPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        ForgotPasswordActivity.this.onRequestError(response.message());
                    }


                }

                @Override
                public void onFailure(Call<NewPasswordTO> call, Throwable t) {
                    // Network and conversion failures land here; processErrorMessage turns the
                    // localized message into display text.
                    ForgotPasswordActivity.this.onRequestError(t.getLocalizedMessage());
                }
            });

        }
    }

    @Click(R.id.btn_cancel)
    void onClickBtnCancel() {
        closeActivity();
    }

    private void closeActivity() {
        // Hides the keyboard first, so it closes together with the screen.
        ApplicationUtils.hideKeyboard(ForgotPasswordActivity.this);
        this.finish();
    }

    /**
     * Logs the Retrofit error with its stack trace, then shows the same error dialog as the String
     * variant.
     */
    private void onRequestError(RetrofitError retrofitError) {
        dismissProgressDialog();
        Log.e(TAG, "onRequestError", retrofitError);
        if (!isPaused()) {
            UIUtils.createErrorDialog(ForgotPasswordActivity.this, ApplicationUtils.processErrorMessage(ForgotPasswordActivity.this, retrofitError), null).show();
        }
    }

    private void onRequestError(String msgError) {
        dismissProgressDialog();
        Log.e(TAG, "onRequestError");


        // Skips the dialog while the activity is paused; the error is then only logged.
        if (!isPaused()) {
            UIUtils.createErrorDialog(ForgotPasswordActivity.this, ApplicationUtils.processErrorMessage(ForgotPasswordActivity.this, msgError), null).show();
        }
    }

    private void showProgressDialog() {
        // The first call creates and shows an indeterminate dialog in one step; later calls show
        // the stored one again.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true);
        } else {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // Does nothing if no dialog exists yet or it is already hidden, so both callbacks may call
        // it without checks.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
