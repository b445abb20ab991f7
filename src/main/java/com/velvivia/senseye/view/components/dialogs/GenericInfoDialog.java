/*
 * Shows a non-cancelable alert with an optional title, a message and one OK button. newInstance
 * stores both strings in the fragment arguments, and onCreateDialog reads them back from there, so
 * the texts survive recreation. The OK press reaches the host activity only through the listener
 * interface.
 */
package com.velvivia.senseye.view.components.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.velvivia.senseye.R;

/**
 * Information dialog with a single OK button. OK is reported to the host activity only when it
 * implements OnDismissGenericInfoDialogClickListener; other hosts just see the dialog close.
 */
public class GenericInfoDialog extends DialogFragment {

    public interface OnDismissGenericInfoDialogClickListener {
        void onConfirmationClicked();
    }

    private static final String ARGUMENT_TITLE = "title";
    private static final String ARGUMENT_MESSAGE = "message";

    /**
     * This overload stores a null title, so the dialog is built with a null title.
     */
    public static GenericInfoDialog newInstance(String message) {
        return newInstance(null, message);
    }

    /**
     * Both strings go into the arguments rather than fields, so the framework restores them when
     * it rebuilds the fragment.
     */
    public static GenericInfoDialog newInstance(String title, String message) {
        Bundle args = new Bundle();
        args.putString(ARGUMENT_TITLE, title);
        args.putString(ARGUMENT_MESSAGE, message);

        GenericInfoDialog fragment = new GenericInfoDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only OK closes it, so the host's follow-up always runs.
        setCancelable(false);

        // Title and message are read again from the arguments each time the dialog is built,
        // including after a configuration change.
        return new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog)
                .setTitle(getArguments().getString(ARGUMENT_TITLE))
                .setMessage(getArguments().getString(ARGUMENT_MESSAGE))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null activity the instanceof test is false, so a click after
                        // detaching only closes the dialog.
                        if (getActivity() instanceof OnDismissGenericInfoDialogClickListener) {
                            ((OnDismissGenericInfoDialogClickListener) getActivity()).onConfirmationClicked();
                        }
                    }
                })
                .create();
    }
}
