/*
 * Touch listener for the kilometres side of the distance toggle. It writes true under
 * "distance_unit_key" on every touch event, whether down, move or up, since the action is never
 * checked.
 */
package com.velbevik.view.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching the primary toggle stores true under "distance_unit_key". Returning true consumes the
 * event.
 */
final class KilometersTouchListener implements View.OnTouchListener {
	
	final GeneralSettingsFragment fragment;

	KilometersTouchListener(GeneralSettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		fragment.settings.putBoolean("distance_unit_key", true);
		return true;
	}

}
