/*
 * Lets the user name the trip journal, choose its privacy and auto-sync setting, and start
 * publishing it. The name is written to the journal DAO only when publish is tapped, while privacy
 * and auto-sync are saved as soon as they change. Publishing starts a progress screen through the
 * Navigator. onActivityResult reacts to successful results: request 36 opens the share screen and
 * request 86 closes this screen with RESULT_OK. Going back leads to the trip journal screen.
 */
package com.velbevik.view.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.FontManager;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.OnFavoriteChangedListener;
import com.velbevik.view.component.SwitchButton;
import com.quito.guide.R;

/**
 * Screen for publishing the trip journal.
 */
public class GuidePublishJournalActivity extends AbstractMtripActivity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 36:					
				Navigator.getInstance().startShareJournal(GuidePublishJournalActivity.this);				
				// Returning here skips super for the two handled requests; other codes and non-OK
				// results still reach it.
				return;
			case 86:
				setResult(RESULT_OK);
				finish();
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	protected final void handleBack() {
		Navigator.getInstance().startTripJournal(GuidePublishJournalActivity.this, getTripDao());
	}

	@Override
	protected final void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		setContentView(R.layout.guide_publish_journal_activity);
		getTripDao();
		final EditText text = (EditText) findViewById(R.id.yourTripNameET);			
		text.setText(getJournalDao().getMainJournalName());
		text.setTypeface(FontManager.getOpenSansRegularTypeface(getApplicationContext()));		
		final String link = MtripUtils.buildUserUrl(getApplicationContext());
		// A null user URL hides the whole link row.
		if (link != null) {
			((TextView) findViewById(R.id.journalLinkTV)).setText(link);
		} else {
			findViewById(R.id.linkJournalLL).setVisibility(View.GONE);
		}
		findViewById(R.id.publishJournalBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getJournalDao().setName(text.getText().toString());
				Navigator.getInstance().startShareJournalProgress(GuidePublishJournalActivity.this);
			}
		});
		final RadioGroup group = (RadioGroup) findViewById(R.id.tripJournalPrivacyRG);
		// Posted so the stored privacy is applied after setup. The listener below is attached by
		// then, so this check can fire it and write the value back, storing 0 when the stored
		// value is outside 0 to 2.
		group.post(new Runnable() {

			@Override
			public void run() {
				switch (getJournalDao().getPrivacy()) {
				case 0:
					group.check(R.id.publicJournalRB);
					break;
				case 1:
					group.check(R.id.onlyFriendsJournalRB);
					break;
				case 2:
					group.check(R.id.privateJournalRB);
					break;
				default:
					group.check(R.id.publicJournalRB);
					break;
				}
			}
		});
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Privacy codes are 0 for public, 1 for friends only and 2 for private; any other
				// id leaves the stored value unchanged.
				switch (checkedId) {
				case R.id.publicJournalRB:
					getJournalDao().setPrivacy(0);					
					break;
				case R.id.onlyFriendsJournalRB:
					getJournalDao().setPrivacy(1);					
					break;
				case R.id.privateJournalRB:
					getJournalDao().setPrivacy(2);					
					break;
				}
			}
		});		
		final SwitchButton sb = (SwitchButton) findViewById(R.id.autoSyncJournalSB);
		sb.setChecked(AppPreferences.isAutoSync(getApplicationContext()));
		sb.setOnCheckListener(new OnFavoriteChangedListener() {

			@Override
			public void onFavoriteChanged(int id, boolean isFavorite) {
				AppPreferences.setAutoSync(getApplicationContext(), isFavorite);							
			}
		});
	}
}
