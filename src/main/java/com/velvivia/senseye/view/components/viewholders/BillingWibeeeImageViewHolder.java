/*
 * Holds the root view and the device-type image of one list row. It exposes both so an adapter can
 * attach click handling, and setupDashboardIcon fills the image from a dashboard's type.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.enums.DeviceType;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.CircularSeekBar;
import com.velvivia.senseye.view.components.WBTextView;

public class BillingWibeeeImageViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private ImageView btnDeviceType;
    private ImageView icWifiStatus;
    private WBTextView tvLastUpdate;
    private CircularSeekBar sbLastMonth;
    private CircularSeekBar sbCurrentMonth;

    public BillingWibeeeImageViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        btnDeviceType = (ImageView) rootView.findViewById(R.id.ic_device_type);
    }

    public ImageView getBtnDeviceType() {
        return btnDeviceType;
    }

    public View getRootView() {
        return rootView;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        rootView.setOnClickListener(onClickListener);
    }

    public void setupDashboardIcon(Dashboard dashboard){
        // A null or empty type hides the image with GONE so it takes no space. Otherwise
        // DeviceType.from maps the type string and its installation image is shown. VISIBLE is set
        // explicitly because an earlier bind of a recycled holder may have hidden it.
        if (!StringUtils.isEmptyOrNull(dashboard.getType())) {
            DeviceType deviceType = DeviceType.from(dashboard.getType());
            btnDeviceType.setVisibility(View.VISIBLE);
            btnDeviceType.setImageResource(deviceType.getInstallationDeviceImg());
        } else {
            btnDeviceType.setVisibility(View.GONE);
        }
    }
}
