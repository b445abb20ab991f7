/*
 * Builds one page of a step-by-step installation pager from four arguments: title, message,
 * drawable id and animation flag. For the connect step, it reads the meter over HTTP on a worker
 * thread. onCreateView finds the three views and onViewCreated fills them from the arguments;
 * fadeInAnimation works on the image and skips it when the image is still null. onClickBtnConnect
 * starts a scan, fetches the meter's id, info and Wi-Fi list, and then posts back to the main
 * thread. There it either shows a "device not found" dialog or starts DeviceConfigurationActivity_
 * with the results.
 */
package com.velvivia.senseye.view.fragments;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.xml.DeviceIdXML;
import com.velvivia.senseye.models.xml.DeviceInfoXML;
import com.velvivia.senseye.models.xml.ScanResultXML;
import com.velvivia.senseye.models.xml.common.WiBeeeDevice;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.utils.WibeeeDeviceServicesUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.activities.DeviceConfigurationActivity;
import com.velvivia.senseye.view.activities.DeviceConfigurationActivity_;
import com.velvivia.senseye.view.activities.DeviceInstallationActivity;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.wibeeservices.WibeeDeviceServices;
import com.velvivia.senseye.wibeeservices.WibeeeRealTimeController;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * One page of the device installation: a title, an optional message and an image (animated when
 * asked). On the last page, onClickBtnConnect reads the meter the phone is now connected to and
 * opens its configuration.
 */
public class DeviceInstallationFragment extends Fragment {

    private static final String TAG = "DeviceInstallationFrag";

    public static final String ARG_TITLE = "ARG_TITLE";
    public static final String ARG_MESSAGE = "ARG_MESSAGE";
    public static final String ARG_IMAGE = "ARG_IMAGE";
    public static final String ARG_ANIMATION = "ARG_ANIMATION";

    /**
     * These are assigned in onCreateView and stay null until then.
     */
    ImageView image;
    WBTextView tvTitle;
    WBTextView tvMessage;

    public static DeviceInstallationFragment newInstance(String title, String message, int imageResourceId, boolean animation) {
        DeviceInstallationFragment fragment = new DeviceInstallationFragment();
        fragment.setArguments(createArguments(title, message, imageResourceId, animation));
        return fragment;
    }

    /**
     * Keeping argument packing here lets subclasses build their own newInstance with the same keys
     * and types.
     */
    static Bundle createArguments(String title, String message, int imageResourceId, boolean animation) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_IMAGE, imageResourceId);
        args.putBoolean(ARG_ANIMATION, animation);
        return args;
    }

    /**
     * This hook lets subclasses override the layout. Any replacement layout must contain tv_title
     * and tv_message, because only image is null-checked in onViewCreated.
     */
    protected int getLayout() {
        return R.layout.fragment_device_installation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        image = (ImageView) view.findViewById(R.id.image);
        tvTitle = (WBTextView) view.findViewById(R.id.tv_title);
        tvMessage = (WBTextView) view.findViewById(R.id.tv_message);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();

        tvTitle.setText(args.getString(ARG_TITLE));

        // A null or empty message uses GONE rather than INVISIBLE, so the message takes no space
        // in the page.
        String message = args.getString(ARG_MESSAGE);
        if (!StringUtils.isEmptyOrNull(message)) {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        } else {
            tvMessage.setVisibility(View.GONE);
        }

        // An image id of 0 (a name the tutorial JSON gives that has no drawable) shows no image.
        if (image != null && args.getInt(ARG_IMAGE) != 0) {
            image.setImageResource(args.getInt(ARG_IMAGE));
            // The flag only matters for an AnimationDrawable. stop() comes before start() because
            // start() on a running animation does nothing, so this restarts it from its first
            // frame.
            if (args.getBoolean(ARG_ANIMATION) && image.getDrawable() instanceof AnimationDrawable) {
                AnimationDrawable animation = (AnimationDrawable) image.getDrawable();
                animation.stop();
                animation.start();
            }
        }
    }

    /**
     * Fades the image in; the pager calls it when the page is selected.
     */
    public void fadeInAnimation() {
        // getContext() is null once the fragment is detached, and loading the animation needs a
        // context.
        if (image != null && getContext() != null) {
            image.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_delayed));
        }
    }

    /**
     * The phone is on the meter's access point: scan the meter's Wi-Fi list and read its identity
     * off the main thread, then open DeviceConfigurationActivity with both. A meter that does not
     * answer gets the "device not found" dialog.
     */
    public void onClickBtnConnect() {
        // The activity is captured once as final, so the worker and the later main-thread step use
        // the same instance. ipResolved is null when the host is not a DeviceInstallationActivity.
        final FragmentActivity activity = getActivity();
        final String ipResolved = activity instanceof DeviceInstallationActivity
                ? ((DeviceInstallationActivity) activity).getIpResolved() : null;

        Toast.makeText(activity, getString(R.string.loading_device_info), Toast.LENGTH_SHORT).show();

        // The service calls below run synchronously with execute(), and Android rejects network
        // I/O on the main thread, so they run on a plain thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These keep their defaults, null and empty, when any step fails. The catch below
                // only logs, so the main-thread step always runs.
                WiBeeeDevice wiBeeeDevice = null;
                ArrayList<ScanResultXML> availableWifis = new ArrayList<>();
                try {
                    WibeeDeviceServices xmlServices = WibeeeDeviceServicesUtils.initXMLDeviceRealTimeServices(activity, ApplicationUtils.getDefaultDeviceUrl());
                    WibeeDeviceServices stringServices = WibeeeDeviceServicesUtils.initStringDeviceRealTimeServices(activity, ApplicationUtils.getDefaultDeviceUrl());

                    // Nothing more is requested unless the scan request answers with HTTP 200. Any
                    // other code leaves the device null, which leads to the error dialog.
                    Response<ResponseBody> scan = stringServices.initScan("1").execute();
                    if (scan.code() == 200) {
                        DeviceIdXML deviceIdXML = WibeeeRealTimeController.requestDeviceId(xmlServices);
                        // The info request needs a non-empty id. Without one, the device stays
                        // null even though the Wi-Fi list below is still fetched.
                        if (deviceIdXML != null && !StringUtils.isEmptyOrNull(deviceIdXML.getId())) {
                            DeviceInfoXML deviceInfoXML = WibeeeRealTimeController.requestDeviceInfo(xmlServices, deviceIdXML.getId());
                            if (deviceInfoXML != null) {
                                wiBeeeDevice = deviceInfoXML.convertToWibeeDevice(deviceIdXML.getId());
                            }
                        }
                        ScanResultXML scanResult = WibeeeRealTimeController.requestWifiScanResults(xmlServices);
                        if (scanResult != null) {
                            // The count reported by the scan result tells getAvailableWifis how
                            // many entries to read.
                            availableWifis.addAll(WibeeeRealTimeController.getAvailableWifis(xmlServices, stringServices, scanResult.getCount()));
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Meter not reachable", e);
                }

                // wiBeeeDevice and availableWifis are reassigned above, so final copies are made
                // for the anonymous Runnable to capture.
                final WiBeeeDevice device = wiBeeeDevice;
                final ArrayList<ScanResultXML> wifis = availableWifis;
                // Showing dialogs and starting activities must happen on the main thread, so the
                // result is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have closed while the requests ran, so no dialog or
                        // activity is started from it then.
                        if (activity.isFinishing()) {
                            return;
                        }
                        // A null device covers every failure path: a non-200 scan, a missing id,
                        // missing info, or an exception.
                        if (device == null) {
                            UIUtils.createErrorDialog(activity, R.string.device_not_found, R.string.error_wibeee_device, null).show();
                            return;
                        }
                        Intent intent = new Intent(activity, DeviceConfigurationActivity_.class);
                        intent.putExtra(DeviceConfigurationActivity.EXTRA_WIBEEE_DEVICE_INFO, device);
                        // The Wi-Fi list may be empty here when the scan result was null.
                        intent.putParcelableArrayListExtra(DeviceConfigurationActivity.EXTRA_AVAILABLE_WIFIS, wifis);
                        intent.putExtra(DeviceConfigurationActivity.EXTRA_IP_RESOLVED, ipResolved);
                        activity.startActivity(intent);
                    }
                });
            }
        }).start();
    }
}
