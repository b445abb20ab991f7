package com.velvivia.senseye.view.components.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;

/**
 * One contact row: a label (address, phone, e-mail, web) over its value.
 */
public class ContactViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private TextView label;
    private TextView value;
    private final int defaultPaddingBottom;

    public ContactViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        label = (TextView) rootView.findViewById(R.id.tv_label);
        value = (TextView) rootView.findViewById(R.id.tv_value);
        defaultPaddingBottom = rootView.getPaddingBottom();
    }

    /**
     * The last row gets bottom padding, as VideoViewHolder gives its last row.
     */
    public void bind(String labelText, String valueText, boolean isLast) {
        label.setText(labelText);
        value.setText(valueText);
        if (isLast) {
            rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(), 36);
        } else {
            rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(), defaultPaddingBottom);
        }
    }
}
