/*
 * Shows a threshold row with a caption fixed per holder, the threshold's value and an on/off
 * switch for its status.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Threshold;

public class ThresholdsViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "ThresholdViewHolder";

    private View rootView;
    private TextView tvTitle;
    private TextView tvValue;
    /**
     * Given at construction and reused by every bind, so all thresholds this holder shows carry
     * the same caption.
     */
    private String title;
    private SwitchCompat swActive;

    public ThresholdsViewHolder(View itemView, String title) {
        super(itemView);
        rootView = itemView;
        this.title = title;
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvValue = (TextView) itemView.findViewById(R.id.tv_value);
        swActive = (SwitchCompat) itemView.findViewById(R.id.swActive);
    }

    public void bind(Context context, Threshold threshold) {
        tvTitle.setText(title);
        tvValue.setText(threshold.getValue());
        // The switch is checked only when the status is exactly the string "true". "TRUE" or "1"
        // leaves it off, and a null status throws.
        swActive.setChecked(threshold.getStatus().equals("true"));
    }
}
