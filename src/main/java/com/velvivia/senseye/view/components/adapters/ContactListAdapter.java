/*
 * Shows a header image row followed by one row per label, pairing each label with contact data
 * loaded once when the adapter is built. The constructor loads the contact data and flattens it
 * into a fixed-order value list. Binding then reads label and value at the same index, one below
 * the row position. Row 0 is always the header, so the item count and every index lookup are
 * shifted by one.
 */
package com.velvivia.senseye.view.components.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.ContactUsTO;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.view.components.viewholders.ContactImageViewHolder;
import com.velvivia.senseye.view.components.viewholders.ContactViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int HEADER_VIEW_TYPE = 0;
    public static final int DEFAULT_ITEM_TYPE = 1;
    private static final String TAG = "ContactListAdapter";

    /**
     * Row labels; entry i is shown beside values.get(i), so this array must follow the value order
     * and hold at most four entries.
     */
    private String[] mFields;
    private List<String> values;

    public ContactListAdapter(Context context, String[] _items) {
        this.mFields = _items;

        ContactUsTO contactUsTO = ApplicationUtils.loadContacts(context);
        values = new ArrayList<>();
        getValues(contactUsTO);
    }

    /**
     * Fills values in the fixed order address, telephone, email, web; the label array passed to
     * the constructor has to use this same order.
     */
    private void getValues(ContactUsTO contactUsTO) {
        values.add(createAddress(contactUsTO));
        values.add(contactUsTO.getTel());
        values.add(contactUsTO.getEmail());
        values.add(contactUsTO.getWeb());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v;
        RecyclerView.ViewHolder result = null;
        switch (viewType){
            case HEADER_VIEW_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_image_list_item, parent, false);
                result= new ContactImageViewHolder(v);
                break;
            case DEFAULT_ITEM_TYPE:
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_item, parent, false);

                // create ViewHolder
                result = new ContactViewHolder(v);
        }

        return result;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch(getItemViewType(position)) {
            case HEADER_VIEW_TYPE:
                ((ContactImageViewHolder)holder).bind();
                break;
            // Row p shows label and value at p - 1 (row 1 uses index 0). The last argument is true
            // only for the final row, because the last label sits at row mFields.length.
            default:
                ((ContactViewHolder)holder).bind(mFields[position - 1], values.get(position - 1), (position == mFields.length));
        }
    }

    /**
     * Builds three lines: the street address, then postcode and city separated by a space, then
     * county and country joined by " - ".
     */
    private String createAddress(ContactUsTO contactUsTO) {
        String address =
                contactUsTO.getAddress() +
                "\n" +
                contactUsTO.getPostcode()    + " " + contactUsTO.getCity() +
                "\n" + contactUsTO.getCounty() + " - " + contactUsTO.getCountry();
        return address;
    }

    // Return the number of fields plus the header (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The count is driven by the label array, not by values, so more than four labels would
        // make binding read past the end of values.
        return mFields.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_VIEW_TYPE;
        } else {
            return DEFAULT_ITEM_TYPE;
        }
    }
}
