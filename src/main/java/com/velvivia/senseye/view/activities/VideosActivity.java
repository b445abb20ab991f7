/*
 * Shows a toolbar with an up arrow above a vertical list built by VideosListAdapter from six
 * titles read from string resources. The view fields are assigned by the VideosActivity_ subclass,
 * which then calls initActivity; the home button leaves through onBackPressed.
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
import com.velvivia.senseye.view.components.adapters.VideosListAdapter;

public class VideosActivity extends WibeeeBaseActivity {

    Toolbar toolbar;

    RecyclerView videosListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);
    }

    public static Intent from(Context context) {
        // Targets VideosActivity_, the subclass that binds toolbar and videosListView and calls
        // initActivity; starting VideosActivity itself would bind neither.
        return new Intent(context, VideosActivity_.class);
    }

    // Called once the views have been bound
    public void initActivity() {
        // Titles are resolved when this runs, so they follow the current locale.
        String[] titles = {
                getString(R.string.new_device),
                getString(R.string.dashboards),
                getString(R.string.devices),
                getString(R.string.billing),
                getString(R.string.reports),
                getString(R.string.notifications)
        };

        setDisplayHomeAsUpEnabled(toolbar);
        videosListView.setLayoutManager(new LinearLayoutManager(VideosActivity.this));
        videosListView.setAdapter(new VideosListAdapter(VideosActivity.this, titles));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Home is handled by onBackPressed but still passed on, and the superclass result is
        // returned for every item.
        return super.onOptionsItemSelected(item);
    }
}
