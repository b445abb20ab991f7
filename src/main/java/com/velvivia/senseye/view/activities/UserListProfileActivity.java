/*
 * Shows and edits the profile of a user picked from a user list, acting for the signed-in account.
 * Loading is a chain of three requests: the signed-in user's own profile is fetched and cached,
 * then the listed user's profile by the token in the intent extra "user", then that user's
 * notification settings. Only after the last one succeeds are the form rows filled from the listed
 * user. tokenAux and userAux, set during that chain, are then used by the later notification
 * toggles, password change, save and delete requests. A failed step shows the error panel, and the
 * save menu item is hidden while that panel or the spinner is shown.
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
import com.velvivia.senseye.events.StickyRefreshUI;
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
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.commons.EncryptionUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.WBEditText;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.UserServices;

import butterknife.Bind;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserListProfileActivity extends WibeeeBaseActivity
{

    /**
     * Log tag passed to every Log call in this activity.
     */
    public static final String TAG = "UserProfileActivity";

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.user_profile_firstname)
    WBFormRow userProfileFirstName;

    @Bind(R.id.user_profile_lastname)
    WBFormRow userProfileLastName;

    @Bind(R.id.user_profile_phone)
    WBFormRow userProfilePhone;

    @Bind(R.id.user_profile_company)
    WBFormRow userProfileCompany;

    @Bind(R.id.user_profile_website)
    WBFormRow userProfileWebsite;

    @Bind(R.id.user_profile_address)
    WBFormRow userProfileAddress;

    @Bind(R.id.user_profile_zipcode)
    WBFormRow userProfileZipcode;

    @Bind(R.id.user_profile_city)
    WBFormRow userProfileCity;

    @Bind(R.id.user_profile_state)
    WBFormRow userProfileState;

    @Bind(R.id.user_profile_country)
    WBFormRow userProfileCountry;

    @Bind(R.id.user_profile_timeout)
    WBFormRow userProfileTimeout;

    @Bind(R.id.user_profile_currency_tv)
    WBTextView userProfileCurrencyTv;
    @Bind(R.id.user_profile_email_tv)
    WBTextView userProfileEmailContent;

    @Bind(R.id.user_profile_permission_tv)
    WBTextView permission;
    @Bind(R.id.user_profile_permission_ll)
    LinearLayout userProfilePermissionLayout;

    @Bind(R.id.network_error_container)
    View networkErrorContainer;

    @Bind(R.id.tv_network_error)
    WBTextView tvNetworkError;

    @Bind(R.id.progress)
    ProgressBar progress;

    @Bind(R.id.form_layout)
    ScrollView formScrollView;
    @Bind(R.id.user_profile_notifications_ll)
    LinearLayout notificationsLayout;

    /**
     * Signed-in user's own profile, stored once requestUserProfilePost accepts it.
     */
    private UserTO userTO;
    /**
     * Listed user's profile from the second request; fillFields reads it, and the permission
     * dialog writes into its permissions value.
     */
    private User userAux;
    /**
     * Token of the listed user; every request after the first targets this user through it.
     */
    private String tokenAux;
    /**
     * Stays null until fillFields finds a cached coin type matching the user's currency or the
     * currency dialog sets one; updateUser falls back to userAux's currency while it is null.
     */
    private CoinTypes currencySelected;

    LinearLayout notificationsListLayout;
    /**
     * Last notifications response with result code "0"; fillFields builds the switch rows from it.
     */
    private NotificationsTO notificationsTO;

    public UserListProfileActivity()
    {

    }

    /**
     * Sets the toolbar title with up navigation, then starts the loading chain.
     */
    public void initActivity()
    {
        setDisplayHomeAsUpEnabled(toolbar, getString(R.string.user_profile));
        requestUserProfile();
    }

    /**
     * The spinner goes up before the first request so the form stays hidden until
     * requestUserNotificationsPost calls hideProgress.
     */
    protected void requestUserProfile()
    {
        showProgress();
        requestUserProfileBackground();
    }

    /**
     * Exactly one of spinner and form is visible after this call; hideProgress is its inverse.
     */
    private void showProgress()
    {
        progress.setVisibility(View.VISIBLE);
        formScrollView.setVisibility(View.GONE);
    }

    private void hideProgress()
    {
        progress.setVisibility(View.GONE);
        formScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * First step of the chain: fetches the signed-in user's profile using the cached login's
     * gen_token, the backend version and getAuthToken().
     */
    void requestUserProfileBackground(){
        UserServices userServices = ServiceLocator.getInstance().getService(UserServices.class);
        APILoginTO apiLoginTO = LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class);
        userServices.getUserWithToken(apiLoginTO.getApiLogin().getGen_token(),
                ApplicationUtils.getBackendWebservicesVersion(UserListProfileActivity.this),
                getAuthToken()).enqueue(new Callback<UserTO>() {
            @Override
            public void onResponse(Call<UserTO> call, Response<UserTO> response) {
                UserTO userTO;
                // A null body is passed on as null so requestUserProfilePost takes its failure
                // branch and shows the generic error.
                if ((userTO = response.body()) != null) {
                    requestUserProfilePost(userTO);
                } else {
                    requestUserProfilePost(null);
                }
            }

            @Override
            public void onFailure(Call<UserTO> call, Throwable t) {
                onRequestError(t);
            }
        });
    }
/**
 * Second step: the starting intent must carry extras with a "user" string, or getExtras() gives
 * null and this line throws.
 */
void requestUserListProfileBackground()
{
    // Token of the user whose profile is shown, passed by the user list
    tokenAux= getIntent().getExtras().getString("user");
    UserServices userServices = ServiceLocator.getInstance().getService(UserServices.class);
    APILoginTO apiLoginTO= LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class);
    userServices.getUserWithToken(apiLoginTO.getApiLogin().getGen_token(),
            ApplicationUtils.getBackendWebservicesVersion(UserListProfileActivity.this),
            tokenAux).enqueue(new Callback<UserTO>() {
        @Override
        public void onResponse(Call<UserTO> call, Response<UserTO> response) {
            UserTO userTO;
            if ((userTO = response.body()) != null) {
                // userAux is set before the notifications request because fillFields, reached at
                // the end of the next step, reads it.
                userAux=userTO.getUser();
                requestUserNotificationsBackground();
            } else {
                // No profile body means the chain stops here with the generic error panel.
                showRequestFailed();
            }
        }


        @Override
        public void onFailure(Call<UserTO> call, Throwable t) {
            onRequestError(t);
        }
    });
}
    /**
     * Accepts the response only when the body, its user and result code "0" are all present;
     * anything else ends the chain with the generic error.
     */
    protected void requestUserProfilePost(UserTO userTO)
    {

        if (userTO != null && userTO.getUser() != null && userTO.getMeta().getResultCode().equals("0"))
        {
            // Cached with infinite duration, so the signed-in user's profile stays available to
            // other readers of LocalCacheUtils.
            LocalCacheUtils.addOrUpdateCache(UserListProfileActivity.this,userTO,LocalCacheUtils.CACHE_DURATION_INFINITE);
            this.userTO = userTO;
            // The signed-in user's own permissions decide the row: "0" or "1" hides the row for
            // changing the listed user's permission, any other value leaves it shown.
            if(userTO.getUser().getPermissions().equals("1") || userTO.getUser().getPermissions().equals("0")){
                userProfilePermissionLayout.setVisibility(View.GONE);
            }
            // Moves to the second step only after the signed-in profile was accepted, so the chain
            // runs strictly in order.
            requestUserListProfileBackground();
        }
        else
        {
            showRequestFailed();
        }
    }

    /**
     * Hides the spinner and shows the error panel with the generic message.
     */
    private void showRequestFailed()
    {
        progress.setVisibility(View.GONE);
        networkErrorContainer.setVisibility(View.VISIBLE);
        tvNetworkError.setText(R.string.generic_error);
        // Makes onPrepareOptionsMenu run again; with the error panel shown it hides the save item.
        invalidateOptionsMenu();
    }

    /**
     * Third step: must run after requestUserListProfileBackground because it sends tokenAux, which
     * that step reads from the intent.
     */
    void requestUserNotificationsBackground(){
        UserServices userServices = ServiceLocator.getInstance().getService(UserServices.class);
        APILoginTO apiLoginTO= LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class);
        userServices.getUserNotification(apiLoginTO.getApiLogin().getGen_token(),
                ApplicationUtils.getBackendWebservicesVersion(UserListProfileActivity.this),
                tokenAux).enqueue(new Callback<NotificationsTO>() {
            @Override
            public void onResponse(Call<NotificationsTO> call, Response<NotificationsTO> response) {
                requestUserNotificationsPost(response.body());
            }



            @Override
            public void onFailure(Call<NotificationsTO> call, Throwable t) {
                onRequestError(t);
            }
        });
    }

    /**
     * hideProgress runs before the check, so the spinner is gone whichever branch is taken.
     */
    protected void requestUserNotificationsPost(NotificationsTO notificationsTO)
    {
        hideProgress();
        if (notificationsTO != null && notificationsTO.getMeta().getResultCode().equals("0"))
        {
            LocalCacheUtils.addOrUpdateCache(UserListProfileActivity.this,notificationsTO,LocalCacheUtils.CACHE_DURATION_INFINITE);
            this.notificationsTO = notificationsTO;
            // Fields are filled only here, after userAux and notificationsTO are both set.
            fillFields();
            // The spinner is now gone, so refreshing the menu makes the save item visible.
            invalidateOptionsMenu();
        }
        else
        {
            showRequestFailed();
        }
    }

    /**
     * Copies userAux into each form row with a label, an input type and a maximum length, then
     * sets the currency, permission text and notification switches.
     */
    void fillFields()
    {
        userProfileFirstName.setLabel(getString(R.string.user_profile_first_name_label));
        userProfileFirstName.setContent(userAux.getFirstName());
        userProfileFirstName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        userProfileFirstName.setMaxNumberCharacters(Constants.DEFAULT_FORM_FIELD_SIZE);

        userProfileLastName.setLabel(getString(R.string.user_profile_last_name_label));
        userProfileLastName.setContent(userAux.getLastName());
        userProfileLastName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        userProfileLastName.setMaxNumberCharacters(100);

        userProfileEmailContent.setText(userAux.getEmail());

        userProfilePhone.setLabel(getString(R.string.user_profile_phone_label));
        userProfilePhone.setContent(userAux.getPhone());
        userProfilePhone.setInputType(InputType.TYPE_CLASS_PHONE);
        userProfilePhone.setMaxNumberCharacters(20);

        userProfileCompany.setLabel(getString(R.string.user_profile_company_label));
        userProfileCompany.setContent(userAux.getCompany());
        userProfileCompany.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        userProfileCompany.setMaxNumberCharacters(100);

        userProfileWebsite.setLabel(getString(R.string.user_profile_website_label));
        userProfileWebsite.setContent(userAux.getWebsite());
        userProfileWebsite.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        userProfileWebsite.setMaxNumberCharacters(100);

        userProfileAddress.setLabel(getString(R.string.user_profile_address_label));
        userProfileAddress.setContent(userAux.getAddress());
        userProfileAddress.setInputType(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        userProfileAddress.setMaxNumberCharacters(150);

        userProfileZipcode.setLabel(getString(R.string.user_profile_zipcode_label));
        userProfileZipcode.setContent(userAux.getZipcode());
        userProfileZipcode.setInputType(InputType.TYPE_CLASS_TEXT);
        userProfileZipcode.setMaxNumberCharacters(Constants.DEFAULT_FORM_FIELD_SIZE);

        userProfileCity.setLabel(getString(R.string.user_profile_city_label));
        userProfileCity.setContent(userAux.getCity());
        userProfileCity.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        userProfileCity.setMaxNumberCharacters(Constants.DEFAULT_FORM_FIELD_SIZE);

        userProfileState.setLabel(getString(R.string.user_profile_state_label));
        userProfileState.setContent(userAux.getState());
        userProfileState.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        userProfileState.setMaxNumberCharacters(Constants.DEFAULT_FORM_FIELD_SIZE);

        userProfileCountry.setLabel(getString(R.string.user_profile_country_label));
        userProfileCountry.setContent(userAux.getCountry());
        userProfileCountry.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        userProfileCountry.setMaxNumberCharacters(100);

        // The timeout row gets no content, so it starts empty; on save an empty or non-numeric
        // value parses to 0.
        userProfileTimeout.setLabel("Timeout");
        userProfileTimeout.setInputType(InputType.TYPE_NUMBER_VARIATION_NORMAL);
        userProfileTimeout.setMaxNumberCharacters(10);


        // Currency lookup uses the cached coin type list. Example: user currency "2" and cached
        // ids "1", "2" selects the second entry, shown through currencyToText.
        CoinTypesTO coinTypesTO = LocalCacheUtils.getFromCache(UserListProfileActivity.this, CoinTypesTO.class);

        if (coinTypesTO != null)
        {
            CoinTypes found = null;

            for (CoinTypes coinType : coinTypesTO.getCoinTypes()){
                if (coinType.getId().equals(userAux.getCurrency())) {
                    found = coinType;
                    break;
                }
            }

            // With no match, or no cached list, the currency text is left unset and
            // currencySelected stays null.
            if (found != null)
            {
                userProfileCurrencyTv.setText(currencyToText(found));
                currencySelected = found;
            }

        }

        // Permission code "0" shows the normal label and "1" the admin label; any other code
        // leaves the text as the layout set it.
        switch (userAux.getPermissions()){
            case "0":permission.setText(R.string.user_option_normal);
                break;
            case "1":permission.setText(R.string.user_option_admin);
                break;

        }
        // An empty or null notification list hides the whole notifications section instead of
        // adding rows.
        if (notificationsTO != null && notificationsTO.getNotification_list() != null && notificationsTO.getNotification_list().size() > 0) {
            for (final Notification not : notificationsTO.getNotification_list()) {
                // One inflated row per notification, added to notificationsLayout in list order.
                LinearLayout notificationItem = (LinearLayout) getLayoutInflater().inflate(R.layout.notification_settings_list_item, null);
                WBTextView tvTitle = (WBTextView) notificationItem.findViewById(R.id.tv_label);
                Switch swStatus = (Switch) notificationItem.findViewById(R.id.sw_status);
                tvTitle.setText(not.getTitle());
                // contains, not equals, so a status such as "1" or "11" starts the switch checked.
                if(not.getStatus().contains("1")){
                    swStatus.setChecked(true);
                }

                // The listener is attached after the initial setChecked, so setting the starting
                // state does not send a status request.
                swStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each toggle sends "1" for on or "0" for off for that notification id
                        // right away, without a save step.
                        String status = "0";
                        if(isChecked) status = "1";
                        notificationStatusChange(status, not.getId());
                    }
                });
                notificationsLayout.addView(notificationItem);
            }
        }else{
            notificationsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Opens a dialog for the listed user's permission, but only when a coin type list is cached;
     * otherwise it shows the generic error toast.
     */
    @OnClick(R.id.user_profile_permission)
    void onClickPermission()
    {
        CoinTypesTO coinTypesTO = LocalCacheUtils.getFromCache(UserListProfileActivity.this, CoinTypesTO.class);


        if (coinTypesTO != null)
        {
            final List<CoinTypes> coinTypesList = coinTypesTO.getCoinTypes();
            final CharSequence[] items = new CharSequence[coinTypesList.size()];

            for (int i = 0; i < coinTypesList.size(); i++)
            {
                items[i] = currencyToText(coinTypesList.get(i));
            }

            // Dialog items are the two localized labels, in the order normal, then admin.
            final String[] permissions = {getString(R.string.user_option_normal),getString(R.string.user_option_admin)};

            AlertDialog.Builder builder = new AlertDialog.Builder(UserListProfileActivity.this);
            builder.setTitle(getString(R.string.user_permissions));
            builder.setItems(permissions, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    permission.setText(permissions[which]);
                    // The localized label, not a code, is stored in userAux; permissionType turns
                    // it back into "0" or "1" when saving.
                    userAux.setPermissions(permissions[which]);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        }
        else
        {
            Toast.makeText(UserListProfileActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends one notification's new status for the listed user. A null body or a result code other
     * than "0" shows the error toast. A transport failure goes to onRequestError, which can
     * replace the form with the error panel.
     */
    private void notificationStatusChange(final String status, final String id) {
        String gen_token = LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class).getApiLogin().getGen_token();
        UserServices userServices = ServiceLocator.getInstance().getService(UserServices.class);
        userServices.setNotificationStatus(gen_token, ApplicationUtils.getBackendWebservicesVersion(UserListProfileActivity.this), tokenAux, id, status).enqueue(new Callback<DefaultReponseTO>() {
            @Override
            public void onResponse(Call<DefaultReponseTO> call, Response<DefaultReponseTO> response) {
                DefaultReponseTO defaultTO;
                if ((defaultTO = response.body()) != null && defaultTO.getMeta().getResultCode().equals("0")) {
                    Toast.makeText(UserListProfileActivity.this, getString(R.string.user_updated), Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "Se ha cambiado el estado bien");
                } else {
                    Log.e(TAG, "Error cambiando el estado de la notificacion");
                    Toast.makeText(UserListProfileActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DefaultReponseTO> call, Throwable t) {
                onRequestError(t);
            }
        });

    }

    /**
     * Change-password dialog for the listed user; the request carries tokenAux as its last
     * argument.
     */
    @OnClick(R.id.user_profile_change_password)
    void onClickChangePassword()
    {

        final View dialogView = View.inflate(this,R.layout.dialog_change_password,null);

        // The positive button gets a null listener here and its real listener in onShow, because a
        // listener given to the builder would close the dialog on every press, even when
        // validation fails.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView)
                                                                .setTitle(R.string.user_profile_change_password_label)
                                                                .setPositiveButton(android.R.string.ok, null)
                                                                .setNegativeButton(android.R.string.cancel, null)
                                                                .create();


        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        String current = ((WBEditText) dialogView.findViewById(R.id.dialog_change_password_current)).getText().toString();
                        String newPw = ((WBEditText) dialogView.findViewById(R.id.dialog_change_password_new)).getText().toString();
                        String repeat = ((WBEditText) dialogView.findViewById(R.id.dialog_change_password_repeat)).getText().toString();

                        // Checks run in order: all three fields filled, new and repeat at least 4
                        // characters, then new equals repeat. Example: "abc" for both shows the
                        // too-short toast and keeps the dialog open.
                        if (!StringUtils.isEmptyOrNull(current) && !StringUtils.isEmptyOrNull(newPw) && !StringUtils.isEmptyOrNull(repeat))
                        {
                            if(newPw.length() >= 4 && repeat.length() >= 4)
                            {
                                if(newPw.equals(repeat))
                                {
                                    UserServices userServices = ServiceLocator.getInstance().getService(UserServices.class);
                                    // Each password is digested with MD5, and that result is
                                    // digested again with SHA1 before it is sent.
                                    current = EncryptionUtils.getStringMessageDigest(EncryptionUtils.getStringMessageDigest(current, EncryptionUtils.MD5), EncryptionUtils.SHA1);
                                    newPw = EncryptionUtils.getStringMessageDigest(EncryptionUtils.getStringMessageDigest(newPw, EncryptionUtils.MD5), EncryptionUtils.SHA1);
                                    userServices.changePassword(LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class).getApiLogin().getGen_token(),ApplicationUtils.getBackendWebservicesVersion(UserListProfileActivity.this),
                                            current,newPw, tokenAux).enqueue(new Callback<DefaultReponseTO>() {
                                        @Override
                                        public void onResponse(Call<DefaultReponseTO> call, Response<DefaultReponseTO> response) {
                                            DefaultReponseTO changePasswordTO;
                                            if ((changePasswordTO = response.body()) != null && changePasswordTO.getMeta().getResultCode().equals("0"))
                                            {
                                                Toast.makeText(UserListProfileActivity.this, getString(R.string.password_changed_successfully),Toast.LENGTH_LONG).show();

                                            }
                                            else
                                            {
                                                // On a rejected change the server's meta message is
                                                // shown when a body exists; with no body the generic
                                                // error is used.
                                                Toast.makeText(UserListProfileActivity.this,changePasswordTO != null ? changePasswordTO.getMeta().getMessage() : getString(R.string.generic_error),Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<DefaultReponseTO> call, Throwable t) {
                                            onRequestError(t);
                                        }
                                    });
                                    // The dialog closes as soon as the request is queued, before
                                    // its response comes back.
                                    dialog.dismiss();
                                }else{
                                    Toast.makeText(UserListProfileActivity.this, R.string.error_register_password_not_equal, Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(UserListProfileActivity.this,R.string.error_register_password_too_short,Toast.LENGTH_SHORT).show();
                            }
                        }else
                        {
                            Toast.makeText(UserListProfileActivity.this, R.string.error_register_all_data_obligatory, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * Lets the user pick a currency from the cached coin type list, or shows the generic error
     * toast when none is cached.
     */
    void onClickCurrency()
    {
        CoinTypesTO coinTypesTO = LocalCacheUtils.getFromCache(UserListProfileActivity.this, CoinTypesTO.class);

        if (coinTypesTO != null)
        {
            final List<CoinTypes> coinTypesList = coinTypesTO.getCoinTypes();
            final CharSequence[] items = new CharSequence[coinTypesList.size()];

            for (int i = 0; i < coinTypesList.size(); i++)
            {
                // Labels are built in list order, so the clicked index `which` points to the same
                // entry in coinTypesList.
                items[i] = currencyToText(coinTypesList.get(i));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(UserListProfileActivity.this);
            builder.setTitle(getString(R.string.user_profile_currency_label));
            builder.setItems(items, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    userProfileCurrencyTv.setText(items[which]);
                    // Only this field changes; the server sees the choice when updateUser sends it
                    // on save.
                    currencySelected = coinTypesList.get(which);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        }
        else
        {
            Toast.makeText(UserListProfileActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.user_profile_menu, menu);

        return true;
    }

    /**
     * Save is shown only when neither the error panel nor the spinner is showing; isShown also
     * needs every ancestor view to be visible.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem saveProfileItem = menu.findItem(R.id.save_user_profile);

        saveProfileItem.setVisible(!networkErrorContainer.isShown() && !progress.isShown());

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int id = item.getItemId();

        switch (id)
        {
            // Save depends on the timeout row. 0, which also covers empty or non-numeric text,
            // sends the full profile update. Any other number only stores it in the application's
            // timeout field and sends no request. Example: "30" sets timeout 30 and leaves the
            // profile unsaved.
            case R.id.save_user_profile:
                int timeOut=0;
                try{timeOut = Integer.parseInt(userProfileTimeout.getText());}
                catch(NumberFormatException nfe){}

                Log.i(TAG, "Se graba timeout" + timeOut);
                if(timeOut == 0) {
                    UserServices userServices = ServiceLocator.getInstance().getService(UserServices.class);
                    updateUser(userServices);
                } else {
                    ((WiBeeeApplication) getApplicationContext()).timeout = timeOut;
                }
                // Each of the three handled items posts a sticky StickyRefreshUI. For delete it is
                // posted when the dialog opens, before the user confirms.
                EventBus.getDefault().postSticky(new StickyRefreshUI());
                break;
            case android.R.id.home:
                // app icon in action bar clicked; go home
                onBackPressed();
                EventBus.getDefault().postSticky(new StickyRefreshUI());
                break;
            case R.id.delete_user_profile:
                showDeviceDeletionDialog();
                EventBus.getDefault().postSticky(new StickyRefreshUI());
                break;

        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Asks for confirmation, and on yes deletes the listed user identified by tokenAux.
     */
    private void showDeviceDeletionDialog() {
        UIUtils.createDialog(UserListProfileActivity.this, getString(R.string.delete_user), getString(R.string.delete_user_confirmation),
                getString(android.R.string.yes),  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        String gen_token = LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class).getApiLogin().getGen_token();
                        UserServices userServices = ServiceLocator.getInstance().getService(UserServices.class);
                        userServices.deleteUser(gen_token, ApplicationUtils.getBackendWebservicesVersion(UserListProfileActivity.this), tokenAux).enqueue(new Callback<DefaultReponseTO>() {
                            @Override
                            public void onResponse(Call<DefaultReponseTO> call, Response<DefaultReponseTO> response) {
                                DefaultReponseTO defaultTO;
                                // Only result code "0" gives feedback, an info message and a step
                                // back; a null body, missing meta or other codes leave the screen
                                // without a message.
                                if ((defaultTO = response.body()) != null && defaultTO.getMeta() != null){

                                    if (defaultTO.getMeta().getResultCode().equals("0")) {
                                        showInfoMessage(R.string.user_deleted_successfully);
                                        UserListProfileActivity.this.onBackPressed();
                                    }
                                }

                            }

                            @Override
                            public void onFailure(Call<DefaultReponseTO> call, Throwable t) {
                                onRequestError(t);
                            }
                        });
                    }
                },getString(android.R.string.no),null,true).show();
    }
    /**
     * Sends the current text of every editable row for the listed user; the email and timeout rows
     * are not sent.
     */
    void updateUser(UserServices userServices)
    {
        String gen_token = LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class).getApiLogin().getGen_token();
        userServices.updateUser(gen_token,
                ApplicationUtils.getBackendWebservicesVersion(UserListProfileActivity.this),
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
                currencySelected != null ? currencySelected.getId() : userAux.getCurrency(),
                permissionType(),
                tokenAux).enqueue(new Callback<UserTO>() {
            @Override
            public void onResponse(Call<UserTO> call, Response<UserTO> response) {
                UserTO updateUserTO;
                if ((updateUserTO = response.body()) != null && updateUserTO.getMeta().getResultCode().equals("0")) {
                    Toast.makeText(UserListProfileActivity.this, getString(R.string.user_updated), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(UserListProfileActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<UserTO> call, Throwable t) {
                onRequestError(t);
            }
        });
    }

    /**
     * Turns the stored permission into a code. A localized label set by the permission dialog
     * gives "0" for normal or "1" for admin. A value that matches neither label, such as an
     * untouched "0" from the server, is returned as it is. Labels are compared in the current
     * locale.
     */
    private String permissionType()
    {
        if(userAux.getPermissions().equals(getString(R.string.user_option_normal)))
        {
            return "0";
        }
        else if(userAux.getPermissions().equals(getString(R.string.user_option_admin)))
        {
            return "1";
        }
        return userAux.getPermissions();
    }

    /**
     * Error path for RetrofitError: logs the error and updates the screen only when the activity
     * is not paused.
     */
    protected void onRequestError(RetrofitError retrofitError)
    {
        Log.e(TAG, "UserProfile", retrofitError);
        if(!isPaused())
        {
            // hideProgress shows the form, then showNetworkErrorMsg hides it again. Afterwards the
            // error panel is shown, and the menu refresh hides save.
            hideProgress();
            showNetworkErrorMsg(retrofitError);
            invalidateOptionsMenu();
        }
    }

    /**
     * Same flow as the RetrofitError overload; used by the Callback onFailure handlers, which give
     * a Throwable.
     */
    protected void onRequestError(Throwable retrofitError)
    {
        Log.e(TAG, "UserProfile", retrofitError);
        if(!isPaused())
        {
            hideProgress();
            showNetworkErrorMsg(retrofitError);
            invalidateOptionsMenu();
        }
    }

    /**
     * Formats a coin type as name plus symbol in brackets, e.g. name "Euro" and symbol "€" give
     * "Euro (€)".
     */
    private String currencyToText(final CoinTypes coinType)
    {
        return coinType.getName() + " (" + coinType.getSymbol() + ")";
    }

    /**
     * Shows the error panel with the message processErrorMessage builds from the whole
     * RetrofitError, and hides the spinner and the form.
     */
    private void showNetworkErrorMsg(final RetrofitError exception)
    {
        Log.e(TAG, "requestDashboardDetails", exception);
        networkErrorContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        formScrollView.setVisibility(View.GONE);
        tvNetworkError.setText(ApplicationUtils.processErrorMessage(UserListProfileActivity.this, exception));
    }

    /**
     * Unlike the RetrofitError overload, only the throwable's localized message text is passed to
     * processErrorMessage.
     */
    private void showNetworkErrorMsg(final Throwable exception)
    {
        Log.e(TAG, "requestDashboardDetails", exception);
        networkErrorContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        formScrollView.setVisibility(View.GONE);
        tvNetworkError.setText(ApplicationUtils.processErrorMessage(UserListProfileActivity.this, exception.getLocalizedMessage()));
    }
}
