/*
 * Linear layout that paints its own background with one paint. It draws a plain rectangle from the
 * corner radius to the right edge, then a rounded rectangle over the left half, so only the left
 * corners come out rounded. Background colour requests set that paint instead of the view's real
 * background.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quito.guide.R;

public class BallonsubjectBkgLL extends LinearLayout {

	private Paint paint;
	private int cornerRadius;
	final RectF rect = new RectF();

	public BallonsubjectBkgLL(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public BallonsubjectBkgLL(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		
		if (!isInEditMode()) {
			cornerRadius = (int) getResources().getDimension(R.dimen._corner_radius);
		}else {
			cornerRadius = 5;
		}
	    
		// Clears the real view background, then sends the transparent default through the override
		// below, so it lands in the paint.
		super.setBackgroundColor(0);
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	public void setBackgroundColor(int color) {
	    paint.setColor(color);
	}

	@Override
	  protected void onDraw(Canvas canvas) {
	      super.onDraw(canvas);
	      int w = getWidth();
	      int h = getHeight();
	      
	      if (rect == null || paint == null) {
	    	  return;
	      }
	     // Example: w=200, h=40 and radius 8 give a filled rect from 8 to 200 and a rounded rect
	     // from 0 to 100. The overlap covers the rounded right corners of the second shape.
	     rect.left = cornerRadius;
	     rect.top = 0;
	     rect.right = w;
	     rect.bottom = h;

	     canvas.drawRect(rect, paint);
	     rect.left = 0;
	     rect.top = 0;
	     rect.right = w/2;
	     rect.bottom = h;

	     canvas.drawRoundRect(rect, cornerRadius , cornerRadius , paint);
	 }
}
