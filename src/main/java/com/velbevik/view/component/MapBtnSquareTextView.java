/*
 * Square option text view whose initView step calls setSquared and then, outside edit mode,
 * applies the icon typeface from FontManager in place of the parent's initView.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.util.FontManager;

public class MapBtnSquareTextView extends SquareOptionTextView {

    public MapBtnSquareTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapBtnSquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapBtnSquareTextView(Context context) {
        super(context);
    }

    @Override
    protected final void initView() {
        setSquared();
        if (!isInEditMode())
            setTypeface(FontManager.getMtripTypeface(getContext().getApplicationContext()));
    }


}
