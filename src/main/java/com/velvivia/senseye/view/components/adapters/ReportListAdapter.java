/*
 * Shows a list of reports, one ReportViewHolder per item with no header, and hands the activity to
 * each holder when binding.
 */
package com.velvivia.senseye.view.components.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Report;
import com.velvivia.senseye.view.activities.WibeeeBaseActivity;
import com.velvivia.senseye.view.components.viewholders.ReportViewHolder;

import java.util.List;

public class ReportListAdapter extends RecyclerView.Adapter<ReportViewHolder> {
    private List<Report> items;
    /**
     * Given to each holder's bind call, together with its report.
     */
    private WibeeeBaseActivity context;

    /**
     * Only one holder type is created, because onCreateViewHolder does not consult viewType.
     */
    public static final int HEADER_VIEW_TYPE = 0;
    public static final int DEFAULT_ITEM_TYPE = 1;

    public ReportListAdapter(WibeeeBaseActivity c, List<Report> items) {
        this.items = items;
        this.context = c;
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ReportViewHolder vh = null;

        vh = new ReportViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.report_list_item, parent, false));

        return vh;
    }

    @Override
    public void onBindViewHolder(final ReportViewHolder holder, int position) {
        holder.bind(context, items.get(position));
    }

    @Override
    public int getItemCount() {
        // With no header row, positions map directly to list indexes.
        return items.size();
    }
}
