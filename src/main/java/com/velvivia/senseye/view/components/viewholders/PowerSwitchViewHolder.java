/*
 * Drives an on/off switch card for a dashboard. setup shows the stored power state, and a user
 * toggle sends the new state to the backend through SetDashboardPowerTask. onSetDashboardPower
 * then applies the result or rolls it back. While a request is pending, the switch is hidden
 * behind a spinner. The dashboard field is shared between setup and the toggle handler, so setup
 * must run before the switch is used.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.velvivia.senseye.R;
import com.velvivia.senseye.WiBeeeApplication;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.view.components.tasks.SetDashboardPowerTask;

public class PowerSwitchViewHolder extends BaseDashboardViewHolder implements
        CompoundButton.OnCheckedChangeListener, SetDashboardPowerTask.OnSetDashboardPowerListener {

    private static final String TAG = "PowerSwitchViewHolder";

    private SwitchCompat powerSwitch;
    private CircularProgressView progressView;
    private WBTextView text, title;
    private Dashboard dashboard;
    private Context context;

    public PowerSwitchViewHolder(View itemView) {
        super(itemView);
        this.powerSwitch = (SwitchCompat) itemView.findViewById(R.id.switch_power);
        this.progressView = (CircularProgressView) itemView.findViewById(R.id.switch_power_progress);
        this.text = (WBTextView) itemView.findViewById(R.id.power_switch_text);
        this.title = (WBTextView) itemView.findViewById(R.id.tv_title);

        // The application context, not the hosting activity, is kept for resolving strings and
        // clearing the cache.
        context = itemView.getContext().getApplicationContext();
    }

    public void setup(final Dashboard dashboard) {
        progressView.setIndeterminate(true);
        hideProgress();
        this.dashboard = dashboard;
        // The listener is removed before setChecked so that showing the stored state does not
        // count as a user toggle and start a backend request.
        powerSwitch.setOnCheckedChangeListener(null);

        Log.d(TAG, "setup: dashboard.isTurnedOn: " + dashboard.isTurnedOn());
        powerSwitch.setChecked(dashboard.isTurnedOn());
        powerSwitch.setOnCheckedChangeListener(this);

        updateTexts(dashboard.isTurnedOn());
    }

    private void updateTexts(Boolean isTurnedOn) {
        if (isTurnedOn) {
            title.setText(context.getText(R.string.smartplug_power_info_message_on));
            text.setText(context.getString(R.string.power_switch_text_on));
        }
        else {
            title.setText(context.getText(R.string.smartplug_power_info_message_off));
            text.setText(context.getString(R.string.power_switch_text_off));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        showProgress();

        final WiBeeeApplication app = (WiBeeeApplication)
                powerSwitch.getContext().getApplicationContext();

        // The task gets the state the user asked for and reports back to this holder through
        // onSetDashboardPower.
        new SetDashboardPowerTask(app, dashboard, isChecked)
                .setDashboardPowerListener(this)
                .execute();
    }

    @Override
    public void onSetDashboardPower(Dashboard dashboard, boolean result, boolean isTurnedOn) {
        Log.d(TAG, "onSetDashboardPower: result: " + result + " isOn: " + isTurnedOn);
        hideProgress();
        if (result) {
            powerSwitch.setChecked(isTurnedOn);
            // On success, the dashboard object from the callback records the new state as "1" or
            // "0", the texts follow, and the whole local cache is cleared.
            dashboard.setPowerStatus(isTurnedOn ? "1" : "0");
            updateTexts(isTurnedOn);
            LocalCacheUtils.clearCacheFull(context);
        } else {
            // On failure, the switch goes back to the dashboard's stored state with the listener
            // detached, so the rollback does not send another request.
            powerSwitch.setOnCheckedChangeListener(null);
            powerSwitch.setChecked(dashboard.isTurnedOn());
            powerSwitch.setOnCheckedChangeListener(this);
        }
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        powerSwitch.setVisibility(View.GONE);
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
        powerSwitch.setVisibility(View.VISIBLE);
    }
}
