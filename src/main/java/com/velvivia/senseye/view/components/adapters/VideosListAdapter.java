/*
 * Lays out a list with a header row followed by one row per title. Position 0 is always the
 * header, and each later position p shows mTitles[p - 1], so the item count is one more than the
 * number of titles. The type from getItemViewType decides both which layout onCreateViewHolder
 * inflates and which holder class onBindViewHolder casts to.
 */
package com.velvivia.senseye.view.components.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.viewholders.VideoImageViewHolder;
import com.velvivia.senseye.view.components.viewholders.VideoViewHolder;

/**
 * Shows a header image at position 0, then one row per video title; VideoViewHolder links each
 * title to its video.
 */
public class VideosListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType; they only need to differ.
     */
    public static final int HEADER_VIEW_TYPE = 0;
    public static final int DEFAULT_ITEM_TYPE = 1;

    private Context context;
    private String[] mTitles;

    public VideosListAdapter(Context context, String[] titles) {
        this.context = context;
        this.mTitles = titles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == HEADER_VIEW_TYPE) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_image_list_item, parent, false);
            return new VideoImageViewHolder(v);
        }
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false);
        return new VideoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is derived from the position again, so the cast matches the holder
        // onCreateViewHolder built for that same type.
        if (getItemViewType(position) == HEADER_VIEW_TYPE) {
            ((VideoImageViewHolder) holder).bind();
        } else {
            // The last row gets the bottom padding.
            ((VideoViewHolder) holder).bind(mTitles[position - 1], position == mTitles.length);
        }
    }

    // The titles plus the header
    @Override
    public int getItemCount() {
        // With three titles there are four rows: header at 0, titles at 1 to 3, and the last row's
        // position 3 equals mTitles.length. An empty array still shows the header.
        return mTitles.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEADER_VIEW_TYPE : DEFAULT_ITEM_TYPE;
    }
}
