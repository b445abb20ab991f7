package com.velvivia.senseye.view.components.filters;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Decimal TextWatcher: digits with at most one "." or "," and at most numberOfDecimals digits
 * after it (none at all when numberOfDecimals is 0). Any other edit is reverted, as
 * IntegerTextWatcher does.
 */
public class DecimalInputTextWatcher implements TextWatcher {

    private String mPreviousValue;
    private EditText mEditText;
    private int mNumberOfDecimals;

    public DecimalInputTextWatcher(EditText editText, int numberOfDecimals) {
        super();
        mEditText = editText;
        mNumberOfDecimals = numberOfDecimals;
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
        if (!isValid(s.toString())) {
            restorePreviousValue();
        }
    }

    private boolean isValid(String text) {
        // The empty string is ok.
        String pattern = mNumberOfDecimals > 0 ? "\\d*([.,]\\d{0," + mNumberOfDecimals + "})?" : "\\d*";
        return text.matches(pattern);
    }

    private void restorePreviousValue() {
        // setText runs this watcher again and overwrites mPreviousValue, so keep it first.
        String previousValue = mPreviousValue;
        mEditText.setText(previousValue);
        mEditText.setSelection(previousValue.length());
    }
}
