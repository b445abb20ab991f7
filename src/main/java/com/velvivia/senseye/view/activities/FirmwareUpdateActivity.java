/*
 * Drives the on-screen progress of a firmware update for one non-group dashboard passed in the
 * intent. Once the views exist, it asks the application object to start the update from the
 * progress view's current step. It then receives FirmwareUpdateEvent objects from EventBus on the
 * main thread and passes each step and progress value to the progress view, running a countdown
 * during step 4 and showing an info dialog at step 6. Errors open a retry dialog: the first retry
 * restarts the update, and later ones offer a switch to a separate direct-update activity, after
 * which every event is ignored. A successful result from that activity closes this screen with
 * RESULT_OK.
 */
package com.velvivia.senseye.view.activities;

import android.content.Context;
import android.content.DialogInterface;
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
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.view.components.FirmwareUpdateProgressView;
import com.velvivia.senseye.view.components.dialogs.ConfirmationDialogFragment;
import com.velvivia.senseye.view.components.dialogs.FirmwareUpdateErrorDialogFragment;
import com.velvivia.senseye.view.components.dialogs.GenericInfoDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

@EActivity(R.layout.activity_firmware_update)
public class FirmwareUpdateActivity extends WibeeeBaseActivity
        implements  ConfirmationDialogFragment.OnDialogConfirmedListener,
        FirmwareUpdateErrorDialogFragment.OnFirmwareUpdateErrorDialogClickListener,
        GenericInfoDialog.OnDismissGenericInfoDialogClickListener{

    private static final String TAG = "FirmwareUpdateActivity";

    /**
     * Intent extra key shared by from() and initialize(); the dashboard travels as a Parcelable.
     */
    private static final String EXTRA_DASHBOARD = "dashboard";
    private Dashboard dashboard;
    /**
     * Set by the first retry and never cleared, so every later retry offers the direct update
     * instead of restarting.
     */
    private boolean clickRepeat = false;

    /**
     * Once true, onEventMainThread drops every event, errors included, so this screen stops
     * reacting after handing over to the direct-update activity.
     */
    private boolean directUpdate = false;

    /**
     * The live step-4 countdown; it is cancelled on any later valid event and in onDestroy, so its
     * ticks cannot overwrite a newer step or outlive the activity.
     */
    private CountDownTimer step4Timer;


    @ViewById
    Toolbar toolbar;

    @ViewById(R.id.coordinator_layout)
    CoordinatorLayout coordinator;

    @ViewById(R.id.firmware_update_progress)
    FirmwareUpdateProgressView updateProgress;

    /**
     * Targets the underscore subclass, which binds the views and calls initialize(); starting the
     * base class would leave the view fields null.
     */
    public static Intent from(Context context, Dashboard dashboard) {
        Intent intent = new Intent(context, FirmwareUpdateActivity_.class);
        intent.putExtra(EXTRA_DASHBOARD, dashboard);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before the views are bound and the update is started, so events
        // produced by startFirmwareUpdate are not missed.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (step4Timer != null) {
            step4Timer.cancel();
            step4Timer = null;
        }
    }

    @AfterViews
    public void initialize() {
        setDisplayHomeAsUpEnabled(toolbar, getString(R.string.firmware_update_title));
        // Read once the views exist; if the extra is missing, startFirmwareUpdate throws.
        dashboard = getIntent().getParcelableExtra(EXTRA_DASHBOARD);
        startFirmwareUpdate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the progress view's current step under "steps", the key that
        // onRestoreInstanceState reads back.
        outState.putSerializable("steps", updateProgress.getCurrentStep());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        final FirmwareUpdateProgressView.Step step = (FirmwareUpdateProgressView.Step)savedInstanceState.getSerializable("steps");
        if(step != null) {
            // Uses the step's ordinal as its progress value, the same convention
            // startFirmwareUpdate uses for STEP2.
            updateProgress.setCurrentStep(step, step.ordinal());
            updateProgress.updateSteps();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends the toolbar up arrow through onBackPressed, so a running update asks for
        // confirmation before leaving.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    public void onEventMainThread(FirmwareUpdateEvent event) {

        if (!directUpdate) {
            if (!event.isError()) {
                // Any valid event first stops an earlier step-4 countdown; a new STEP4 event gets
                // a fresh timer below.
                if (step4Timer != null) {
                    step4Timer.cancel();
                    step4Timer = null;
                }
                if (event.getStep().equals(FirmwareUpdateProgressView.Step.STEP6)) {
                    GenericInfoDialog dialog = GenericInfoDialog.newInstance("Info", getString(R.string.firmware_update_step6));
                    // Added even after the state was saved, since events arrive while stopped.
                    getSupportFragmentManager().beginTransaction().add(dialog, "GenericInfoDialog").commitAllowingStateLoss();
                } else {

                    if (event.getStep().equals(FirmwareUpdateProgressView.Step.STEP4)) {

                        Integer.parseInt(dashboard.getFirmware().substring(0, 1));

                        // Counts down the remaining seconds of step 4
                        step4Timer = new CountDownTimer(57000, 1000) {

                            public void onTick(long millisUntilFinished) {
                                // With 12400 ms left, progress is 12400 / 1000 = 12, so the view
                                // shows whole seconds rounded down, from 56 toward 0 over the 57 s
                                // run.
                                int progress = Long.valueOf(millisUntilFinished / 1000).intValue();

                                updateProgress.setCurrentStep(FirmwareUpdateProgressView.Step.STEP4, progress);
                            }

                            public void onFinish() {
                            }
                        }.start();
                    }
                    // Runs right after the timer starts on the main thread, so for STEP4 the view
                    // first shows the event's own progress, then the countdown's values replace it
                    // each second.
                    updateProgress.setCurrentStep(event.getStep(), event.getProgress());

                }
            } else {
                Log.v(TAG, "Not valid event received. Stop loading");
                showErrorMessage(event.getErrorMessage());
            }
        }
    }

    private void startFirmwareUpdate() {
        // Throws instead of returning, so a missing or group dashboard fails the screen at start.
        if(dashboard == null || dashboard.isGroup()) {
            throw new IllegalArgumentException("FirmwareUpdateActivity. Dashboard cannot be null or group");
        }
        updateProgress.setVersion(dashboard.getNewFirmware().getVersion());
        // Starts at STEP2 only when the view holds no step; otherwise the update continues from
        // the step the view already shows.
        if (updateProgress.getCurrentStep() == null) {
            updateProgress.setCurrentStep(FirmwareUpdateProgressView.Step.STEP2, FirmwareUpdateProgressView.Step.STEP2.ordinal());
        }
        getBaseApplication().startFirmwareUpdate(dashboard, updateProgress.getCurrentStep(), false, null);
    }

    @Override
    public void showErrorMessage(int messageId) {
        FirmwareUpdateErrorDialogFragment dialogFragment = FirmwareUpdateErrorDialogFragment.newInstance(getString(messageId));
        // commitAllowingStateLoss lets the dialog be added even after the state is saved, since
        // error events can arrive while the activity is stopped.
        getSupportFragmentManager().beginTransaction().add(dialogFragment, "FirmwareUpdateErrorDialog").commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation only while the application reports a running update for this
        // dashboard; otherwise the screen closes normally.
        if(getBaseApplication().isRunningFirmwareUpdate(dashboard)) {
            showConfirmationDialog(getString(R.string.firmware_update_cancel_message), "ConfirmationDialog");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDialogConfirmed(String tag) {
        // Cancels first, then calls super.onBackPressed directly to skip the running-update check,
        // which would reopen the dialog.
        getBaseApplication().cancelFirmwareUpdate(dashboard);
        super.onBackPressed();
    }

    @Override
    public void onFirmwareUpdateDialogRetryClick() {

        if (!clickRepeat) {
            // When the progress view says the process must restart, it is reset to STEP2 first;
            // otherwise the update continues from the current step.
            if (updateProgress.hasToRestartUpdateProcess()) {
                updateProgress.reset();
                updateProgress.setCurrentStep(FirmwareUpdateProgressView.Step.STEP2, FirmwareUpdateProgressView.Step.STEP2.ordinal());
            }
            startFirmwareUpdate();
            clickRepeat = true;
        } else {
            UIUtils.createDialog(this, getString(R.string.firmware_update_title), getString(R.string.dialog_direct_firmware),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goToDirectUpdate();
                        }
                    }).show();
        }

    }

    private void goToDirectUpdate() {

        directUpdate = true;

        // Request code 50 must match the check in onActivityResult.
        startActivityForResult(DirectFirmwareUpdateActivity.from(this, dashboard), 50);
        overridePendingTransition(R.anim.slide_in_up, R.anim.idle);

    }

    @Override
    public void onFirmwareUpdateDialogCancelClick() {
        // Cancel on the error dialog closes the screen without setting a result.
        finish();
    }

    @Override
    public void onConfirmationClicked() {
        // Closes with RESULT_OK, the same result that onActivityResult passes on after a direct
        // update.
        setResult(RESULT_OK);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the direct update closes this screen; any other result leaves it
        // open, with direct-update mode still on and events still ignored.
        if ((requestCode == 50) && (resultCode == RESULT_OK)) {
            setResult(RESULT_OK);
            FirmwareUpdateActivity.this.finish();
        }
    }
}
