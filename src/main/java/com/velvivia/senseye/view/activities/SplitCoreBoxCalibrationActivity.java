/*
 * Lets the user pick a 60 A or 300 A split-core size and sends that choice as a calibration
 * command to the device whose address comes in the intent. initActivity sets up the toolbar, reads
 * the extra, sets the image and texts, and wires the two size buttons, which toggle a pair of
 * flags. onClickBtnPositive turns the flags into a numeric selection and waits for the device
 * manager's response value. onDeviceCalibrationEnd then shows a success or error dialog, and only
 * a confirmed success returns RESULT_OK to the caller.
 */
package com.velvivia.senseye.view.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.velvivia.senseye.R;
import com.velvivia.senseye.business.DeviceManager;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.view.components.WBButton;
import com.velvivia.senseye.view.components.WBTextView;

public class SplitCoreBoxCalibrationActivity extends WibeeeBaseActivity {

    public static final String TAG = "SplitCoreBoxCalibration";

    public static final String EXTRA_NAV = "Extra number pager";

    public static final String EXTRA_IP_DEVICE = "ip device";

    private static final int MAX_DECIMALS = 8;
    WBButton btnConfirmSize;

    ImageView imageSplitCore;

    WBTextView tvSelectOption, mssgSplitCore, titleSplitCore;

    WBButton btn60, btn300;

    Toolbar toolbar;

    ProgressBar progress;
    final int current = 0;
    public String model;

    /**
     * The button listeners keep at most one of sixty and threeHundred true; sendWibeeeComand maps
     * the flags to a selection code.
     */
    private boolean sixty;
    private boolean hundred;
    private boolean threeHundred = false;

    private String ipDevice;

    private int resultCalibration = 0;

    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Uses the toolbar, the image, the text views and the buttons, so they must already be set
     * when this runs. getExtras fills ipDevice before any command is sent.
     */
    public void initActivity() {
        Log.v(TAG, "initActivity REQUIRED CALIBRATION");
        setDisplayHomeAsUpEnabled(toolbar, getString(R.string.split_core_title));

        getExtras();
        setImage();
        configureStrings();
        buttonsListeners();
    }

    private void buttonsListeners() {
        // The two buttons behave as a two-way choice: each press sets its own flag, clears the
        // other, and swaps the two backgrounds to show which size is selected.
        btn60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sixty = true;
                threeHundred = false;

                btn60.setBackgroundResource(R.drawable.plug_button);
                btn300.setBackgroundResource(R.drawable.bg_restore_calibration_button);
            }
        });

        btn300.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sixty = false;
                threeHundred = true;

                btn60.setBackgroundResource(R.drawable.bg_restore_calibration_button);
                btn300.setBackgroundResource(R.drawable.plug_button);
            }
        });
    }

    private void configureStrings() {
        btnConfirmSize.setText(getString(R.string.continue_installation));
        tvSelectOption.setText(getString(R.string.select_option));
        titleSplitCore.setText(getString(R.string.split_core_title));
        mssgSplitCore.setText(getString(R.string.split_core_mssg));
        btn60.setText(getString(R.string.sixty_amp));
        btn300.setText(getString(R.string.three_hundred_amp));
        btn60.setAllCaps(false);
        btn300.setAllCaps(false);


    }

    private void setImage() {
        imageSplitCore.setImageResource(R.drawable.split_core);
    }


    public void getExtras() {
        Intent intent = getIntent();

        // Without the extra, ipDevice stays null and the device URL is built from null.
        if (intent.hasExtra(EXTRA_IP_DEVICE))
            ipDevice = intent.getStringExtra(EXTRA_IP_DEVICE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home triggers the back action, and the call then still falls through to the default
        // handling.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }


    void onClickBtnPositive() {
        sendWibeeeComand();
    }

    public void sendWibeeeComand() {

        showProgress();

        DeviceManager deviceManager = getBaseApplication().getDeviceManager(ApplicationUtils.getDeviceUrl(ipDevice));
        Log.v(TAG, "send WibeeeBox Command Split Core");

        // The code sent is 0 for none, 1 for sixty, 2 for hundred and 3 for threeHundred. The
        // checks run in order, so the last true flag wins. For example, pressing 60 gives 1, and
        // pressing 300 afterwards gives 3 because the 300 press clears sixty.
        int select = 0; // Ninguna seleccionada

        if (sixty)
            select = 1;

        if (hundred)
            select = 2;

        if (threeHundred)
            select = 3;

        deviceManager.splitCoreBoxCalibration(select);

        // Loops on the calling thread until getRespOk leaves 0, so the value read below is the one
        // that ended the wait.
        while (deviceManager.getRespOk() == 0) {
            // Do nothing
        }

        hideProgress();

        onDeviceCalibrationEnd(deviceManager.getRespOk());
    }

    public void showProgress() {
        // ProgressDialog.show already displays the dialog. It is kept in the field so that
        // hideProgress and dismissDialog can close it.
        dialog = ProgressDialog.show(this, null, getString(R.string.device_calibration));
        dialog.show();
    }

    public void hideProgress() {
        if (dialog != null)
            dialog.dismiss();
    }


    /**
     * A value of 1 shows the success dialog, whose button returns to the caller. A value of -1
     * shows a generic error, and its button adds no action of its own. Any other value shows
     * nothing.
     */
    public void onDeviceCalibrationEnd(int restoreValue) {
        if (restoreValue == 1) {
            Dialog device_calibration = UIUtils.createDialog(this, getString(R.string.device_calibration), getString(R.string.device_calibration_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    returnActivity();
                }
            });
            device_calibration.show();
        }

        if (restoreValue == -1) {
            Dialog device_calibration_error = UIUtils.createDialog(this, getString(R.string.device_calibration), getString(R.string.generic_error), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            device_calibration_error.show();
        }
    }

    private void returnActivity() {
        // The returned intent carries no extras, so the caller receives only RESULT_OK.
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    protected void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

}
