/*
 * Form field that pairs a WBEditText with a WBTextView label whose text also serves as the field's
 * hint. A text watcher shows the label only while the field holds text. The integer and decimal
 * setters switch the field to numeric entry: they pick the keyboard type, attach a watcher from
 * the filters package and mark the row numerical, which makes getText turn commas into dots.
 * Configuration methods can be combined, and each listener or filter they add stays in place next
 * to earlier ones.
 */
package com.velvivia.senseye.view.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.velvivia.senseye.R;
import com.velvivia.senseye.utils.font.FontCache;
import com.velvivia.senseye.utils.font.WBFontType;
import com.velvivia.senseye.view.components.filters.DecimalInputTextWatcher;
import com.velvivia.senseye.view.components.filters.IntegerSignTextWatcher;
import com.velvivia.senseye.view.components.filters.IntegerTextWatcher;

public class WBFormRow extends RelativeLayout {

    private static final String TAG = "WibeeeFormRow";

    private WBTextView label;
    private WBEditText content;
    /**
     * Set by the integer and decimal setters and never cleared here; it only affects getText.
     */
    private boolean isNumericalInput = false;

    public WBFormRow(Context context) {
        super(context);
        init(context, null);
    }

    public WBFormRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WBFormRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public String getText() {
        // Normalises the decimal separator by replacing every comma, so "12,5" becomes "12.5".
        if(isNumericalInput)
            return content.getText().toString().replace(",", ".");
        return content.getText().toString();
    }

    private void init(Context context, AttributeSet attrs) {

        inflate(context, R.layout.view_wb_form_row, this);

        label = (WBTextView) findViewById(R.id.user_profile_row_label);
        content = (WBEditText) findViewById(R.id.user_profile_row_content);

        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label is shown as soon as there is at least one character; empty text hides
                // it again.
                if(s.toString().length() > 0) {
                    label.setVisibility(VISIBLE);
                }
                else {
                    // INVISIBLE keeps the label's space, so the field does not move. The hint
                    // shows the same text while the field is empty.
                    label.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WBFormRow);
            // Index 0 of the WBFormRow styleable gives the label and hint text.
            String text = a.getString(0);
            Log.v(TAG, "text: " + text);
            setLabel(text);

            a.recycle();
        }
    }

    public void setLabel(String labelText) {
        label.setText(labelText);
        // The same text goes to both the label and the hint, so they always match.
        content.setHint(labelText);
    }

    public WBEditText getContent() {
        return content;
    }

    public void setContent(String contentText) {
        content.setText(contentText);
    }

    public void setInputType (int type) {
        content.setInputType(type);
    }

    public void setInputTypeInteger () {
        isNumericalInput = true;
        // setRawInputType only chooses the numeric keyboard; the key listener set below is what
        // limits typed characters to 0-9.
        content.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        content.addTextChangedListener(new IntegerTextWatcher(content));
        content.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
    }

    public void setInputTypeIntegerMem () {
        isNumericalInput = true;
        // The signed flag lets the keyboard offer a minus sign, matching the lower bound of -1
        // given to the watcher.
        content.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        IntegerSignTextWatcher integerTextWatcher = new IntegerSignTextWatcher(content);
        integerTextWatcher.minNumber = -1;
        // The watcher gets the bounds -1 to 60.
        integerTextWatcher.maxNumber = 60;
        content.addTextChangedListener(integerTextWatcher);
    }

    public void setInputTypeDecimalNumber (int numberOfDecimals) {
        isNumericalInput = true;
        content.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // numberOfDecimals is passed to the watcher; the decimal flag lets the keyboard offer a
        // separator.
        content.addTextChangedListener(new DecimalInputTextWatcher(content, numberOfDecimals));
    }

    public void setPasswordInputType () {
        content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        content.setTypeface(FontCache.get(WBFontType.regular, getContext())); // set typeface when password, otherwise it will not be used
    }

    public void addFilter (InputFilter filter) {
        content.addFilter(filter);
    }

    public void setMaxNumberCharacters (int maxNumberCharacters) {
        this.content.setMaxLength(maxNumberCharacters);
    }

    public void setMultiLine () {
        content.setSingleLine(false);
        content.setScrollContainer(true);
        // The field starts one line tall and grows up to five lines.
        content.setLines(1);
        content.setMaxLines(5);
        // With IME_FLAG_NO_ENTER_ACTION, the enter key inserts a newline instead of triggering an
        // editor action.
        content.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        // Keeping TYPE_TEXT_FLAG_MULTI_LINE in the input type keeps the field multi-line; setting
        // an input type without it makes the field single-line again.
        content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }
}
