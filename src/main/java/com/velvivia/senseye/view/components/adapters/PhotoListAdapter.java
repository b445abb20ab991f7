/*
 * Lists photo entries as text rows, one TextView per string in the array. freeSlot finds the first
 * empty entry in such an array.
 */
package com.velvivia.senseye.view.components.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;

/**
 * Photo adapter
 */
public class PhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String[] mDataset;

    /**
     * Holder for photo
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        /**
         * The inflated root is itself the TextView, so the holder keeps it as both the item view
         * and the text view.
         */
        public TextView textView;
        public PhotoViewHolder(TextView v) {
            super(v);
            textView = v;
        }
    }


    public PhotoListAdapter(String[] myDataset) {
        mDataset = myDataset;
    }

    /**
     * The first slot without a photo, as both e-mail screens fill them.
     */
    public static int freeSlot(String[] slots) {
        // Scans from index 0 and stops at the first null or empty entry, e.g. {"a.jpg", "", null}
        // gives 1.
        int slot = 0;
        while (slots[slot] != null && slots[slot].length() != 0) {
            slot++;
        }
        return slot;
    }


    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires photo_text_view to have a TextView as its root.
        TextView v = (TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_text_view, parent, false);

        PhotoViewHolder vh = new PhotoViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PhotoViewHolder)holder).textView.setText(mDataset[position]);

    }

    @Override
    public int getItemCount() {
        // One row per array slot, including null or empty ones, which show blank text.
        return mDataset.length;
    }
}
