/*
 * Shows an alert dialog with two text fields for the start and end of a period that cannot be
 * typed into. Tapping or focusing either field shows a time picker and then a date picker, both
 * bound to that field. The time zone is stored in the arguments by newInstance, read back in
 * onCreate and passed to each date picker. On OK the raw text of both fields goes to the hosting
 * activity, but only if that activity implements OnPeriodSelectedListener; otherwise the dialog
 * just closes.
 */
package com.velvivia.senseye.view.components.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBEditText;
import com.velvivia.senseye.view.fragments.DatePickerFragment;
import com.velvivia.senseye.view.fragments.TimePickerFragment;

public class HourSelectorDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    /**
     * Receives the field texts exactly as shown, without any parsing or validation.
     */
    public interface OnPeriodSelectedListener {
        void onPeriodSelected(String dateIni, String dateEnd);
    }

    public static final String TAG = "HourSelectorDialogFragment";
    private static final String ARGUMENT_TIMEZONE = "timeZone";
    private WBEditText initDate;
    private WBEditText endDate;

    private String timeZone;
    private OnPeriodSelectedListener mListener;

    /**
     * Keeping the time zone in the arguments bundle lets it survive the fragment being recreated
     * by the system.
     */
    public static HourSelectorDialogFragment newInstance(String timeZone) {
        Bundle args = new Bundle();
        args.putString(ARGUMENT_TIMEZONE, timeZone);
        HourSelectorDialogFragment fragment = new HourSelectorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // mListener stays null for hosts that do not implement the interface, which turns the OK
        // button into a plain dismiss.
        if (context instanceof OnPeriodSelectedListener) {
            mListener = (OnPeriodSelectedListener) context;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Depends on newInstance having set the arguments; a bundle without the key yields an
        // empty string.
        timeZone = args.getString(ARGUMENT_TIMEZONE, "");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        View view = View.inflate(activity, R.layout.dialog_detail_chart_period, null);

        initDate = (WBEditText)view.findViewById(R.id.initDate);
        // TYPE_NULL keeps the soft keyboard from opening, so the field's value can only come from
        // the pickers.
        initDate.setInputType(InputType.TYPE_NULL);
        initDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time picker is shown first and the date picker second; both target the same
                // field.
                showTruitonTimePickerDialog(initDate);
                showTruitonDatePickerDialog(initDate);
            }
        });
        // Focus opens the same pair of pickers, not just a click.
        initDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    showTruitonTimePickerDialog(initDate);
                    showTruitonDatePickerDialog(initDate);
                }
            }
        });
        endDate = (WBEditText)view.findViewById(R.id.endDate);
        endDate.setInputType(InputType.TYPE_NULL);
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTruitonTimePickerDialog(endDate);
                showTruitonDatePickerDialog(endDate);
            }
        });
        endDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    showTruitonTimePickerDialog(endDate);
                    showTruitonDatePickerDialog(endDate);
                }
            }
        });

        // The cancel button has no listener, so it only dismisses the dialog and the host is never
        // told.
        return new AlertDialog.Builder(activity, R.style.AppTheme_AlertDialog)
                .setView(view)
                .setTitle(getString(R.string.detail_chart_select_period_title))
                .setPositiveButton(
                        android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mListener != null) {
                                    mListener.onPeriodSelected(
                                            initDate.getText().toString(), endDate.getText().toString());
                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Needs the fragment to be attached, because the picker is shown through the activity's
     * support fragment manager under the tag "timePicker".
     */
    public void showTruitonTimePickerDialog(WBEditText v) {
        DialogFragment fragment = TimePickerFragment.newInstance(v);
        fragment.show(this.getActivity().getSupportFragmentManager(), "timePicker");
    }

    public void showTruitonDatePickerDialog(WBEditText v) {
        // Unlike the time picker, the date picker also gets the time zone read in onCreate.
        DialogFragment fragment = DatePickerFragment.newInstance(v, timeZone);
        fragment.show(this.getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * Required by TimePickerDialog.OnTimeSetListener; the body is empty, so any time delivered
     * here is ignored.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int i, int i1) {

    }
}
