/*
 * Shows a help list in which each row pairs a string with an icon, reusing rows through a view
 * holder. The strings are held by ArrayAdapter, and the icons sit in a parallel array read by
 * position.
 */
package com.velvivia.senseye.view.components.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivia.senseye.R;

/**
 * Adapter for help list
 */
public class HelpListAdapter extends ArrayAdapter<String> {
    /**
     * Parallel to the string array: images[i] is the icon for string i, so this array needs at
     * least as many entries.
     */
    private int[] images;

    public HelpListAdapter(Context context, String[] languages, int[] langImages) {
        super(context, R.layout.help_list_item, languages);
        this.images = langImages;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HelpListViewHolder viewHolder;

        // A new row is inflated and its holder stored as the view tag. A recycled row takes the
        // holder back from its tag, which skips the findViewById lookups.
        if (null == convertView) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.help_list_item, parent, false);

            viewHolder = new HelpListViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HelpListViewHolder) convertView.getTag();
        }

        viewHolder.decorate(getItem(position), images[position]);

        return convertView;
    }

    /**
     * Caches one row's text and icon views, so binding only sets values.
     */
    private static class HelpListViewHolder {
        TextView text;
        ImageView image;

        public HelpListViewHolder(View view) {
            text = (TextView) view.findViewById(R.id.help_text);
            image = (ImageView) view.findViewById(R.id.help_icon);
        }

        public void decorate(String txt, int imageResId) {
            text.setText(txt);
            image.setImageResource(imageResId);
        }
    }
}
