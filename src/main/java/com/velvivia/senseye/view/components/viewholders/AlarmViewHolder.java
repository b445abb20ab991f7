/*
 * Binds one Alarm to a list row and turns the row's controls into actions. bind writes the start
 * and stop times, colours each weekday label, shows or removes the repeat marker and sets the
 * active switch. It also wires two listeners: toggling the switch sends the new state to the
 * backend through Retrofit, and tapping the row opens the edit screen with the alarm. A failed or
 * rejected request ends in onRequestError, which shows an error dialog on the context given to
 * bind. Every view and listener is set on each bind, so nothing from a previously shown alarm
 * carries over when the row is recycled.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.events.UIThreadOnAlarmsUpdate;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DefaultReponseTO;
import com.velvivia.senseye.models.common.Alarm;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.activities.EditWibeeePlugActivity_;
import com.velvivia.senseye.webservices.DeviceServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * View holder for alarms
 */
public class AlarmViewHolder extends RecyclerView.ViewHolder {

    /**
     * Key for the Alarm put into the edit intent. The putExtra overload used requires Alarm to be
     * Serializable or Parcelable.
     */
    public static final String EXTRA_ALARM = "EXTRA_ALARM";
    public static final String EXTRA_NEW_ALARM = "EXTRA_NEW_ALARM";

    private static final String TAG = "AlarmViewHolder";

    /**
     * The row view itself: it takes the click listener and supplies the context for colour
     * lookups.
     */
    private View rootView;
    /**
     * The selected state of the start and stop containers mirrors whether that time is set.
     */
    private LinearLayout llStart;
    private LinearLayout llStop;
    private TextView tvStartHour;
    private TextView tvStopHour;
    private TextView tvMon;
    private TextView tvTue;
    private TextView tvWed;
    private TextView tvThu;
    private TextView tvFri;
    private TextView tvSat;
    private TextView tvSun;
    private ImageView imRepeat;
    private SwitchCompat switchPlug;
    private LinearLayout layoutRepeat;

    public AlarmViewHolder(View view) {
        super(view);
        rootView = view;
        llStart = (LinearLayout) view.findViewById(R.id.ll_start_time);
        llStop = (LinearLayout) view.findViewById(R.id.ll_stop_time);
        tvStartHour = (TextView) view.findViewById(R.id.tv_start_hour_value);
        tvStopHour = (TextView) view.findViewById(R.id.tv_stop_hour_value);

        tvMon = (TextView) view.findViewById(R.id.tv_mo);
        tvTue = (TextView) view.findViewById(R.id.tv_tu);
        tvWed = (TextView) view.findViewById(R.id.tv_we);
        tvThu = (TextView) view.findViewById(R.id.tv_th);
        tvFri = (TextView) view.findViewById(R.id.tv_fr);
        tvSat = (TextView) view.findViewById(R.id.tv_sa);
        tvSun = (TextView) view.findViewById(R.id.tv_su);

        imRepeat = (ImageView) view.findViewById(R.id.ivRepeat);
        switchPlug = (SwitchCompat) view.findViewById(R.id.swActive);
        layoutRepeat = (LinearLayout) view.findViewById(R.id.layoutRepeat);
    }

    /**
     * Must run each time the holder shows an alarm. The context is captured by both listeners and
     * used later to start the edit screen and to show error dialogs.
     */
    public void bind(final Context context, final Alarm item) {
        if (!StringUtils.isEmptyOrNull(item.getStart())) {
            // Times longer than five characters are cut to five and written back into the Alarm,
            // so "08:30:00" becomes "08:30". Because the model itself changes, later binds and the
            // edit screen receive the short value.
            if (item.getStart().length() > 5) {
                item.setStart(item.getStart().substring(0, 5));
            }
            tvStartHour.setText(item.getStart());
            llStart.setSelected(true);
        } else {
            tvStartHour.setText("");
            llStart.setSelected(false);
        }

        if (!StringUtils.isEmptyOrNull(item.getStop())) {
            if (item.getStop().length() > 5) {
                item.setStop(item.getStop().substring(0, 5));
            }
            tvStopHour.setText(item.getStop());
            llStop.setSelected(true);
        } else {
            tvStopHour.setText("");
            llStop.setSelected(false);
        }

        // A day counts as on only if its string contains "true". contains is case-sensitive, so
        // "TRUE", "1", empty or null leave the label in the dimmed white_fifty_transp colour,
        // while on days get lgrey. The six day blocks below repeat this rule.
        if (!StringUtils.isEmptyOrNull(item.getMo())) {
            if (item.getMo().contains("true")) {
                tvMon.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.lgrey));
            } else {
                tvMon.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.white_fifty_transp));
            }
        } else {
            tvMon.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.white_fifty_transp));
        }
        if (!StringUtils.isEmptyOrNull(item.getTue())) {
            if (item.getTue().contains("true")) {
                tvTue.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.lgrey));
            } else {
                tvTue.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.white_fifty_transp));
            }
        } else {
            tvTue.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.white_fifty_transp));
        }
        if (!StringUtils.isEmptyOrNull(item.getWe())) {
            if (item.getWe().contains("true")) {
                tvWed.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.lgrey));
            } else {
                tvWed.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.white_fifty_transp));
            }
        } else {
            tvWed.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.white_fifty_transp));
        }
        if (!StringUtils.isEmptyOrNull(item.getThu())) {
            if (item.getThu().contains("true")) {
                tvThu.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.lgrey));
            } else {
                tvThu.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.white_fifty_transp));
            }
        } else {
            tvThu.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.white_fifty_transp));
        }
        if (!StringUtils.isEmptyOrNull(item.getFri())) {
            if (item.getFri().contains("true")) {
                tvFri.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.lgrey));
            } else {
                tvFri.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.white_fifty_transp));
            }
        } else {
            tvFri.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.white_fifty_transp));
        }
        if (!StringUtils.isEmptyOrNull(item.getSat())) {
            if (item.getSat().contains("true")) {
                tvSat.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.lgrey));
            } else {
                tvSat.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.white_fifty_transp));
            }
        } else {
            tvSat.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.white_fifty_transp));
        }
        if (!StringUtils.isEmptyOrNull(item.getSun())) {
            if (item.getSun().contains("true")) {
                tvSun.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.lgrey));
            } else {
                tvSun.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.white_fifty_transp));
            }
        } else {
            tvSun.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.white_fifty_transp));
        }

        // The repeat marker follows the same contains("true") rule. GONE removes it from the
        // layout rather than leaving an empty gap.
        if (!StringUtils.isEmptyOrNull(item.getRepeat())) {
            if (item.getRepeat().contains("true")) {
                layoutRepeat.setVisibility(View.VISIBLE);
            } else {
                layoutRepeat.setVisibility(View.GONE);
            }
        } else {
            layoutRepeat.setVisibility(View.GONE);
        }
        // A recycled row still holds the listener of the alarm it showed before: it is dropped
        // before the switch is set, so this setChecked sends no request.
        switchPlug.setOnCheckedChangeListener(null);
        // The active state follows the same rule; missing values are shown as off.
        if (!StringUtils.isEmptyOrNull(item.getActive())) {
            if (item.getActive().contains("true")) {
                switchPlug.setChecked(true);
            } else {
                switchPlug.setChecked(false);
            }
        } else {
            switchPlug.setChecked(false);
        }

        // Attached after setChecked, so it fires only for later toggles. It captures this bind's
        // item, so the request targets the alarm currently shown.
        switchPlug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateAlarmState(context, isChecked, item);
            }
        });

        // Replaced on every bind, so a tap opens the edit screen for the alarm bound last.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditWibeeePlugActivity_.class);
                intent.putExtra(EXTRA_ALARM, item);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Encodes the switch state as "1" or "0". It sends that with the session token from the
     * locally cached login, the backend web services version, and the device and alarm ids.
     * enqueue returns at once, and Retrofit delivers the callbacks later on Android's main thread,
     * which lets onRequestError show a dialog.
     */
    private void updateAlarmState(final Context context, boolean isChecked, final Alarm alarm) {
        String isActive = isChecked ? "1" : "0";
        String sessionId = LocalCacheUtils.getFromCache(context, APILoginTO.class).getApiLogin().getGen_token();
        DeviceServices deviceService = ServiceLocator.getInstance().getService(DeviceServices.class);
        Call<DefaultReponseTO> call = deviceService.updateAlarmStatus(sessionId, ApplicationUtils.getBackendWebservicesVersion(context), alarm.getIdDevice(), alarm.getId(), isActive);
        call.enqueue(new Callback<DefaultReponseTO>() {

            @Override
            public void onResponse(Call<DefaultReponseTO> call, Response<DefaultReponseTO> response) {
                DefaultReponseTO reponseTO = response.body();
                // Success needs a parsed body, its meta and a resultCode of "0". An HTTP error
                // status leaves body() null and takes the error branch.
                if (null != reponseTO && null != reponseTO.getMeta() && reponseTO.getMeta().getResultCode().equals("0")) {
                    Log.i(TAG, "Se ha actualizado el estado de la alarma correctamente");
                } else {
                    Log.e(TAG, "No se ha actualizado el estado de la alarma correctamente");
                    // The message is null when the body or meta is missing, and
                    // processErrorMessage then receives null.
                    String errorMessage = (null != reponseTO && null != reponseTO.getMeta()) ? reponseTO.getMeta().getMessage() : null;
                    onRequestError(context, errorMessage);
                }
            }

            @Override
            public void onFailure(Call<DefaultReponseTO> call, Throwable t) {
                // Reached when no HTTP response arrives, such as on a network failure, or when the
                // body cannot be converted. The throwable's localized message is passed on.
                onRequestError(context, t.getLocalizedMessage());
            }
        });
    }

    /**
     * Wraps the alarm and an action string in UIThreadOnAlarmsUpdate and posts it on the default
     * EventBus for any registered subscriber.
     */
    private void sendAlarmsChanged(Alarm alarm, String action) {
        UIThreadOnAlarmsUpdate event = new UIThreadOnAlarmsUpdate(alarm, action);
        EventBus.getDefault().post(event);
    }

    /**
     * Protected so subclasses can change how errors are shown. The raw message goes through
     * processErrorMessage, and the result is shown with createErrorDialog on the given context.
     */
    protected void onRequestError(Context context, String msg) {
        String message = null;
        Log.e(TAG, TAG);
        message = ApplicationUtils.processErrorMessage(context, msg);
        UIUtils.createErrorDialog(context, message, null).show();
    }
}
