/*
 * Lists FAQ entries from two parallel lists, pairing the question and the description at the same
 * index in one FaqViewHolder per row.
 */
package com.velvivia.senseye.view.components.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.viewholders.FaqViewHolder;

import java.util.ArrayList;

public class FaqListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The row count comes from questions alone, and each bind reads descriptions at the same
     * index, so descriptions needs at least as many entries.
     */
    private ArrayList<String> questions;
    private ArrayList<String> descriptions;

    private final static String TAG = "FaqListAdapter";

    public FaqListAdapter(ArrayList<String> questions, ArrayList<String> descriptions) {
        this.questions = questions;
        this.descriptions = descriptions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder ret;

        ret = new FaqViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.faq_list_item, parent, false));

        return ret;
    }

    /**
     * The third bind argument is true only for the last row, e.g. with five questions only
     * position 4 gets true.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vHolder, int position) {
        ((FaqViewHolder) vHolder).bind(questions.get(position), descriptions.get(position), position == questions.size() - 1);
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }
}
