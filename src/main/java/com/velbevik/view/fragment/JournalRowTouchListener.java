/*
 * While the journal list is in selection mode, the first touch on any row leaves that mode, clears
 * the selected id and refreshes the list.
 */
package com.velbevik.view.fragment;

import android.view.MotionEvent;
import android.view.View;

final class JournalRowTouchListener implements View.OnTouchListener {
	final JournalRowAdapter adapter;
	
	JournalRowTouchListener(final JournalRowAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && adapter.fragment.inSelectionMode) {
			adapter.fragment.inSelectionMode = false;
			adapter.fragment.selectedId = -1;
			adapter.fragment.journalAdapter.notifyDataSetChanged();
			// Returning true consumes the touch, so it does not also act as a click on the row.
			return true;
		}
		return false;
	}
}
