/*
 * Pairs one journal PoiItem with a GuideTripJournalActivity in two final fields and has no
 * behavior of its own.
 */
package com.velbevik.view;

import com.velbevik.model.PoiItem;

final class SharedJournalEntryHolder {

 final PoiItem journalEntry;
 final GuideTripJournalActivity activity;

 SharedJournalEntryHolder(GuideTripJournalActivity activity, PoiItem journalEntry) {
    this.activity = activity;
    this.journalEntry = journalEntry;
 }

}
