/*
 * Binds one dashboard's monthly energy figures to two circular seek bars and sets its last-update
 * text, type icon and status icon. setupTypeStatusIndicator turns four numeric strings into
 * rounded ints, treating empty or null as 0. It gives both bars one shared maximum from
 * getMaximum, so their fills are drawn on the same scale. One second later it starts one-second
 * animations from 0: current-month progress, the prevision value as progress alpha on that same
 * bar, and previous-month progress on the second bar. The getters hand the looked-up views to the
 * adapter, and setOnClickListener puts a click handler on the whole row.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.enums.DeviceType;
import com.velvivia.senseye.utils.DateUtils;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.CircularSeekBar;
import com.velvivia.senseye.view.components.WBTextView;

import java.util.Arrays;

public class DashboardTypeStatusViewHolder extends RecyclerView.ViewHolder {

	public static final String TAG = DashboardTypeStatusViewHolder.class
			.getSimpleName();

    private Context context;

    private CircularSeekBar sbCurrentMonth;

    private CircularSeekBar sbLastMonth;

    private ImageView btnDeviceType;

    private ImageView icWifiStatus;

    private WBTextView tvLastUpdate;

    private ImageView icChartsRealTime;

    private ImageView ivSendEmail;

    private View rootView;

    /**
     * Looks up every child view once per holder, so rebinding a recycled holder needs no further
     * lookups.
     */
    public DashboardTypeStatusViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        this.sbCurrentMonth = (CircularSeekBar) rootView
                .findViewById(R.id.sb_current);
        this.sbLastMonth = (CircularSeekBar) rootView
                .findViewById(R.id.sb_last_month);
        this.btnDeviceType = (ImageView) rootView
                .findViewById(R.id.ic_device_type);
        this.icWifiStatus = (ImageView) rootView
                .findViewById(R.id.ic_wifi_status);
        this.tvLastUpdate = (WBTextView) rootView
                .findViewById(R.id.tv_last_update);
        this.icChartsRealTime = (ImageView) rootView
                .findViewById(R.id.ic_charts_real_time);
        this.ivSendEmail = (ImageView) rootView.findViewById(R.id.iv_send_email);
    }

    public CircularSeekBar getSbCurrentMonth() {
        return sbCurrentMonth;
    }

    public CircularSeekBar getSbLastMonth() {
        return sbLastMonth;
    }

    public ImageView getBtnDeviceType() {
        return btnDeviceType;
    }

    public ImageView getIcWifiStatus() {
        return icWifiStatus;
    }

    public WBTextView getTvLastUpdate() {
        return tvLastUpdate;
    }

    public ImageView getIcChartsRealTime() {
        return icChartsRealTime;
    }

    /**
     * Replaces only the stored reference; the view in the layout stays where it is.
     */
    public void setIcChartsRealTime(ImageView icChartsRealTime) {
        this.icChartsRealTime = icChartsRealTime;
    }

    public ImageView getIvSendEmail() {
        return ivSendEmail;
    }

    public void setIvSendEmail(ImageView ivSendEmail) {
        this.ivSendEmail = ivSendEmail;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Creates a Handler on the calling thread's Looper, so this must run on a thread with a
     * Looper, normally the main thread. Each call posts its own delayed runnable.
     */
    public void setupTypeStatusIndicator(Dashboard dashboard, Context context) {

		int mensalPrevision = 0;
		// Each value is parsed as a float and rounded to the nearest int, for example "12.6"
		// becomes 13. A string that is not a number makes Float.parseFloat throw
		// NumberFormatException.
		if (!StringUtils.isEmptyOrNull(dashboard.getMonthlyEnergyPrevision())) {
			mensalPrevision = Math.round(Float.parseFloat(dashboard
					.getMonthlyEnergyPrevision()));
		}

		int lastMonth = 0;
		if (!StringUtils.isEmptyOrNull(dashboard.getMonthlyEnergyPrevious())) {
			lastMonth = Math.round(Float.parseFloat(dashboard
					.getMonthlyEnergyPrevious()));
		}

		int currentMonth = 0;
		if (!StringUtils.isEmptyOrNull(dashboard.getMonthlyEnergyConsumption())) {
			currentMonth = Math.round(Float.parseFloat(dashboard
					.getMonthlyEnergyConsumption()));
		}

		int target = 0;
		if (!StringUtils.isEmptyOrNull(dashboard.getTarget())) {
			target = Math.round(Float.parseFloat(dashboard.getTarget()));
		}

		// Example: target 100, current 80, last 120 and prevision 90 sort to [80, 90, 100, 120],
		// so both bars get a maximum of 140.
		int maximum = getMaximum(target, currentMonth, lastMonth, mensalPrevision);

        this.context = context;

        sbCurrentMonth.setMax(maximum);
        sbLastMonth.setMax(maximum);
        // Only the last-month bar receives the target.
        sbLastMonth.setTarget(target);


        // The counters above are reassigned, so they are not effectively final; these final copies
        // let the anonymous Runnable capture them.
        final int monthlyEnergyConsumption = currentMonth;
        final int monthlyEnergyPrevision = mensalPrevision;
        final int monthlyEnergyPrevious = lastMonth;

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                animateSeekBar(sbCurrentMonth, 0, monthlyEnergyConsumption);
                // The prevision value drives the alpha of the current-month bar, not a second
                // progress value.
                animateSeekBarAlpha(sbCurrentMonth, 0, monthlyEnergyPrevision);
                animateSeekBar(sbLastMonth, 0, monthlyEnergyPrevious);
            }
        }, 1000);

        // With no last update the text is cleared, so a recycled holder does not show the
        // time from an earlier binding.
        if (!StringUtils.isEmptyOrNull(dashboard.getLastUpdate())) {
            tvLastUpdate.setText(DateUtils.getLastUpdateText(context, dashboard));
        } else {
            tvLastUpdate.setText("");
        }

        // device type icon
        setupDashboardIcon(dashboard);

        // dashboard status
        setupDashboardStatus(dashboard);

        // single devices with a version 4 firmware
        if (!dashboard.isGroup()) {

            if (!StringUtils.isEmptyOrNull(dashboard.getFirmware())
                    && (dashboard.getFirmware().substring(dashboard.getFirmware().length() - 1)
                    .equals("4")
                    || (dashboard.getFirmware().substring(0, 1).equals("4")
                    && dashboard.getFirmware().length() >= 3
                    && dashboard.getFirmware().substring(dashboard.getFirmware().length() - 3).matches("\\d{3}")
                    && Integer.parseInt(dashboard
                    .getFirmware().substring(dashboard.getFirmware().length() - 3)) >= 150))) {

                if ("0".equals(dashboard.getStatus())) {
                }
            }
        }
    }

    /**
     * Sorts a fresh four-element array so that index 3 holds the largest value, then adds 20 of
     * headroom. With all four inputs at 0 the maximum is 20.
     */
    private int getMaximum(int target, int currentMonth, int lastMonth, int mensalPrevision) {
        int[] arr = {currentMonth, target, lastMonth, mensalPrevision};
        Arrays.sort(arr);
        return Math.round(arr[3]) + 20;
    }

    /**
     * Hides the icon when the type is empty or null, so a recycled holder does not keep the icon
     * from an earlier dashboard.
     */
    private void setupDashboardIcon(Dashboard dashboard) {
        if (!StringUtils.isEmptyOrNull(dashboard.getType())) {
            DeviceType deviceType = DeviceType.from(dashboard.getType());
            btnDeviceType.setVisibility(View.VISIBLE);
            btnDeviceType.setImageResource(deviceType.getIcon());
        } else {
            btnDeviceType.setVisibility(View.GONE);
        }
    }

    /**
     * The icon is hidden both for an empty status and when UIUtils.getStatusIcon returns 0,
     * meaning there is no resource to show.
     */
    private void setupDashboardStatus(Dashboard dashboard) {
        if (!StringUtils.isEmptyOrNull(dashboard.getStatus())) {
            int resId = UIUtils.getStatusIcon(dashboard.getStatus());
            if (resId != 0) {
                icWifiStatus.setVisibility(View.VISIBLE);
                icWifiStatus.setImageResource(resId);
            } else {
                icWifiStatus.setVisibility(View.GONE);
            }
        } else {
            icWifiStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches the listener to the whole root view, not to any single icon.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        rootView.setOnClickListener(listener);
    }

    /**
     * ValueAnimator.ofInt steps ints from 'from' to 'to' over 1000 ms, using the default
     * accelerate-decelerate interpolator, and pushes each frame into setProgress.
     */
    private void animateSeekBar(final CircularSeekBar seekBar, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (int) valueAnimator.getAnimatedValue();
                seekBar.setProgress(animatedValue);
            }
        });
        animator.start();
    }

    /**
     * Same timing as animateSeekBar, but each frame goes to setProgressAlpha instead of
     * setProgress.
     */
    private void animateSeekBarAlpha(final CircularSeekBar seekBar, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (int) valueAnimator.getAnimatedValue();
                seekBar.setProgressAlpha(animatedValue);
            }
        });
        animator.start();
    }
}
