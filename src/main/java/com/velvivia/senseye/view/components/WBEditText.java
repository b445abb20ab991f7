/*
 * Edit text that loads its font from XML like the other WB widgets, and adds helpers that stack
 * InputFilters instead of replacing them. setMaxLength builds a LengthFilter and passes it to
 * addFilter. addFilter copies the current filter array into an array one slot larger and stores
 * the new filter last, so filters set earlier, from XML or by other callers, keep applying.
 */
package com.velvivia.senseye.view.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.velvivia.senseye.R;
import com.velvivia.senseye.utils.font.FontCache;

public class WBEditText extends AppCompatEditText {

    private static final String TAG = "WBEditText";

    public WBEditText(Context context) {
        super(context);
        init(null);
    }

    public WBEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public WBEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Font loading is skipped in the layout editor and for the code-only constructor, which
        // passes null.
        if (!isInEditMode() && attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WBCommonAttrs);
            String fontName = a.getString(0);
            if (fontName != null) {
                Typeface myTypeface = FontCache.get(fontName, getContext());
                setTypeface(myTypeface);
                setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
            a.recycle();
        }
    }

    // number of max characters in the text field
    public void setMaxLength(int length) {
        // Each call appends another LengthFilter and all of them run, so the smallest limit wins;
        // for example, calling with 10 and then 5 allows at most 5 characters.
        addFilter(new InputFilter.LengthFilter(length));
    }

    // appends a filter to the ones already set on the text field
    public void addFilter(InputFilter filter) {
        InputFilter[] curFilters = getFilters();
        InputFilter[] newFilters = null;
        // A null or empty array becomes a one-element array holding only the new filter.
        if (curFilters == null || curFilters.length == 0) {
            newFilters = new InputFilter[]{filter};
        } else {
            // add whatever filters we currently have
            newFilters = new InputFilter[curFilters.length + 1];
            System.arraycopy(curFilters, 0, newFilters, 0, curFilters.length);
            newFilters[curFilters.length] = filter; // add new filter
        }
        // A new array is installed; the array returned by getFilters is not modified in place.
        setFilters(newFilters);
    }
}
