/*
 * An ImageView that clips its image to a rectangle with 10-pixel rounded corners. The clip path is
 * built at construction, rebuilt in onSizeChanged whenever width or height changes, and applied to
 * the canvas in onDraw before the image is drawn.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class RoundedCornerImageView extends ImageView {
	private int cornerRadius;
	private Path clipPath;

	public RoundedCornerImageView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// Drawing goes through a software layer so that the Canvas.clipPath call in onDraw takes
		// effect.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		initPath();
	}

	private void initPath() {
		cornerRadius = 10;
		clipPath = new Path();
		// At construction getWidth and getHeight are still 0, so this first path covers an empty
		// rectangle until onSizeChanged replaces it.
		clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()),
				cornerRadius, cornerRadius, Path.Direction.CW);
	}

	public RoundedCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RoundedCornerImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw || h != oldh) {
			clipPath = new Path();
			clipPath.addRoundRect(new RectF(0, 0, w, h), cornerRadius,
					cornerRadius, Path.Direction.CW);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getMeasuredHeight() <= 0 || getMeasuredWidth() <= 0)
			initPath();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
	}
}
