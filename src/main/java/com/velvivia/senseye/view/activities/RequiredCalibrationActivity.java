/*
 * Guides the user through entering reference currents for lines L1, L2 and L3 and sends each value
 * to the device through a DeviceManager. When calibration ends or is skipped, it returns RESULT_OK
 * to the caller. The model string from the launching intent picks the image and decides whether
 * one line (WBM) or three lines (WBT, WTD, W3P) are calibrated. Only one input row is shown at a
 * time. selectWibee validates the visible row, and calibrateMono sends the value and waits for the
 * device's response code. It then shows the result through onDeviceCallibrationEnd and, on
 * success, swaps in the next line's row.
 */
package com.velvivia.senseye.view.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.velvivia.senseye.R;
import com.velvivia.senseye.business.DeviceManager;
import com.velvivia.senseye.models.xml.common.WiBeeeDevice;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.InputFilterMinMax;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.view.components.WBButton;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.view.components.WBTextView;

public class RequiredCalibrationActivity extends WibeeeBaseActivity {

    public static final String EXTRA_NAV = "Extra number pager";
    private static final String RESTORE_CALIBRATION_TAG = "RestoreCalibration";
    /**
     * Key of the intent extra holding the WiBeeeDevice parcelable, which carries both the model
     * and the IP address used to reach the device.
     */
    public static final String EXTRA_XML_CALIBRATION = "xmlCalibration";
    public static final String TAG = "DeviceInstallation";
    /**
     * Set only by getExtras from the device. It is compared against "WBM", "WBT", "WTD" and "W3P"
     * in setImage, selectWibee, calibrateMono and the success dialog's listener.
     */
    public String model;
    private WiBeeeDevice wibeeeDevice;
    protected Dialog dialog;
    /**
     * Passed to each row's decimal input type. It matches the eight fractional digits in the
     * filter's upper bound in setForms.
     */
    private static final int MAX_DECIMALS = 8;
    /**
     * Holds the last response code read from deviceManager.getRespOk(). Only the value 1 is
     * treated as a successful calibration.
     */
    private int  resultCalibration =0;

    final int current=0;

    ViewPager mPager;
    Toolbar toolbar;
    WBButton btnNegativeCalibration;
    WBButton btnPositiveCalibration;
    WBFormRow currentL1;
    WBFormRow currentL2;
    WBFormRow currentL3;
    WBTextView titleCalibration;
    WBTextView messageCalibration;
    ImageView imageCal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the window pixel format to translucent before the subclass inflates the layout.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Runs after the views are bound. getExtras must come before setImage, because setImage
     * switches on model. viewl1 then hides the L2 and L3 rows, so the first screen offers only L1.
     */
    public void initActivity() {
        Log.v(TAG, "initActivity REQUIRED CALIBRATION");
        setDisplayHomeAsUpEnabled(toolbar, getString(R.string.device_calibration));
        setButtons();
        setForms();
        getExtras();
        viewl1();
        setImage();

    }

    // Modelo para ver que imagen de calibración ponemos
    private void setImage(){
        // Index of the image to show. A model outside the four known strings leaves -1, which no
        // case below matches, so the image is left as laid out. For example, "WTD" maps to 2,
        // which shows the same three-phase image as "WBT".
        int i = -1;

        switch (model) {
            case "WBM":
                i = 0;
                break;
            case "WBT":
                i = 1;
                break;
            case "WTD":
                i = 2;
                break;
            case "W3P":
                i = 3;
                break;

        }

        switch (i) {
            case 0:

                imageCal.setImageResource(R.drawable.cal_mono);
                break;


            case 1:
            case 2:
                imageCal.setImageResource(R.drawable.cal_tri);

                break;
            case 3:
                imageCal.setImageResource(R.drawable.cal_3p);
                break;
        }
    }

    // Función para ver el texto en los botones
    private void setButtons() {
        // The positive label names the line being calibrated. viewl2 and viewl3 later change it to
        // L2 and L3.
        btnNegativeCalibration.setText(getString(R.string.action_skip));
        btnPositiveCalibration.setText(getString(R.string.calibrate) + " L1");
    }

    // Función para ver el texto de las formas y añadir filtros para no añadir mas de 8 decimales
    private void setForms() {
        // A single filter instance, built with the bounds "0" and "99999999.99999999" given as
        // strings, is shared by all three rows.
        InputFilterMinMax inputFilter = new InputFilterMinMax("0", "99999999.99999999");

        currentL1.setInputTypeDecimalNumber(MAX_DECIMALS);
        currentL1.getContent().setFilters(new InputFilter[]{inputFilter});
        // Only the L1 row is explicitly marked unselected.
        currentL1.setSelected(false);

        currentL2.setInputTypeDecimalNumber(MAX_DECIMALS);
        currentL2.getContent().setFilters(new InputFilter[]{inputFilter});

        currentL3.setInputTypeDecimalNumber(MAX_DECIMALS);
        currentL3.getContent().setFilters(new InputFilter[]{inputFilter});
    }

    /**
     * If the extra is absent, wibeeeDevice and model keep their previous values, which are null on
     * a fresh start.
     */
    public void getExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_XML_CALIBRATION)) {
            wibeeeDevice = intent.getParcelableExtra(EXTRA_XML_CALIBRATION);
            model = wibeeeDevice.getModel();
        }
    }


    /**
     * The starting stage. It sets the title and the instructions text, and leaves the L1 row's
     * visibility as laid out.
     */
    public void viewl1(){
        titleCalibration.setText(getString(R.string.calibrate) + " " + getString(R.string.l1));
        messageCalibration.setText(getString(R.string.howCalibrate));
        currentL2.setVisibility(View.GONE);
        currentL3.setVisibility(View.GONE);
    }

    /**
     * Moves to the second stage by showing only the L2 row and relabelling the positive button. It
     * touches views, so calibrateMono posts it to the UI thread.
     */
    public void viewl2() {
        titleCalibration.setText(getString(R.string.calibrate) + " " + getString(R.string.l2));
        currentL1.setVisibility(View.GONE);
        currentL2.setVisibility(View.VISIBLE);
        currentL3.setVisibility(View.GONE);
        btnPositiveCalibration.setText(getString(R.string.calibrate) + " L2");
    }

    public void viewl3() {
        titleCalibration.setText(getString(R.string.calibrate) + " " + getString(R.string.l3));
        currentL1.setVisibility(View.GONE);
        currentL2.setVisibility(View.GONE);
        currentL3.setVisibility(View.VISIBLE);
        btnPositiveCalibration.setText(getString(R.string.calibrate) + " L3");
    }

    /**
     * The toolbar's up arrow acts as back. Every item still falls through to the superclass, whose
     * result is returned.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Invoked by the click listener that the subclass attaches to the positive button.
     */
    void onClickBtnPositive() {
        selectWibee();
    }

    /**
     * The DeviceManager is looked up by a URL built from the device's IP address. For WBM, only L1
     * is checked. For the three-line models, each visible row is checked in order L1, L2, L3. A
     * value from 3 to 63 inclusive is sent: "10" calls calibrateMono, while "2.5" or "63.5" only
     * shows the range toast.
     */
    public void selectWibee() {
        DeviceManager deviceManager = getBaseApplication().getDeviceManager(ApplicationUtils.getDeviceUrl(wibeeeDevice.getIpAddr()));
        try {

            // WBT and WTD fall through to the W3P branch, so all three models follow the same
            // staged path.
            switch (model) {
                case "WBM":

                    // Parsing happens before the text checks. Text such as "" or "." throws
                    // NumberFormatException here, which the catch at the end turns into the range
                    // message.
                    Double current1 = Double.parseDouble(currentL1.getText());

                    if(!currentL1.getText().equals("") && !currentL1.getText().equals(".") && (current1 >= 3) & (current1 <= 63)) {
                        calibrateMono(currentL1, 1, deviceManager);
                    }
                    else{
                        messageRange();
                    }
                    break;
                case "WBT":

                case "WTD":

                case "W3P":
                    if (currentL1.getVisibility() == View.VISIBLE) {
                        Double l1 = Double.parseDouble(currentL1.getText());
                        if(!currentL1.getText().equals("") && !currentL1.getText().equals(".") && (l1 >= 3) & (l1 <= 63)) {
                            calibrateMono(currentL1, 1, deviceManager);
                        }
                        else{
                            messageRange();
                        }
                    }

                    // The viewl methods leave one row visible at a time after the first stage. As
                    // a result, a single click normally calibrates only the line currently on
                    // screen.
                    if (currentL2.getVisibility() == View.VISIBLE) {
                        Double l2 = Double.parseDouble(currentL2.getText());
                        if(!currentL2.getText().equals("") && !currentL2.getText().equals(".") && (l2 >= 3) & (l2 <= 63)) {
                            calibrateMono(currentL2, 2, deviceManager);
                        }
                        else{
                            messageRange();
                        }
                    }

                    if (currentL3.getVisibility() == View.VISIBLE) {

                        Double l3 = Double.parseDouble(currentL3.getText());

                        if(!currentL3.getText().equals("") && !currentL3.getText().equals(".") && (l3 >= 3) & (l3 <= 63)) {
                            calibrateMono(currentL3, 3, deviceManager);
                        }
                        else{
                            messageRange();
                        }

                    }


                    break;
            }

        } catch (NumberFormatException e) {
            // Non-numeric input gets the same toast as an out-of-range value.
            messageRange();
        }
    }

    /**
     * The toast is posted with runOnUiThread because the subclass runs selectWibee on a background
     * thread.
     */
    private void messageRange() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RequiredCalibrationActivity.this, getString(R.string.calibration_range), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends back an empty intent with RESULT_OK. It is used both after the final successful
     * calibration and when the user confirms skipping.
     */
    private void returnActivity(){
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reparses the row and returns silently if the text is not a number. The value goes in the
     * slot for the line, and -1.0 goes in the other two. For example, type 2 with 12.5 sends
     * calibrateCurrent(-1.0, 12.5, -1.0). The loop below blocks the calling thread until
     * getRespOk() is nonzero, which is why the subclass runs this on a background executor.
     */
    protected void calibrateMono(WBFormRow form, int type, DeviceManager deviceManager) {
        Log.v(TAG, "requestCustomSettings");

        double value;
        // if empty or invalid => return
        try {
            value = Double.parseDouble(form.getText());
        } catch (NumberFormatException e) {
            return;
        }
        //Segun el label llamamos a la función para calibrar la l1,l2 o l3
        switch (type) {

            case 1:
                deviceManager.calibrateCurrent(value, -1.0, -1.0);
                break;
            case 2:
                deviceManager.calibrateCurrent(-1.0, value, -1.0);
                break;
            case 3:
                // A type other than 1, 2 or 3 sends no request.
                deviceManager.calibrateCurrent(-1.0, -1.0, value);

        }
        // wait until the device answers
        while(deviceManager.getRespOk() == 0){

        }

        // Only response code 1 counts as success for the dialog. Any other nonzero code leads to
        // the generic error message.
        resultCalibration = deviceManager.getRespOk();
        onDeviceCallibrationEnd(deviceManager.getRespOk() == 1, type);

        // The code is read again after the dialog call, and that value decides whether the row
        // advances.
        resultCalibration = deviceManager.getRespOk();

        // On success for a three-line model, finishing L1 shows the L2 row and finishing L2 shows
        // the L3 row. After L3, or for WBM, no row changes, because the dialog's listener finishes
        // the activity instead.
        if(resultCalibration == 1){
            switch (model) {
                case "WBT":

                case "WTD":

                case "W3P":
                    if (type == 1) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                viewl2();
                            }
                        });
                    }
                    if (type == 2) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                viewl3();
                            }
                        });
                    }
                    break;

            }
        }
    }

    /**
     * Closes any stored dialog, then reports the outcome. On success it shows a dialog whose
     * button finishes the activity for WBM, or for the three-line models only after L3. Otherwise
     * the user stays on the next line's row. The subclass posts this method to the UI thread.
     */
    protected void onDeviceCallibrationEnd(boolean restoreOk, int type) {
        dismissDialog();

        if (restoreOk) {

            // The dialog title names the line just calibrated, for example "L2" for type 2.
            String error = "L"+type;
            UIUtils.createDialog(this, error, getString(R.string.device_calibration_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            switch (model) {
                                case "WBM":
                                    returnActivity();
                                    break;
                                case "WBT":

                                case "WTD":

                                case "W3P":

                                    if (type == 3 ) {
                                        returnActivity();
                                    }
                            }

                        }
                    }).show();
        } else {
            showGenericErrorMessage();
        }
    }

    /**
     * The null check matters because nothing in this class assigns dialog.
     */
    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Skipping asks for confirmation first. OK returns the same RESULT_OK as a completed
     * calibration, and Cancel simply closes the dialog with no further action.
     */
    void onClickBtnNegative() {
        UIUtils.createDialog(
                RequiredCalibrationActivity.this,
                getString(R.string.warning),
                getString(R.string.alertCalibrate),
                getString(R.string.action_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        returnActivity();
                    }
                },
                getString(R.string.action_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                },
                true).show();
    }
}
