/*
 * Draws a map pin: a drop shape with a blurred shadow, a half-circle cap over its upper part and a
 * centred white glyph. Each setter stores a value and requests a redraw. onDraw rebuilds the whole
 * shape from the measured size on every frame, sharing one paint and one path. 14 pixels of
 * padding are kept around the shape for the shadow.
 */
package com.velbevik.osm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.velbevik.util.FontManager;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

public class MarkerVector extends ImageView {

	static final int SHADOW_COLOR = Color.parseColor("#b2000000");

	public boolean selected = false;

	protected int color;
	protected String text;

	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	final Path path = new Path();
	final Rect textBounds = new Rect();
	final RectF bounds = new RectF();
	private int padding = 14;

	public MarkerVector(Context ctx) {
		super(ctx);
		init();
	}

	public MarkerVector(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarkerVector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// A software layer is used so the blur set by setShadowLayer is rendered when the path is
		// drawn.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(StringUtils.dpToPx(6, getResources().getDisplayMetrics()));
		paint.setAntiAlias(true);
		paint.setTextSize(getResources().getDimension(R.dimen.view_marker_text_size));
		path.setFillType(Path.FillType.EVEN_ODD);
		// In the layout editor a sample marker is set so the view has visible content.
		if (isInEditMode()) {
			setMarker(Color.BLUE, "\ue600");
		}
	}

	public void setMarker(int colorId, String text) {
		this.color = colorId;
		this.text = text;
		this.paint.setTypeface(FontManager.getMtripSubjectsTypeface(getContext()));
		paint.setColor(this.color);
		invalidate();
	}
	
	public final void setColor(int colorId) {
		this.color = colorId;
		paint.setColor(color);
		invalidate();
	}
	
	public final void setTypeface(Typeface tf) {
		paint.setTypeface(tf);
		invalidate();
	}
	
	public final void setText(String text) {
		this.text  = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			// Example: a measured size of 100 by 120 gives W 86 and H 106, shifted by 7 on each
			// axis to leave room for the shadow.
			int W = getMeasuredWidth() - padding;
			int H = getMeasuredHeight() - padding;

			canvas.translate(padding / 2, padding / 2);

			paint.setColor(SHADOW_COLOR);
			paint.setShadowLayer(padding / 2, 0, 0, Color.BLACK);

			// The shadow drop is 2 pixels smaller than the coloured drop, so the coloured one
			// drawn next covers it except for the blurred edge.
			int w = W - 2;
			int h = H - 2;

			path.reset();

			// drop 
			moveTo(w, h / 3);
			cubicTo(w, h / 7, w - w / 4, 0, w / 2, 0);
			cubicTo(w / 7, 0, 0, h / 7, 0, h / 3);
			cubicTo(0, h / 2, w / 2, h, w / 2, h);
			cubicTo(w / 2, h, w, h / 2, w, h / 3);
			drawShape(canvas);

			paint.clearShadowLayer();
			paint.setColor(color);
			path.reset();
			moveTo(W, H / 3);
			cubicTo(W, H / 7, W - W / 4, 0, W / 2, 0);
			cubicTo(W / 7, 0, 0, H / 7, 0, H / 3);
			cubicTo(0, H / 2, W / 2, H, W / 2, H);
			cubicTo(W / 2, H, W, H / 2, W, H / 3);
			drawShape(canvas);

			// circle
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = W;
			// The arc box spans the full width and the top two thirds of the height, e.g. H 106
			// gives a bottom of 71. A -180 degree sweep from 0 traces the upper half.
			bounds.bottom = H - (H / 3);
			path.reset();
			path.addArc(bounds, 0, -180);
			drawShape(canvas);
			paint.setColor(Color.WHITE);

			// text
			paint.getTextBounds(text, 0, text.length(), textBounds);
			canvas.drawText(text, (W / 2 - textBounds.right / 2), 2 + (H / 3 + Math.abs(textBounds.centerY()) / 2) + 4, paint);
		} catch (Exception ex) {

		}
	}

	// ------------------------
	// DRAW
	// ------------------------
	private void moveTo(int x, int y) {
		path.moveTo(x, y);
	}

	private void cubicTo(int x1, int y1, int x2, int y2, int x3, int y3) {
		path.cubicTo(x1, y1, x2, y2, x3, y3);
	}

	private void drawShape(Canvas canvas) {
		canvas.drawPath(path, paint);
	}
}
