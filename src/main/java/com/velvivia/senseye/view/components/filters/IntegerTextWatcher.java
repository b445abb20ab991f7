/*
 * Records the text before each edit and restores it after any edit that leaves text that is
 * unreadable as a long or larger than an int can hold.
 */
package com.velvivia.senseye.view.components.filters;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

/**
 * Integer TextWatcher which not allow values greater than {@link Integer#MAX_VALUE}.
 */
public class IntegerTextWatcher implements TextWatcher {
    private static final String TAG = "IntegerTextWatcher";

    private String mPreviousValue;
    private EditText mEditText;

    public IntegerTextWatcher(EditText editText) {
        super();
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mPreviousValue = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // parseLong reads values past the int range, so "2147483648" parses and is caught by
            // the comparison. A lone "-" or a number too long for a long throws and is restored
            // through the catch.
            if (!"".equals(s.toString())//empty string is ok
                    && Long.parseLong(s.toString()) > Integer.MAX_VALUE) {
                restorePreviousValue();
            }
        } catch (NumberFormatException nfe) {
            Log.w(TAG, "NumberFormatException " + nfe.getMessage());
            restorePreviousValue();
        }
    }

    private void restorePreviousValue() {
        String previousValue = mPreviousValue;
        mEditText.setText(previousValue);
        // The cursor index comes from the saved string, which is the text just set. Restoring
        // "123" puts the cursor at 2.
        mEditText.setSelection(Math.max(0, previousValue.length() - 1));
    }
}
