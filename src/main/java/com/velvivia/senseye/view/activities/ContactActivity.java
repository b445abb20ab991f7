/*
 * Lists contact entries in a RecyclerView under a toolbar with an Up button. onCreate sets the
 * layout. Once the views are bound, initActivity builds four titles, in the order address,
 * telephone, email, website, and hands them to ContactListAdapter.
 */
package com.velvivia.senseye.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.adapters.ContactListAdapter;

public class ContactActivity extends WibeeeBaseActivity {

    Toolbar toolbar;
    RecyclerView contactListView;

    /**
     * Targets ContactActivity_, the subclass that binds toolbar and contactListView and calls
     * initActivity.
     */
    public static Intent from(Context context) {
        return new Intent(context, ContactActivity_.class);
    }

    public void initActivity() {
        String[] titles = new String[]{getString(R.string.contact_address), getString(R.string.contact_telephone),
                getString(R.string.contact_email),getString(R.string.contact_website)};
        setDisplayHomeAsUpEnabled(toolbar);
        contactListView.setLayoutManager(new LinearLayoutManager(this));
        contactListView.setAdapter(new ContactListAdapter(this, titles));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like Back, and the item is still passed to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
