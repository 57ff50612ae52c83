/*
 * Deletes the journal shown in a row when its delete button is pressed, then leaves selection mode
 * and reloads the list.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.view.AbstractMtripActivity;

final class JournalDeleteClickListener implements View.OnClickListener {
	final JournalRowAdapter adapter;
	final JournalRowViewHolder holder;

	JournalDeleteClickListener(final JournalRowAdapter adapter, final JournalRowViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	/**
	 * Reads tripId from the holder at click time, so a recycled row deletes the journal it
	 * currently shows.
	 */
	@Override
	public final void onClick(final View v) {
		((AbstractMtripActivity) adapter.fragment.getActivity()).getJournalDao().deleteJournal(holder.tripId);
		adapter.fragment.selectedId = -1;
		adapter.fragment.inSelectionMode = false;
		adapter.fragment.reloadEntries();
	}
}
