/*
 * Shows a supply's location and billing text and forwards row clicks. Blank fields leave their
 * views unchanged.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.utils.commons.StringUtils;

public class SupplyDataViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private TextView tvLocation;
    private TextView tvBilling;

    public SupplyDataViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        tvLocation = (TextView) rootView.findViewById(R.id.tv_location);
        tvBilling = (TextView) rootView.findViewById(R.id.tv_billing);
    }

    public void setupLocation(String city,
                              String location,
                              String billing) {
        // The city is shown only next to a non-empty location, e.g. "Main St" and "Paris" give
        // "Main St - Paris". A null city is concatenated as the text "null".
        if (!StringUtils.isEmptyOrNull(location)) {
            tvLocation.setText(location + " - " + city);
        }

        // An empty or null billing value leaves whatever text the view already holds.
        if (!StringUtils.isEmptyOrNull(billing)) {
            tvBilling.setText(billing);
        }

    }

    public void setOnClickListener(View.OnClickListener listener) {
        rootView.setOnClickListener(listener);
    }
}
