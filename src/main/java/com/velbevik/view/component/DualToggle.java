/*
 * Makes two toggle buttons act as a pair where exactly one is checked after a tap: releasing a
 * finger on either checks it and unchecks the other. Touch handlers are installed at construction
 * with no extra listener, and calling a setter later replaces that handler with one that also
 * forwards the release event. Texts are set for both checked states, so a button's label does not
 * change when it is checked or unchecked.
 */
package com.velbevik.view.component;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

/** Bistate-button. Both are toggles.
 */
public final class DualToggle {

	final ToggleButton primaryToggle;
	final ToggleButton secondaryToggle;

	public DualToggle(final ToggleButton primary, final ToggleButton secondary){
		super();

		primaryToggle=primary;
		secondaryToggle=secondary;

		setPrimaryTouchListener(null);
		setSecondaryTouchListener(null);

	}

	public final void setPrimaryTouchListener(final View.OnTouchListener listener) {
		primaryToggle.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public final boolean onTouch(final View v, final MotionEvent event) {
				// Only the release is consumed; other touch events return false so the button's
				// own touch handling still runs for them.
				boolean justOne=true;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (listener!=null){
						// The listener is told of the release, which is consumed here either way
						// so the toggle's own click cannot flip it back.
						listener.onTouch(v, event);
					}
					primaryToggle.setChecked(true);
					secondaryToggle.setChecked(false);
				}
				else{
					justOne=false;
				}
				return justOne;
			}

		});
	}
	public final void setSecondaryTouchListener(final View.OnTouchListener listener) {
		secondaryToggle.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public final boolean onTouch(final View v, final MotionEvent event) {
				boolean justOne=true;
				// Mirrors the primary handler: on release the secondary is checked and the primary
				// unchecked.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (listener!=null){
						listener.onTouch(v, event);
					}
					secondaryToggle.setChecked(true);
					primaryToggle.setChecked(false);

				}
				else{
					justOne=false;
				}
				return justOne;
			}

		});
	}
	/**
	 * Setting the on and off texts too keeps the label fixed when the checked state changes.
	 */
	public final void setPrimaryText(final String text) {
		primaryToggle.setText(text);
		primaryToggle.setTextOn(text);
		primaryToggle.setTextOff(text);

	}
	public final void setSecondaryText(final String text) {
		secondaryToggle.setText(text);
		secondaryToggle.setTextOn(text);
		secondaryToggle.setTextOff(text);

	}
	/**
	 * Always leaves exactly one button checked, the secondary one when passed false.
	 */
	public final void setPrimaryChecked(final boolean primaryChecked) {
		primaryToggle.setChecked(primaryChecked);
		secondaryToggle.setChecked(!primaryChecked);
	}
	public final boolean isPrimaryChecked() {
		return primaryToggle.isChecked();
	}

	public final boolean isSecondaryChecked() {
		return secondaryToggle.isChecked();
	}



}
