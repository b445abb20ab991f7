/*
 * Lists entities that each carry a checked state, kept in one map keyed by entity id. At
 * construction every entity starts checked only if its id appears in the default-id array. The
 * same map instance is handed to each view holder on bind, and getCheckedItems reads it back, so
 * changes made through that map show up in the result.
 */
package com.velvivia.senseye.view.components.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.CoreEntity;
import com.velvivia.senseye.view.components.viewholders.CoreEntityViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoreEntityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int DEFAULT_ITEM_TYPE = 1;

    private List<? extends CoreEntity> items;
    /**
     * Entity id to checked flag; entities sharing an id share one entry.
     */
    private Map<String, Boolean> checkedItemsMap;
    private final String[] defaultItems;

    public CoreEntityListAdapter(List<? extends CoreEntity> _items, String[] _defaultItems){
        this.items = _items;
        this.defaultItems = _defaultItems;
        initCheckedItemsMap();
    }

    /**
     * A null or empty item list gives an empty map. A repeated id is simply overwritten with the
     * same computed value.
     */
    private void initCheckedItemsMap() {
        this.checkedItemsMap = new HashMap<>();
        boolean isDefaultItem;
        for (int i=0; i<this.items.size(); i++){
            isDefaultItem = isDefaultItem(this.items.get(i).getEntityId());
            this.checkedItemsMap.put(items.get(i).getEntityId(), isDefaultItem);
        }
    }

    /**
     * Linear scan of the default ids; returns false when the array is null, so nothing starts
     * checked.
     */
    private boolean isDefaultItem(String _entityId) {
        boolean result = false;
        if (this.defaultItems != null) {
            for (String value: this.defaultItems) {
                if (_entityId.equals(value)) {
                    result = true; break;
                }
            }
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout and holder.
        return DEFAULT_ITEM_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v;
        RecyclerView.ViewHolder result;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.core_entity_list_item, parent, false);
        result = new CoreEntityViewHolder(v);
        return result;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CoreEntityViewHolder)holder).bind(this.items.get(position), this.checkedItemsMap);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Collects ids whose flag is true. Their order follows HashMap iteration, not list order, and
     * the result is an empty array when nothing is checked.
     */
    public String[] getCheckedItems() {
        List<String> checkedItemsList = new ArrayList<>();
        for (Map.Entry<String, Boolean> item : this.checkedItemsMap.entrySet()) {
            if (item.getValue()) {
                checkedItemsList.add(item.getKey());
            }
        }

        String[] result = new String[checkedItemsList.size()];
        result = checkedItemsList.toArray(result);
        return result;
    }
}
