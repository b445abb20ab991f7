/*
 * Shows a scheduling card for a dashboard with fixed texts from string resources. The caller
 * supplies the tap behaviour through setOnClickListener, which covers the whole card.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.view.components.WBTextView;

public class ProgramSwitchViewHolder extends BaseDashboardViewHolder {

    private static final String TAG = "ProgramSwitchViewHolder";

    private Dashboard dashboard;
    private WBTextView text, title;
    private View rootView;
    private Context context;

    public ProgramSwitchViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        this.text = (WBTextView) itemView.findViewById(R.id.scheduling_text);
        this.title = (WBTextView) itemView.findViewById(R.id.tv_title_program);
        context = itemView.getContext().getApplicationContext();
    }

    /**
     * Text and title do not depend on the dashboard. It is stored and read only for the log line.
     */
    public void setup(final Dashboard dashboard) {
        this.dashboard = dashboard;
        Log.d(TAG, "setup: dashboard.isTurnedOn: " + dashboard.isTurnedOn());
        text.setText(R.string.action_schedule_plug);
        title.setText(R.string.program);
    }

    /**
     * Replaces any earlier listener on the card view.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        rootView.setOnClickListener(clickListener);
    }
}
