/*
 * Header block for a settings screen: it inflates a title and a summary WBTextView and fills them
 * from the WBDeviceSettingsSection styleable when built from XML. When built in code, it sets both
 * to empty text. setTitle and setSummary overwrite either text afterwards.
 */
package com.velvivia.senseye.view.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.velvivia.senseye.R;

public class WBDeviceSettingsSection extends LinearLayout {

    private WBTextView title;
    private WBTextView summary;

    public WBDeviceSettingsSection(Context context) {
        super(context);
        initialize(context, null);
    }

    public WBDeviceSettingsSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public WBDeviceSettingsSection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public WBDeviceSettingsSection(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_wb_device_settings_section, this);
        title = findViewById(R.id.tv_title);
        summary = findViewById(R.id.tv_summary);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WBDeviceSettingsSection);

            // The title reads index 1 and the summary index 0 of the styleable; swapping these
            // indices would put each text in the other view.
            title.setText(a.getText(1));
            summary.setText(a.getText(0));

            a.recycle();
        } else {
            // With no attributes, both texts are set to empty, so any text the inflated layout
            // declares is cleared.
            title.setText("");
            summary.setText("");
        }
    }

    public void setTitle(String titleText) {
        this.title.setText(titleText);
    }

    public void setSummary(String summaryText) {
        this.summary.setText(summaryText);
    }


}
