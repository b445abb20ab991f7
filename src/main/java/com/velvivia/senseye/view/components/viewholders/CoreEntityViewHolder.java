/*
 * Shows a CoreEntity's name with a checkbox, and keeps each entity's checked state in a
 * caller-owned map keyed by entity id, so the state outlives view recycling.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.CoreEntity;

import java.util.Map;

public class CoreEntityViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private TextView tvName;
    private CheckBox checkBox;

    public CoreEntityViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        tvName = (TextView) rootView.findViewById(R.id.tv_name);
        checkBox = (CheckBox) rootView.findViewById(R.id.checkbox);
    }

    public void bind(final CoreEntity item, final Map<String, Boolean> checkedItemsMap) {
        tvName.setText(item.getName());
        //item click toggles the checkbox
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling the checkbox here fires the checked-change listener below, so a row tap
                // updates the map just as a direct checkbox tap does.
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        //store the checked state of the item
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedItemsMap.put(item.getEntityId(), isChecked);
            }
        });
        // The listener is replaced before the state is restored. This call therefore writes the
        // item's own value back under its own id, not under the key of the item this holder showed
        // before.
        checkBox.setChecked(checkedItemsMap.get(item.getEntityId()));
    }
}
