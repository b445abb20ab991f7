/*
 * Runs a two-page flow on a pager that cannot be swiped: page 0 is a video fragment and page 1 is
 * a port-test fragment. The positive button moves from page 0 to page 1, relabels itself to retry,
 * and starts a test on each press. On page 0 the negative button opens the FAQ, and on page 1 it
 * closes the screen. Page-selection callbacks hide the negative button on page 1 and restart the
 * video on page 0. The video is also started once, a second after setup, unless the screen is
 * paused by then.
 */
package com.velvivia.senseye.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.NonSwipeableViewPager;
import com.velvivia.senseye.view.components.WBButton;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.view.components.adapters.TestPortsPagerAdapter;
import com.velvivia.senseye.view.fragments.TestPortsFragment;
import com.velvivia.senseye.view.fragments.WifiVideoFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_test_ports)
public class TestPortsActivity
        extends WibeeeBaseActivity implements ViewPager.OnPageChangeListener
{

    private static final String TAG = "TestPortsActivity";

    @ViewById
    Toolbar toolbar;

    @ViewById(R.id.toolbar_progress)
    ProgressBar toolbarProgressBar;

    @ViewById(R.id.toolbar_title)
    WBTextView toolbarTitle;

    @ViewById
    LinearLayout holder;

    @ViewById
    NonSwipeableViewPager mPager;

    @ViewById
    LinearLayout btnsContainer;

    @ViewById
    WBButton btnCancel;

    @ViewById
    WBButton btnTestPorts;
    private TestPortsPagerAdapter mAdapter;

    /**
     * The intent targets TestPortsActivity_, the subclass that binds the views and runs
     * initActivity.
     */
    public static Intent from(Context context) {

        return new Intent(context, TestPortsActivity_.class);

    }

    @AfterViews
    void initActivity() {

        Log.v(TAG, TAG);

        setDisplayHomeAsUpEnabled(toolbar, getString(R.string.test_ports));

        mAdapter = new TestPortsPagerAdapter(this, getSupportFragmentManager());

        mPager.setAdapter(mAdapter);
        // The activity listens to its own pager so that onPageSelected can adjust the buttons and
        // the video.
        mPager.addOnPageChangeListener(this);

        //Set up the video after 1s unless the activity is paused
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The paused check is made when the delayed task runs, not when it is posted. The
                // cast expects page 0 to be a WifiVideoFragment.
                if (!TestPortsActivity.this.isPaused()) {
                    WifiVideoFragment fragment = (WifiVideoFragment) mAdapter.instantiateItem(mPager, 0);
                    fragment.setupVideo();
                }
            }

        }, 1000);

    }

    @Click({
            R.id.btnCancel
    })
    void onClickNegativeButton() {

        // The meaning of the negative button depends on the page: help while the video is shown,
        // exit on the test page.
        if (mPager.getCurrentItem() == 0)
            startActivity(new Intent(this, FaqActivity_.class));
        else
            finish();

    }

    @Click({
            R.id.btnTestPorts
    })
    void onClickPositiveButton() {

        // Only the first press changes the page and the label. Every press, including that first
        // one, runs the test.
        if (mPager.getCurrentItem() == 0) {
            btnTestPorts.setText(R.string.retry_upper);
            mPager.setCurrentItem(1);
        }

        // The cast expects page 1 to be a TestPortsFragment.
        TestPortsFragment fragment = (TestPortsFragment) mAdapter.instantiateItem(mPager, 1);
        fragment.performTestPorts();

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        if (position == 1) {
            btnCancel.setVisibility(View.GONE);
            // With cancel gone, a weight of 1 lets the test button take the freed space. The null
            // check skips this when no params are set.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnTestPorts.getLayoutParams();
            if (params != null) {
                params.weight = 1.0f;
                btnTestPorts.setLayoutParams(params);
            }
        } else if (position == 0) {
            // Returning to page 0 sets the video up again on the fragment at that position.
            WifiVideoFragment fragment = (WifiVideoFragment) mAdapter.instantiateItem(mPager, position);
            fragment.setupVideo();
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        // Only the home button is handled here, by going back. Every item is still passed to the
        // superclass.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);

    }

}
