/*
 * Shows a user's name or email, chooses an admin or plain profile icon from the permission string,
 * and opens that user's profile screen when the row is tapped.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.User;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.activities.UserListProfileActivity_;
import com.velvivia.senseye.view.activities.WibeeeBaseActivity;

public class UserViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private ImageView icon;
    private TextView tvName;
    private TextView tvDescription;
    private ImageView icStatus;
    private View firmwareUpdateIndicator;

    public UserViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        tvName = (TextView) rootView.findViewById(R.id.tv_name);
        tvDescription = (TextView) rootView.findViewById(R.id.tv_description);
        icon = (ImageView) rootView.findViewById(R.id.icon);
    }

    public void bind(final WibeeeBaseActivity context, final User item) {
        if (item != null) {
            // With a first name, the name line is first and last name joined by a space, and a
            // null last name prints as "null". Without one, both lines show the email.
            if (!StringUtils.isEmptyOrNull(item.getFirstName())) {
                tvName.setText(item.getFirstName() + " " + item.getLastName());
                tvDescription.setText(item.getEmail());
            } else {
                tvName.setText(item.getEmail());
                tvDescription.setText(item.getEmail());
            }
        }

        if (item != null) {
            setupDeviceIcon(item);
        }
        // The listener is set even when item is null and reads the token only when the row is
        // tapped.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile screen gets the user's token under the "user" extra.
                // overridePendingTransition must come after startActivity so the slide-up
                // animation applies to this launch.
                Intent it = new Intent(context, UserListProfileActivity_.class);
                it.putExtra("user", item.getToken());
                context.startActivity(it);
                context.overridePendingTransition(R.anim.slide_in_up, R.anim.idle);
            }
        });
    }

    private void setupDeviceIcon(User item) {
        // The permission values are compared as strings: "777" or "1" gets the admin icon and any
        // other value the profile icon.
        if (item.getPermissions().equals("777") || item.getPermissions().equals("1")) {
            icon.setImageResource(R.drawable.ic_menu_admin_unselected);
        } else {
            icon.setImageResource(R.drawable.ic_menu_user_profile_unselected);
        }
    }
}
