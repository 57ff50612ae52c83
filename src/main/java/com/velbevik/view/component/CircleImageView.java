/*
 * Forces a square measurement. In onDraw it paints a translucent glyph centred in the view, then
 * clips the canvas to a circle inset by one pixel before the image itself is drawn. Any exception
 * thrown while drawing is swallowed, so a failed draw leaves the view partly painted.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.velbevik.util.FontManager;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

/**
* An image view clipped to a circle, with a faint placeholder glyph drawn underneath.
*/
public class CircleImageView extends ImageView {

    final RectF rect = new RectF();
    Path path = new Path();
    private int placeholderColor;

    /**
     * Gap in pixels between the view edge and the clip shape; resetInset restores it to 1.
     */
    private float inset = 1;

	protected Paint paint;

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleImageView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
		if (isInEditMode()) {
			placeholderColor = Color.WHITE;
		}else {
	        placeholderColor =  getResources().getColor(R.color.TGLightGreyColor);
		}
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		paint = new Paint();
		paint.setAntiAlias(true);
        paint.setTextSize(StringUtils.toPixels(50, displayMetrics));
        if (!isInEditMode())
        	paint.setTypeface(FontManager.getMtripTypeface(getContext()));
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int size = Math.max(getMeasuredHeight(), getMeasuredWidth());
		setMeasuredDimension(size, size);
	}

    @Override
    protected void onDraw(Canvas canvas)
    {
    	try {
    		
    		
	    	String text = "R";
	    	if (!com.velbevik.util.StringUtils.isEmpty(text)) {
	        	float xPos = (getWidth() / 2) - paint.measureText(text) / 2;
	        	final int height = getHeight();
				// Subtracting half of descent plus ascent (ascent is negative) puts the glyph's
				// middle on the view's middle. Example: height 100, ascent -40 and descent 10 give
				// yPos 65.
				float yPos = (height / 2)
	                	- ((paint.descent() + paint.ascent()) / 2) ;
	        	paint.setColor(placeholderColor);
	        	paint.setAlpha(50);

	        	// Keeps the glyph start inside the view when the glyph is wider than the view, and
	        	// keeps the baseline no lower than the bottom edge.
	        	if (xPos < 0) xPos = 0;
	        	if (yPos > height) yPos = height;
	        	
	        	canvas.drawText(text, xPos, yPos, paint );
	    	}
    	
	        // The path is reused between draws, so it is emptied first.
	        path.rewind();
	
	        int w = getWidth();
	        int h = getHeight();
	
	        rect.left = inset;
	        rect.top = inset;
	        rect.right = w - inset;
	        rect.bottom = h - inset;
	        int rad = Math.min(w / 2, h / 2);

	        // A radius of half the smaller side turns the rounded rectangle into a circle on the
	        // square view that onMeasure produces.
	        path.addRoundRect(rect, rad, rad, Path.Direction.CW);
	
	        // The clip comes after the glyph, so the glyph is unclipped while the image drawn by
	        // super.onDraw is clipped.
	        canvas.clipPath(path);
	
	        super.onDraw(canvas);
    	}catch (Exception e) {
    		// drawing failures are ignored
    	}
    }


    public final void resetInset() {
        inset = 1;
    }
}
