/*
 * Shows dashboards in a reorderable list and turns each drag into one swap event. While an item is
 * dragged, onItemMove reorders the backing list step by step, notifies the view and remembers
 * where the drag began and where it is now. When the drag stops, onItemStoppedMoving posts the
 * start and end positions on the default EventBus and clears them.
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
import com.velvivia.senseye.view.components.viewholders.DashboardViewHolder;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

public class DashboardListAdapter extends RecyclerView.Adapter<DashboardViewHolder> implements ItemTouchHelperAdapter
{
  public static final String TAG = "DashboardListAdapter";
  private List<Dashboard> items;
  private WibeeeBaseActivity context;
  /**
   * -1 means no drag is in progress; both positions are set during a drag and reset when it ends.
   */
  private int originalPosition = -1;
  private int newPosition = -1;

  public DashboardListAdapter(WibeeeBaseActivity context, List<Dashboard> items)
  {
    this.items = items;
    this.context = context;
  }

  @Override
  public DashboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View rootView = inflater.inflate(R.layout.dashboard_list_item, parent, false);
    return new DashboardViewHolder(rootView);
  }

  @Override
  public void onBindViewHolder(DashboardViewHolder holder, int position)
  {
    Dashboard dashboard = items.get(position);
    holder.bind(context, dashboard, position);
  }

  @Override
  public int getItemCount()
  {
    return items.size();
  }

  @Override
  public void onItemStoppedMoving()
  {
    Log.i(TAG,"onItemStoppedMoving");
    // Nothing is posted when no move happened, while a drag that returns to its start still posts
    // equal positions.
    if(originalPosition != -1 && newPosition != -1)
    {
      EventBus.getDefault().post(new UIThreadOnItemSwap(originalPosition,newPosition));
      originalPosition = -1;
      newPosition = -1;
    }
  }

  @Override
  public boolean onItemMove(int fromPosition, int toPosition)
  {
    // Only the first move of a drag records its start; later moves begin from the item's current
    // position.
    if(originalPosition == -1)
    {
      originalPosition = fromPosition;
    }

    // Adjacent swaps shift one item and keep the others in order: moving 1 to 3 swaps (1,2) then
    // (2,3), so the old items 2 and 3 end up at 1 and 2.
    if (fromPosition < toPosition)
    {
      for (int i = fromPosition; i < toPosition; i++)
      {
        Collections.swap(items, i, i + 1);
      }
    }
    else
    {
      for (int i = fromPosition; i > toPosition; i--)
      {
        Collections.swap(items, i, i - 1);
      }
    }

    newPosition = toPosition;

    notifyItemMoved(fromPosition, toPosition);
    return true;
  }

  /**
   * Returns the live backing list in its current dragged order.
   */
  public List<Dashboard> getItems()
  {
    return items;
  }

}
