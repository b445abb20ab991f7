/*
 * Binds a dashboard to a section header row whose item view is itself the WBTextView, which shows
 * the dashboard's name.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.view.components.WBTextView;

public class SectionViewHolder extends RecyclerView.ViewHolder {

    private WBTextView tvSection;

    public SectionViewHolder(View itemView) {
        super(itemView);
        this.tvSection = (WBTextView) itemView;
    }

    public void bind(Dashboard item) {
        tvSection.setText(item.getName());
    }
}
