/*
 * Fills each row of a simple list with a mobile operator's name and icon on the left, and shows in
 * bold the row whose code matches the current operator.
 */
package com.velvivia.senseye.view.components.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvivia.senseye.models.common.IspType;
import com.velvivia.senseye.utils.ApplicationUtils;

import java.util.List;

/**
 * Rows of the mobile operator selection dialog, with each operator's icon. The operator currently
 * chosen is shown in bold.
 */
public class IspSelectionAdapter extends ArrayAdapter<IspType> {

    /**
     * Operator to highlight; when null no row is bold.
     */
    private final IspType current;

    public IspSelectionAdapter(Context context, IspType current, List<IspType> isps) {
        super(context, android.R.layout.simple_list_item_1, isps);
        this.current = current;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or recycles a plain text row; its text is overwritten just
        // below.
        TextView row = (TextView) super.getView(position, convertView, parent);
        IspType isp = getItem(position);
        row.setText(isp.getName());
        row.setCompoundDrawablesWithIntrinsicBounds(ApplicationUtils.getIspIconResource(isp.getCode()), 0, 0, 0);
        // Rows match on operator code, not on object identity. The typeface is set in both cases
        // because a recycled row may still be bold from its previous item.
        boolean selected = current != null && isp.getCode().equals(current.getCode());
        row.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        return row;
    }
}
