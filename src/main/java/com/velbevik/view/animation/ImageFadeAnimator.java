/*
 * Runs a fade-in for an ImageView with three animators that start together and share one
 * saturation field. With the default 500 ms, the alpha fade takes 250 ms, the color filter
 * animation 375 ms and the saturation ramp 500 ms. The filter therefore reads whatever saturation
 * the longer ramp has reached.
 */
package com.velbevik.view.animation;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public final class ImageFadeAnimator {
	/**
	 * Length in milliseconds of the longest animator; the others use fractions of it.
	 */
	int duration = 500;
	
	float saturation;
	ValueAnimator scaleAnimator;
	ValueAnimator saturationAnimator;
	ObjectAnimator alphaAnimator;
	
	/**
	 * Fades the view in while animating the contrast and saturation of its drawable.
	 * @param view The view to animate.
	 */
	public final void animateIn(final ImageView view) {
		if (view == null) {
			return;
		}
		
		int duration = this.duration;
		
		scaleAnimator = ValueAnimator.ofFloat(0.2f, 1f);
		scaleAnimator.setDuration(duration);
		scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The stored value is the fraction, from 0 to 1, not the animated value.
				saturation = animation.getAnimatedFraction();
			}
		});
		
		saturationAnimator = ValueAnimator.ofFloat(0f, 1f);
		saturationAnimator.setDuration(3 * duration / 4);
		saturationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = animation.getAnimatedFraction() + 1f;
				// value runs from 1 to 2 and offset from 0 to -127.5; for example, halfway value
				// 1.5 gives offset (-0.75 + 0.5) * 255 = -63.75.
				float offset = (-0.5f * value + 0.5f) * 255f;
				float[] array =  
            	{
            		value, 0, 0, 0, offset,
            		0, value, 0, 0, offset,
            		0, 0, value, 0, offset,
            		0, 0, 0, 1f, 0
            	};
            	ColorMatrix cm = new ColorMatrix(array);
            	cm.setSaturation(saturation);
            	ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
            	    
            	// A zoomable view sets its drawable only once it is laid out.
            	if (view.getDrawable() != null) view.getDrawable().setColorFilter(cf);
			}
		});
		
		alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{0f, 1f});
		alphaAnimator.setDuration(duration / 2);
		
		scaleAnimator.start();
		saturationAnimator.start();
		alphaAnimator.start();
	}
}
