/*
 * Mirror of KilometersTouchListener for miles: any touch event, whatever its action, writes false
 * under "distance_unit_key", so true there means kilometres.
 */
package com.velbevik.view.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching the secondary toggle stores false under "distance_unit_key". Returning true consumes
 * the event.
 */
final class MilesTouchListener implements View.OnTouchListener {
	
	final GeneralSettingsFragment fragment;

	MilesTouchListener(GeneralSettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		fragment.settings.putBoolean("distance_unit_key", false);
		return true;
	}

}
