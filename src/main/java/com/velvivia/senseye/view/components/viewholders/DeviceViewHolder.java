/*
 * Row for one device. bind fills the name, description, firmware indicator, type icon and status
 * icon. A click posts UIThreadOnDeviceItemClicked with the device's dashboard id and type on the
 * default EventBus, so whoever subscribes to that event decides what to open.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.events.UIThreadOnDeviceItemClicked;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.models.enums.DeviceType;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.commons.StringUtils;

import de.greenrobot.event.EventBus;

public class DeviceViewHolder extends RecyclerView.ViewHolder {

    private TextView tvName;
    private TextView tvDescription;
    private ImageView icon;
    private ImageView icStatus;
    private View firmwareUpdateIndicator;
    private View rootView;

    public DeviceViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        this.tvName = (TextView) rootView.findViewById(R.id.tv_name);
        this.tvDescription = (TextView) rootView.findViewById(R.id.tv_description);
        this.icon = (ImageView) rootView.findViewById(R.id.icon);
        this.icStatus = (ImageView) rootView.findViewById(R.id.ic_status);
        this.firmwareUpdateIndicator = rootView.findViewById(R.id.firmware_update_indicator);
    }

    /**
     * Name and description are cleared when empty. The icon and the status are set only when
     * non-empty, so a recycled row can keep them from a previous device.
     */
    public void bind(final Device item) {
        if (!StringUtils.isEmptyOrNull(item.getName())) {
            tvName.setText(item.getName());
        } else {
            tvName.setText("");
        }
        if (!StringUtils.isEmptyOrNull(item.getLocationDescription())) {
            tvDescription.setText(item.getLocationDescription());
        } else {
            tvDescription.setText("");
        }

        // INVISIBLE keeps the indicator's space, so the text beside it does not move between rows.
        firmwareUpdateIndicator.setVisibility(item.isNeedsUpdateFirmware() ? View.VISIBLE : View.INVISIBLE);

        setupDeviceIcon(item);
        setupDashboardStatus(item);


        // Replaced on every bind, so the posted event always carries the item last bound to this
        // row.
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(
                        new UIThreadOnDeviceItemClicked(item.getIdDashboard(), item.getType()));
            }
        });
    }

    private void setupDeviceIcon(Device item) {
        if (!StringUtils.isEmptyOrNull(item.getType())) {
            DeviceType deviceType = DeviceType.from(item.getType());
            icon.setImageResource(deviceType.getIcon());
        }
    }

    /**
     * A status with no matching icon (resource 0) hides the view. A found icon sets VISIBLE again,
     * so a row hidden on an earlier bind comes back.
     */
    private void setupDashboardStatus(Device item) {
        if (!StringUtils.isEmptyOrNull(item.getStatus())) {
            int resId = UIUtils.getStatusIcon(item.getStatus());
            if (resId != 0) {
                icStatus.setVisibility(View.VISIBLE);
                icStatus.setImageResource(resId);
            } else {
                icStatus.setVisibility(View.GONE);
            }
        }
    }
}
