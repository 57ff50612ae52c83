/*
 * Draws a downward arrow, a shaft over the upper half with a triangular head below, first as a
 * white rounded outline and then filled with a horizontal green gradient. Both passes share one
 * paint, so onDraw resets the style and shader before the outline on every frame.
 */
package com.velbevik.osm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.velbevik.util.StringUtils;

public class UserRoutingMarkerVector extends View {
	
	final Paint paint = new Paint();
	final Path path = new Path();
	final Rect  bounds = new Rect();

	int colorDarkest = Color.rgb(47,73,5);
	int colorDark = Color.rgb(57,89,6);
	int colorMedium = Color.rgb(84,126,17);
	int colorLight  = Color.rgb(115,164,37);

	public UserRoutingMarkerVector(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	public UserRoutingMarkerVector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	private void initPaint() {
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(StringUtils.dpToPx(5, getResources().getDisplayMetrics()));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setPathEffect(new CornerPathEffect(1));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			int W = getMeasuredWidth();
			int H = getMeasuredHeight();
			path.reset();
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setShader(null);
			// Example: a 60 by 60 view gives w 54, a shaft from x 18 to 36, a head from x 6 to 48
			// at y 30, and the tip at (27, 54).
			int w = W - 6;
			path.moveTo(w / 3,  6);
			path.lineTo(w - w / 3,   6);
			path.lineTo(w - w / 3,  H - H / 2);
			path.lineTo(w - 6, H - H / 2);
			path.lineTo(w / 2, H - 6);
			path.lineTo(6, H - H / 2);
			path.lineTo(w / 3, H - H / 2);
			path.lineTo(w / 3,  6);
			canvas.drawPath(path, paint);

			paint.setStyle(Paint.Style.FILL);

			// The nine colours are spaced evenly from x 6 to W/2 + 6, and CLAMP keeps the lightest
			// green for the rest of the width.
			Shader shader = new LinearGradient(
					6, 6,
					W / 2 + 6, 6,
					new int[] { 
							colorDarkest,
							colorDarkest,
							colorDark, colorDark, colorDark, colorDark,
							colorMedium,
							colorLight, colorLight
					}
					, null, Shader.TileMode.CLAMP
					);

			// The shader stays on the paint after this draw; the style and shader are reset at
			// the start of the next onDraw so the white outline is drawn as a stroke.
			paint.setShader(shader);

			// The path is not reset, so this fill also covers the outline subpath. The points
			// shifted by up to 2 pixels make the fill reach slightly further right and down.
			path.moveTo(w / 3,  6);
			path.lineTo(w - w / 3 +1,  6);
			path.lineTo(w - w / 3 +1,  H - H / 2);
			path.lineTo(w - 6 +2, H - H / 2);
			path.lineTo(w / 2.0f + 0.5f, H - 6 +2);
			path.lineTo(6, H - H / 2);
			path.lineTo(w / 3, H - H / 2);
			path.lineTo(w / 3,  6);
			canvas.drawPath(path, paint);
		} catch (Exception e) {
			
		}
		super.onDraw(canvas);
	}
}
