/*
 * Checkbox that loads its font from XML like the other WB text widgets: index 0 of WBCommonAttrs
 * names a font that FontCache resolves and the view applies with subpixel text enabled. Each
 * constructor runs init only when getLayout() still returns null after the superclass constructor.
 * It also forces end ellipsizing, whatever mode a caller asks for.
 */
package com.velvivia.senseye.view.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.velvivia.senseye.R;
import com.velvivia.senseye.utils.font.FontCache;

public class WBCheckbox extends AppCompatCheckBox {

    public WBCheckbox(Context context) {
        super(context);
        // init runs only while no text layout has been built yet.
        if (getLayout() == null) {
            init(null);
        }
    }

    public WBCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getLayout() == null) {
            init(attrs);
        }
    }

    public WBCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getLayout() == null) {
            init(attrs);
        }
    }

    private void init(AttributeSet attrs) {

        // Skipped in the layout editor preview and when no attribute set is given.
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

    /**
     * Any argument, null included, is replaced by END, so ellipsizing cannot be turned off or
     * switched to START or MIDDLE through this method.
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt ellipsis) {
        super.setEllipsize(TextUtils.TruncateAt.END);
    }

}
