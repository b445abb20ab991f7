/*
 * Shows the help menu as a list of five labelled entries with icons. initialize runs once toolbar
 * and helpList are bound: it sets a close icon on the up button, fills the list, and routes each
 * tap through getActivityForMenuPosition to the screen it opens.
 */
package com.velvivia.senseye.view.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.adapters.HelpListAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_help)
public class HelpActivity extends BaseNavigationUpActivity {

    private static final String TAG = "HelpActivity";

    /**
     * Filled by view injection before initialize runs and null until then.
     */
    @ViewById(R.id.toolbar) Toolbar toolbar;
    @ViewById(R.id.help_list) ListView helpList;

    @Override
    @AfterViews
    public void initialize() {

        // Passes ic_close as the up icon instead of the default one.
        setDisplayHomeAsUpEnabled(toolbar, R.drawable.ic_close);

        helpList.setAdapter(new HelpListAdapter(this, getOptions(), getImages()));

        helpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row index picks the screen, so it is only meaningful while the rows
                // keep the getOptions order.
                startActivity(getActivityForMenuPosition(position));
            }
        });
    }

    /**
     * Row labels, kept in the same order as getImages. Both arrays go to the adapter together, and
     * each row's index is the position getActivityForMenuPosition switches on, so reordering one
     * means reordering all three.
     */
    private String[] getOptions() {
        return new String[]{
                getString(R.string.help_item_faqs),
                getString(R.string.help_item_about_us),
                getString(R.string.help_item_contact_us),
                getString(R.string.help_item_test_ports),
                getString(R.string.help_item_legal),
        };
    }

    private int[] getImages() {
        return new int[]{
                R.drawable.ic_faqs,
                R.drawable.ic_aboutus,
                R.drawable.ic_contactus,
                R.drawable.ic_options_test_ports,
                R.drawable.ic_options_terms_of_use,
        };
    }

    private Intent getActivityForMenuPosition(int position) {
        // Position 0 has no case and falls to the default, the FAQ screen, which matches the first
        // entry in getOptions. Position 4 opens a web view of the legal-info URL string.
        switch(position)
        {
            case 1: return AboutUsActivity.from(this);
            case 2: return ContactActivity.from(this);
            case 3: return TestPortsActivity.from(this);
            case 4: return DisplayWebActivity.from(this, getString(R.string.legal_info_url_velvivia));
            case 5: return VideosActivity.from(this);
            default: return FaqActivity.from(this);
        }
    }

}
