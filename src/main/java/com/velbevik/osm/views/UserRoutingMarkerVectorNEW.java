/*
 * Fills a single dark grey downward arrow that uses the whole measured area. The shaft covers the
 * middle third of the width down to half the height, and the head spans the full width with its
 * tip at the bottom centre.
 */
package com.velbevik.osm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.velbevik.util.StringUtils;
import com.quito.guide.R;

public class UserRoutingMarkerVectorNEW extends View {
	
	final Paint paint = new Paint();
	final Path path = new Path();

	public UserRoutingMarkerVectorNEW(Context context) {
		super(context);
		initPaint();
	}

	public UserRoutingMarkerVectorNEW(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	public UserRoutingMarkerVectorNEW(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	private void initPaint() {
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(StringUtils.dpToPx(5, getResources().getDisplayMetrics()));
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(getResources().getColor(R.color.darkGreyColor));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			int W  = getMeasuredWidth();
			int H  = getMeasuredHeight();
			path.reset();
			int w = W + 0;
			int h = H + 0;
			// Example: a 90 by 60 view gives a shaft from x 30 to 60, the head's base at y 30
			// running from x 0 to 90, and the tip at (45, 60).
			path.moveTo(w / 3,  0);
			path.lineTo(w - w / 3,   0);
			path.lineTo(w - w / 3,  h - h / 2);
			path.lineTo(w + 0, h - h / 2);
			path.lineTo(w / 2, h + 0);
			path.lineTo(0, h - h / 2);
			path.lineTo(w / 3, h - h / 2);
			path.lineTo(w / 3,  0);
			canvas.drawPath(path, paint);
		} catch (Exception e) {
			
		}
		super.onDraw(canvas);
	}
}
