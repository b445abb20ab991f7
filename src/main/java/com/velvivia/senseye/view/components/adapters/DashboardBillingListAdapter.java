/*
 * Shows dashboards in a drag-to-reorder list. During a drag, each onItemMove call reorders the
 * backing list at once and records where the drag began and where it currently is. When the drag
 * stops, onItemStoppedMoving posts one swap event from the first start position to the last target
 * position, then resets both to -1. The list passed in is the one reordered, and getItems returns
 * that same list.
 */
package com.velvivia.senseye.view.components.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.events.UIThreadOnItemSwap;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.view.activities.WibeeeBaseActivity;
import com.velvivia.senseye.view.components.dragndrop.ItemTouchHelperAdapter;
import com.velvivia.senseye.view.components.viewholders.DashboardBillingViewHolder;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

public class DashboardBillingListAdapter extends RecyclerView.Adapter<DashboardBillingViewHolder>
                                            implements ItemTouchHelperAdapter {

    public static final String TAG = "DashboardBillingListAdapter";

    private List<Dashboard> items;
    private WibeeeBaseActivity context;
    /**
     * -1 means no drag is in progress; both fields are set during a drag and cleared when it
     * stops.
     */
    private int originalPosition = -1;
    private int newPosition = -1;

    public DashboardBillingListAdapter(WibeeeBaseActivity _context, List<Dashboard> _items){
        this.items = _items;
        this.context = _context;
    }

    @Override
    public DashboardBillingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v;
        DashboardBillingViewHolder result;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_billing_list_item, parent, false);
        result = new DashboardBillingViewHolder(v);
        return result;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(DashboardBillingViewHolder holder, int position) {
        Dashboard dashboard = this.items.get(position);
        holder.bind(this.context, dashboard, position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemStoppedMoving() {
        Log.i(TAG, "onItemStoppedMoving");
        // Posts only if a move happened since the last stop. A drag that ends where it began still
        // posts, for example (2, 2).
        if (this.originalPosition != -1 &&
                this.newPosition != -1) {
            EventBus.getDefault().post(new UIThreadOnItemSwap(this.originalPosition, this.newPosition));
            this.originalPosition = -1;
            this.newPosition = -1;
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Keeps the first start position across the many small moves of one drag. Moves 1→2 then
        // 2→3 give originalPosition 1 and newPosition 3.
        if (this.originalPosition == -1) {
            this.originalPosition = fromPosition;
        }
        // Adjacent swaps shift the item and its neighbours. Moving 1→3 swaps (1,2) then (2,3), so
        // the item lands at 3 and the items formerly at 2 and 3 move up by one.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        this.newPosition = toPosition;
        notifyItemMoved(fromPosition, toPosition );
        return true;
    }

    /**
     * Returns the live list in its current dragged order, not a copy.
     */
    public List<Dashboard> getItems() {
        return this.items;
    }
}
