/*
 * Keeps an EditText to whole numbers in a signed range. The text is recorded before every change
 * and checked after it. When the new text fails the check, restorePreviousValue writes the
 * recorded text back and moves the cursor.
 */
package com.velvivia.senseye.view.components.filters;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

/**
 * Integer TextWatcher which only allows values between {@link #minNumber} and {@link #maxNumber}, excluding 0.
 */
public class IntegerSignTextWatcher implements TextWatcher {
    private static final String TAG = "IntegerSignTextWatcher";

    private String mPreviousValue;
    private EditText mEditText;
    /**
     * Both bounds are public fields that nothing here assigns, so they start at 0 and must be set
     * before typing. While both are 0, any nonzero number is restored.
     */
    public int maxNumber;
    public int minNumber;

    public IntegerSignTextWatcher(EditText editText) {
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
            // Blank text and a lone "-" pass, so a negative number can be typed one character at a
            // time. With minNumber -10 and maxNumber 10, "-5" stays, while "-50" is below the
            // minimum and goes back to "-5". Text that parseLong cannot read, such as "1-", ends
            // in the catch.
            if (!"".equals(s.toString())//empty string is ok
                    && !"-".equals(s.toString())
                    && (("0".equals(s.toString())
                    || Long.parseLong(s.toString()) > maxNumber)
                    || Long.parseLong(s.toString()) < minNumber)) {
                restorePreviousValue();
            }
        } catch (NumberFormatException nfe) {
            Log.w(TAG, "NumberFormatException " + nfe.getMessage());
            restorePreviousValue();
        }
    }

    private void restorePreviousValue() {
        mEditText.setText(mPreviousValue);
        // Math.max keeps the index at 0 for empty text. Restoring "12" puts the cursor at 1,
        // before the last character.
        mEditText.setSelection(Math.max(0, mEditText.length() - 1));
    }
}
