/*
 * Runs a firmware update for one device and shows each stage in a FirmwareUpdateProgressView.
 * initialize reads the dashboard and device from the intent, and startFirmwareUpdate passes them
 * with the current step to the application object. Progress comes back as FirmwareUpdateEvent on
 * the default EventBus, which the activity listens to between onCreate and onDestroy. Normal
 * events move the progress view and may start a countdown or show an info dialog. Errors either
 * open ShowVideoActivity for a result or show a retry-or-cancel dialog, and backing out during an
 * update asks first and then cancels it.
 */
package com.velvivia.senseye.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.velvivia.senseye.R;
import com.velvivia.senseye.events.FirmwareUpdateEvent;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.WibeeeDeviceServicesUtils;
import com.velvivia.senseye.view.components.FirmwareUpdateProgressView;
import com.velvivia.senseye.view.components.dialogs.ConfirmationDialogFragment;
import com.velvivia.senseye.view.components.dialogs.FirmwareUpdateErrorDialogFragment;
import com.velvivia.senseye.view.components.dialogs.GenericInfoDialog;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EActivity(R.layout.activity_send_firmware_direct)
public class SendFirmwareDirectActivity
    extends WibeeeBaseActivity
    implements ConfirmationDialogFragment.OnDialogConfirmedListener,
    FirmwareUpdateErrorDialogFragment.OnFirmwareUpdateErrorDialogClickListener,
    GenericInfoDialog.OnDismissGenericInfoDialogClickListener {

    private final static String EXTRA_DASHBOARD = "dashboard";
    private final static String EXTRA_DEVICE = "device";
    /**
     * Request code for ShowVideoActivity; onActivityResult acts only on an OK result with this
     * code.
     */
    public static final int SHOW_VIDEO=11;
    private final static String TAG = "SendFirmwareDirectActivity";

    @ViewById(R.id.toolbar_direct)
    Toolbar toolbar;
    @ViewById(R.id.coordinator_layout_direct)
    CoordinatorLayout coordinator;
    @ViewById(R.id.direct_firmware_update_progress)
    FirmwareUpdateProgressView updateProgress;

    private Dashboard dashboard;
    private Device device;
    /**
     * At most one countdown exists: it is cancelled on every non-error event and on destroy, so no
     * tick touches the view after the screen is gone.
     */
    private CountDownTimer countDownTimer;

    public static Intent from(Context context, Dashboard dashboard, Device device) {
        Intent intent = new Intent(context, SendFirmwareDirectActivity_.class);
        intent.putExtra(EXTRA_DASHBOARD, dashboard);
        intent.putExtra(EXTRA_DEVICE, device);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @AfterViews
    public void initialize() {
        setDisplayHomeAsUpEnabled(toolbar, getString(R.string.firmware_update_title));
        dashboard = getIntent().getParcelableExtra(EXTRA_DASHBOARD);
        device = getIntent().getParcelableExtra(EXTRA_DEVICE);
        // startFirmwareUpdate throws when the dashboard extra is missing or is a group, so this
        // screen must be opened through from with a single dashboard.
        startFirmwareUpdate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("steps", updateProgress.getCurrentStep());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onCreate, so the saved step overrides whatever step initialize set. As
        // in startFirmwareUpdate, the step's ordinal also serves as its progress value.
        FirmwareUpdateProgressView.Step updateStep = (FirmwareUpdateProgressView.Step) savedInstanceState.getSerializable(
            "steps");
        if (updateStep != null) {
            updateProgress.setCurrentStep(updateStep, updateStep.ordinal());
            updateProgress.updateSteps();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onEventMainThread(FirmwareUpdateEvent firmwareUpdateEvent) {
        if (!firmwareUpdateEvent.isError()) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            FirmwareUpdateProgressView.Step firmwareUpdateStep = firmwareUpdateEvent.getStep();
            if (firmwareUpdateStep.equals(FirmwareUpdateProgressView.Step.STEP6)) {
                // Events also arrive while the screen is stopped, so the dialog is added even
                // after the state was saved; it shows when the screen starts again.
                getSupportFragmentManager().beginTransaction().add(GenericInfoDialog.newInstance("Info",
                    getString(R.string.firmware_update_step6)),
                        "GenericInfoDialog").commitAllowingStateLoss();
            }
            if (firmwareUpdateStep.equals(FirmwareUpdateProgressView.Step.STEP4)) {
                long time = 57000;
                // The wait comes from the first character of the firmware string, which must be a
                // digit. For example, "4.1" gives 4 and a 37 s wait, while "3.9" gives 3 and the
                // default 57 s.
                String firmware = dashboard.getFirmware();
                String current = firmware.substring(0,1);
                int result = Integer.parseInt(current);


                // Firmware with major version 4 or later uses a shorter wait
                if (result >= 4) {
                    time = 37000;
                }

                // Ticks come once a second and show the whole seconds left as STEP4 progress, so
                // 36,999 ms left shows 36; onFinish does nothing.
                countDownTimer = new CountDownTimer(time, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        updateProgress.setCurrentStep(FirmwareUpdateProgressView.Step.STEP4,
                            Long.valueOf(millisUntilFinished / 1000).intValue());
                    }

                    @Override
                    public void onFinish() {

                    }
                };
                countDownTimer.start();
            }
            // This runs for every non-error event after the STEP4 and STEP6 handling, so the view
            // always ends on the step just reported with the event's progress.
            updateProgress.setCurrentStep(firmwareUpdateStep, firmwareUpdateEvent.getProgress());
        } else {
            // A lost connection to the device is handed to the video screen, whose OK result leads
            // to final validation in onActivityResult.
            if (firmwareUpdateEvent.getErrorMessage() == R.string.reconnect_to_wibeee) {
                startActivityForResult(ShowVideoActivity.from(this),SHOW_VIDEO);
            } else {

                Log.v(TAG, "Not valid event received. Stop loading");
                showErrorMessage(firmwareUpdateEvent.getErrorMessage());
            }
        }
    }

    /**
     * Asks the device at the default URL to start a scan and treats HTTP 200 as success, moving
     * the view to STEP5 with -1 as progress. Any other code, or a RetrofitError or IOException,
     * opens the video screen for a result instead.
     */
    @Background
    protected void  requestWibeeeCommunicationProtocolBackground(){
        try {

            if (WibeeeDeviceServicesUtils.initStringDeviceRealTimeServices(this, ApplicationUtils.getDefaultDeviceUrl())
                .initScan("1").execute().code() == 200){
                updateProgress.setCurrentStep(FirmwareUpdateProgressView.Step.STEP5, -1);
            }else{
                startActivityForResult(ShowVideoActivity.from(this),SHOW_VIDEO);
            }

        } catch (RetrofitError retrofitError) {
            retrofitError.printStackTrace();
            startActivityForResult(ShowVideoActivity.from(this),SHOW_VIDEO);
            overridePendingTransition(R.anim.slide_in_right, R.anim.idle);

        } catch (IOException e) {
            e.printStackTrace();
            startActivityForResult(ShowVideoActivity.from(this),SHOW_VIDEO);
            overridePendingTransition(R.anim.slide_in_right, R.anim.idle);
        }
    }

    /**
     * Only forwards to the background version; SendFirmwareDirectActivity_ checks that the call
     * comes from the main thread.
     */
    @UiThread
    protected  void  requestWibeeeCommunicationProtocol(){
        requestWibeeeCommunicationProtocolBackground();
    }

    private void startFirmwareUpdate() {
        if (dashboard == null || dashboard.isGroup()) {
            throw new IllegalArgumentException("SendFirmwareDirectActivity. Dashboard cannot be null or group");
        }

        updateProgress.setVersion(dashboard.getNewFirmware().getVersion());
        // With no step yet, the update starts fresh: the download is marked done and STEP1 is set
        // with its ordinal as progress. With a step already set, that step is passed on as it is.
        if (updateProgress.getCurrentStep() == null) {
            updateProgress.setDownloadFirmwareCompleted();
            updateProgress.setCurrentStep(FirmwareUpdateProgressView.Step.STEP1,
                FirmwareUpdateProgressView.Step.STEP1.ordinal());
        }
        getBaseApplication().startFirmwareUpdate(dashboard, updateProgress.getCurrentStep(), true, device);
    }

    @Override
    public void showErrorMessage(int errorMessage) {
        // Uses commitAllowingStateLoss for the same reason as the STEP6 info dialog.
        getSupportFragmentManager().beginTransaction().add(FirmwareUpdateErrorDialogFragment.newInstance(getString(errorMessage)),
            "FirmwareUpdateErrorDialog").commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (getBaseApplication().isRunningFirmwareUpdate(dashboard)) {
            showConfirmationDialog(getString(R.string.firmware_update_cancel_message),
                "ConfirmationDialog");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDialogConfirmed(String tag) {
        // The update is cancelled before leaving, and super.onBackPressed is called directly so
        // this class's own check does not ask again. The tag is not checked, so any confirmed
        // dialog does this.
        getBaseApplication().cancelFirmwareUpdate(dashboard);
        super.onBackPressed();
    }

    @Override
    public void onFirmwareUpdateDialogRetryClick() {
        // A restart goes back to STEP2 after reset; otherwise startFirmwareUpdate is called again
        // with the step the view already shows.
        if (updateProgress.hasToRestartUpdateProcess()) {
            updateProgress.reset();
            updateProgress.setCurrentStep(FirmwareUpdateProgressView.Step.STEP2,
                FirmwareUpdateProgressView.Step.STEP2.ordinal());
        }
        startFirmwareUpdate();
    }

    @Override
    public void onFirmwareUpdateDialogCancelClick() {
        finish();
    }

    @Override
    public void onConfirmationClicked() {
        // Confirming the info dialog ends the screen with RESULT_OK for the caller.
        setResult(RESULT_OK);
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == RESULT_OK) && (requestCode ==SHOW_VIDEO)){

            // STEP5 is set before the call so the application receives it as the current step; any
            // other result or request code leaves the screen as it is.
            updateProgress.setCurrentStep(FirmwareUpdateProgressView.Step.STEP5, -1);
            getBaseApplication().finalValidateFromVideo(dashboard, updateProgress.getCurrentStep(), true, device);
        }
    }


}
