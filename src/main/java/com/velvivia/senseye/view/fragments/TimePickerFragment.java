/*
 * Shows a time picker dialog for an edit text. A chosen time is appended to that field's text, and
 * Cancel clears the field. The field is kept in a field of this instance, and its view id is also
 * stored in the arguments. findEditText uses that id to look the field up again through
 * DatePickerFragment.findEditTextInDialogs when the instance no longer holds it. The dialog starts
 * at the current time and uses the device's 12- or 24-hour setting.
 */
package com.velvivia.senseye.view.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimePickerFragment
        extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    public static final String TAG = "timePicker";
    private static final String ARG_EDIT_TEXT_ID = "editTextId";

    /**
     * May be null after the fragment is recreated; findEditText fills it again.
     */
    private WBEditText target;

    TimePickerDialog dialog;

    /**
     * The target is kept by the instance, and its view id is passed in the arguments so it can
     * be found again after recreation.
     */
    public static TimePickerFragment newInstance(WBEditText editText) {
        TimePickerFragment fragment = new TimePickerFragment();

        Bundle args = new Bundle();

        args.putInt(ARG_EDIT_TEXT_ID, editText.getId());
        fragment.setArguments(args);
        fragment.target = editText;

        return fragment;
    }

    /**
     * After recreation the edit text is found again by its id, as DatePickerFragment finds its own.
     */
    private WBEditText findEditText() {
        // The lookup runs only while target is null, the fragment is added and arguments exist.
        // Otherwise the stored value is returned, which may be null. A missing id falls back to
        // View.NO_ID.
        if (target == null && isAdded() && getArguments() != null) {
            target = DatePickerFragment.findEditTextInDialogs(this, getArguments().getInt(ARG_EDIT_TEXT_ID, View.NO_ID));
        }
        return target;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        dialog = new TimePickerDialog(getActivity(),
                                                              R.style.DialogTheme,
                                                              this,
                                                              hour,
                                                              minute,
                                                              DateFormat.is24HourFormat(getActivity()));

        // Replaces the Cancel button with one that empties the target field.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WBEditText text = findEditText();
                if (which == DialogInterface.BUTTON_NEGATIVE && text != null) {
                    text.setText("");
                }
            }
        });

        return dialog;
    }

    /**
     * Ignored unless the picker is shown and a target is found. Example: if the field holds "X"
     * and 9:05 is picked, the text becomes "X", a space, and 9:05 formatted with the time-only
     * resource pattern. An empty field gives a leading space.
     */
    public void onTimeSet(TimePicker picker, int hour, int minute) {
        WBEditText text = findEditText();
        if (picker.isShown() && text != null) {
            //todo: check locale
            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_parser_only_time_without_seconds), Locale.getDefault());

            // Only hour and minute are replaced; the other calendar fields keep their current
            // values, and the pattern formats just the time.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);

            String date = text.getText() + " " + sdf.format(calendar.getTime());

            text.setText(date);
        }
    }
}
