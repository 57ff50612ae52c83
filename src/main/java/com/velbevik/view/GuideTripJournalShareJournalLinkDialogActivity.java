/*
 * Dialog-style screen for sharing the journal. Email logs an analytics event, then hands both DAOs
 * to TripSharer. Facebook publishes with code 311. The cancel button, a tap on the dialog's root
 * view and back all end through handleBack.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.share.TripSharer;
import com.quito.guide.R;

public class GuideTripJournalShareJournalLinkDialogActivity extends AbstractFacebookActivity {

	@Override
	protected final void initServices(Bundle uiState) {
        super.initServices(uiState);
		setContentView(R.layout.guide_trip_journal_share_journal_link_dialog);
        findViewById(R.id.shareByMailBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				trackEvent("Journal", "Share", "Email");
				TripSharer.shareJournal(GuideTripJournalShareJournalLinkDialogActivity.this, getJournalDao(), getTripDao());
			}
		});
        findViewById(R.id.shareByFacebookBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				publishOnFacebook(311);
			}
		});
        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
        
        // click on dialog cancels activity
        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				handleBack();
			}
		});
	}

	@Override
	protected final void handleBack() {
		// Cancelling also reports RESULT_OK, so the caller gets the same result code from every
		// way of closing this screen.
		setResult(RESULT_OK);
		finish();
	}

}
