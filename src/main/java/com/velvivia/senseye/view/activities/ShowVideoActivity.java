/*
 * Shows a paged video walkthrough and, from its single button, asks the device at the default URL
 * to start a scan, returning RESULT_OK to the caller when the device answers with HTTP 200. Once
 * the views are bound, initActivity attaches the pager adapter and page listener. onPageSelected
 * then sets the button text and, for the connect step, starts that page's video. A click goes
 * through requestWibeeeCommunicationProtocol, which expects the main thread, to the background
 * request. Failures come back through onRequestErrorConnectWibeee, which shows its dialog on the
 * main thread.
 */
package com.velvivia.senseye.view.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.viewpagerdots.DotsIndicator;
import com.velvivia.senseye.R;
import com.velvivia.senseye.models.enums.ShowVideoStep;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.WibeeeDeviceServicesUtils;
import com.velvivia.senseye.view.components.WBButton;
import com.velvivia.senseye.view.components.adapters.ShowVideoPagerAdapter;
import com.velvivia.senseye.view.fragments.WifiVideoFragmentAux;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SupposeUiThread;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit.RetrofitError;

import retrofit2.Response;

@EActivity(R.layout.activity_show_video)
public class ShowVideoActivity extends WibeeeBaseActivity implements ViewPager.OnPageChangeListener {

    public static final String TAG = "DirectFirmwareUpdateActivity";
    private static final String EXTRA_DASHBOARD = "dashboard";
    private static final String EXTRA_DEVICE_TYPE = "deviceType";

    @ViewById(R.id.indicator_video)
    DotsIndicator indicatorVideo;

    @ViewById(R.id.pager_video)
    ViewPager pagerVideo;

    @ViewById(R.id.toolbar_video)
    Toolbar toolbarVideo;

    @ViewById(R.id.btn_single_video)
    WBButton btnSingleVideo;

    /**
     * Created in initActivity and read by onPageSelected, so it is null until the views are bound.
     */
    private ShowVideoPagerAdapter mAdapter;

    /**
     * Targets the ShowVideoActivity_ subclass, which binds the view fields and runs the threaded
     * methods; starting this class directly would leave those fields unset.
     */
    public static Intent from(Context context) {
        return new Intent(context, ShowVideoActivity_.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, so the window is translucent before the subclass sets the layout.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @AfterViews
    public void initActivity() {
        // Shows the up arrow, which onOptionsItemSelected turns into a back press.
        setDisplayHomeAsUpEnabled(toolbarVideo, getString(R.string.firmware_update_title));

        mAdapter = new ShowVideoPagerAdapter(this, getSupportFragmentManager());
        pagerVideo.setAdapter(mAdapter);
        indicatorVideo.attachViewPager(pagerVideo);
        // The dots are bound to the pager and then hidden, so this screen shows no page dots.
        indicatorVideo.setVisibility(View.GONE);
        // Registered before the first page is selected, so every later swipe reaches
        // onPageSelected.
        pagerVideo.addOnPageChangeListener(this);
        pagerVideo.setCurrentItem(0);
        // A pager does not select its first page itself: the page is set up once it is laid out.
        pagerVideo.post(new Runnable() {
            @Override
            public void run() {
                onPageSelected(0);
            }
        });
    }

    /**
     * Logs the raw message and shows a dialog built from it; the dialog has no listener, so the
     * screen stays open.
     */
    @UiThread
    protected void onRequestError(final String error) {
        Log.e(TAG, "getDeviceIdError " + error);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.createErrorDialog(ShowVideoActivity.this,
                        ApplicationUtils.processErrorMessage(ShowVideoActivity.this, error), null).show();
            }
        });
    }

    /**
     * Same flow for a RetrofitError, logged with its stack trace.
     */
    @UiThread
    protected void onRequestError(final RetrofitError error) {
        Log.e(TAG, "getDeviceIdError", error);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.createErrorDialog(ShowVideoActivity.this,
                        ApplicationUtils.processErrorMessage(ShowVideoActivity.this, error), null).show();
            }
        });
    }

    /**
     * Uses a fixed title and message; pressing the dialog button finishes the activity.
     */
    @UiThread
    protected void onRequestError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.createErrorDialog(ShowVideoActivity.this, getString(R.string.firmware_update_title),
                        getString(R.string.firmware_update_version_error_message), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        }).show();
            }
        });
    }

    /**
     * Used for every failure of the scan request; with no dialog listener the user stays here and
     * can press the button again.
     */
    @UiThread
    protected void onRequestErrorConnectWibeee() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.createErrorDialog(ShowVideoActivity.this,
                        R.string.device_not_found,
                        R.string.error_wibeee_device, null).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves as back, and super is still called afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Maps the page index to a step; only CONNECT_TO_WIBEEE is handled below, so any other
        // step leaves buttonText empty and the button shows no text.
        ShowVideoStep  showVideoStep = ShowVideoStep.from(position);

        String buttonText = "";

        switch (showVideoStep) {
            case CONNECT_TO_WIBEEE: {
                Log.v(TAG, "onPageSelected CONNECT_TO_WIBEEE_FINAL_STEP");
                buttonText = getString(R.string.continue_installation);

                // The page fragment is taken from the adapter for the current item and cast, so
                // the page at that index must be a WifiVideoFragmentAux. On the initial post, the
                // current item and position are both 0.
                WifiVideoFragmentAux fragment = (WifiVideoFragmentAux) mAdapter.instantiateItem(pagerVideo, pagerVideo.getCurrentItem());
                fragment.setupVideo();
                break;
            }

        }
        btnSingleVideo.setText(buttonText);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Click(R.id.btn_single_video)
    void onClickBtnSingle() {
        // Starts the request with no progress indicator; the outcome shows only as the activity
        // finishing or an error dialog.
        requestWibeeeCommunicationProtocol();
    }

    @SupposeUiThread
    protected void requestWibeeeCommunicationProtocol() {
        requestWibeeeCommunicationProtocolBackground();
    }

    /**
     * The subclass runs this on a worker thread, so the blocking execute() below does not stall
     * the UI.
     */
    @Background
    protected void requestWibeeeCommunicationProtocolBackground() {
        try {

            // Builds a service that returns the raw body for the default device URL and runs
            // initScan synchronously.
            Response<ResponseBody> response = WibeeeDeviceServicesUtils.initStringDeviceRealTimeServices(this, ApplicationUtils.getDefaultDeviceUrl())
                    .initScan("1").execute();
            // Waits 100 ms before the code is checked; an interrupt here lands in the
            // InterruptedException branch.
            Thread.sleep(100);

            // Only 200 counts as success; for example a 404 or 500 shows the device-not-found
            // dialog. setResult comes before finish so the caller receives RESULT_OK.
            if (response.code() == 200) {
                setResult(RESULT_OK);
                finish();
            } else {
                onRequestErrorConnectWibeee();
            }
        } catch (RetrofitError r) {
            onRequestErrorConnectWibeee();
        } catch (IOException e) {
            e.printStackTrace();
            onRequestErrorConnectWibeee();
        } catch (InterruptedException e) {
            e.printStackTrace();
            onRequestErrorConnectWibeee();
        }
    }
}
