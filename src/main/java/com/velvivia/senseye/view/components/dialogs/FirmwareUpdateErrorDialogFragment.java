/*
 * Shows a non-cancelable error alert with a caller-supplied message and two buttons, retry and
 * cancel, and forwards each press to the host activity through
 * OnFirmwareUpdateErrorDialogClickListener. newInstance stores the message in the fragment
 * arguments, and onCreateDialog reads it back from there, so the text survives the fragment being
 * rebuilt. A host that does not implement the interface gets no callback, and the dialog just
 * closes.
 */
package com.velvivia.senseye.view.components.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.velvivia.senseye.R;

/**
 * Firmware update error: retry (positive) or cancel (negative), both reported to the host
 * activity.
 */
public class FirmwareUpdateErrorDialogFragment extends DialogFragment {

    /**
     * The host activity implements this. Each click looks the listener up through getActivity at
     * that moment, so the fragment keeps no reference to it.
     */
    public interface OnFirmwareUpdateErrorDialogClickListener {
        void onFirmwareUpdateDialogRetryClick();

        void onFirmwareUpdateDialogCancelClick();
    }

    private static final String ARGUMENT_MESSAGE = "message";

    /**
     * The message travels in the arguments rather than a constructor, so the framework can
     * recreate the fragment with the same text through the empty constructor.
     */
    public static FirmwareUpdateErrorDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        args.putString(ARGUMENT_MESSAGE, message);

        FirmwareUpdateErrorDialogFragment fragment = new FirmwareUpdateErrorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must choose one of the two ways out.
        setCancelable(false);

        // getArguments() is only non-null when the fragment came from newInstance; a fragment
        // built with new would fail here.
        return new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog)
                .setMessage(getArguments().getString(ARGUMENT_MESSAGE))
                .setPositiveButton(R.string.retry_upper, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A detached fragment has a null activity, and null instanceof gives
                        // false, so such a click only closes the dialog.
                        if (getActivity() instanceof OnFirmwareUpdateErrorDialogClickListener) {
                            ((OnFirmwareUpdateErrorDialogClickListener) getActivity()).onFirmwareUpdateDialogRetryClick();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof OnFirmwareUpdateErrorDialogClickListener) {
                            ((OnFirmwareUpdateErrorDialogClickListener) getActivity()).onFirmwareUpdateDialogCancelClick();
                        }
                    }
                })
                .create();
    }
}
