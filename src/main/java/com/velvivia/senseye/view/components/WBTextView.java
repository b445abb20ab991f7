/*
 * Text view used as the label inside the WB compound rows. When built from XML outside the layout
 * editor, index 0 of WBCommonAttrs names a font that FontCache resolves and the view applies with
 * subpixel text. Each constructor runs init only when getLayout() still returns null after the
 * superclass constructor. It also pins ellipsizing to END.
 */
package com.velvivia.senseye.view.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.utils.font.FontCache;

public class WBTextView extends TextView {

    public WBTextView(Context context) {
        super(context);
        // init runs only while no text layout has been built yet.
        if (getLayout() == null) {
            init(null);
        }
    }

    public WBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getLayout() == null) {
            init(attrs);
        }
    }

    public WBTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getLayout() == null) {
            init(attrs);
        }
    }

    private void init(AttributeSet attrs) {
        if (!isInEditMode() && attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WBCommonAttrs);
            String fontName = a.getString(0);
            if (fontName != null) {
                Typeface myTypeface = FontCache.get(fontName, getContext());
                setTypeface(myTypeface);
                // OR-ing keeps existing paint flags and adds subpixel text positioning.
                setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
            a.recycle();
        }
    }

    /**
     * Every requested mode, null included, is replaced by END, so truncated text always ends with
     * an ellipsis.
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt ellipsis) {
        super.setEllipsize(TextUtils.TruncateAt.END);
    }

}
