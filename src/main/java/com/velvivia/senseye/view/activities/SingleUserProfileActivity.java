/*
 * Screen that collects an email, a password typed twice and a permission choice, checks them
 * locally and asks the user web service to create the account. The subclass
 * SingleUserProfileActivity_ binds the views into the package-private fields and then calls
 * initActivity, which sets up the toolbar, reveals the form after a delay and labels the fields.
 * The save menu item drives sendRegister, which validates, digests the password and hands off to
 * registerUser. The asynchronous callback of registerUser either closes the screen with result 1
 * or shows an error. Back, cancel and the home arrow each finish the screen.
 */
package com.velvivia.senseye.view.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.events.StickyRefreshUI;
import com.velvivia.senseye.models.NewUserTO;
import com.velvivia.senseye.models.UserTO;
import com.velvivia.senseye.models.common.UserMinimal;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.commons.EncryptionUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.UserServices;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SingleUserProfileActivity extends WibeeeBaseActivity {
    public static final String TAG = "SingleUserProfileActivity";
    /**
     * Inclusive lower bound: a 4-character password passes, while a 3-character one is rejected by
     * sendRegister.
     */
    public static final int MINUMUM_PASSWORD_LENGTH = 4;

    /**
     * These view fields are package-private and never assigned in this class; onViewChanged in the
     * subclass fills each one from the layout, so they stay null until the content view is set.
     */
    Toolbar toolbar;
    WBFormRow etEmailSingle;
    WBFormRow etPasswordSingle;
    WBFormRow etRepeatPasswordSingle;
    LinearLayout emailRegisterFormSingle;
    LinearLayout singleUserProfilePermissionLayout;
    WBTextView singlePermission;


    /**
     * Every step here touches the bound view fields, so this must run after binding; the subclass
     * calls it at the end of onViewChanged.
     */
    public void initActivity() {
        setDisplayHomeAsUpEnabled(toolbar, getString(R.string.create_account));
        animateLoginForm();
        fillFields();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_profile_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Forces the save item visible each time the menu is prepared, whatever the inflated menu
        // declares.
        menu.findItem(R.id.save_user_profile).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                // A sticky event stays on the EventBus after this activity finishes, so a
                // subscriber that registers later still receives it.
                EventBus.getDefault().postSticky(new StickyRefreshUI());
                break;
            case R.id.save_user_profile:
                sendRegister();
                // Posted as soon as sendRegister returns, which is before the asynchronous
                // registration request has answered and whether or not validation passed.
                EventBus.getDefault().postSticky(new StickyRefreshUI());
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the register form after a short delay.
     * This method also shows the permissions layout to administrators.
     */
    private void animateLoginForm() {

        // The Handler binds to the calling thread's looper, so the runnable runs on that thread
        // 800 ms later; the cached UserTO is read at that moment, not when the screen opens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                emailRegisterFormSingle.setVisibility(View.VISIBLE);
                UserTO userTO = LocalCacheUtils.getFromCache(SingleUserProfileActivity.this, UserTO.class);
                // Defaults to an empty string so the comparison below never sees null when there
                // is no cached user or no permissions value.
                String permissions = "";
                if (userTO != null && userTO.getUser() != null) {
                    if (!StringUtils.isEmptyOrNull(userTO.getUser().getPermissions())) {
                        permissions = userTO.getUser().getPermissions();
                    }
                    permissions.trim();
                }
                // Only an exact match with "777" reveals the permission picker; any other value,
                // including the empty default, leaves that layout's visibility unchanged.
                if (permissions.equals("777")) {
                    singleUserProfilePermissionLayout.setVisibility(View.VISIBLE);
                }
            }
        }, 800);
    }

    void fillFields() {
        etEmailSingle.setLabel(getString(R.string.user_profile_email_label));
        etPasswordSingle.setLabel(getString(R.string.user_new_password));
        etPasswordSingle.setPasswordInputType();
        etRepeatPasswordSingle.setLabel(getString(R.string.user_repeat_new_password));
        etRepeatPasswordSingle.setPasswordInputType();
        // Starts as "Normal", which permissionType maps to "0", so a user who never opens the
        // picker is created with permission "0".
        singlePermission.setText("Normal");
    }

    void onClickPermission() {
        // These two labels must match the strings compared in permissionType exactly; changing one
        // here without the other makes permissionType return an empty string.
        final String[] permissions = {"Normal", "Administrator"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.user_permissions));
        builder.setItems(permissions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // the user picked permissions[which]
                singlePermission.setText(permissions[which]);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void sendRegister() {
        // Checks run in a fixed order and stop at the first failure: empty fields, email format,
        // password mismatch, then length. For example "abc" typed twice passes the mismatch test
        // and is then rejected as too short.
        if (TextUtils.isEmpty(etEmailSingle.getText())
                || TextUtils.isEmpty(etPasswordSingle.getText())
                || TextUtils.isEmpty(etRepeatPasswordSingle.getText())) {
            showErrorMessage(R.string.error_register_all_data_obligatory);
        } else if (!StringUtils.isEmail(etEmailSingle.getText().toString())) {
            showErrorMessage(R.string.error_register_email_incorrect_format);
        } else if (!etPasswordSingle.getText().toString().equals(etRepeatPasswordSingle.getText().toString())) {
            showErrorMessage(R.string.error_register_password_not_equal);
        } else if (etPasswordSingle.getText().toString().length() < MINUMUM_PASSWORD_LENGTH) {
            showErrorMessage(R.string.error_register_password_too_short);
        } else {
            /*
             * PASSWORD MD5+SHA1
			 */
            final UserServices s = ServiceLocator.getInstance().getService(UserServices.class);
            // The typed password is not sent as entered: it is digested with MD5, and that digest
            // string is digested again with SHA1; only the second result goes into UserMinimal.
            String messageDigestStep1 = EncryptionUtils.getStringMessageDigest(etPasswordSingle.getText().toString(), EncryptionUtils.MD5);
            final String messageDigest = EncryptionUtils.getStringMessageDigest(messageDigestStep1, EncryptionUtils.SHA1);
            final UserMinimal userMinimal = new UserMinimal(etEmailSingle.getText().toString(), messageDigest);
            registerUser(s, userMinimal);
        }
    }

    void onClickBtnCancel() {
        showOnboardingActivity();
    }

    private void showOnboardingActivity() {
        finish();
        overridePendingTransition(R.anim.fade_in_delayed, R.anim.fade_out_slow);
    }

    /**
     * In practice this runs through the subclass on a background thread; the network call itself
     * is queued with enqueue, so its outcome arrives later in the callback.
     */
    public void registerUser(final UserServices s, final UserMinimal userMinimal) {
        final String apiRestVersion = ApplicationUtils.getBackendWebservicesVersion(this);
        // Seeds the stored api_token with "1" only when the key is absent, so an existing token is
        // not overwritten here.
        if (!SharedPreferencesManager.existsKey(this, "api_token")) {
            SharedPreferencesManager.setStringValue(this, "api_token", "1");
        }
        Call<NewUserTO> callAuth = s.newUser(SharedPreferencesManager.getStringValue(this, "api_token")
                , apiRestVersion, userMinimal.getEmail(), userMinimal.getPassword(), "true", permissionType());
        callAuth.enqueue(new Callback<NewUserTO>() {
            @Override
            public void onResponse(Call<NewUserTO> call, Response<NewUserTO> response) {
                NewUserTO result = response.body();
                // Retrofit leaves body() null for non-success HTTP replies, so this path shows the
                // HTTP status message instead.
                if (result == null) {
                    onRequestError(response.message());
                    return;
                }
                // A result code of "0" is the only success path: it shows a toast, returns result
                // code 1 to the caller and closes the screen; any other code is turned into a
                // message by ApplicationUtils.
                if (result.getMeta().getResultCode().equals("0")) {
                    Toast.makeText(SingleUserProfileActivity.this, getString(R.string.add_user), Toast.LENGTH_SHORT).show();
                    setResult(1);
                    finish();
                    overridePendingTransition(R.anim.fade_in_delayed, R.anim.fade_out_slow);
                } else {
                    showErrorMessage(ApplicationUtils.getErrorMessageByCode(SingleUserProfileActivity.this, result.getMeta().getResultCode()));
                }
            }

            @Override
            public void onFailure(Call<NewUserTO> call, Throwable t) {
                // Transport failures, such as having no connection, end up here with the
                // exception's localized message.
                onRequestError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Both overloads log under TAG and show an error dialog only while isPaused() is false, so an
     * error arriving while the screen is in the background is logged but not displayed. The
     * subclass runs both on the UI thread.
     */
    protected void onRequestError(RetrofitError error) {
        Log.e(TAG, "SignInActivity", error);
        if (!isPaused()) {
            final Dialog errorDlg = UIUtils.createErrorDialog(this,
                    ApplicationUtils.processErrorMessage(this, error), null);
            errorDlg.show();
        }
    }

    protected void onRequestError(String message) {
        Log.e(TAG, "SignInActivity");
        if (!isPaused()) {
            final Dialog errorDlg = UIUtils.createErrorDialog(this,
                    ApplicationUtils.processErrorMessage(this, message), null);
            errorDlg.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back skips the default handling and finishes with the same fade transition as the cancel
        // button.
        showOnboardingActivity();
    }

    /**
     * Define permission type 0 (Normal) or 1 (Administrator)
     */
    private String permissionType() {
        // Mapping example: text "Administrator" gives "1", "Normal" gives "0", and anything else
        // gives "". The value is sent as the last argument of newUser.
        String permission = "";
        if (singlePermission.getText().equals("Normal")) {
            permission = "0";
        } else if (singlePermission.getText().equals("Administrator")) {
            permission = "1";
        }
        return permission;
    }
}
