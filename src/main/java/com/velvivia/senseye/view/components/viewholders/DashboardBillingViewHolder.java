/*
 * Binds one dashboard to a draggable list row: name and description text, a device-type icon, a
 * status icon, and a background that depends on the row position. Tapping the row opens
 * SingleBillingDashboardActivity for that dashboard's id, type and name with a slide-in animation.
 * Selecting the row for a drag posts a UIThreadOnItemMove event on the default EventBus.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.events.UIThreadOnItemMove;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.enums.DeviceType;
import com.velvivia.senseye.utils.Constants;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.activities.SingleBillingDashboardActivity;
import com.velvivia.senseye.view.activities.WibeeeBaseActivity;
import com.velvivia.senseye.view.components.dragndrop.ItemTouchHelperViewHolder;

import de.greenrobot.event.EventBus;

public class DashboardBillingViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

    private View rootView;
    private TextView name;
    private TextView description;
    private View firmwareUpdateIndicator;
    private ImageView icon;
    private ImageView status;

    public DashboardBillingViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        name = (TextView) rootView.findViewById(R.id.tv_name_billing);
        description = (TextView) rootView.findViewById(R.id.tv_description_billing);
        icon = (ImageView) rootView.findViewById(R.id.icon_billing);
        status = (ImageView) rootView.findViewById(R.id.ic_status_billing);
    }

    @Override
    public void onItemSelected() {
        // Only announces the move on the bus; the holder does no reordering itself and leaves that
        // to whatever subscribes to the event.
        EventBus.getDefault().post(new UIThreadOnItemMove());
    }

    public void bind(WibeeeBaseActivity context, final Dashboard dashboard, int position) {
        name.setText(dashboard.getName());
        description.setText(dashboard.getDescription());
        setupDeviceIcon(dashboard, isHighlight(position));
        setupDeviceStatus(dashboard);
        setBackground(isHighlight(position));
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(SingleBillingDashboardActivity.from(context, dashboard.getIdDashboard(), dashboard.getType(), dashboard.getName()));
                // Called right after startActivity so that the new screen enters with the
                // slide-in-right animation while the current one stays idle.
                context.overridePendingTransition(R.anim.slide_in_right, R.anim.idle);
            }
        });
    }

    private void setBackground(boolean isHighlight) {
        int bgId = isHighlight ? R.drawable.white_list_highlited_item_bg : R.drawable.white_list_item_bg;
        rootView.setBackgroundResource(bgId);
    }

    private void setupDeviceIcon(Dashboard dashboard, boolean isHighlight){


        if(!StringUtils.isEmptyOrNull(dashboard.getType())) {
            DeviceType deviceType = DeviceType.from(dashboard.getType());
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(deviceType.getInstallationDeviceImg());
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    private void setupDeviceStatus(Dashboard dashboard){

        if(!StringUtils.isEmptyOrNull(dashboard.getStatus())) {
            // getStatusIcon returns 0 when it has no drawable for the status. Both that case and
            // an empty status hide the icon, so a recycled row never keeps a previous row's status
            // image.
            int idDrawable = UIUtils.getStatusIcon(dashboard.getStatus());
            if (0 != idDrawable) {
                status.setVisibility(View.VISIBLE);
                status.setImageResource(idDrawable);

            } else {
                status.setVisibility(View.GONE);
            }
        } else {
            status.setVisibility(View.GONE);
        }
    }

    /**
     * Positions below DASHBOARD_HIGHLIGHTED_ITEMS count as highlighted and get the highlighted
     * background; the method is protected so a subclass can change the rule.
     */
    protected boolean isHighlight(int position) {
        return position < Constants.DASHBOARD_HIGHLIGHTED_ITEMS;
    }

}
