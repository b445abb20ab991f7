package com.velvivia.senseye.view.components.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;

public class FaqViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private TextView question;
    private TextView description;
    private int marginTopBottom;

    public FaqViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        question = (TextView) rootView.findViewById(R.id.question);
        description = (TextView) this.rootView.findViewById(R.id.description);
        // Read once per holder, in pixels.
        this.marginTopBottom = rootView.getContext().getResources()
                .getDimensionPixelSize(R.dimen.faq_list_item_margin_top_bottom);
    }

    /**
     * setPadding replaces all four paddings; the layout has none. Only the last item gets bottom
     * padding, so a recycled holder drops it again when bound to another item.
     */
    public void bind(String item, String itemDescription, boolean isLast) {
        question.setText(item);
        description.setText(itemDescription);
        if (isLast) {
            rootView.setPadding(0, 0, 0, marginTopBottom);
        } else {
            rootView.setPadding(0, 0, 0, 0);
        }
    }

}
