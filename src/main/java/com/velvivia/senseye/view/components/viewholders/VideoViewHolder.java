/*
 * Shows a caption and, when it matches one of six known section names, makes the row open a
 * matching video link.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;

public class VideoViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private View rootView;
    private TextView field;

    public VideoViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        field = (TextView) itemView.findViewById(R.id.field);
        // The context is taken from the row view and used for both string lookups and starting the
        // viewer.
        context = rootView.getContext();

    }

    public void bind(String fieldText, boolean isDashboard) {

        field.setText(fieldText);
        if (isDashboard) {
            // Padding is only ever set here and never cleared, so a recycled holder once bound
            // with isDashboard true keeps the 36 px bottom padding.
            field.setPadding(0, 0, 0, 36);
        }

        // The caption is compared with localized strings in order and the first match wins. For
        // example, text equal to the "billing" string links to the video_pricing resource.
        if (fieldText.equals(context.getString(R.string.new_device))) {
            setClickable((String) context.getText(R.string.video_add_dashboard));
        } else if (fieldText.equals(context.getString(R.string.dashboards))) {
            setClickable((String) context.getText(R.string.video_dashboard));
        } else if (fieldText.equals(context.getString(R.string.title_activity_scheduling))) {
            setClickable((String) context.getText(R.string.video_device));
        } else if (fieldText.equals(context.getString(R.string.billing))) {
            setClickable((String) context.getText(R.string.video_pricing));
        } else if (fieldText.equals(context.getString(R.string.reports))) {
            setClickable((String) context.getText(R.string.video_reports));
        } else if (fieldText.equals(context.getString(R.string.notifications))) {
            setClickable((String) context.getText(R.string.video_notifications));
        } else {
            // Unmatched captions remove the listener and clickability, so a recycled row does not
            // keep the link of a row it showed before.
            rootView.setOnClickListener(null);
            rootView.setClickable(false);
        }
    }

    /**
     * Sets the listener before marking the row clickable; a tap sends an ACTION_VIEW intent for
     * the parsed URL to whatever app handles it.
     */
    private void setClickable(final String url) {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            }
        });
        rootView.setClickable(true);
    }
}
