/*
 * Button-like text view that draws its text itself, sized so the glyph bounds fill about 70% of
 * the view height and stretched to fit the padded width. Text changes and size changes both rerun
 * the sizing in onSizeChanged, which stores the width, height and baseline that onDraw uses. In
 * edit mode the normal TextView drawing is used.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.util.FontManager;
import com.quito.guide.R;

public class BigTextButton extends TextView {

    int viewWidth;
    int viewHeight;
    String text = "";

    Paint textPaint;

    /**
     * Distance from the bottom edge at which onDraw places the text baseline; set in
     * onSizeChanged.
     */
    int baseline;

    private int maxLines = 1;
	public BigTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readTextAttribute(attrs);
		initPaint();
	}

	public BigTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		readTextAttribute(attrs);
		initPaint();
	}
	
	
	protected void initPaint() {
        // The guard keeps a single paint across the repeated calls that come from onTextChanged.
        if (textPaint == null) {
    		TextPaint tp = new TextPaint();
        	tp.setTextAlign(Paint.Align.CENTER);
        	tp.setAntiAlias(true);
            textPaint = tp;

            // Goes through the override below, so the paint and the TextView share the typeface.
            setTypeface(FontManager.getKsbTypeface(getContext()));

        }
	}


    @Override
    public void setTypeface(Typeface tf) {
    	super.setTypeface(tf);
        if (textPaint != null) {
        	textPaint.setTypeface(tf);
        }
    }

    @Override
    public void setText(CharSequence cs, BufferType type) {
    	super.setText(cs, type);
        text = cs == null ? "" : cs.toString();
        // Reruns the sizing with the current dimensions so the new text is fitted at once.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	if (isInEditMode()) {
    		super.onDraw(canvas);
    	}else {
	        canvas.drawText(text, viewWidth / 2, viewHeight - baseline, textPaint);
    	}
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    	super.onTextChanged(text, start, lengthBefore, lengthAfter);
    	if (text!=null) {
    		this.text = text.toString();
    		initPaint();
    		onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
    	}
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!isInEditMode()) {
	        viewWidth = w;
	        viewHeight = h;
	
	        if (!text.isEmpty()) {
	        	// Measures at a reference size of 100, then scales. Example: a 50 px tall view and
	        	// a 70 px bounds height at size 100 give textSize = 50*0.7/70*100 = 50.
	        	textPaint.setTextSize(100);
	        	textPaint.setTextScaleX(1.0f);
		        textPaint.setColor(getResources().getColor(R.color.MainTxtWhiteColor));
		
		        // Text bounds height should take about 70% of the view height
		        Rect bounds = new Rect();
		        textPaint.getTextBounds(text, 0, text.length(), bounds);
		        int height = bounds.bottom - bounds.top;
		        float textSize = (viewHeight * 0.7f / height) * 100;
	
		        textPaint.setTextSize(textSize);
	        }
	        textPaint.setTextScaleX(1.0f);
	
	        Rect bounds = new Rect();
	        textPaint.getTextBounds(text, 0, text.length(), bounds);
	        int width = bounds.right - bounds.left;
	        int height = bounds.bottom - bounds.top;
	
	        // bounds.bottom is the descent below the baseline; adding half the leftover height
	        // centres the text vertically.
	        baseline = bounds.bottom + (viewHeight - height) / 2;
	        float measuredWidth = viewWidth - this.getPaddingLeft() - this.getPaddingRight();
	
	        // Fits the text width into the padded width. Example: 180 px available over 120 px of
	        // text gives a scale of 1.5.
	        float xscale = (measuredWidth) / width;
	
	        textPaint.setTextScaleX(xscale);
    	}
    }
    
	/**
	 * Takes the "text" attribute value, resolving it when it refers to a string resource.
	 */
	private void readTextAttribute(AttributeSet attrs) {
		int layoutAttrCount = attrs.getAttributeCount();
		for (int i = 0; i < layoutAttrCount; i++) {
			String attrName = attrs.getAttributeName(i);
			if (attrName.equalsIgnoreCase("text")) {
				int resId = attrs.getAttributeResourceValue(i, 0);
				this.text = resId != 0 ? getContext().getString(resId) : attrs.getAttributeValue(i);
			}
		}
	}
}
