package com.velvivia.senseye.view.components.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvivia.senseye.models.xml.ScanResultXML;
import com.velvivia.senseye.utils.ApplicationUtils;

import java.util.List;

/**
 * Rows of the Wi-Fi selection dialog: each network the meter found, with its signal icon. The
 * network currently chosen is shown in bold.
 */
public class WifiSelectionAdapter extends ArrayAdapter<ScanResultXML> {

    private final ScanResultXML current;

    public WifiSelectionAdapter(Context context, ScanResultXML current, List<ScanResultXML> nets) {
        super(context, android.R.layout.simple_list_item_1, nets);
        this.current = current;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        ScanResultXML net = getItem(position);
        String name = net.getBss() != null ? net.getBss().getName() : net.getSsid();
        row.setText(name);
        // The meter gives the strength as a level from 0 to 4, the levels of the icons.
        int level = net.getBss() != null ? net.getBss().getStrength() : 0;
        row.setCompoundDrawablesWithIntrinsicBounds(ApplicationUtils.getWifiIconResource(level), 0, 0, 0);
        boolean selected = current != null && name != null && current.getBss() != null
                && name.equals(current.getBss().getName());
        row.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        return row;
    }
}
