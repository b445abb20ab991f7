/*
 * Button that takes a custom font from XML: index 0 of the WBCommonAttrs styleable names a font
 * that FontCache resolves and the button applies. The font is read only when attributes are given
 * and the view is not in the layout editor; the code-only constructor passes null and keeps the
 * default typeface.
 */
package com.velvivia.senseye.view.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.velvivia.senseye.R;
import com.velvivia.senseye.utils.font.FontCache;

public class WBButton extends Button {

    public WBButton(Context context) {
        super(context);
        init(null);
    }

    public WBButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public WBButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Protected and called from every constructor, so a subclass override runs before the
     * subclass's own field initialisers.
     */
    protected void init(AttributeSet attrs) {
        if (!isInEditMode() && attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WBCommonAttrs);
            String fontName = a.getString(0);
            if (fontName != null) {
                Typeface myTypeface = FontCache.get(fontName, getContext());
                setTypeface(myTypeface);
                // OR-ing keeps any paint flags already set while turning on subpixel text
                // positioning.
                setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
            a.recycle();
        }
    }

}
