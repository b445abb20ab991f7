/*
 * Fills a notification list row with the title, a date string formatted by DateUtils and an icon
 * chosen from the target type. It makes the whole row open NotificationActivity_ for that
 * notification.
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

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private TextView tvName;
    private TextView tvDescription;

    private ImageView icStatus;
    private View   firmwareUpdateIndicator;
    private ImageView icon;

    public NotificationViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        this.tvName        = (TextView)  rootView.findViewById(R.id.tv_name);

        this.tvDescription = (TextView) rootView.findViewById(R.id.tv_description);

        this.icon          = (ImageView) rootView.findViewById(R.id.icon);
    }

    public void bind(final WibeeeBaseActivity context, final Notification item) {
        if (item != null) {
            // An empty or null title or date leaves the row's previous text in place. This matters
            // when RecyclerView reuses this holder for another item.
            if (!StringUtils.isEmptyOrNull(item.getTitle())) {
                tvName.setText(item.getTitle());
            }
            if (!StringUtils.isEmptyOrNull(item.getNot_datetime())) {
                tvDescription.setText(DateUtils.getFormattedDateString(context, item.getNot_datetime()));
            }
        }

        // A null item also skips the icon, so the row keeps the icon from its last bind.
        if (item != null) {
            setupDeviceIcon(item);
        }


        // The tap handler captures context and item at bind time. Each bind replaces it, so a
        // recycled row opens the notification it was last bound to, passed under the key
        // "notification extra".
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
        // The target type goes through NotificationType.from, and the icon resource comes from the
        // resulting enum value.
        NotificationType type = NotificationType.from(device.getTarget_type());
        icon.setImageResource(type.getIcon());
    }
}
