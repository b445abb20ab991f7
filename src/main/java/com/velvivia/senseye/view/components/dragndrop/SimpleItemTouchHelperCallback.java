/*
 * Sets up RecyclerView's ItemTouchHelper for long-press dragging up and down, and forwards each
 * move to an ItemTouchHelperAdapter. A move is passed on with source and target adapter positions,
 * but only between holders of the same view type. When an item is picked up, its holder is
 * notified if it implements ItemTouchHelperViewHolder, and hasMoved is set. The next return to the
 * idle state clears the flag and calls onItemStoppedMoving once. Swiping is switched on, but no
 * swipe directions are granted, so items cannot be swiped.
 */
package com.velvivia.senseye.view.components.dragndrop;

import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private static final String TAG = "SimpleItemTouchHelper";
    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Both branches return the same flags, so grid and linear layouts alike get up/down drag
        // and no swipe directions.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning false makes the helper skip the move, so items never cross into a different
        // view type.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The adapter's boolean result is ignored; returning true tells the helper the move took
        // place.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // NOOP
    }

    /**
     * Set when a drag or swipe starts and cleared at idle, so each gesture produces at most one
     * onItemStoppedMoving.
     */
    private boolean hasMoved;

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        Log.i(TAG, "" + actionState);
        //  dragging
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            hasMoved = true;
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder)viewHolder;
                itemViewHolder.onItemSelected();
            }
        } else if (hasMoved) {
            hasMoved = false;
            mAdapter.onItemStoppedMoving();
        }
        // Passes the state change on to ItemTouchHelper.Callback after the app's own handling.
        super.onSelectedChanged(viewHolder, actionState);
    }
}
