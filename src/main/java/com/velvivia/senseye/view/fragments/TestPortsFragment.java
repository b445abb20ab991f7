/*
 * Runs three connectivity checks and shows the result of each on screen. performTestPorts shows
 * all three progress bars, hides the result images and starts the checks after a 3-second delay.
 * One check calls a backend service, one requests /firmware over HTTP, and one pings the firmware
 * host. Each check ends in its showImagesPort method, which hides that check's progress bar, shows
 * a success or failure image and refreshes the status text. The status reads finished once no
 * progress bar is shown. TestPortsFragment_ binds the view fields, runs the checks on background
 * threads and applies results on the UI thread.
 */
package com.velvivia.senseye.view.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DefaultReponseTO;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.Constants;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.WibeeMasterServices;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TestPortsFragment extends Fragment {

    private final static String TAG = "TestPortsFragment";

    /**
     * Returns TestPortsFragment_, not this class: the subclass binds every view field and moves
     * the checks off the main thread, and a plain instance would leave all view fields null.
     */
    public static TestPortsFragment newInstance() {
        TestPortsFragment fragment = new TestPortsFragment_();
        return fragment;
    }

    LinearLayout testPortsContentLayout;
    WBTextView tvTestStatus;

    ProgressBar testPorts8080ProgressBar;
    ProgressBar testPorts80ProgressBar;
    ProgressBar testPorts53ProgressBar;

    ImageView testPorts8080SuccessImg;
    ImageView testPorts8080FailureImg;

    ImageView testPorts80SuccessImg;
    ImageView testPorts80FailureImg;

    ImageView testPorts53SuccessImg;
    ImageView testPorts53FailureImg;

    /**
     * Set to false at each start and to true on pause or destroy. It is read once, when the
     * delayed runnable fires, so it can stop checks from starting but does not cancel checks
     * already running.
     */
    boolean appGone;

    /**
     * Example: if the fragment is paused two seconds after this call, the runnable sees appGone
     * true after three seconds and starts no check, and all three progress bars stay visible.
     */
    public void performTestPorts() {
        appGone = false;
        showProgresses();
        hideStatusImages();
        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called on a thread that has one, such as the main thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!appGone) {
                    testPort8080();
                    testPort80();
                    testPort53();
                }
            }
        }, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        appGone = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appGone = true;
    }

    private void showProgresses() {
        testPorts8080ProgressBar.setVisibility(View.VISIBLE);
        testPorts80ProgressBar.setVisibility(View.VISIBLE);
        testPorts53ProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideStatusImages() {
        testPorts8080SuccessImg.setVisibility(View.GONE);
        testPorts80SuccessImg.setVisibility(View.GONE);
        testPorts53SuccessImg.setVisibility(View.GONE);

        testPorts8080FailureImg.setVisibility(View.GONE);
        testPorts80FailureImg.setVisibility(View.GONE);
        testPorts53FailureImg.setVisibility(View.GONE);
    }

    /**
     * Needs a cached login entry, because its token is sent with the request. Only a transport
     * failure reaching onFailure shows the failure image.
     */
    void testPort8080() {
        APILoginTO cachedAPILoginTO = LocalCacheUtils.getFromCache(getActivity(), APILoginTO.class);
        WibeeMasterServices service = ServiceLocator.getInstance().getService(WibeeMasterServices.class);
        String apiVersion = ApplicationUtils.getBackendWebservicesVersion(getActivity());
        Call<DefaultReponseTO> call = service.testPorts(cachedAPILoginTO.getApiLogin().getGen_token(), apiVersion);

        call.enqueue(new Callback<DefaultReponseTO>() {
            @Override
            public void onResponse(Call<DefaultReponseTO> call, Response<DefaultReponseTO> response) {
                // Retrofit calls onResponse for any HTTP status, so a 500 reply still shows the
                // success image here.
                showImagesPort8080(true);
            }

            @Override
            public void onFailure(Call<DefaultReponseTO> call, Throwable t) {
                showImagesPort8080(false);
            }
        });
    }

    /**
     * Hiding the progress bar first matters: updateTestStatus counts a check as finished only when
     * its progress bar is no longer shown.
     */
    void showImagesPort8080(boolean success) {
        if (success) {
            testPorts8080ProgressBar.setVisibility(View.GONE);
            testPorts8080FailureImg.setVisibility(View.GONE);
            testPorts8080SuccessImg.setVisibility(View.VISIBLE);
        } else {
            testPorts8080ProgressBar.setVisibility(View.GONE);
            testPorts8080SuccessImg.setVisibility(View.GONE);
            testPorts8080FailureImg.setVisibility(View.VISIBLE);
        }
        updateTestStatus();
    }

    /**
     * Does blocking network I/O. Any exception is logged and shown as failure, including a null
     * activity. Only status 200 counts as success, so a redirect or a 404 shows failure. The 2000
     * ms timeout limits only the connect step.
     */
    void testPort80() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                URL url = new URL("http://" + getFirmwareHost() + "/firmware");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(2000);
                int responseCode;
                try {
                    urlc.connect();
                    responseCode = urlc.getResponseCode();
                } finally {
                    urlc.disconnect();
                }
                if (responseCode == 200) {        //getResponseCode of 200 means successful connection
                    showImagesPort80(true);
                } else {
                    showImagesPort80(false);
                }
            } else {
                showImagesPort80(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while testing port 80", e);
            showImagesPort80(false);
        }
    }

    /**
     * With the setting Constants.BACKEND_URL_PROPERTY, the firmware host is the host of the
     * firmware files (ApplicationUtils.getFirmwareUpdatePrefix), which reads no context then.
     */
    private String getFirmwareHost() {
        if (System.getProperty(Constants.BACKEND_URL_PROPERTY) == null) {
            return "vendor.example";
        }
        return URI.create(ApplicationUtils.getFirmwareUpdatePrefix(getActivity())).getHost();
    }

    void showImagesPort80(boolean success) {
        if (success) {
            testPorts80ProgressBar.setVisibility(View.GONE);
            testPorts80FailureImg.setVisibility(View.GONE);
            testPorts80SuccessImg.setVisibility(View.VISIBLE);
        } else {
            testPorts80ProgressBar.setVisibility(View.GONE);
            testPorts80SuccessImg.setVisibility(View.GONE);
            testPorts80FailureImg.setVisibility(View.VISIBLE);
        }
        updateTestStatus();
    }

    /**
     * Runs ping with one echo request (-c 1) and a one-second deadline (-w 1). waitFor blocks the
     * calling thread until ping exits. Exit code 0 shows success; any other code, a failed exec or
     * an interrupt shows failure.
     */
    void testPort53() {
        System.out.println("executeCommand");
        Runtime runtime = Runtime.getRuntime();
        try {
            Process mIpAddrProcess = runtime.exec("/system/bin/ping -c 1 -w 1 " + getFirmwareHost());
            int mExitValue = mIpAddrProcess.waitFor();
            System.out.println(" mExitValue " + mExitValue);
            if (mExitValue == 0) {
                showImagesPort53(true);
            } else {
                showImagesPort53(false);
            }
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
            System.out.println(" Exception:" + e);
            showImagesPort53(false);
        }
    }

    void showImagesPort53(boolean success) {
        if (success) {
            testPorts53ProgressBar.setVisibility(View.GONE);
            testPorts53FailureImg.setVisibility(View.GONE);
            testPorts53SuccessImg.setVisibility(View.VISIBLE);
        } else {
            testPorts53ProgressBar.setVisibility(View.GONE);
            testPorts53SuccessImg.setVisibility(View.GONE);
            testPorts53FailureImg.setVisibility(View.VISIBLE);
        }
        updateTestStatus();
    }

    /**
     * Called after every result. Example: after the 8080 and 80 results, the 53 progress bar is
     * still shown, so the text stays on test_in_course. The third result switches it to
     * test_finished.
     */
    private void updateTestStatus() {
        boolean hasFinished = testHasFinished();

        int testStatusStringId = hasFinished ? R.string.test_finished
                                             : R.string.test_in_course;

        tvTestStatus.setText(testStatusStringId);
    }

    private boolean testHasFinished() {
        // isShown is also false when the view or an ancestor is not visible or not attached to a
        // window, so a detached layout counts as finished.
        boolean port53Finished = !testPorts53ProgressBar.isShown();
        boolean port8080Finished = !testPorts8080ProgressBar.isShown();
        boolean port80Finished = !testPorts80ProgressBar.isShown();

        return port53Finished && port8080Finished && port80Finished;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item triggers a back press, and the method then still falls through to the
        // superclass and returns its result.
        switch (item.getItemId()) {
            case android.R.id.home: {
                getActivity().onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
