/*
 * Card that lists a dashboard's members. setupDevicesList sets the title, empties deviceContainer,
 * inflates one row per device and then a footer; a click on the footer posts
 * UIThreadOnDashboardFooterClicked. Group dashboards get rows with status, firmware flag,
 * consumption, percentage and an animated seek bar that ignores touches. Other dashboards get rows
 * with location and target. A row click goes to the OnDeviceItemClickListener set by the caller.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.events.UIThreadOnDashboardFooterClicked;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.models.enums.DeviceType;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.WBTextView;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Locale;

public class DeviceListViewHolder extends RecyclerView.ViewHolder {

    /**
     * Taken from the title view in setupDevicesList and then used by addDevicesToHolder for the
     * kWh string, so it is only set once a binding has started.
     */
    private Context context;

    private LinearLayout deviceContainer;

    private WBTextView tvTitle;

    /**
     * Read at click time, so a listener set after binding still applies; while it is null, row
     * clicks do nothing.
     */
    private OnDeviceItemClickListener listener;

    public DeviceListViewHolder(View itemView) {
        super(itemView);
        this.deviceContainer = (LinearLayout) itemView
                .findViewById(R.id.device_list_container);
        this.tvTitle = (WBTextView) itemView.findViewById(R.id.tv_title);
    }

    public interface OnDeviceItemClickListener {
        public abstract void onDeviceItemClick(Device device);
    }

    public void setOnDeviceItemClickListener(OnDeviceItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * With a null dashboard or an empty type nothing is changed, and the earlier rows and title
     * stay on screen.
     */
    public void setupDevicesList(final Dashboard dashboard) {
        if (dashboard != null && !StringUtils.isEmptyOrNull(dashboard.getType())) {
            tvTitle.setText(dashboard.isGroup() ? R.string.devices_upper
                    : R.string.groups_upper);

            // Appends a space and the upper-cased name, in the default locale, to the resource
            // text just set. A null name throws here.
            tvTitle.setText(tvTitle.getText() + " " + dashboard.getName().toUpperCase());

            context = tvTitle.getContext();
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Without this, rebinding a recycled holder would append a second set of rows, and the
            // child-count checks in the loop and the footer would then skip items.
            deviceContainer.removeAllViews();
            if (dashboard.getDevices() != null && !dashboard.getDevices().isEmpty()) {
                addDevicesToHolder(vi, dashboard);
            }
            addFooterLayout(vi, dashboard);
        }
    }

    /**
     * deviceContainer outlives a binding. It is emptied at the start of each binding, then rows are appended.
     */
    private void addDevicesToHolder(LayoutInflater vi, final Dashboard dashboard) {

        final List<Device> devices = dashboard.getDevices();

        for (int i = 0; i < devices.size(); i++) {

            // The container was emptied first, so the child count equals i on each pass; with 3
            // devices it reads 0, 1, 2 and never breaks early.
            if (deviceContainer.getChildCount() >= devices.size()) {
                break;
            }

            final Device device = devices.get(i);

            RelativeLayout deviceListItem = null;
            // Group dashboards use dashboard_device_list_item and the others use
            // dashboard_group_list_item. The branches below rely on the matching child ids.
            if (dashboard.isGroup()) {
                deviceListItem = (RelativeLayout) vi.inflate(
                        R.layout.dashboard_device_list_item, deviceContainer, false);
            } else {
                deviceListItem = (RelativeLayout) vi.inflate(
                        R.layout.dashboard_group_list_item, deviceContainer, false);
            }

            setupDeviceIcon(device, deviceListItem);

            if (!StringUtils.isEmptyOrNull(device.getName())) {
                // Names longer than 15 characters are cut to their first 13 plus "...". A
                // 20-character name shows as 16 characters; names of 14 or 15 stay whole.
                if (device.getName().length() > 15) {
                    ((TextView) deviceListItem.findViewById(R.id.tv_name)).setText(device
                            .getName().substring(0, 13) + "...");
                } else {
                    ((TextView) deviceListItem.findViewById(R.id.tv_name)).setText(device.getName());
                }
            }

            if (!dashboard.isGroup()) {
                if (!StringUtils.isEmptyOrNull(device.getLocationDescription())) {
                    ((TextView) deviceListItem.findViewById(R.id.tv_description))
                            .setText(device.getLocationDescription());
                }

                // Shows the raw target string followed by a space and the kWh unit string.
                if (!StringUtils.isEmptyOrNull(device.getTarget())) {
                    ((TextView) deviceListItem.findViewById(R.id.tv_target))
                            .setText(R.string.target);
                    ((TextView) deviceListItem.findViewById(R.id.tv_target_value))
                            .setText(device.getTarget() + " "
                                    + context.getString(R.string.kwh));
                }

            } else {

                setupDeviceStatus(device, deviceListItem);
                deviceListItem.findViewById(R.id.firmware_update_indicator)
                        .setVisibility(device.isNeedsUpdateFirmware() ? View.VISIBLE : View.INVISIBLE);

                // The NaN test parses the percentage string even here, so this text needs a
                // parseable percentage. Otherwise consumption is printed with two decimals in the
                // default locale: "3.456" becomes "3.46 kWh", or "3,46 kWh" where a comma is the
                // decimal separator.
                if (!StringUtils.isEmptyOrNull(device.getMonthlyEnergyConsumption())) {
                    ((TextView) deviceListItem.findViewById(R.id.tv_device_consumption))
                            .setText(Float.isNaN(Float.parseFloat(device
                                    .getPercentOfDashboard()))
                                    || StringUtils.isEmptyOrNull(device
                                    .getMonthlyEnergyConsumption()) ? "-" : String
                                    .format(Locale.getDefault(), "%.2f kWh",
                                            Float.parseFloat(device
                                                    .getMonthlyEnergyConsumption())));
                }

                // A string such as "NaN" parses to NaN and shows "- %"; otherwise the value is
                // rounded, so "42.6" shows "43%".
                if (!StringUtils.isEmptyOrNull(device.getPercentOfDashboard())) {

                    ((TextView) deviceListItem.findViewById(R.id.tv_percentage))
                            .setText(Float.isNaN(Float
                                    .parseFloat(device.getPercentOfDashboard()))
                                    ? "- %" : Math.round(Float.parseFloat(device
                                    .getPercentOfDashboard())) + "%");
                }

                if (!StringUtils.isEmptyOrNull(device.getPercentOfDashboard())) {
                    // the seek bar only displays the share, it takes no input
                    deviceListItem.findViewById(R.id.seekbar).setOnTouchListener(
                            new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    return true;
                                }
                            });

                    // A final copy so the delayed Runnable can capture the row inflated on this
                    // pass.
                    final RelativeLayout finalDeviceListItem = deviceListItem;
                    // After one second the bar animates from 0 to the rounded percentage; each row
                    // posts its own runnable.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            animateSeekBar((SeekBar) finalDeviceListItem
                                    .findViewById(R.id.seekbar), 0, Math
                                    .round(Float.parseFloat(device
                                            .getPercentOfDashboard())));
                        }

                    }, 1000);
                }
            }

            deviceListItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDeviceItemClick(device);
                    }
                }
            });

            // Rows are appended in the order of the devices list.
            deviceContainer.addView(deviceListItem);
        }
    }

    /**
     * Uses the device count plus one, after the pre-increment below, as the expected child count
     * with the footer. With 3 devices and 3 rows, 3 < 4, so the footer is added once.
     */
    private void addFooterLayout(LayoutInflater vi, final Dashboard dashboard) {
        int offset = dashboard.getDevices() != null ? dashboard.getDevices()
                .size() : 0;

        // The footer is inflated on every call, even when the check below does not add it.
        View footerLayout = vi.inflate(
                dashboard.isGroup() ? R.layout.adapter_add_device_footer
                        : R.layout.add_dashboard_footer, deviceContainer, false);

        if (deviceContainer.getChildCount() < ++offset) {
            deviceContainer.addView(footerLayout);
        }
        footerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(
                        new UIThreadOnDashboardFooterClicked(dashboard));
            }
        });
    }

    /**
     * An empty type leaves the icon at the layout default; each binding inflates rows afresh, so
     * no icon is carried over.
     */
    private void setupDeviceIcon(Device device, RelativeLayout deviceListItem) {
        if (!StringUtils.isEmptyOrNull(device.getType())) {
            DeviceType deviceType = DeviceType.from(device.getType());
            ((ImageView) deviceListItem.findViewById(R.id.icon))
                    .setImageResource(deviceType.getIcon());
        }
    }

    /**
     * The status icon keeps its layout default when the status is empty or getStatusIcon returns
     * 0.
     */
    private void setupDeviceStatus(Device device, RelativeLayout deviceListItem) {
        if (!StringUtils.isEmptyOrNull(device.getStatus())) {
            int resId = UIUtils.getStatusIcon(device.getStatus());
            if (resId != 0) {
                ((ImageView) deviceListItem.findViewById(R.id.ic_status))
                        .setImageResource(resId);
            }
        }
    }

    /**
     * Steps ints from 'from' to 'to' over 1000 ms and writes each one to setProgress. The touch
     * listener set on the bar does not block these calls from code.
     */
    private void animateSeekBar(final SeekBar seekBar, int from, int to) {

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
}
