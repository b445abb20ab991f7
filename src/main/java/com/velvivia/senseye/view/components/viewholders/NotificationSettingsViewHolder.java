/*
 * Binds a Notification to a list row that shows its title, a formatted date and a type icon, and
 * opens the notification's detail screen when the row is tapped. bind fills the views and installs
 * the click listener, and setupDeviceIcon picks the icon from the notification's target type.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Notification;
import com.velvivia.senseye.models.enums.NotificationType;
import com.velvivia.senseye.utils.DateUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.activities.NotificationActivity_;
import com.velvivia.senseye.view.activities.WibeeeBaseActivity;

public class NotificationSettingsViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private TextView tvName;
    private TextView tvDescription;

    private ImageView icStatus;
    private View   firmwareUpdateIndicator;
    private ImageView icon;

    public NotificationSettingsViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        this.tvName        = (TextView)  rootView.findViewById(R.id.tv_name);

        this.tvDescription = (TextView) rootView.findViewById(R.id.tv_description);

        this.icon          = (ImageView) rootView.findViewById(R.id.icon);
    }

    public void bind(final WibeeeBaseActivity context, final Notification item) {
        if (item != null) {
            // Title and date are set only when non-empty. On empty or null values the row keeps
            // the text from an earlier bind of a recycled view.
            if (!StringUtils.isEmptyOrNull(item.getTitle())) {
                tvName.setText(item.getTitle());
            }
            if (!StringUtils.isEmptyOrNull(item.getNot_datetime())) {
                tvDescription.setText(DateUtils.getFormattedDateString(context, item.getNot_datetime()));
            }
            setupDeviceIcon(item);
        }



        // The listener is set even when item is null, and a tap then starts the activity with null
        // stored under the extra key. The outgoing screen uses the idle animation while the new
        // one slides up.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NotificationActivity_.class);
                intent.putExtra("notification extra", item);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.slide_in_up, R.anim.idle);

            }
        });
    }

    private void setupDeviceIcon(final Notification device) {
        // NotificationType.from maps the raw target type to an enum value, and its getIcon gives
        // the drawable resource.
        NotificationType type = NotificationType.from(device.getTarget_type());
        icon.setImageResource(type.getIcon());
    }
}
