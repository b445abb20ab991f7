/*
 * Edits or creates a single schedule alarm for a plug and sends it to the backend. getExtras reads
 * the alarm from the launching intent and sets the newAlarm flag. setAlarmView then binds the
 * alarm's start and stop times, seven day flags and repeat flag to views whose listeners write
 * straight back into that same Alarm object. The save menu item posts it as a new alarm or updates
 * it, and delete removes it; every request carries the token from the cached login. On a "0"
 * result code the alarm is returned to the caller in the result intent and the activity finishes.
 * Whether a start or stop value view is visible decides which times are sent.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.events.UIThreadOnClickBtnNewDevice;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.AlarmsTO;
import com.velvivia.senseye.models.DefaultReponseTO;
import com.velvivia.senseye.models.common.Alarm;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.view.components.adapters.AlarmListAdapter;
import com.velvivia.senseye.webservices.DeviceServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity that centralize all the operations for viewing, adding and editing alarms in Wiseplugs.
 */
public class EditWibeeePlugActivity extends BaseHelpActivity {

    /**
     * Returned by getActivityTag and used as the log tag in every Log call here.
     */
    public static final String TAG = "EditWibeeePlugActivity";
    /**
     * The alarms.
     */
    private AlarmsTO alarmsTO;
    /**
     * The elements of the view
     */
    Toolbar toolbar;
    /**
     * A start or stop value label being VISIBLE is what marks that time as enabled: updateAlarm
     * and createNewAlarm read this visibility, not the alarm's strings, when they decide which
     * times to send.
     */
    WBTextView tvStartHourEdit;
    WBTextView tvStartHourValueEdit;
    WBTextView tvStopHourEdit;
    WBTextView tvStopHourValueEdit;
    /**
     * Each day label shows its flag through text colour only: chart_phase_1 when the day is on,
     * white_fifty_transp when it is off.
     */
    WBTextView tvMoEdit;
    WBTextView tvTuEdit;
    WBTextView tvWeEdit;
    WBTextView tvThEdit;
    WBTextView tvFrEdit;
    WBTextView tvSaEdit;
    WBTextView tvSuEdit;
    CheckBox cbRepeatEdit;
    LinearLayout llStartTimeEdit;
    LinearLayout llStopTimeEdit;
    /**
     * The alarms list.
     */
    private ArrayList<Alarm> alarms;
    /**
     * The alarm being edited or created. It is set once by getExtras, changed in place by every
     * listener in setAlarmView, sent to the service and finally returned in the result intent.
     */
    private Alarm alarm;
    /**
     * True when the alarm came in as EXTRA_NEW_ALARM; on save it selects createNewAlarm over
     * updateAlarm.
     */
    private boolean newAlarm;
    protected Dialog dialog;
    /**
     * List of the timezones.
     */
    protected LinkedHashMap<String, String> timezones;
    private AlarmListAdapter alarmListAdapter;
    /**
     * Result-intent key used after a successful create.
     */
    public static final String ALARM = "ALARM";
    /**
     * Result-intent key used after a successful update or delete, so the caller can tell these
     * cases from a create.
     */
    public static final String EDIT_ALARM = "EDIT_ALARM";

    @Override
    protected String getActivityTag() {
        return EditWibeeePlugActivity.TAG;
    }

    /**
     * Sets the back icon and the edit title on the toolbar, then loads and shows the alarm; the
     * toolbar must already be bound to its view when this runs.
     */
    protected void initActivity() {
        Log.v(TAG, "Inicia actividad de schedule");

        toolbar.setNavigationIcon(R.drawable.ic_back);
        setDisplayHomeAsUpEnabled(toolbar, getString(R.string.action_edit));
        getExtras();
    }

    @Override
    protected boolean isBusActivity() {
        return true;
    }

    /**
     * List of new alarms which are not updated through the webservices.
     */
    private ArrayList<Alarm> newAlarms = new ArrayList<Alarm>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Method that retrieves the alarm to edit or create from the extras and shows it.
     */
    private void getExtras() {

        // An EXTRA_ALARM extra means an existing alarm is edited; an EXTRA_NEW_ALARM extra means a
        // new one is created. EXTRA_ALARM is checked first and wins if both are present.
        Intent i = getIntent();

        if (getIntent().hasExtra("EXTRA_ALARM")) {
            alarm = i.getExtras().getParcelable("EXTRA_ALARM");
            newAlarm = false;
        } else if (getIntent().hasExtra("EXTRA_NEW_ALARM")) {
            alarm = i.getExtras().getParcelable("EXTRA_NEW_ALARM");
            newAlarm = true;

        }
        // setAlarmView dereferences alarm straight away, so one of the two extras must have
        // supplied it.
        setAlarmView();

    }

    /**
     * Method that sets the text and the visibility in the required fields.
     */
    private void setAlarmView() {
        // Set start time
        if (!StringUtils.isEmptyOrNull(alarm.getStart())) {
            // Server times can carry seconds; only "HH:MM" is kept for display and for the picker
            // parsing below, e.g. "08:30:00" becomes "08:30". updateAlarm and createNewAlarm add
            // ":00" back before sending.
            if (alarm.getStart().length() > 5) {
                alarm.setStart(alarm.getStart().substring(0, 5));
            }
            tvStartHourValueEdit.setText(alarm.getStart());
            tvStartHourValueEdit.setVisibility(View.VISIBLE);
            // A stored start time counts as enabled: its value is shown and the label gets the
            // active background.
            tvStartHourEdit.setBackgroundResource(R.drawable.plug_button);
        } else {
            tvStartHourValueEdit.setText("");
            // With no start time the value text is cleared, but its visibility is left as it
            // already is.
            llStartTimeEdit.setSelected(false);
        }

        // The label toggles the start time on or off by showing or hiding the value view; that
        // visibility is the enabled state that save reads.
        tvStartHourEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvStartHourValueEdit.getVisibility() == View.GONE) {
                    tvStartHourEdit.setBackgroundResource(R.drawable.plug_button);
                    tvStartHourValueEdit.setVisibility(View.VISIBLE);

                    // On the first enabling with no time, "00:00" is stored and shown, so the
                    // picker and the save step always have a value to work on.
                    if (alarm.getStart().isEmpty()) {
                        alarm.setStart(String.format("%02d", 0) + ":" + String.format("%02d", 0));
                        tvStartHourValueEdit.setText(alarm.getStart());
                    }


                } else {
                    // Disabling only hides the value and keeps alarm.start, so re-enabling
                    // restores the earlier time. Save sends "" for a hidden start time.
                    tvStartHourEdit.setBackgroundResource(R.drawable.bg_restore_calibration_button);
                    tvStartHourValueEdit.setVisibility(View.GONE);
                }
            }
        });

        // Tapping the shown time opens a 24-hour picker seeded from the stored time, or from the
        // current clock time when none is stored.
        tvStartHourValueEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                if (!StringUtils.isEmptyOrNull(alarm.getStart())) {
                    // Assumes the "HH:MM" form kept above, e.g. "07:45" gives hour 7 and minute
                    // 45.
                    hour = Integer.parseInt(alarm.getStart().substring(0, 2));
                    minute = Integer.parseInt(alarm.getStart().substring(3, 5));
                }
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(EditWibeeePlugActivity.this, R.style.AppTheme_AlertDialog, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Zero-pads both parts, e.g. hour 7 and minute 5 are stored as "07:05",
                        // keeping the fixed positions the parser above relies on.
                        String hour = String.format("%02d", selectedHour);
                        String minute = String.format("%02d", selectedMinute);
                        alarm.setStart(hour + ":" + minute);
                        tvStartHourValueEdit.setText(alarm.getStart());
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.show();
            }
        });

        // SETS THE STOP TIME IN CASE IT IS NEEDED
        if (!StringUtils.isEmptyOrNull(alarm.getStop())) {
            // The stop time follows exactly the same trimming, toggling, default and picker rules
            // as the start time.
            if (alarm.getStop().length() > 5) {
                alarm.setStop(alarm.getStop().substring(0, 5));
            }
            tvStopHourValueEdit.setText(alarm.getStop());
            tvStopHourValueEdit.setVisibility(View.VISIBLE);
            tvStopHourEdit.setBackgroundResource(R.drawable.plug_button);
        } else {
            tvStopHourValueEdit.setText("");
            llStopTimeEdit.setSelected(false);
        }

        tvStopHourEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvStopHourValueEdit.getVisibility() == View.GONE) {
                    tvStopHourEdit.setBackgroundResource(R.drawable.plug_button);
                    tvStopHourValueEdit.setVisibility(View.VISIBLE);

                    // Like the start toggle, enabling an empty stop time stores and shows "00:00".
                    if (alarm.getStop().isEmpty()) {
                        alarm.setStop(String.format("%02d", 0) + ":" + String.format("%02d", 0));
                        tvStopHourValueEdit.setText(alarm.getStop());
                    }

                } else {
                    tvStopHourEdit.setBackgroundResource(R.drawable.bg_restore_calibration_button);
                    tvStopHourValueEdit.setVisibility(View.GONE);
                }
            }
        });

        // The picker is seeded from alarm.stop in "HH:MM" form, or from the current time when it
        // is empty.
        tvStopHourValueEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                if (!StringUtils.isEmptyOrNull(alarm.getStop())) {
                    hour = Integer.parseInt(alarm.getStop().substring(0, 2));
                    minute = Integer.parseInt(alarm.getStop().substring(3, 5));
                }
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(EditWibeeePlugActivity.this, R.style.AppTheme_AlertDialog, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        String hour = String.format("%02d", selectedHour);
                        String minute = String.format("%02d", selectedMinute);
                        alarm.setStop(hour + ":" + minute);
                        tvStopHourValueEdit.setText(alarm.getStop());
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.show();
            }
        });

        // Set the days when they are activated
        if (!StringUtils.isEmptyOrNull(alarm.getMo())) {
            // Day flags are the strings "true" and "false". Any value containing "true" lights the
            // label; empty, null or anything else leaves it dimmed.
            if (alarm.getMo().contains("true")) {
                tvMoEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.chart_phase_1));
            } else {
                tvMoEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_fifty_transp));

            }
        } else {
            tvMoEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_fifty_transp));
        }

        tvMoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only turns the day on when the flag is exactly "false"; any other value,
                // including "true" or an empty string, is set to "false". A day whose flag starts
                // empty therefore stays off on the first tap and turns on at the second.
                if (alarm.getMo().equals("false")) {
                    tvMoEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.chart_phase_1));
                    alarm.setMo("true");
                } else {
                    tvMoEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_fifty_transp));
                    alarm.setMo("false");
                }
            }
        });

        // Tuesday through Sunday below repeat Monday's display rule and tap toggle, each on its
        // own flag and label.
        if (!StringUtils.isEmptyOrNull(alarm.getTue())) {
            if (alarm.getTue().contains("true")) {
                tvTuEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.chart_phase_1));
            } else {
                tvTuEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_fifty_transp));

            }
        } else {
            tvTuEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_fifty_transp));
        }

        tvTuEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarm.getTue().equals("false")) {
                    tvTuEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.chart_phase_1));
                    alarm.setTue("true");
                } else {
                    tvTuEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_fifty_transp));
                    alarm.setTue("false");
                }
            }
        });

        if (!StringUtils.isEmptyOrNull(alarm.getWe())) {
            if (alarm.getWe().contains("true")) {
                tvWeEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.chart_phase_1));
            } else {
                tvWeEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_fifty_transp));

            }
        } else {
            tvWeEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_fifty_transp));
        }

        tvWeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarm.getWe().equals("false")) {
                    tvWeEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.chart_phase_1));
                    alarm.setWe("true");
                } else {
                    tvWeEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_fifty_transp));
                    alarm.setWe("false");
                }
            }
        });

        if (!StringUtils.isEmptyOrNull(alarm.getThu())) {
            if (alarm.getThu().contains("true")) {
                tvThEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.chart_phase_1));
            } else {
                tvThEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_fifty_transp));

            }
        } else {
            tvThEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_fifty_transp));
        }

        tvThEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarm.getThu().equals("false")) {
                    tvThEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.chart_phase_1));
                    alarm.setThu("true");
                } else {
                    tvThEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_fifty_transp));
                    alarm.setThu("false");
                }
            }
        });

        if (!StringUtils.isEmptyOrNull(alarm.getFri())) {
            if (alarm.getFri().contains("true")) {
                tvFrEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.chart_phase_1));
            } else {
                tvFrEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_fifty_transp));

            }
        } else {
            tvFrEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_fifty_transp));
        }

        tvFrEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarm.getFri().equals("false")) {
                    tvFrEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.chart_phase_1));
                    alarm.setFri("true");
                } else {
                    tvFrEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_fifty_transp));
                    alarm.setFri("false");
                }
            }
        });

        if (!StringUtils.isEmptyOrNull(alarm.getSat())) {
            if (alarm.getSat().contains("true")) {
                tvSaEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.chart_phase_1));
            } else {
                tvSaEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_fifty_transp));

            }
        } else {
            tvSaEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_fifty_transp));
        }

        tvSaEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarm.getSat().equals("false")) {
                    tvSaEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.chart_phase_1));
                    alarm.setSat("true");
                } else {
                    tvSaEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_fifty_transp));
                    alarm.setSat("false");
                }
            }
        });

        if (!StringUtils.isEmptyOrNull(alarm.getSun())) {
            if (alarm.getSun().contains("true")) {
                tvSuEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.chart_phase_1));
            } else {
                tvSuEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_fifty_transp));

            }
        } else {
            tvSuEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_fifty_transp));
        }

        tvSuEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarm.getSun().equals("false")) {
                    tvSuEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.chart_phase_1));
                    alarm.setSun("true");
                } else {
                    tvSuEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white_fifty_transp));
                    alarm.setSun("false");
                }
            }
        });

        // The repeat flag maps to the checkbox the same way: checked only when the string contains
        // "true".
        if (!StringUtils.isEmptyOrNull(alarm.getRepeat())) {
            if (alarm.getRepeat().contains("true")) {
                cbRepeatEdit.setChecked(true);
            } else {
                cbRepeatEdit.setChecked(false);

            }
        } else {
            cbRepeatEdit.setChecked(false);
        }

        // The listener is attached after setChecked above, so setting the initial state fires no
        // callback and does not rewrite alarm.repeat. From here on each change stores "true" or
        // "false".
        cbRepeatEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    alarm.setRepeat("true");
                } else {
                    alarm.setRepeat("false");
                }
            }
        });


    }

    protected void requestDevicesPost(final AlarmsTO response) {

        Log.i(TAG, "Llegamos al post");

        // A response with a null or empty alarm list is ignored and leaves the previous alarmsTO
        // and alarms in place. alarms is the list that onEvent later inserts into.
        if (null != response && null != response.getAlarmList() && !response.getAlarmList().isEmpty()) {
            Log.i(TAG, "Llegamos al post dentro");
            alarmsTO = response;
            alarms = (ArrayList<Alarm>) response.getAlarmList();
        }
    }


    protected void onRequestError(final String message) {
        // Here the error is processed
        Log.e(TAG, "EditWibeeePlugActivity");
        // The error dialog is only shown when isPaused() reports false; the message is passed
        // through ApplicationUtils.processErrorMessage first.
        if (!isPaused()) {
            Dialog dialog = UIUtils.createErrorDialog(this, ApplicationUtils.processErrorMessage(this, message), null);
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.save_alarm:
                // Saving needs at least one day flag that equals "true" exactly. With no day
                // selected, the tap does nothing and shows no message.
                if (alarm.getMo().equals("true") || alarm.getTue().equals("true") || alarm.getWe().equals("true") || alarm.getThu().equals("true") || alarm.getFri().equals("true") || alarm.getSat().equals("true") || alarm.getSun().equals("true")) {
                    // newAlarm, as set in getExtras, picks the request: createNewAlarm posts
                    // without an id, updateAlarm sends the existing id.
                    if (newAlarm) {
                        createNewAlarm();
                    } else {
                        updateAlarm();
                    }
                }
                break;
            case R.id.delete_alarm:
                // Deletes using the current alarm's device id and alarm id; the activity finishes
                // only when the service confirms.
                deleteAlarmOnService(alarm);
                break;
        }


        // Every branch falls through to the superclass result, including the home case, which has
        // already finished the activity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED and no alarm,
        // then plays the slide-out-right exit animation.
        finish();
        overridePendingTransition(
                R.anim.idle, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (alarm != null) {
            // The menu is chosen by the alarm's id, not by the newAlarm flag: an alarm without an
            // id gets the new-alarm menu, and one with an id, or no alarm at all, gets the edit
            // menu.
            if (alarm.getId() == null) {
                getMenuInflater().inflate(R.menu.edit_new_alarm_menu, menu);
            } else {
                getMenuInflater().inflate(R.menu.edit_alarm_menu, menu);

            }
        } else {
            getMenuInflater().inflate(R.menu.edit_alarm_menu, menu);
        }
        return true;
    }


    /**
     * Adds a blank Alarm at the top of alarms and also records it in newAlarms, then refreshes the
     * adapter. This needs alarms to have been filled by requestDevicesPost and alarmListAdapter to
     * be set.
     */
    public void onEvent(final UIThreadOnClickBtnNewDevice event) {
        final Alarm alarm = new Alarm();
        alarms.add(0, alarm);
        newAlarms.add(alarm);
        alarmListAdapter.notifyDataSetChanged();
    }

    /**
     * Method that will be used to change the status for each of the alarms, if it will be active or not.
     */
    protected void setAlarmActiveChangeOnService(final Alarm alarm, final String isActive) {
        // Sends the active or inactive state for one alarm, identified by its device id and alarm
        // id, with the cached login token and the backend version. The outcome is only logged,
        // with no change to the view or the alarm.
        final APILoginTO apiLogin = LocalCacheUtils.getFromCache(
                getApplicationContext(), APILoginTO.class);

        final DeviceServices deviceServices = ServiceLocator.getInstance().getService(DeviceServices.class);
        final Call<DefaultReponseTO> call = deviceServices.updateAlarmStatus(apiLogin
                .getApiLogin().getGen_token(), ApplicationUtils.getBackendWebservicesVersion(getBaseApplication()),
                alarm.getIdDevice(), alarm.getId(), isActive);

        // Here the response by the activation or disable from an alarm
        call.enqueue(new Callback<DefaultReponseTO>() {
            @Override
            public void onResponse(final Call<DefaultReponseTO> call,
                                   final Response<DefaultReponseTO> response) {
                // Success means a body with meta and result code "0"; any other response is
                // treated as a failure.
                final DefaultReponseTO body = response.body();
                //Making sure everything goes properly
                if (body != null && null != body.getMeta() && body.getMeta().getResultCode().equals("0")) {
                    Log.i(TAG, "Se ha actualizado el estado de la alarma correctamente");
                } else {
                    Log.e(TAG, "No se ha actualizado el estado de la alarma correctamente");
                }
            }

            @Override
            public void onFailure(final Call<DefaultReponseTO> call,
                                  final Throwable error) {
                // Transport failures such as no network reach the user through onRequestError, as
                // they do for every request in this class.
                onRequestError(error.getLocalizedMessage());
            }
        });

    }

    protected void deleteAlarmOnService(final Alarm alarm) {
        // Get the login
        final APILoginTO apiLogin = LocalCacheUtils.getFromCache(
                getApplicationContext(), APILoginTO.class);

        // deleteAlarm
        final DeviceServices deviceServices = ServiceLocator.getInstance()
                .getService(DeviceServices.class);

        // The delete request carries the cached login token, the backend version, the device id
        // and the alarm id.
        final Call<DefaultReponseTO> call = deviceServices
                .deleteAlarm(apiLogin.getApiLogin().getGen_token(), ApplicationUtils.getBackendWebservicesVersion(getBaseApplication()),
                        alarm.getIdDevice(), alarm.getId());

        call.enqueue(new Callback<DefaultReponseTO>() {
            @Override
            public void onResponse(final Call<DefaultReponseTO> call,
                                   final Response<DefaultReponseTO> response) {

                // On result code "0" the deleted alarm is returned under EDIT_ALARM. Other
                // responses are only logged and the screen stays open.
                final DefaultReponseTO body = response.body();
                //Making sure everything goes properly
                if (body != null && null != body.getMeta() && body.getMeta().getResultCode().equals("0")) {
                    Log.i(TAG, "Se ha borrado la alarma correctamente");
                    setResultAndFinish(EDIT_ALARM);
                } else {
                    Log.e(TAG, "No se ha borrado la alarma correctamente");
                }
            }

            @Override
            public void onFailure(final Call<DefaultReponseTO> call,
                                  final Throwable error) {
                onRequestError(error.getLocalizedMessage());
            }
        });


    }

    /**
     * Method that will be used to update an alarm.
     */
    protected void updateAlarm() {


        // Times are normalised before sending. A visible value gets seconds added and a hidden one
        // is sent as "", so the visibility of the value views decides what the server receives.
        final DeviceServices deviceServices = ServiceLocator.getInstance().getService(DeviceServices.class);

        if (tvStartHourValueEdit.getVisibility() == View.VISIBLE) {
            // "08:30" becomes "08:30:00". A value already longer than five characters is left
            // alone, so a second save after a failed request does not append ":00" twice.
            alarm.setStart(alarm.getStart().length() > 5 ? alarm.getStart() : alarm.getStart() + ":00");
        } else {
            alarm.setStart("");
        }

        if (tvStopHourValueEdit.getVisibility() == View.VISIBLE) {
            alarm.setStop(alarm.getStop().length() > 5 ? alarm.getStop() : alarm.getStop() + ":00");
        } else {
            alarm.setStop("");
        }
        // With both times hidden no request is made and the user gets no feedback, although
        // alarm.start and alarm.stop have already been cleared.
        if (tvStartHourValueEdit.getVisibility() == View.VISIBLE || tvStopHourValueEdit.getVisibility() == View.VISIBLE) {
            final APILoginTO apiLogin = LocalCacheUtils.getFromCache(
                    getApplicationContext(), APILoginTO.class);
            // Sends the full alarm (times, repeat flag and all seven day flags) with its id, so
            // the server can replace the existing alarm's schedule.
            final Call<DefaultReponseTO> call = deviceServices.updateAlarm(apiLogin
                            .getApiLogin().getGen_token(), ApplicationUtils.getBackendWebservicesVersion(getBaseApplication()),
                    alarm.getIdDevice(), alarm.getId(), alarm.getStart(),
                    alarm.getStop(), alarm.getRepeat(), alarm.getMo(),
                    alarm.getTue(), alarm.getWe(), alarm.getThu(),
                    alarm.getFri(), alarm.getSat(), alarm.getSun());

            call.enqueue(new Callback<DefaultReponseTO>() {
                @Override
                public void onResponse(final Call<DefaultReponseTO> call,
                                       final Response<DefaultReponseTO> response) {
                    // On success the edited alarm is returned under EDIT_ALARM. On a non-zero
                    // result that carries a meta block, the server's own message is shown in the
                    // error dialog.
                    final DefaultReponseTO body = response.body();
                    //Making sure everything goes properly
                    if (body != null && null != body.getMeta() && body.getMeta().getResultCode().equals("0")) {
                        Log.i(TAG, "Se ha actualizado la alarma correctamente");
                        setResultAndFinish(EDIT_ALARM);
                    } else {
                        if (body != null && null != body.getMeta()) {
                            onRequestError(body.getMeta().getMessage());
                        }
                        Log.e(TAG, "No se han actualizado todas las alarmas correctamente");
                    }
                }

                @Override
                public void onFailure(final Call<DefaultReponseTO> call,
                                      final Throwable error) {
                    onRequestError(error.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Method that will be used to create a new alarm.
     */
    protected void createNewAlarm() {


        // Follows updateAlarm's time normalisation and its rule that at least one time must be
        // visible, but posts the alarm without an id.
        final DeviceServices deviceServices = ServiceLocator.getInstance().getService(DeviceServices.class);

        if (tvStartHourValueEdit.getVisibility() == View.VISIBLE) {
            alarm.setStart(alarm.getStart().length() > 5 ? alarm.getStart() : alarm.getStart() + ":00");
        } else {
            alarm.setStart("");
        }

        if (tvStopHourValueEdit.getVisibility() == View.VISIBLE) {
            alarm.setStop(alarm.getStop().length() > 5 ? alarm.getStop() : alarm.getStop() + ":00");
        } else {
            alarm.setStop("");
        }

        // With both times hidden nothing is posted and the screen stays open.
        if (tvStartHourValueEdit.getVisibility() == View.VISIBLE || tvStopHourValueEdit.getVisibility() == View.VISIBLE) {
            final APILoginTO apiLogin = LocalCacheUtils.getFromCache(
                    getApplicationContext(), APILoginTO.class);
            final Call<DefaultReponseTO> call = deviceServices.postNewAlarm(apiLogin
                            .getApiLogin().getGen_token(), ApplicationUtils.getBackendWebservicesVersion(getBaseApplication()),
                    alarm.getIdDevice(), alarm.getStart(),
                    alarm.getStop(), alarm.getRepeat(), alarm.getMo(),
                    alarm.getTue(), alarm.getWe(), alarm.getThu(),
                    alarm.getFri(), alarm.getSat(), alarm.getSun());

            call.enqueue(new Callback<DefaultReponseTO>() {
                @Override
                public void onResponse(final Call<DefaultReponseTO> call,
                                       final Response<DefaultReponseTO> response) {
                    // On result code "0" the alarm is returned under ALARM, which tells the caller
                    // it was created. A non-zero result is only logged, unlike updateAlarm, which
                    // also shows the server message.
                    final DefaultReponseTO body = response.body();
                    //Making sure everything goes properly
                    if (body != null && body.getMeta() != null && body.getMeta().getResultCode().equals("0")) {
                        Log.i(TAG, "Se hala alarma correctamente");
                        setResultAndFinish(EditWibeeePlugActivity.ALARM);

                    } else {
                        Log.e(TAG, "No se han creado todas las alarmas correctamente");
                    }
                }

                @Override
                public void onFailure(final Call<DefaultReponseTO> call,
                                      final Throwable error) {
                    onRequestError(error.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * The key passed in, ALARM or EDIT_ALARM, tells the caller what happened. The value is the
     * alarm as edited here, sent as the same Parcelable type that getExtras read.
     */
    private void setResultAndFinish(String alarmOk) {
        Intent data = new Intent();
        data.putExtra(alarmOk, alarm);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

}
