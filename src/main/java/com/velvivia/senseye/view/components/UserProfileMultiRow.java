/*
 * Compound form row that inflates a layout holding a WBTextView label and a WBEditText field into
 * itself, then forwards its setters to those two children. Every constructor calls init, so label
 * and content are looked up before any other method can run.
 */
package com.velvivia.senseye.view.components;

import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.velvivia.senseye.R;

/**
 * User profile form row that supports multiple rows.
 */
public class UserProfileMultiRow extends RelativeLayout {

    WBTextView label;
    WBEditText content;

    public String getText() {
        // Returns the field's current text as typed, with no trimming or separator conversion.
        return content.getText().toString();
    }

    public UserProfileMultiRow(Context context) {
        super(context);
        init(context);
    }

    public UserProfileMultiRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserProfileMultiRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Attaching the inflated layout to this row is what lets the id lookups below find the
        // label and field among its children.
        inflate(context, R.layout.user_profile_relative_layout_multi_row, this);

        label = findViewById(R.id.user_profile_row_label);
        content = findViewById(R.id.user_profile_row_content);
    }

    public void setLabel(String labelText) {
        label.setText(labelText);
    }

    public void setContent(String contentText) {
        content.setText(contentText);
    }
    
    public void setInputType (int type) {
        content.setInputType(type);
    }

    public void setDigits (String digits) {
        // Replaces the key listener so only characters in digits can be typed; for example,
        // "0123456789" rejects letters, signs and separators.
        content.setKeyListener(DigitsKeyListener.getInstance(digits));
    }

    public void setMaxNumberCharacters (int maxNumberCharacters) {
        // Goes through WBEditText.setMaxLength, so the length limit is appended to any filters
        // already on the field.
        this.content.setMaxLength(maxNumberCharacters);
    }
}
