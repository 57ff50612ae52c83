package com.velbevik.view;

import com.velbevik.model.PoiItem;

final class GuideTripJournalActivity$6 {

 final PoiItem journalEntry;
 final GuideTripJournalActivity activity;

 GuideTripJournalActivity$6(GuideTripJournalActivity activity, PoiItem journalEntry) {
    this.activity = activity;
    this.journalEntry = journalEntry;
 }

}
