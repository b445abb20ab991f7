/*
 * Switches a dashboard's power on or off away from the UI thread and reports the outcome back on
 * it. doInBackground resolves the dashboard URL and asks the device manager for that URL to apply
 * the state. onPostExecute then hands the dashboard, the result and the requested state to the
 * listener. Chain setDashboardPowerListener before execute so the reference exists when
 * onPostExecute reads it.
 */
package com.velvivia.senseye.view.components.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.velvivia.senseye.WiBeeeApplication;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.utils.ApplicationUtils;

import java.lang.ref.WeakReference;

public class SetDashboardPowerTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "SetDashboardPowerTask";

    /**
     * Held weakly so a pending task does not keep its listener alive. If the listener has been
     * collected, the result is dropped.
     */
    private WeakReference<OnSetDashboardPowerListener> listenerRef;
    private WiBeeeApplication application;
    private Dashboard dashboard;
    private boolean on;

    public SetDashboardPowerTask(WiBeeeApplication application, Dashboard dashboard, boolean on) {
        this.application = application;
        this.dashboard = dashboard;
        this.on = on;
    }

    public SetDashboardPowerTask setDashboardPowerListener(OnSetDashboardPowerListener listener) {
        this.listenerRef = new WeakReference<>(listener);
        return this;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Log.d(TAG, "doInBackground");
        String url = ApplicationUtils.getDashboardUrl(application, dashboard);
        // A null or empty URL, as judged by TextUtils.isEmpty, skips the device call and reports
        // false.
        if (!TextUtils.isEmpty(url)) {
            return application.getDeviceManager(url).power(dashboard, on);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // listenerRef is only set by setDashboardPowerListener, so it stays null when no listener
        // was given.
        OnSetDashboardPowerListener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null) {
            listener.onSetDashboardPower(dashboard, result, on);
        }
    }

    public interface OnSetDashboardPowerListener {
        void onSetDashboardPower(Dashboard dashboard, boolean result, boolean on);
    }
}
