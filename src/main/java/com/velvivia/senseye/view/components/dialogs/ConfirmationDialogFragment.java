package com.velvivia.senseye.view.components.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.velvivia.senseye.R;

/**
 * Yes/no dialog. Callers pass the message and a tag; on OK the host activity gets that tag back in
 * onDialogConfirmed, so one host can tell its confirmations apart.
 */
public class ConfirmationDialogFragment extends DialogFragment {

    public interface OnDialogConfirmedListener {
        void onDialogConfirmed(String tag);
    }

    private static final String ARGUMENT_MESSAGE = "message";
    private static final String ARGUMENT_TAG = "tag";

    public static ConfirmationDialogFragment newInstance(String message, String tag) {
        Bundle args = new Bundle();
        args.putString(ARGUMENT_MESSAGE, message);
        args.putString(ARGUMENT_TAG, tag);

        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String tag = getArguments().getString(ARGUMENT_TAG);

        return new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog)
                .setMessage(getArguments().getString(ARGUMENT_MESSAGE))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only hosts that implement the listener hear about the confirmation.
                        if (getActivity() instanceof OnDialogConfirmedListener) {
                            ((OnDialogConfirmedListener) getActivity()).onDialogConfirmed(tag);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
