/*
 * Shows a fixed logo image in a list row.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;

public class VideoImageViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private ImageView imageView;

    public VideoImageViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        imageView = (ImageView) itemView.findViewById(R.id.video_image);
    }

    /**
     * Takes no data, so every bind sets the same drawable.
     */
    public void bind() {
        imageView.setImageResource(R.drawable.img_logo);
    }
}
