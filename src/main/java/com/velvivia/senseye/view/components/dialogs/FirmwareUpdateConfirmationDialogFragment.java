/*
 * Shows an OK/Cancel alert with a caller-given message and, on OK, hands a Dashboard back to the
 * host activity through OnFirmwareUpdateConfirmedListener. newInstance stores the message and
 * dashboard in the fragment's arguments and onCreateDialog reads them back, so both are still
 * there when the system recreates the fragment. Cancel just closes the dialog.
 */
package com.velvivia.senseye.view.components.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.velvivia.senseye.R;
import com.velvivia.senseye.models.common.Dashboard;

/**
 * Asks before a firmware update; on OK the host activity gets the dashboard to update.
 */
public class FirmwareUpdateConfirmationDialogFragment extends DialogFragment {

    public interface OnFirmwareUpdateConfirmedListener {
        void onFirmwareUpdateConfirmed(Dashboard dashboard);
    }

    private static final String ARGUMENT_MESSAGE = "message";
    private static final String ARGUMENT_DASHBOARD = "dashboard";

    public static FirmwareUpdateConfirmationDialogFragment newInstance(String message, Dashboard dashboard) {
        Bundle args = new Bundle();
        args.putString(ARGUMENT_MESSAGE, message);
        // Stored as a Parcelable, so Dashboard must implement Parcelable to go into the arguments.
        args.putParcelable(ARGUMENT_DASHBOARD, dashboard);

        FirmwareUpdateConfirmationDialogFragment fragment = new FirmwareUpdateConfirmationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once when the dialog is built and captured by the OK listener below.
        final Dashboard dashboard = getArguments().getParcelable(ARGUMENT_DASHBOARD);

        return new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog)
                .setMessage(getArguments().getString(ARGUMENT_MESSAGE))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a host activity that implements the listener is told; with any
                        // other host, OK just closes the dialog.
                        if (getActivity() instanceof OnFirmwareUpdateConfirmedListener) {
                            ((OnFirmwareUpdateConfirmedListener) getActivity()).onFirmwareUpdateConfirmed(dashboard);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
