/*
 * Row for one dashboard in a list that can be dragged to reorder. bind fills the name and
 * description and shows the status icon and the firmware indicator. For positions below
 * Constants.DASHBOARD_HIGHLIGHTED_ITEMS it also picks the highlight icon and background. Tapping
 * the row opens SingleDashboardActivity with a slide-in animation, and when the drag helper
 * selects the row, onItemSelected posts UIThreadOnItemMove on the default EventBus.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.content.Intent;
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
import com.velvivia.senseye.view.activities.SingleDashboardActivity;
import com.velvivia.senseye.view.activities.WibeeeBaseActivity;
import com.velvivia.senseye.view.components.dragndrop.ItemTouchHelperViewHolder;

import de.greenrobot.event.EventBus;

public class DashboardViewHolder extends RecyclerView.ViewHolder implements
        ItemTouchHelperViewHolder {

    private TextView name;
    private TextView description;
    private ImageView icon;
    private ImageView status;
    private View firmwareUpdateIndicator;
    private View rootView;

    public DashboardViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        this.name = (TextView) rootView.findViewById(R.id.tv_name);
        this.description = (TextView) rootView.findViewById(R.id.tv_description);
        this.icon = (ImageView) rootView.findViewById(R.id.icon);
        this.status = (ImageView) rootView.findViewById(R.id.ic_status);
        this.firmwareUpdateIndicator = rootView.findViewById(R.id.firmware_update_indicator);
    }

    /**
     * Called through ItemTouchHelperViewHolder when a drag starts on this row. Others learn of it
     * only through the posted event.
     */
    @Override
    public void onItemSelected() {
        EventBus.getDefault().post(new UIThreadOnItemMove());
    }

    /**
     * The click listener is replaced on every bind, so a recycled row always opens the dashboard
     * it was last bound to.
     */
    public void bind(final WibeeeBaseActivity context, final Dashboard dashboard, int position) {
        name.setText(dashboard.getName());
        description.setText(dashboard.getDescription());

        setupDeviceIcon(dashboard, isHighlight(position));
        setupDeviceStatus(dashboard);
        // INVISIBLE keeps the indicator's space in the layout, so the row does not shift when the
        // flag changes.
        firmwareUpdateIndicator.setVisibility(dashboard.isNeedsUpdateFirmware() ? View.VISIBLE : View.INVISIBLE);

        setBackground(isHighlight(position));

        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent it = SingleDashboardActivity.from(context,
                        dashboard.getIdDashboard(), dashboard.getType());
                context.startActivity(it);
                // Set right after startActivity so that it applies to this activity switch.
                context.overridePendingTransition(R.anim.slide_in_right,
                        R.anim.idle);
            }
        });
    }

    /**
     * Positions are compared against the constant, so with a value of 3 rows 0 to 2 are
     * highlighted.
     */
    protected boolean isHighlight(int position) {
        return position < Constants.DASHBOARD_HIGHLIGHTED_ITEMS;
    }

    /**
     * Both branches set a background, so a recycled row moved out of the highlighted range drops
     * the highlight.
     */
    private void setBackground(boolean isHighlight) {
        int id = R.drawable.white_list_highlited_item_bg;

        if (!isHighlight) {
            id = R.drawable.white_list_item_bg;
        }

        rootView.setBackgroundResource(id);
    }

    private void setupDeviceIcon(Dashboard dashboard, boolean isHighlight) {
        if (!StringUtils.isEmptyOrNull(dashboard.getType())) {
            DeviceType deviceType = DeviceType.from(dashboard.getType());
            int iconId = deviceType.getIcon();
            icon.setVisibility(View.VISIBLE);
            if (isHighlight) {
                iconId = deviceType.getHighLightsIcon();
            }
            icon.setImageResource(iconId);
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * The early return leaves the icon visible only when a resource exists. An empty status or a 0
     * resource both end up hidden.
     */
    private void setupDeviceStatus(Dashboard dashboard) {
        if (!StringUtils.isEmptyOrNull(dashboard.getStatus())) {
            int resId = UIUtils.getStatusIcon(dashboard.getStatus());
            if (resId != 0) {
                status.setVisibility(View.VISIBLE);
                status.setImageResource(resId);
                return;
            }
        }
        status.setVisibility(View.GONE);
    }
}
