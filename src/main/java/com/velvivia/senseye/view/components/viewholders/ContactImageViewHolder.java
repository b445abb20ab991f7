/*
 * Wraps a row holding a single image view; bind sets that image to the fixed contact drawable
 * regardless of any data, so the row carries no per-item state.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;

public class ContactImageViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private ImageView imageView;

    public ContactImageViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        imageView = (ImageView) rootView.findViewById(R.id.contact_image);
    }

    public void bind() {
        imageView.setImageResource(R.drawable.img_contact);
    }


}
