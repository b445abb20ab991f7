/*
 * Settings row that shows a label and the current choice, and on tap opens a single-choice dialog
 * built by UIUtils over the items array. Picking an entry stores its position in selectedIndex and
 * shows that item's text in the value view. getSelectedValue maps the position into the parallel
 * values array. Callers set items, and values if they need them, before the row is tapped, because
 * the dialog and its callback read items directly.
 */
package com.velvivia.senseye.view.components;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.velvivia.senseye.R;
import com.velvivia.senseye.utils.UIUtils;

public class WBDeviceSettingsPicker extends LinearLayout implements View.OnClickListener {
    private final static String TAG = "WBDeviceSettingsPicker";

    private WBTextView label;
    private WBTextView value;
    /**
     * Texts shown in the dialog; position i pairs with values[i].
     */
    private String[] items;
    /**
     * Results returned by getSelectedValue, indexed by the same position as items.
     */
    private String[] values;

    // The index of the selected value or -1 if nothing is selected
    private int selectedIndex = -1;

    public WBDeviceSettingsPicker(Context context) {
        super(context);
        init(context, null);
    }

    public WBDeviceSettingsPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WBDeviceSettingsPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public WBDeviceSettingsPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_wb_device_settings_picker, this);
        label = findViewById(R.id.tv_label);
        value = findViewById(R.id.tv_value);

        // Setting a click listener makes the two text views clickable, so they get the same
        // listener; otherwise taps on them would not reach the row.
        this.setOnClickListener(this);
        value.setOnClickListener(this);
        label.setOnClickListener(this);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WBDeviceSettingsPicker);
            // Index 0 of the styleable supplies the starting label text and index 1 the starting
            // value text.
            label.setText(a.getText(0));
            value.setText(a.getText(1));
            a.recycle();
        }
    }

    public void setLabel(String labelText) {
       this.label.setText(labelText);
    }

    public void setValue(String valueText) {
        this.value.setText(valueText);
    }

    public void setItems(String[] items) {
        // Replacing items leaves selectedIndex as it was, so an earlier choice then points at the
        // same position in the new array.
        this.items = items;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    @Override
    public void onClick(View v) {
        Context c = getContext();

        UIUtils.createSingleChoiceDialog(
                c,
                c.getString(R.string.device_calibration_spinner_title),
                items,
                selectedIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.v(TAG, "Selected item position: " + which + " label " + items[which]);
                        // Storing which before updating the text keeps hasSelectedItem and
                        // getSelectedValue in step with what the row shows.
                        selectedIndex = which;
                        setValue(items[which]);
                        dialog.dismiss();
                    }
                }).show();
    }

    public boolean hasSelectedItem() {
        return selectedIndex != -1;
    }

    public String getSelectedValue() {
        // Returns null when nothing is picked, values is unset, or values is too short. For
        // example, with selectedIndex 2, three values give values[2], but two values give null.
        if (hasSelectedItem() && values != null && values.length > selectedIndex) {
            return values[selectedIndex];
        }

        return null;
    }
}
