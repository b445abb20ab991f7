/*
 * Shows the same two-field period dialog, but each field opens only a date picker, and the fields
 * can be prefilled. The three-argument newInstance stores a start and an end text; the
 * one-argument form leaves them out, and onCreate turns missing values into empty strings. A field
 * whose preset is non-empty is filled with it, and its picker is then seeded with the field's
 * current text. A field without a preset seeds its picker with the time zone instead. On OK both
 * field texts go to the host activity, if it implements the listener.
 */
package com.velvivia.senseye.view.components.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.components.WBEditText;
import com.velvivia.senseye.view.fragments.DatePickerFragment;
import com.velvivia.senseye.view.fragments.TimePickerFragment;

public class PeriodSelectorDialogFragment extends DialogFragment {
    /**
     * Gets the two field texts as displayed, with no parsing or validation.
     */
    public interface OnPeriodSelectedListener {
        void onPeriodSelected(String dateIni, String dateEnd);
    }

    public static final String TAG = "PeriodSelectorDialog";
    private static final String ARGUMENT_TIMEZONE = "timeZone";
    private static final String ARGUMENT_DATEINI = "dateIni";
    private static final String ARGUMENT_DATEEND = "dateEnd";

    private WBEditText initDate;
    private WBEditText endDate;
    private String timeZone;
    /**
     * Preset texts taken from the arguments; they are empty when none were given. They are checked
     * on every tap to choose the picker's seed.
     */
    private String end;
    private String init;
    private OnPeriodSelectedListener mListener;

    /**
     * These setters write straight to views that only exist after onCreateDialog has run; calling
     * them earlier would hit a null field.
     */
    public void setInitDate(String date) {initDate.setText(date);}
    public void setEndDate(String date) {endDate.setText(date);}

    /**
     * Leaves out both date keys, so onCreate stores empty presets and both pickers are seeded with
     * the time zone.
     */
    public static PeriodSelectorDialogFragment newInstance(String timeZone) {
        Bundle args = new Bundle();
        args.putString(ARGUMENT_TIMEZONE, timeZone);
        PeriodSelectorDialogFragment fragment = new PeriodSelectorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any null or empty date here has the same effect as leaving it out, because onCreate and the
     * isEmpty checks treat both alike.
     */
    public static PeriodSelectorDialogFragment newInstance(String timeZone, String dateIni, String dateEnd) {
        Bundle args = new Bundle();
        args.putString(ARGUMENT_TIMEZONE, timeZone);
        args.putString(ARGUMENT_DATEINI, dateIni);
        args.putString(ARGUMENT_DATEEND, dateEnd);

        PeriodSelectorDialogFragment fragment = new PeriodSelectorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Without this interface on the host, mListener stays null and OK sends nothing.
        if (context instanceof OnPeriodSelectedListener) {
            mListener = (OnPeriodSelectedListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Each missing key becomes "", which keeps the later isEmpty checks from hitting null.
        timeZone = args.getString(ARGUMENT_TIMEZONE, "");
        init = args.getString(ARGUMENT_DATEINI, "");
        end = args.getString(ARGUMENT_DATEEND, "");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        View view = View.inflate(activity, R.layout.dialog_detail_chart_period, null);

        initDate = (WBEditText)view.findViewById(R.id.initDate);
        // An empty preset leaves whatever text the layout gives the field.
        if (!init.isEmpty()) {
            initDate.setText(init);
        }
        // TYPE_NULL blocks the soft keyboard, so only the date picker can change the text.
        initDate.setInputType(InputType.TYPE_NULL);
        initDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a preset, the picker opens on the date currently shown in the field.
                if (!init.isEmpty())
                    showTruitonDatePickerDialog(initDate, initDate.getText().toString());
                else
                    showTruitonDatePickerDialog(initDate, timeZone);
            }
        });
        // Gaining focus makes the same choice as a click: the field's text when a preset exists,
        // otherwise the time zone.
        initDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    if (!init.isEmpty())
                        showTruitonDatePickerDialog(initDate, initDate.getText().toString());
                    else
                        showTruitonDatePickerDialog(initDate, timeZone);
                }
            }
        });
        endDate = (WBEditText)view.findViewById(R.id.endDate);
        // Same rule as the start field: only a non-empty preset is written.
        if (!end.isEmpty()) {
            endDate.setText(end);
        }
        endDate.setInputType(InputType.TYPE_NULL);
        // The check is on the preset, not the current text, so without a preset the picker keeps
        // getting the time zone even after a date has been picked.
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a preset, the picker opens on the date currently shown in the field.
                if (!end.isEmpty())
                    showTruitonDatePickerDialog(endDate, endDate.getText().toString());
                else
                    showTruitonDatePickerDialog(endDate, timeZone);
            }
        });
        endDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    if (!end.isEmpty())
                        showTruitonDatePickerDialog(endDate, endDate.getText().toString());
                    else
                        showTruitonDatePickerDialog(endDate, timeZone);
                }
            }
        });

        // Cancel has no listener, so it only dismisses the dialog without telling the host.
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
     * Shows a TimePickerFragment for the given field under the tag "timePicker", using the
     * activity's support fragment manager.
     */
    public void showTruitonTimePickerDialog(WBEditText v) {
        DialogFragment fragment = TimePickerFragment.newInstance(v);
        fragment.show(this.getActivity().getSupportFragmentManager(), "timePicker");
    }

    /**
     * The second argument is either a date text or the time zone, depending on the caller; both go
     * to the same DatePickerFragment parameter.
     */
    public void showTruitonDatePickerDialog(WBEditText v, String date) {
        DialogFragment fragment = DatePickerFragment.newInstance(v, date);
        fragment.show(this.getActivity().getSupportFragmentManager(), "datePicker");
    }
}
