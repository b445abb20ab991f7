/*
 * Image button that follows the WB three-constructor pattern. Each constructor passes its
 * attribute set to init, or null for the code-only constructor.
 */
package com.velvivia.senseye.view.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.velvivia.senseye.R;

public class WBImageButton extends ImageButton {

    public WBImageButton(Context context) {
        super(context);
        init(null);
    }

    public WBImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public WBImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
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
            a.recycle();
        }
    }

}
