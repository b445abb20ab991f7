/*
 * Fills a dashboard row that shows a ground resistance reading on a circular seek bar, plus a
 * device-type icon, a status icon and last-update text. setupTypeStatusIndicator is the entry
 * point. It parses the resistance and target, configures the bar, and schedules a delayed
 * animation from 0 up to the reading. It then sets the text and both icons. The getters expose the
 * icon and text views so an adapter can work with them directly.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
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

public class DashboardGroundStatusViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private ImageView btnDeviceType;
    private ImageView icWifiStatus;
    private WBTextView tvLastUpdate;
    private CircularSeekBar sbLastMonth;

    public DashboardGroundStatusViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        sbLastMonth = (CircularSeekBar) rootView.findViewById(R.id.sb_last_month);
        btnDeviceType = (ImageView) rootView.findViewById(R.id.ic_device_type);
        icWifiStatus = (ImageView) rootView.findViewById(R.id.ic_wifi_status);
        tvLastUpdate = (WBTextView) rootView.findViewById(R.id.tv_last_update);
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

    public View getRootView() {
        return rootView;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        rootView.setOnClickListener(onClickListener);
    }

    public void setupTypeStatusIndicator(Dashboard dashboard){
        // Both strings are parsed as floats and rounded to whole numbers, so "12.6" becomes 13 and
        // "12.4" becomes 12. A null or empty string gives 0, and a non-numeric string throws
        // NumberFormatException.
        int lastGroundResistance = StringUtils.isEmptyOrNull(dashboard.getLastGroundResistance()) ? 0 : Math.round(Float.parseFloat(dashboard.getLastGroundResistance()));
        int target = StringUtils.isEmptyOrNull(dashboard.getTarget()) ? 0 : Math.round(Float.parseFloat(dashboard.getTarget()));
        Context context = tvLastUpdate.getContext();
        // The maximum is fixed at 30 for every dashboard, independent of the target and the
        // reading.
        sbLastMonth.setMax(30);
        sbLastMonth.setTarget(target);
        sbLastMonth.setmIndicatorBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.img_ohm));
        // The no-argument Handler posts to the looper of the calling thread, and the runnable runs
        // 1000 ms later, so the fill starts one second after binding.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both animators run from 0 to the rounded reading over 1000 ms and feed progress
                // and alpha the same integer each frame; a reading of 13 steps both through 0 to
                // 13.
                animateSeekBar(sbLastMonth, 0, lastGroundResistance);
                animateSeekBarAlpha(sbLastMonth, 0, lastGroundResistance);
            }
        }, 1000);
        // The last-update text is written only when a date string exists; otherwise the view keeps
        // its earlier text.
        if (!StringUtils.isEmptyOrNull(dashboard.getLastUpdate())) {
            tvLastUpdate.setText(DateUtils.getLastUpdateText(context, dashboard));
        }
        setupDashboardIcon(dashboard);
        setupDashboardStatus(dashboard);

    }

    private void setupDashboardIcon(Dashboard dashboard){
        if (!StringUtils.isEmptyOrNull(dashboard.getType())) {
            DeviceType deviceType = DeviceType.from(dashboard.getType());
            btnDeviceType.setVisibility(View.VISIBLE);
            // Unlike the billing holder, this one uses the type's general icon rather than its
            // installation image.
            btnDeviceType.setImageResource(deviceType.getIcon());
        } else {
            btnDeviceType.setVisibility(View.GONE);
        }
    }

    private void setupDashboardStatus(Dashboard dashboard) {
        if (!StringUtils.isEmptyOrNull(dashboard.getStatus())) {
            int idDrawable = UIUtils.getStatusIcon(dashboard.getStatus());
            // A status that getStatusIcon maps to 0 is treated like no status and hides the icon.
            if (0 != idDrawable) {
                icWifiStatus.setVisibility(View.VISIBLE);
                icWifiStatus.setImageResource(idDrawable);
            } else {
                icWifiStatus.setVisibility(View.GONE);
            }
        } else {
            icWifiStatus.setVisibility(View.GONE);
        }
    }

    private void animateSeekBar(final CircularSeekBar seekBar, int lastGroundResistance, int value) {
        // The parameter named lastGroundResistance is the animation's start value, which the
        // caller passes as 0, and value is its end.
        ValueAnimator animator = ValueAnimator.ofInt(lastGroundResistance, value);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                seekBar.setProgress(value);
            }
        });
        animator.start();
    }

    private void animateSeekBarAlpha(final CircularSeekBar seekBar, int lastGroundResistance, int value) {
        ValueAnimator animator = ValueAnimator.ofInt(lastGroundResistance, value);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                seekBar.setProgressAlpha(value);
            }
        });
        animator.start();
    }
}
