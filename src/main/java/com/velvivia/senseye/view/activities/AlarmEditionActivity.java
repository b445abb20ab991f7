/*
 * Screen that shows an alarm's start time and the user's notification switches, loading data over
 * Retrofit and switching between progress, form and network-error views. initActivity sets the
 * toolbar, reads the alarm extra and, when an alarm is present, wires a time picker to the
 * start-hour text. Loading is chained: requestUserProfile shows progress and fetches the profile,
 * then on success it caches it, fetches notifications, caches them and builds one switch row per
 * notification. Switch toggles, password changes and currency picking each work on their own, and
 * each service call sends the cached login's generated token, the backend version and
 * getAuthToken().
 */
package com.velvivia.senseye.view.activities;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.CoinTypesTO;
import com.velvivia.senseye.models.DefaultReponseTO;
import com.velvivia.senseye.models.NotificationsTO;
import com.velvivia.senseye.models.UserTO;
import com.velvivia.senseye.models.common.Alarm;
import com.velvivia.senseye.models.common.CoinTypes;
import com.velvivia.senseye.models.common.Notification;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.commons.EncryptionUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.WBEditText;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.UserServices;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlarmEditionActivity extends WibeeeBaseActivity {

    /**
     * Intent extra key under which a Parcelable Alarm is expected; getExtras reads it.
     */
    public static final String EXTRA_ALARM = "EXTRA_ALARM";
    public static final String TAG = "AlarmEditionActivity";

    Toolbar toolbar;

    ScrollView formScrollView;

    View networkErrorContainer;

    ProgressBar progress;

    /**
     * Set only from responses whose result code is "0"; fillFields reads both.
     */
    private UserTO userTO;
    private NotificationsTO notificationsTO;
    /**
     * Holds the coin type last tapped in the currency dialog.
     */
    private CoinTypes currencySelected;

    private Alarm alarm;

    LinearLayout notificationsListLayout;

    LinearLayout notificationsLayout;

    TextView tvStartHour;

    /**
     * The order matters: loadData depends on the alarm that getExtras has just set.
     */
    public void initActivity() {
        setDisplayHomeAsUpEnabled(toolbar, getString(R.string.title_activity_scheduling));
        Log.i(TAG, "Entramos en la activity de editar alarma");
        getExtras();
        loadData();
    }

    private void getExtras() {
        // Reset first, so a missing extra leaves alarm null and loadData wires no picker.
        alarm = null;
        if(getIntent().hasExtra(EXTRA_ALARM)) {
            alarm = getIntent().getParcelableExtra(EXTRA_ALARM);
        }
    }

    private void loadData() {

        if(alarm != null) {
            tvStartHour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker opens at the current clock time in 24-hour mode, not at the time
                    // already shown in the text.
                    Calendar calendar = Calendar.getInstance();
                    int startHour = calendar.get(Calendar.HOUR_OF_DAY);
                    int startMinute = calendar.get(Calendar.MINUTE);
                    TimePickerDialog startTimePickerDialog = new TimePickerDialog(AlarmEditionActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                            // %02d pads each part to two digits, so hour 7 and minute 5 show as
                            // 07:05.
                            tvStartHour.setText(String.format(Locale.getDefault(), "%02d:%02d", hour, minute));
                        }
                    }, startHour, startMinute, true);
                    startTimePickerDialog.setTitle("Select Time");
                    startTimePickerDialog.show();
                }
            });
        }
    }

    protected void requestUserProfile() {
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
     * Runs asynchronously; a response goes to requestUserProfilePost and a transport failure goes
     * to onRequestError with the exception's message.
     */
    void requestUserProfileBackground() {
        UserServices userServices = ServiceLocator.getInstance().getService(UserServices.class);

        APILoginTO loginTO = LocalCacheUtils.getFromCache(getBaseApplication(),APILoginTO.class);
        Call<UserTO> response = userServices.getUserWithToken(loginTO.getApiLogin().getGen_token(), ApplicationUtils.getBackendWebservicesVersion(this), getAuthToken());

        response.enqueue(new Callback<UserTO>() {
            @Override
            public void onResponse(Call<UserTO> call, Response<UserTO> response) {
                // body() is null for an unsuccessful HTTP response, and requestUserProfilePost
                // treats that as a generic error.
                requestUserProfilePost(response.body());
            }

            @Override
            public void onFailure(Call<UserTO> call, Throwable t) {
                onRequestError(t.getLocalizedMessage());
            }
        });
    }

    protected void requestUserProfilePost(UserTO userTO) {
        // Accepts the profile only when it has a user and the meta result code is exactly the
        // string "0"; a code such as "1" takes the error path.
        if(userTO != null && userTO.getUser() != null && userTO.getMeta().getResultCode().equals("0")) {
            // Cached with the infinite-duration constant before the notifications request starts.
            LocalCacheUtils.addOrUpdateCache(this, userTO, LocalCacheUtils.CACHE_DURATION_INFINITE);
            this.userTO = userTO;
            //Once the profile is loaded, we request the notifications information
            requestUserNotificationsBackground();
        } else {
            onRequestError(getString(R.string.generic_error));
        }
    }

    void requestUserNotificationsBackground() {
        UserServices userServices = ServiceLocator.getInstance().getService(UserServices.class);

        APILoginTO loginTO = LocalCacheUtils.getFromCache(getApplicationContext(),APILoginTO.class);
        Call<NotificationsTO> response = userServices.getUserNotification(loginTO.getApiLogin().getGen_token(), ApplicationUtils.getBackendWebservicesVersion(this), getAuthToken());

        response.enqueue(new Callback<NotificationsTO>() {
            @Override
            public void onResponse(Call<NotificationsTO> call, Response<NotificationsTO> response) {
                requestUserNotificationsPost(response.body());
            }

            @Override
            public void onFailure(Call<NotificationsTO> call, Throwable t) {
                onRequestError(t.getLocalizedMessage());
            }
        });
    }

    protected void requestUserNotificationsPost(NotificationsTO notificationsTO) {
        // Progress is hidden whether or not the response is accepted; a null body or a code other
        // than "0" leaves the form unfilled and does not show the error container.
        hideProgress();

        if(notificationsTO != null && notificationsTO.getMeta().getResultCode().equals("0")) {
            LocalCacheUtils.addOrUpdateCache(this, notificationsTO, LocalCacheUtils.CACHE_DURATION_INFINITE);
            this.notificationsTO = notificationsTO;
            fillFields();
            // invalidateOptionsMenu reruns onPrepareOptionsMenu, so the save item can appear now
            // that progress is hidden.
            invalidateOptionsMenu();
        }
    }

    void fillFields() {
        userTO.getUser();

        //NOTIFICATIONS---------------------------------------------------------------------------------
        if(this.notificationsTO != null && this.notificationsTO.getNotification_list().size() > 0) {
            final ArrayList<Notification> notList = (ArrayList<Notification>) this.notificationsTO.getNotification_list();

            for (Notification not : notList) {
                LinearLayout linearLayoutRow = (LinearLayout) getLayoutInflater().inflate(R.layout.notification_settings_list_item, null);
                WBTextView label = (WBTextView) linearLayoutRow.findViewById(R.id.tv_label);
                Switch statusSwitch = (Switch) linearLayoutRow.findViewById(R.id.sw_status);

                label.setText(not.getTitle());
                // A status containing "1" anywhere turns the switch on; any other value leaves it
                // at its default state.
                if (not.getStatus().contains("1")) {
                    statusSwitch.setChecked(true);
                }

                // Attached after setChecked, so setting the initial state does not send a
                // status-change request.
                statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        //Change the status of the notification
                        String status = isChecked ? "1" : "0";
                        // Each toggle sends a request at once, "1" for on and "0" for off; the
                        // switch keeps its new position whatever the response.
                        notificationStatusChange(status, not.getId());
                    }
                });

                notificationsLayout.addView(linearLayoutRow);
            }
        } else {
            notificationsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * A null body or a code other than "0" only shows an error toast; a transport failure goes to
     * onRequestError, which replaces the form with the error container.
     */
    private void notificationStatusChange(String status, String notId) {
        UserServices userServices = ServiceLocator.getInstance().getService(UserServices.class);

        APILoginTO loginTO = LocalCacheUtils.getFromCache(getApplicationContext(),APILoginTO.class);
        Call<DefaultReponseTO> response = userServices.setNotificationStatus(loginTO.getApiLogin().getGen_token(), ApplicationUtils.getBackendWebservicesVersion(this), getAuthToken(), notId, status);

        response.enqueue(new Callback<DefaultReponseTO>() {
            @Override
            public void onResponse(Call<DefaultReponseTO> call, Response<DefaultReponseTO> response) {
                DefaultReponseTO resp = response.body();
                if(resp == null || !resp.getMeta().getResultCode().equals("0")) {
                    Log.e(TAG, "Error cambiando el estado de la notificacion");
                    Toast.makeText(AlarmEditionActivity.this, R.string.generic_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AlarmEditionActivity.this, getString(R.string.user_updated), Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "Se ha cambiado el estado bien");
                }
            }

            @Override
            public void onFailure(Call<DefaultReponseTO> call, Throwable t) {
                onRequestError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Labels come from the cached coin types in list order, so the tapped index maps back to the
     * same entry; with nothing cached, only an error toast is shown.
     */
    void onClickCurrency() {
        final CoinTypesTO coinTypesTO = LocalCacheUtils.getFromCache(this, CoinTypesTO.class);
        if(coinTypesTO != null) {
            final List<CoinTypes> coinTypesList = coinTypesTO.getCoinTypes();
            CharSequence[] currencies = new CharSequence[coinTypesList.size()];
            int currencyCounter = 0;
            for(CoinTypes coinTypes : coinTypesList) {
                currencies[currencyCounter] = currencyToText(coinTypes);
                currencyCounter++;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.user_profile_currency_label));
            builder.setItems(currencies, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int witch) {
                    currencySelected = coinTypesList.get(witch);
                }
            });
            AlertDialog alertCurrency = builder.create();
            alertCurrency.show();
        } else {
            Toast.makeText(this, R.string.generic_error, Toast.LENGTH_SHORT).show();
        }
    }

    void onClickChangePassword() {

        View view = View.inflate(this, R.layout.dialog_change_password, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setTitle(R.string.user_profile_change_password_label)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // The positive button's listener is replaced in onShow because a button set through the
        // builder always closes the dialog; this way invalid input keeps the dialog open.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Obtain password values
                        String oldPassword = ((WBEditText)view.findViewById(R.id.dialog_change_password_current)).getText().toString();
                        String newPassword = ((WBEditText)view.findViewById(R.id.dialog_change_password_new)).getText().toString();
                        String confirmPassword = ((WBEditText)view.findViewById(R.id.dialog_change_password_repeat)).getText().toString();

                        // Checks run in order: all three fields non-empty, both new values at
                        // least 4 characters, then equal; for example "abc" fails the length check
                        // before equality is tested.
                        if(!StringUtils.isEmptyOrNull(oldPassword) && !StringUtils.isEmptyOrNull(newPassword) && !StringUtils.isEmptyOrNull(confirmPassword)) {
                            if (newPassword.length() >= 4 && confirmPassword.length() >= 4) {
                                if(!newPassword.equals(confirmPassword)) {
                                    Toast.makeText(AlarmEditionActivity.this, R.string.error_register_password_not_equal, Toast.LENGTH_SHORT).show();
                                } else {
                                    UserServices userServices = ServiceLocator.getInstance().getService(UserServices.class);

                                    //Passwords are hashed with MD5 and the result is hashed again with SHA-1
                                    String oldPasswordDigest = EncryptionUtils.getStringMessageDigest(EncryptionUtils.getStringMessageDigest(oldPassword, EncryptionUtils.MD5), EncryptionUtils.SHA1);
                                    String newPasswordDigest = EncryptionUtils.getStringMessageDigest(EncryptionUtils.getStringMessageDigest(newPassword, EncryptionUtils.MD5), EncryptionUtils.SHA1);

                                    APILoginTO loginTO = LocalCacheUtils.getFromCache(getApplicationContext(),APILoginTO.class);
                                    Call<DefaultReponseTO> response = userServices.changePassword(loginTO.getApiLogin().getGen_token(),
                                            ApplicationUtils.getBackendWebservicesVersion(AlarmEditionActivity.this), oldPasswordDigest, newPasswordDigest, getAuthToken());

                                    response.enqueue(new Callback<DefaultReponseTO>() {
                                        @Override
                                        public void onResponse(Call<DefaultReponseTO> call, Response<DefaultReponseTO> response) {
                                            DefaultReponseTO resp = response.body();
                                            if(resp == null) {
                                                Toast.makeText(AlarmEditionActivity.this, R.string.generic_error, Toast.LENGTH_LONG).show();
                                            } else if(resp.getMeta().getResultCode().equals("0")) {
                                                Toast.makeText(AlarmEditionActivity.this, getString(R.string.password_changed_successfully), Toast.LENGTH_LONG).show();
                                            } else {
                                                // Codes other than "0" show the server's own message
                                                // text.
                                                Toast.makeText(AlarmEditionActivity.this, resp.getMeta().getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<DefaultReponseTO> call, Throwable t) {
                                            onRequestError(t.getLocalizedMessage());
                                        }
                                    });

                                    // Dismissed right after the request is queued, so the outcome
                                    // is reported by a toast after the dialog has closed.
                                    alertDialog.dismiss();
                                }
                            } else {
                                Toast.makeText(AlarmEditionActivity.this, R.string.error_register_password_too_short, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AlarmEditionActivity.this, R.string.error_register_all_data_obligatory, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        alertDialog.show();

    }

    /**
     * For example, name "Euro" and symbol "EUR" give "Euro (EUR)".
     */
    private String currencyToText(CoinTypes coinTypes) {
        return coinTypes.getName() + " (" + coinTypes.getSymbol() + ")";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_profile_menu, menu);
        return true;
    }

    /**
     * isShown is true only when the view and all its ancestors are visible, so the save item
     * appears only when neither the error container nor the progress bar is on screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //We hide the save user profile button in order to avoid clicks on it before the profile is loaded
        menu.findItem(R.id.save_user_profile).setVisible(!networkErrorContainer.isShown() && !progress.isShown());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back, and every item, handled or not, is still passed to the
        // superclass.
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The error is always logged, but the views change only when isPaused reports the activity is
     * not paused.
     */
    protected void onRequestError(RetrofitError error) {
        Log.e(TAG, "UserProfile", error);
        if(!isPaused()) {
            // hideProgress makes the form visible, and showNetworkErrorMsg then hides it again, so
            // the error container is what ends up shown.
            hideProgress();
            showNetworkErrorMsg(error);
            invalidateOptionsMenu();
        }
    }

    protected void onRequestError(String msg) {
        Log.e(TAG, "UserProfile");
        if(!isPaused()) {
            hideProgress();
            showNetworkErrorMsg(msg);
            invalidateOptionsMenu();
        }
    }

    /**
     * Both overloads show the error container and hide the progress bar and form; they differ only
     * in what they log.
     */
    private void showNetworkErrorMsg(RetrofitError error) {
        Log.e(TAG, "requestDashboardDetails", error);
        networkErrorContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        formScrollView.setVisibility(View.GONE);
    }

    private void showNetworkErrorMsg(String msg) {
        Log.e(TAG, "requestDashboardDetails " + msg);
        networkErrorContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        formScrollView.setVisibility(View.GONE);
    }
}
