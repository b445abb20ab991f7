package com.velvivia.senseye.view.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress of a firmware update: the version being installed, the six steps (done, current,
 * pending) and the current step's progress. The steps, as FirmwareUpdateManager posts them:
 * STEP1 meter version check, STEP2 firmware download, STEP3 firmware transfer (percent), STEP4
 * meter restart (seconds left), STEP5 new version check, STEP6 finished.
 */
public class FirmwareUpdateProgressView extends LinearLayout {

    public enum Step {
        STEP1,
        STEP2,
        STEP3,
        STEP4,
        STEP5,
        STEP6
    }

    private static final float PENDING_ALPHA = 0.3f;

    private TextView versionText;
    private TextView[] stepTexts;
    private ProgressBar progressBar;

    private Step currentStep;
    private int progress;
    private boolean downloadFirmwareCompleted;

    public FirmwareUpdateProgressView(Context context) {
        super(context);
        init(context);
    }

    public FirmwareUpdateProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        versionText = new TextView(context);
        versionText.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(versionText);

        LinearLayout stepsRow = new LinearLayout(context);
        stepsRow.setOrientation(HORIZONTAL);
        stepTexts = new TextView[Step.values().length];
        for (int i = 0; i < stepTexts.length; i++) {
            stepTexts[i] = new TextView(context);
            stepTexts[i].setText(String.valueOf(i + 1));
            stepTexts[i].setGravity(Gravity.CENTER);
            stepsRow.addView(stepTexts[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(stepsRow);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar);
        updateSteps();
    }

    public Step getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(Step step, int progress) {
        this.currentStep = step;
        this.progress = progress;
        updateSteps();
    }

    public void setVersion(String version) {
        versionText.setText(version);
    }

    /**
     * The firmware is already on the phone (direct update), so the download step shows as done.
     */
    public void setDownloadFirmwareCompleted() {
        downloadFirmwareCompleted = true;
        updateSteps();
    }

    /**
     * Once the meter has been restarted with the new firmware (STEP4 on), a failed update can only
     * be retried from the start.
     */
    public boolean hasToRestartUpdateProcess() {
        return currentStep != null && currentStep.ordinal() >= Step.STEP4.ordinal();
    }

    public void reset() {
        currentStep = null;
        progress = 0;
        downloadFirmwareCompleted = false;
        updateSteps();
    }

    /**
     * Shows the steps before the current one as done and the later ones as pending.
     */
    public void updateSteps() {
        int current = currentStep == null ? -1 : currentStep.ordinal();
        for (int i = 0; i < stepTexts.length; i++) {
            boolean done = i <= current || (i == Step.STEP2.ordinal() && downloadFirmwareCompleted);
            stepTexts[i].setAlpha(done ? 1f : PENDING_ALPHA);
            stepTexts[i].setSelected(i == current);
        }
        progressBar.setProgress(currentStep == null ? 0 : progress);
    }
}
