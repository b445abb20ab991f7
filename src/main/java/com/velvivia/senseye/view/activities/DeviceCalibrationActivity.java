/*
 * Screen that sends calibration values to a device at a given url: a cable section and the current
 * and voltage for each phase. The values can also be reset to factory settings. initialize fills
 * the cable-section picker and decides from the device model whether the device is three-phase. It
 * limits every numeric field to decimals between 0 and 99999999.99999999 and hides the L2/L3 rows
 * on single-phase devices. Save validates the form, shows a progress dialog and calls
 * requestCustomSettings. Restore asks for confirmation first and then calls
 * requestFactorySettings. Both request methods wait on a DeviceManager and report through
 * onFactoryReset or onDeviceCallibrationEnd, which close the dialog and show the outcome. Fields
 * are assigned and initialize is invoked by DeviceCalibrationActivity_.
 */
package com.velvivia.senseye.view.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.velvivia.senseye.R;
import com.velvivia.senseye.business.DeviceManager;
import com.velvivia.senseye.models.common.DeviceType;
import com.velvivia.senseye.models.xml.common.WiBeeeDevice;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.InputFilterMinMax;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.components.WBDeviceSettingsPicker;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.view.components.dialogs.ConfirmationDialogFragment;

public class DeviceCalibrationActivity
        extends BaseNavigationUpActivity
        implements ConfirmationDialogFragment.OnDialogConfirmedListener {

    private static final String TAG = "DeviceCalibration";
    /**
     * Confirmation dialog tags. onDialogConfirmed compares against them to know which action the
     * user accepted.
     */
    private static final String SET_CALIBRATION_TAG = "SetCalibration";
    private static final String RESTORE_CALIBRATION_TAG = "RestoreCalibration";
    /**
     * Passed to setInputTypeDecimalNumber. It matches the eight fractional digits allowed by the
     * upper bound in initialize.
     */
    private static final int MAX_DECIMALS = 8;

    /**
     * These keys must equal the ones DeviceCalibrationActivity_ reads back when it injects extras.
     */
    private static final String EXTRA_DEVICE = "device";
    private static final String EXTRA_URL = "url";

    Toolbar toolbar;

    WBDeviceSettingsPicker cableSectionPicker;

    WBFormRow currentL1;

    WBFormRow currentL2;

    WBFormRow currentL3;

    WBFormRow tensionL1;

    WBFormRow tensionL2;

    WBFormRow tensionL3;

    WiBeeeDevice device;

    String url;


    /**
     * Set in initialize. It selects the three-phase or single-phase branch in validate and
     * requestCustomSettings.
     */
    private boolean triphase;
    /**
     * Created on the first showDialog call and reused afterwards.
     */
    protected Dialog dialog;

    /**
     * Targets DeviceCalibrationActivity_, because that subclass assigns the views and extras this
     * class reads.
     */
    public static Intent from(Context context, WiBeeeDevice device, String url) {
        Intent i = new Intent(context, DeviceCalibrationActivity_.class);
        i.putExtra(EXTRA_DEVICE, device);
        i.putExtra(EXTRA_URL, url);
        return i;
    }

    public void initialize() {
        setDisplayHomeAsUpEnabled(toolbar, getString(R.string.device_calibration));
        Resources res = getResources();
        cableSectionPicker.setItems(res.getStringArray(R.array.device_calibration_cable_sections));
        cableSectionPicker.setValues(res.getStringArray(R.array.device_calibration_cable_sections_values));
        // device must have arrived in the intent extras, since initialize dereferences it here.
        DeviceType deviceType = ApplicationUtils.getDeviceTypefromWibeeeModel(this, device.getModel());
        // An unrecognised model gives a null type and is treated as single-phase.
        triphase = deviceType != null && deviceType.isTrifasic();
        Log.v(TAG, "Device "+device.getModel()+" type: "+deviceType+" triphase: "+triphase+" url: "+url);
        // A single filter instance is shared by all six rows.
        InputFilterMinMax filter = new InputFilterMinMax("0", "99999999.99999999");
        currentL1.setInputTypeDecimalNumber(MAX_DECIMALS);
        currentL1.getContent().setFilters(new InputFilter[]{filter});
        currentL2.setInputTypeDecimalNumber(MAX_DECIMALS);
        currentL2.getContent().setFilters(new InputFilter[]{filter});
        currentL3.setInputTypeDecimalNumber(MAX_DECIMALS);
        currentL3.getContent().setFilters(new InputFilter[]{filter});
        tensionL1.setInputTypeDecimalNumber(MAX_DECIMALS);
        tensionL1.getContent().setFilters(new InputFilter[]{filter});
        tensionL2.setInputTypeDecimalNumber(MAX_DECIMALS);
        tensionL2.getContent().setFilters(new InputFilter[]{filter});
        tensionL3.setInputTypeDecimalNumber(MAX_DECIMALS);
        tensionL3.getContent().setFilters(new InputFilter[]{filter});

        // Values typed in hidden rows are never sent, because requestCustomSettings reads L2/L3
        // only when triphase is true.
        if (!this.triphase) {
            hideTrifasicFields();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDialogConfirmed(String tag) {
        // Both confirmed actions show the progress dialog before the request starts. Tags other
        // than the two constants are ignored.
        if (RESTORE_CALIBRATION_TAG.equals(tag)) {
            showDialog();
            requestFactorySettings(url);
        } else if (SET_CALIBRATION_TAG.equals(tag)) {
            showDialog();
            requestCustomSettings(url);
        }
    }

    public void onSaveButtonClick() {
        // On failure nothing is sent, and the user sees which rule was broken.
        if(validate()) {
            showDialog();
            hideKeyboard();
            requestCustomSettings(url);
        } else {
            showEspecificError();
        }
    }

    public void onBtnRestoreSettingsClick() {
        showConfirmationDialog(getString(R.string.device_calibration_factory_confirm), RESTORE_CALIBRATION_TAG);
    }

    protected void requestFactorySettings(String url) {
        Log.v(TAG, "requestFactory Settings");
        // The call blocks until the device answers. DeviceCalibrationActivity_ runs this method
        // off the UI thread.
        DeviceManager dm = getBaseApplication().getDeviceManager(url);
        boolean success = dm.restoreDeviceCalibrationFactorySettings();
        onFactoryReset(success);
    }

    protected void requestCustomSettings(String url) {
        Log.v(TAG, "requestCustomSettings");
        DeviceManager dm = getBaseApplication().getDeviceManager(url);

        // -1 marks a value that is left unchanged
        double cableSection = -1;
        // Without a selection, the cable section stays -1.
        if (cableSectionPicker.getSelectedValue() != null) {
            cableSection = Double.valueOf(cableSectionPicker.getSelectedValue());
        }
        // An empty field maps to -1, and text is parsed with Double.valueOf. The input filter
        // keeps entries between 0 and 99999999.99999999, so -1 cannot come from user input. For
        // example, "230.5" becomes 230.5 and "" becomes -1.
        double currentL1Value = StringUtils.isEmpty(currentL1.getText()) ? -1 : Double.valueOf(currentL1.getText());
        double tensionL1Value = StringUtils.isEmpty(tensionL1.getText()) ? -1 : Double.valueOf(tensionL1.getText());
        boolean success;
        if (triphase) {
            double currentL2Value = StringUtils.isEmpty(currentL2.getText()) ? -1 : Double.valueOf(currentL2.getText());
            double currentL3Value = StringUtils.isEmpty(currentL3.getText()) ? -1 : Double.valueOf(currentL3.getText());
            double tensionL2Value = -1;
            double tensionL3Value = -1;
            // validate requires all three voltages to be filled or all empty. So when L1 is set,
            // L2 and L3 hold text to parse. For example, 230, 231 and 229 are sent as typed, while
            // three empty fields send -1 each.
            if (tensionL1Value != -1) {
                tensionL2Value = Double.valueOf(tensionL2.getText());
                tensionL3Value = Double.valueOf(tensionL3.getText());
            }
            dm.calibrateTriphase(cableSection,currentL1Value, currentL2Value, currentL3Value, tensionL1Value, tensionL2Value, tensionL3Value);
            // wait until the device answers
            while(dm.getRespOk() == 0){}
            // getRespOk equal to 0 means no answer yet. Only a value of exactly 1 is reported to
            // the user as success; any other nonzero value shows the generic error.
            success = (dm.getRespOk() > 0);
            onDeviceCallibrationEnd(dm.getRespOk() == 1);
        } else {
            dm.calibrateMonophase(cableSection, currentL1Value, tensionL1Value);
            while(dm.getRespOk() == 0){}
            success = (dm.getRespOk() > 0);
            onDeviceCallibrationEnd(dm.getRespOk() == 1);
        }
    }

    protected void onFactoryReset(boolean success) {
        // The dialog closes before either message, whatever the outcome.
        dismissDialog();
        if (success) {
            showInfoMessage(R.string.device_calibration_restore_factory_settings_ok);
        } else {
            showGenericErrorMessage();
        }
    }

    protected void onDeviceCallibrationEnd(boolean success) {
        dismissDialog();
        if (success) {
            showInfoMessage(R.string.device_calibration_ok);
        } else {
            showGenericErrorMessage();
        }
    }


    private void hideTrifasicFields() {
        currentL2.setVisibility(View.GONE);
        currentL3.setVisibility(View.GONE);
        tensionL2.setVisibility(View.GONE);
        tensionL3.setVisibility(View.GONE);
    }

    private boolean validate() {
        if(triphase) {
            // Three-phase input is valid when the voltages are consistent and at least one field
            // is filled. For example, a lone L2 current of 5 passes, because three empty voltages
            // are consistent.
            return checkVoltageFields() && FieldsNonEmptyTriphasic();
        } else {
            // Single-phase input needs at least one of three things: a cable section, the L1
            // voltage or the L1 current.
            return FieldsNonEmptyMonophasic();
        }
    }

    private void showEspecificError() {
        // A voltage mismatch is reported before the "fill at least one field" error.
        if(!checkVoltageFields()) {
            showVoltageError();
        } else {
            showErrorMessage(R.string.one_field_minimum);
        }
    }

    private void showVoltageError() {
        // Names the first empty voltage in L1, L2, L3 order. For example, L1 set and L2 empty
        // names the L2 voltage.
        showErrorMessage(getString(R.string.obligatory_field, (StringUtils.isEmpty(tensionL1.getText()) ? getString(R.string.l1_voltage) : (StringUtils.isEmpty(tensionL2.getText()) ? getString(R.string.l2_voltage) : (StringUtils.isEmpty(tensionL3.getText())? getString(R.string.l3_voltage) : null)))));
    }

    private boolean FieldsNonEmptyMonophasic() {
        return ((cableSectionPicker.getSelectedValue() != null || !StringUtils.isEmpty(tensionL1.getText()) || !StringUtils.isEmpty(currentL1.getText())));
    }

    private boolean FieldsNonEmptyTriphasic() {
        // Extends the single-phase check with the four L2/L3 fields, so any one filled field is
        // enough.
        return (FieldsNonEmptyMonophasic() || !StringUtils.isEmpty(tensionL2.getText()) || !StringUtils.isEmpty(tensionL3.getText()) || !StringUtils.isEmpty(currentL2.getText()) || !StringUtils.isEmpty(currentL3.getText()));
    }

    // the three voltages must be either all empty or all filled in
    private boolean checkVoltageFields() {
        // For example, L1 and L2 filled with L3 empty gives false.
        return ((StringUtils.isEmpty(tensionL1.getText()) && StringUtils.isEmpty(tensionL2.getText()) && StringUtils.isEmpty(tensionL3.getText())) || (!StringUtils.isEmpty(tensionL1.getText()) && !StringUtils.isEmpty(tensionL2.getText()) && !StringUtils.isEmpty(tensionL3.getText())));
    }

    protected void showDialog() {
        // ProgressDialog.show creates and displays the dialog in one step. Later calls only
        // re-show it if it is hidden, so repeated requests share one dialog.
        if (dialog == null) {
            dialog = ProgressDialog.show(this, null, getString(R.string.configuring_wibeee));
        } else if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    protected void dismissDialog() {
        // The null check covers a result arriving when no dialog was ever created.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
