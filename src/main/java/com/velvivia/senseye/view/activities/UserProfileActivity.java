/*
 * Shows and edits the signed-in user's profile. It fetches the user record first and the
 * notification settings second, and only after both succeed does it fill the form rows, the
 * currency label and one switch per notification. Each backend call uses the cached APILoginTO's
 * gen_token, the backend webservices version and the auth token, and runs asynchronously through
 * Retrofit callbacks. The progress bar, form scroll view and network error container share display
 * state, and the save menu item appears only while neither the progress bar nor the error
 * container is shown. For that reason the paths that end loading call invalidateOptionsMenu.
 * Saving sends the edited rows and the chosen currency, while password changes and notification
 * toggles each go out as separate requests.
 */
package com.velvivia.senseye.view.activities;

import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.velvivia.senseye.R;
import com.velvivia.senseye.WiBeeeApplication;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.CoinTypesTO;
import com.velvivia.senseye.models.DefaultReponseTO;
import com.velvivia.senseye.models.NotificationsTO;
import com.velvivia.senseye.models.UserTO;
import com.velvivia.senseye.models.common.CoinTypes;
import com.velvivia.senseye.models.common.Notification;
import com.velvivia.senseye.models.common.User;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.Constants;
import com.velvivia.senseye.utils.commons.EncryptionUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.WBEditText;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.UserServices;

import java.util.List;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfileActivity extends WibeeeBaseActivity {

    public static final String TAG = "UserProfileActivity";

    Toolbar toolbar;

    /**
     * showProgress, hideProgress, showRequestFailed and showNetworkErrorMsg switch these views
     * between the loading, form and error states. onPrepareOptionsMenu reads progress and
     * networkErrorContainer to decide whether saving is offered.
     */
    ScrollView formScrollView;
    ProgressBar progress;
    View networkErrorContainer;
    WBTextView tvNetworkError;

    WBFormRow userProfileFirstName;
    WBFormRow userProfileLastName;
    WBTextView userProfileEmailContent;
    WBFormRow userProfilePhone;
    WBFormRow userProfileCompany;
    WBFormRow userProfileWebsite;
    WBFormRow userProfileAddress;
    WBFormRow userProfileZipcode;
    WBFormRow userProfileCity;
    WBFormRow userProfileState;
    WBFormRow userProfileCountry;
    WBTextView userProfileCurrencyTv;
    LinearLayout notificationsLayout;

    /**
     * No content is set from the profile for this row. On save its text is parsed as a whole
     * number and, when non-zero, stored on the application instead of sending the profile.
     */
    WBFormRow userProfileTimeout;

    /**
     * Holds the profile from the first successful load. fillFields and updateUser both read it, so
     * they depend on requestUserProfilePost having stored it. A successful save does not replace
     * it.
     */
    private UserTO userTO;

    /**
     * Holds the notification settings from the second request; fillFields builds one switch row
     * per entry.
     */
    private NotificationsTO notificationsTO;
    LinearLayout notificationsListLayout;

    /**
     * Holds the currency to send on save. It stays null until fillFields finds the user's currency
     * in the cached list or the user picks one; while null, updateUser falls back to the profile's
     * own currency id.
     */
    private CoinTypes currencySelected;

    /**
     * Sets up the toolbar with up navigation and the profile title, then starts the two-step load.
     */
    public void initActivity() {

        setDisplayHomeAsUpEnabled(toolbar, getString(R.string.user_profile));
        requestUserProfile();
    }

    protected void requestUserProfile() {
        // Hides the form behind the progress bar before the request, so the rows are not shown
        // until loading finishes.
        showProgress();
        requestUserProfileBackground();
    }

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
        formScrollView.setVisibility(View.GONE);
    }

    private void hideProgress() {
        progress.setVisibility(View.GONE);
        formScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the profile asynchronously. Any response body, including null for an error status,
     * goes to requestUserProfilePost, while transport failures go to onRequestError.
     */
    void requestUserProfileBackground() {

        UserServices userServices = ServiceLocator
                .getInstance()
                .getService(UserServices.class);

        // Reads the login data from the cache on each call; every request in this activity needs
        // the gen_token it carries.
        APILoginTO apiLoginTO = LocalCacheUtils.getFromCache(getApplicationContext(),
                APILoginTO.class);

        userServices.getUserWithToken(apiLoginTO.getApiLogin().getGen_token(),
                ApplicationUtils.getBackendWebservicesVersion(this),
                getAuthToken())
                .enqueue(new Callback<UserTO>() {
                    @Override
                    public void onResponse(final Call<UserTO> call, final Response<UserTO> re) {
                        final UserTO userTO = re.body();
                        requestUserProfilePost(userTO);
                    }

                    @Override
                    public void onFailure(final Call<UserTO> call, final Throwable re) {
                        onRequestError(re);
                    }
                });
    }

    /**
     * Accepts the profile only when the body, its user and a result code of "0" are all present.
     * It is then cached with no expiry and the notifications request follows. The progress bar
     * stays up between the two requests because only requestUserNotificationsPost hides it.
     */
    protected void requestUserProfilePost(final UserTO userTO) {
        if (userTO != null && userTO.getUser() != null
                && userTO.getMeta().getResultCode().equals("0")) {

            LocalCacheUtils.addOrUpdateCache(this, userTO, LocalCacheUtils.CACHE_DURATION_INFINITE);

            this.userTO = userTO;
            requestUserNotificationsBackground();

        } else {
            showRequestFailed();
        }
    }

    /**
     * Follows the same pattern as the profile request, with the same cached credentials. A null
     * body is handled by requestUserNotificationsPost.
     */
    void requestUserNotificationsBackground() {
        UserServices userServices = ServiceLocator
                .getInstance()
                .getService(UserServices.class);

        APILoginTO apiLoginTO = LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class);

        userServices.getUserNotification(apiLoginTO.getApiLogin().getGen_token(), ApplicationUtils.getBackendWebservicesVersion(this), getAuthToken())
                .enqueue(new Callback<NotificationsTO>() {
                    @Override
                    public void onResponse(final Call<NotificationsTO> call, final Response<NotificationsTO> re) {
                        final NotificationsTO notificationsTO = re.body();
                        requestUserNotificationsPost(notificationsTO);
                    }

                    @Override
                    public void onFailure(final Call<NotificationsTO> call, final Throwable re) {
                        onRequestError(re);
                    }
                });

    }


    /**
     * Hides the progress first on both outcomes; on failure, showRequestFailed then replaces the
     * form with the error container. On success, caching, storing the field and filling the form
     * all happen before invalidateOptionsMenu, so onPrepareOptionsMenu sees the loaded form and
     * shows the save item.
     */
    protected void requestUserNotificationsPost(final NotificationsTO notificationsTO) {
        hideProgress();
        if (notificationsTO != null && notificationsTO.getMeta().getResultCode().equals("0")) {
            LocalCacheUtils.addOrUpdateCache(this, notificationsTO, LocalCacheUtils.CACHE_DURATION_INFINITE);
            this.notificationsTO = notificationsTO;
            fillFields();
            invalidateOptionsMenu();
        } else {
            showRequestFailed();
        }
    }

    /**
     * Copies the stored profile into the rows, giving each its label, input type and character
     * limit. It then resolves the currency label from the cached coin types and appends one row
     * per notification. Rows are added to notificationsLayout without clearing it first, so each
     * call adds a full set.
     */
    void fillFields() {

        final User user = userTO.getUser();

        userProfileFirstName
                .setLabel(getString(R.string.user_profile_first_name_label));
        userProfileFirstName.setContent(user.getFirstName());
        userProfileFirstName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        userProfileFirstName.setMaxNumberCharacters(Constants.DEFAULT_FORM_FIELD_SIZE);

        userProfileLastName
                .setLabel(getString(R.string.user_profile_last_name_label));
        userProfileLastName.setContent(user.getLastName());
        userProfileLastName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        userProfileLastName.setMaxNumberCharacters(100);

        userProfileEmailContent.setText(user.getEmail());

        userProfilePhone.setLabel(getString(R.string.user_profile_phone_label));
        userProfilePhone.setContent(user.getPhone());
        userProfilePhone.setInputType(InputType.TYPE_CLASS_PHONE);
        userProfilePhone.setMaxNumberCharacters(20);

        userProfileCompany
                .setLabel(getString(R.string.user_profile_company_label));
        userProfileCompany.setContent(user.getCompany());
        userProfileCompany.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        userProfileCompany.setMaxNumberCharacters(100);

        userProfileWebsite
                .setLabel(getString(R.string.user_profile_website_label));
        userProfileWebsite.setContent(user.getWebsite());
        userProfileWebsite.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        userProfileWebsite.setMaxNumberCharacters(100);

        userProfileAddress.setLabel(getString(R.string.user_profile_address_label));
        userProfileAddress.setContent(user.getAddress());
        userProfileAddress.setInputType(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        userProfileAddress.setMaxNumberCharacters(150);

        userProfileZipcode.setLabel(getString(R.string.user_profile_zipcode_label));
        userProfileZipcode.setContent(user.getZipcode());
        userProfileZipcode.setInputType(InputType.TYPE_CLASS_TEXT);
        userProfileZipcode.setMaxNumberCharacters(Constants.DEFAULT_FORM_FIELD_SIZE);

        userProfileCity.setLabel(getString(R.string.user_profile_city_label));
        userProfileCity.setContent(user.getCity());
        userProfileCity.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        userProfileCity.setMaxNumberCharacters(Constants.DEFAULT_FORM_FIELD_SIZE);

        userProfileState.setLabel(getString(R.string.user_profile_state_label));
        userProfileState.setContent(user.getState());
        userProfileState.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        userProfileState.setMaxNumberCharacters(Constants.DEFAULT_FORM_FIELD_SIZE);

        userProfileCountry.setLabel(getString(R.string.user_profile_country_label));
        userProfileCountry.setContent(user.getCountry());
        userProfileCountry.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        userProfileCountry.setMaxNumberCharacters(100);

        // The timeout row gets a label, an input type and a limit but no content from the profile.
        // Its text is still read when saving.
        userProfileTimeout.setLabel("Timeout");

        userProfileTimeout.setInputType(InputType.TYPE_NULL);
        userProfileTimeout.setMaxNumberCharacters(10);


        // Picks the first coin type whose id equals the user's currency id. If the cache is empty
        // or nothing matches, the label and currencySelected are left unchanged.
        CoinTypesTO coinTypesTO = LocalCacheUtils.getFromCache(this, CoinTypesTO.class);
        if (coinTypesTO != null) {
            for (final CoinTypes coinTypes : coinTypesTO.getCoinTypes()) {
                if (coinTypes.getId().equals(user.getCurrency())) {
                    userProfileCurrencyTv.setText(currencyToText(coinTypes));
                    currencySelected = coinTypes;
                    break;
                }
            }
        }

        // A null or empty list hides the whole notifications section instead of showing an empty
        // block.
        if (notificationsTO != null && notificationsTO.getNotification_list() != null && notificationsTO.getNotification_list().size() > 0) {
            for (final Notification not: notificationsTO.getNotification_list()) {
                final LinearLayout listItem = (LinearLayout) getLayoutInflater().inflate(R.layout.notification_settings_list_item, null);

                final WBTextView tvName = (WBTextView) listItem.findViewById(R.id.tv_label);
                final Switch swStatus = (Switch) listItem.findViewById(R.id.sw_status);
                tvName.setText(not.getTitle());
                // The status is tested with contains, so any status string holding a "1" turns the
                // switch on; anything else leaves it off.
                if (not.getStatus().contains("1")) {
                    swStatus.setChecked(true);
                }
                // The listener is attached after the initial setChecked, so restoring the server
                // state does not send a change request. Only later toggles reach
                // notificationStatusChange, with "1" for on and "0" for off.
                swStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        String status = "0";
                        if (checked) {
                            status = "1";
                        }
                        notificationStatusChange(status, not.getId());
                    }
                });

                notificationsLayout.addView(listItem);
            }
        } else {
            notificationsLayout.setVisibility(View.GONE);
        }
    }



    /**
     * Opens the change-password dialog. Input is checked in order: all three fields filled, then
     * the new and repeated passwords at least four characters long, then the two equal. For
     * example, new "abc" fails the length check, and "abcd" with "abce" fails the equality check.
     * The current password gets no length check.
     */
    void onClickChangePassword() {
        final View view = View.inflate(this, R.layout.dialog_change_password, null);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setTitle(R.string.user_profile_change_password_label)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null).create();
        // The positive button gets its own listener so the dialog stays open on invalid input
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View clickedView) {
                        String oldPassWordEditText = ((WBEditText) view.findViewById(R.id.dialog_change_password_current)).getText()
                                .toString();
                        String newPassWordEditText = ((WBEditText) view.findViewById(R.id.dialog_change_password_new)).getText()
                                .toString();
                        String repeatNewPassWordEditText = ((WBEditText) view.findViewById(R.id.dialog_change_password_repeat)).getText()
                                .toString();

                        if (StringUtils.isEmptyOrNull(oldPassWordEditText)
                                || StringUtils.isEmptyOrNull(newPassWordEditText)
                                || StringUtils.isEmptyOrNull(repeatNewPassWordEditText)) {
                            Toast.makeText(UserProfileActivity.this, R.string.error_register_all_data_obligatory, Toast.LENGTH_SHORT).show();
                        } else {
                            if (newPassWordEditText.length() < 4 || repeatNewPassWordEditText.length() < 4) {
                                Toast.makeText(UserProfileActivity.this, R.string.error_register_password_too_short, Toast.LENGTH_SHORT).show();
                            } else {
                                if (!newPassWordEditText.equals(repeatNewPassWordEditText)) {
                                    Toast.makeText(UserProfileActivity.this, R.string.error_register_password_not_equal, Toast.LENGTH_SHORT).show();
                                } else {

                                    UserServices userServices = ServiceLocator
                                            .getInstance()
                                            .getService(UserServices.class);

                                    // Each password is hashed twice before sending: the MD5 digest
                                    // string is itself digested with SHA1. The old and new
                                    // passwords go through the same two steps.
                                    String oldPasswordHashed = EncryptionUtils.getStringMessageDigest(
                                            EncryptionUtils.getStringMessageDigest(oldPassWordEditText, EncryptionUtils.MD5), EncryptionUtils.SHA1);

                                    String newPasswordHashed = EncryptionUtils.getStringMessageDigest(
                                            EncryptionUtils.getStringMessageDigest(newPassWordEditText, EncryptionUtils.MD5), EncryptionUtils.SHA1);

                                    APILoginTO apiLoginTO = LocalCacheUtils.getFromCache(UserProfileActivity.this.getApplicationContext(), APILoginTO.class);

                                    // The reply arrives asynchronously. Result code "0" shows a
                                    // success message, any other code shows the server's own
                                    // message, and a null body shows nothing.
                                    userServices.changePassword(apiLoginTO.getApiLogin().getGen_token(), ApplicationUtils.getBackendWebservicesVersion(UserProfileActivity.this),
                                            oldPasswordHashed, newPasswordHashed, getAuthToken())
                                            .enqueue(new Callback<DefaultReponseTO>() {
                                        @Override
                                        public void onResponse(Call<DefaultReponseTO> call, Response<DefaultReponseTO> re) {
                                            DefaultReponseTO defaultReponseTO = re.body();
                                            if (defaultReponseTO != null && defaultReponseTO.getMeta().getResultCode().equals("0")) {
                                                Toast.makeText(UserProfileActivity.this, getString(R.string.password_changed_successfully),
                                                        Toast.LENGTH_LONG).show();
                                            } else if (defaultReponseTO != null) {
                                                Toast.makeText(UserProfileActivity.this, defaultReponseTO.getMeta().getMessage(),
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<DefaultReponseTO> call, Throwable re) {
                                            onRequestError(re);
                                        }
                                    });

                                    // The dialog is dismissed right after the request is queued,
                                    // not when the reply arrives, so the outcome appears only as a
                                    // toast.
                                    dialog.dismiss();
                                }
                            }
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Lists the cached coin types as "Name (Symbol)" in list order, so the tapped index which
     * points at the same entry in coinTypesList. The choice only updates the label and
     * currencySelected; it reaches the backend on the next save. Without cached coin types, a
     * generic error toast is shown instead.
     */
    void onClickCurrency() {
        final CoinTypesTO coinTypesTO = LocalCacheUtils.getFromCache(this, CoinTypesTO.class);
        if (coinTypesTO != null) {
            final List<CoinTypes> coinTypesList = coinTypesTO.getCoinTypes();
            final CharSequence[] items = new CharSequence[coinTypesList.size()];
            for (int i = 0; i < coinTypesList.size(); i++) {
                items[i] = currencyToText(coinTypesList.get(i));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.user_profile_currency_label));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            userProfileCurrencyTv.setText(items[which]);
                            currencySelected = coinTypesList.get(which);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            Toast.makeText(this, R.string.generic_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends one notification's new status immediately, separate from the save item. The switch
     * keeps the position the user gave it whatever the reply. Success shows the updated toast,
     * while any other reply or a null body shows a generic error.
     */
    private void notificationStatusChange(String status, String id) {
        APILoginTO apiLoginTO = LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class);

        UserServices userServices = ServiceLocator
                .getInstance()
                .getService(UserServices.class);

        userServices.setNotificationStatus(apiLoginTO.getApiLogin().getGen_token(), ApplicationUtils.getBackendWebservicesVersion(this), getAuthToken(), id, status)
                .enqueue(new Callback<DefaultReponseTO>() {
                    @Override
                    public void onResponse(Call<DefaultReponseTO> call, Response<DefaultReponseTO> re) {
                        DefaultReponseTO defaultReponseTO = re.body();
                        if (defaultReponseTO != null && defaultReponseTO.getMeta().getResultCode().equals("0")) {
                            Toast.makeText(UserProfileActivity.this, getString(R.string.user_updated), Toast.LENGTH_SHORT).show();
                            Log.i(TAG, "Se ha cambiado el estado bien");
                        } else {
                            Log.e(TAG, "Error cambiando el estado de la notificacion");
                            Toast.makeText(UserProfileActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<DefaultReponseTO> call, Throwable re) {
                        onRequestError(re);
                    }
                });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_profile_menu, menu);

        return true;
    }

    /**
     * isShown is true only when the view and all its ancestors are visible, so saving is offered
     * only once the form is loaded and no error is showing. The delete item is always hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.save_user_profile).setVisible(
                (!networkErrorContainer.isShown() && !progress.isShown()));
        menu.findItem(R.id.delete_user_profile).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Home acts as back. Save either stores a timeout or sends the profile, depending on the
     * timeout row's text.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.save_user_profile) {

            // Text that is empty or not a whole number is treated as 0, which sends the profile.
            // For example, "30" sets the application timeout to 30 and skips the profile request,
            // while "" or "abc" calls updateUser.
            int timeout = 0;
            try {
                timeout = Integer.parseInt(userProfileTimeout.getText());
            } catch (NumberFormatException e) {
            }

            Log.i(TAG, "Se graba timeout" + timeout);
            // A non-zero timeout is stored in the application instead of saving the profile
            if (timeout == 0) {
                UserServices userServices = ServiceLocator
                        .getInstance()
                        .getService(UserServices.class);
                updateUser(userServices);
            } else {
                ((WiBeeeApplication) getApplicationContext()).timeout = timeout;
            }
        }
        // Every item falls through to the superclass, including home and save.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends each editable row's current text, the selected or existing currency id, and the loaded
     * permissions as a string. On success the returned profile replaces the cached copy, while the
     * userTO field keeps the one loaded at start. Other replies show a generic error.
     */
    void updateUser(final UserServices userServices) {
        APILoginTO apiLoginTO = LocalCacheUtils.getFromCache(getApplicationContext(),
                APILoginTO.class);

        userServices.updateUser(apiLoginTO.getApiLogin().getGen_token(),
                ApplicationUtils.getBackendWebservicesVersion(this),
                userProfileFirstName.getText(),
                userProfileLastName.getText(),
                userProfilePhone.getText(),
                userProfileCompany.getText(),
                userProfileWebsite.getText(),
                userProfileAddress.getText(),
                userProfileZipcode.getText(),
                userProfileCity.getText(),
                userProfileState.getText(),
                userProfileCountry.getText(),
                currencySelected != null ? currencySelected.getId() : userTO.getUser().getCurrency(),
                userTO.getUser().getPermissions().toString(),
                getAuthToken())
                .enqueue(new Callback<UserTO>() {
                    @Override
                    public void onResponse(Call<UserTO> call, Response<UserTO> re) {
                        UserTO userTO = re.body();
                        if (userTO != null && userTO.getMeta().getResultCode().equals("0")) {
                            Toast.makeText(UserProfileActivity.this, getString(R.string.user_updated),
                                    Toast.LENGTH_SHORT).show();
                            LocalCacheUtils.addOrUpdateCache(UserProfileActivity.this, userTO, LocalCacheUtils.CACHE_DURATION_INFINITE);
                        } else {
                            Toast.makeText(UserProfileActivity.this, R.string.generic_error,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserTO> call, Throwable re) {
                        onRequestError(re);
                    }
                });

    }

    /**
     * Both overloads log the error and, unless the activity is paused, swap the form for the error
     * container and refresh the menu so the save item hides. The Retrofit 2 callbacks here pass a
     * Throwable, so they reach the second overload.
     */
    protected void onRequestError(final RetrofitError re) {
        Log.e(TAG, "UserProfile", re);
        if (!isPaused()) {
            hideProgress();
            showNetworkErrorMsg(re);
            invalidateOptionsMenu();
        }
    }

    /**
     * While paused, only the log happens and the views stay as they were. Otherwise hideProgress
     * makes the form visible, and showNetworkErrorMsg hides it again in the same call, leaving the
     * error container on screen.
     */
    protected void onRequestError(final Throwable re) {
        Log.e(TAG, "UserProfile", re);
        if (!isPaused()) {
            hideProgress();
            showNetworkErrorMsg(re);
            invalidateOptionsMenu();
        }
    }

    /**
     * Builds the label used both in the form and in the picker; for example, name "Euro" with
     * symbol "€" gives "Euro (€)".
     */
    private String currencyToText(final CoinTypes coinTypes) {
        return coinTypes.getName() + " (" + coinTypes.getSymbol() + ")";
    }

    /**
     * Used when a reply arrives but is rejected. It shows the generic error in place of the
     * progress bar and form, and refreshes the menu so onPrepareOptionsMenu hides the save item.
     */
    private void showRequestFailed() {
        networkErrorContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        formScrollView.setVisibility(View.GONE);
        tvNetworkError.setText(R.string.generic_error);
        invalidateOptionsMenu();
    }

    private void showNetworkErrorMsg(final RetrofitError re) {
        Log.e(TAG, "requestDashboardDetails", re);
        networkErrorContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        formScrollView.setVisibility(View.GONE);
        tvNetworkError.setText(ApplicationUtils.processErrorMessage(this, re));
    }

    /**
     * Turns the throwable's localized message into display text through
     * ApplicationUtils.processErrorMessage; refreshing the menu is left to the caller.
     */
    private void showNetworkErrorMsg(final Throwable re) {
        Log.e(TAG, "requestDashboardDetails", re);
        networkErrorContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        formScrollView.setVisibility(View.GONE);
        tvNetworkError.setText(ApplicationUtils.processErrorMessage(this, re.getLocalizedMessage()));
    }

}
