package com.velbevik.view.animation;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

import com.b.a.l;
import com.b.a.r;
import com.b.a.t;

/**
 * Runs one fade-in made of three overlapping animators that all start together.
 */
public final class ImageFadeAnimator {
	int duration = 500;
	
	float saturation;
	r scaleAnimator;
	r saturationAnimator;
	l alphaAnimator;
	
	/**
	 * Fades the view in while animating the contrast and saturation of its drawable.
	 * @param view The view to animate.
	 */
	public final void animateIn(final ImageView view) {
		if (view == null) {
			return;
		}
		
		int duration = this.duration;
		
		// The 0.2 to 1 values feed the saturation used by the colour matrix, not a view scale.
		scaleAnimator = r.b(0.2f, 1f);
		scaleAnimator.b(duration);
		scaleAnimator.a(new t() {
			@Override
			public void a(r animation) {
				saturation = animation.g();
			}
		});
		
		saturationAnimator = r.b(0f, 1f);
		// Contrast finishes at three quarters of the duration: 375 ms for the default 500.
		saturationAnimator.b(3 * duration / 4);
		saturationAnimator.a(new t() {
			@Override
			public void a(r animation) {
				// Contrast runs from 1 to 2; the offset (-0.5 * value + 0.5) * 255 keeps mid-grey
				// fixed, e.g. value 2 gives offset -127.5.
				float value = animation.g() + 1f;
				float offset = (-0.5f * value + 0.5f) * 255f;
				float[] array =  
            	{
            		value, 0, 0, 0, offset,
            		0, value, 0, 0, offset,
            		0, 0, value, 0, offset,
            		0, 0, 0, 1f, 0
            	};
            	ColorMatrix cm = new ColorMatrix(array);
            	// setSaturation resets the matrix, so the contrast values set just above do not
            	// reach the filter.
            	cm.setSaturation(saturation);
            	ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
            	    
            	view.getDrawable().setColorFilter(cf);
			}
		});
		
		alphaAnimator = l.a(view, "alpha", new float[]{0f, 1f});
		// Alpha reaches full opacity halfway through, at 250 ms by default.
		alphaAnimator.a(duration / 2);
		
		scaleAnimator.a();
		saturationAnimator.a();
		alphaAnimator.a();
	}
}
