package com.velvivia.senseye.view.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date dialog that writes the picked date into the target edit text, or empties that text on
 * cancel. The second argument of newInstance is either a date already picked
 * (R.string.date_parser_only_date), on which the dialog opens, or a time zone, in which the
 * dialog opens on today.
 */
public class DatePickerFragment
        extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public static final String TAG = "datePicker";
    private static final String ARGUMENT_DATE_OR_TIMEZONE = "dateOrTimeZone";
    private static final String ARGUMENT_EDIT_TEXT_ID = "editTextId";
    /**
     * Static, as in TimePickerFragment.
     */
    public static WBEditText editText;

    public static DatePickerFragment newInstance(WBEditText editText, String dateOrTimeZone) {
        DatePickerFragment fragment = new DatePickerFragment();

        Bundle args = new Bundle();
        args.putString(ARGUMENT_DATE_OR_TIMEZONE, dateOrTimeZone);
        args.putInt(ARGUMENT_EDIT_TEXT_ID, editText != null ? editText.getId() : View.NO_ID);
        fragment.setArguments(args);

        DatePickerFragment.editText = editText;

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        targetEditText();
    }

    private WBEditText targetEditText() {
        int id = getArguments().getInt(ARGUMENT_EDIT_TEXT_ID, View.NO_ID);
        if (id != View.NO_ID && isAdded()) {
            WBEditText found = findEditTextInDialogs(this, id);
            if (found != null) {
                editText = found;
            }
        }
        return editText;
    }

    /**
     * The edit text lies in the window of the dialog fragment that opened the picker, not in the
     * activity's, so it is looked up by its id in the dialogs of the fragments beside the picker.
     * Also used by TimePickerFragment.
     */
    static WBEditText findEditTextInDialogs(DialogFragment picker, int id) {
        WBEditText found = null;
        for (Fragment fragment : picker.getParentFragmentManager().getFragments()) {
            Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
            View view = fragment != picker && dialog != null ? dialog.findViewById(id) : null;
            if (view instanceof WBEditText) {
                found = (WBEditText) view;
            }
        }
        return found;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = initialDate(getArguments().getString(ARGUMENT_DATE_OR_TIMEZONE));

        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                R.style.DialogTheme,
                this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    targetEditText().setText("");
                }
            }
        });

        return dialog;
    }

    private Calendar initialDate(String dateOrTimeZone) {
        if (dateOrTimeZone != null && !dateOrTimeZone.isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_parser_only_date), Locale.getDefault());
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(sdf.parse(dateOrTimeZone));
                return calendar;
            } catch (ParseException e) {
                // Not a date: a time zone id. An unknown id gives GMT, so keep the default zone then.
                TimeZone timeZone = TimeZone.getTimeZone(dateOrTimeZone);
                if (timeZone.getID().equals(dateOrTimeZone)) {
                    return Calendar.getInstance(timeZone);
                }
            }
        }
        return Calendar.getInstance();
    }

    @Override
    public void onDateSet(DatePicker picker, int year, int month, int day) {
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_parser_only_date), Locale.getDefault());

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        // Replaces the text; TimePickerFragment then appends the time to it.
        targetEditText().setText(sdf.format(calendar.getTime()));
    }
}
