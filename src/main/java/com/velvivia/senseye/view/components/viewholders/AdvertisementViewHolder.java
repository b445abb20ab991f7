/*
 * Holds a row with two advertisement text views, looked up once in the constructor, and exposes
 * the row's root view to callers.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBTextView;

public class AdvertisementViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private WBTextView tvAdvertisement1;
    private WBTextView tvAdvertisement2;

    public AdvertisementViewHolder(View view) {
        super(view);
        rootView = view;
        tvAdvertisement1 = (WBTextView) view.findViewById(R.id.tv_advertisement1);
        tvAdvertisement2 = (WBTextView) view.findViewById(R.id.tv_advertisement2);
    }

    public View getRootView() {
        return rootView;
    }
}
