/*
 * Shows the FAQs as swipeable pages under a tab strip. initActivity runs once the views are bound.
 * It loads the FAQs, gives the pager one page per entry, styles the tab strip and links it to the
 * pager.
 */
package com.velvivia.senseye.view.activities;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.FaqsTO;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.view.components.SlidingTabLayout;
import com.velvivia.senseye.view.components.adapters.FaqPagerAdapter;

public class FaqActivity extends BaseNavigationUpActivity {
    private static final String TAG = "FaqActivity";

    Toolbar toolbar;

    SlidingTabLayout tabLayout;

    RelativeLayout pagerContainer;

    ViewPager pager;

    /**
     * Targets FaqActivity_, since only that subclass inflates the layout and binds these fields.
     */
    public static Intent from(Context context) {
        return new Intent(context, FaqActivity_.class);
    }

    void initActivity() {
        Log.v(TAG, "initActivity");


        setDisplayHomeAsUpEnabled(toolbar);


        FaqsTO faqs = ApplicationUtils.loadFaqs(this);

        // faqs is used directly, and the page count is the size of its list.
        pager.setAdapter(new FaqPagerAdapter(this, getSupportFragmentManager(), faqs, faqs.getFaqs().size()));
        tabLayout.setDistributeEvenly(true);
        // The indicator uses the app's main colour, and the dividers are transparent, so none
        // show.
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(FaqActivity.this, R.color.main_color_app);
            }

            @Override
            public int getDividerColor(int position) {
                return ContextCompat.getColor(FaqActivity.this, android.R.color.transparent);
            }
        });
        tabLayout.setTextSize(getResources().getInteger(R.integer.wb_sliding_tab_faqs_text_size));
        // Linked last, after the adapter and the tab styling are set.
        tabLayout.setViewPager(pager);

    }
}
