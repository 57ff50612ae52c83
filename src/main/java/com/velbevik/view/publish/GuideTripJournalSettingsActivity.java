/*
 * Edits an existing trip journal: its name, its deletion, and for published journals its privacy
 * and auto-sync. The name is saved only when publishJournalBtn is tapped, which also closes the
 * screen, while privacy and auto-sync are saved on each change. Deletion goes through a confirm
 * dialog whose request code is the string resource of its question. onPhotoSelected matches that
 * same id, deletes the main journal and moves to the journal screen.
 */
package com.velbevik.view.publish;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.OnFavoriteChangedListener;
import com.velbevik.view.component.SwitchButton;
import com.quito.guide.R;

/**
 * Screen with the trip journal settings.
 */
public class GuideTripJournalSettingsActivity extends AbstractMtripActivity {

	@Override
	protected final void handleBack() {
		Navigator.getInstance().startTripJournal(GuideTripJournalSettingsActivity.this, getTripDao());
	}

	@Override
	public final void onPhotoSelected(int requestCode, String photo) {
		switch (requestCode) {
		// The confirm message's string resource doubles as the request code, so only the delete
		// confirmation reaches this branch; other codes are ignored.
		case R.string.Are_you_sure_you_want_to_delete_this_journal:
			getJournalDao().deleteJournal(getJournalDao().getMainJournalId());
			sendDelayedMessage(R.string.Are_you_sure_you_want_to_delete_this_journal);
			Navigator.getInstance().startJournalFromActivity(this, true);					
			break;
		default:
			break;
		}		
	}

	@Override
	public final void onPhotoDeleted(int requestCode, String message) {
	}

	@Override
	protected final void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		setContentView(R.layout.guide_trip_journal_settings_activity);
		getTripDao();
		final EditText text = (EditText) findViewById(R.id.yourTripNameET);			
		text.setText(getJournalDao().getMainJournalName());
		// The main share id is used only as a published-link test: above 0 the user URL is shown,
		// otherwise the link row is hidden.
		final int count = getJournalDao().getMainShareId();
		findViewById(R.id.deleteBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Navigator.getInstance().showConfirmDialog(GuideTripJournalSettingsActivity.this, getString(R.string.OK), getString(R.string.Cancel),
						getString(R.string.Are_you_sure_you_want_to_delete_this_journal), R.string.Are_you_sure_you_want_to_delete_this_journal);
			}
		});
		if (count > 0) {
			final String link = MtripUtils.buildUserUrl(getApplicationContext());
			((TextView) findViewById(R.id.journalLinkTV)).setText(link);
		} else {
			findViewById(R.id.linkJournalLL).setVisibility(View.GONE);
		}
		findViewById(R.id.publishJournalBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getJournalDao().setName(text.getText().toString());
				finish();
			}
		});
		final RadioGroup group = (RadioGroup) findViewById(R.id.tripJournalPrivacyRG);
		// Unpublished journals hide all privacy and auto-sync controls and never get their
		// listeners attached, so those settings cannot change from this screen.
		if (getJournalDao().isPublished()) {
			findViewById(R.id.autoSyncJournalLL).setVisibility(View.VISIBLE);
			findViewById(R.id.tripJournalPrivacyRG).setVisibility(View.VISIBLE);
			findViewById(R.id.instructVisitesJTTV).setVisibility(View.VISIBLE);
			findViewById(R.id.autoSyncJournalSeparator).setVisibility(View.VISIBLE);
			// Runs after the listener below is attached, so this check can fire it and save the
			// value back, writing 0 when the stored privacy is outside 0 to 2.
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
					// Privacy codes match the publish screen: 0 for public, 1 for friends only, 2
					// for private.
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
					// Auto-sync is stored as an app-wide preference with no journal id, so this
					// switch and the one on the publish screen change the same value.
					AppPreferences.setAutoSync(getApplicationContext(), isFavorite);							
				}
			});
		} else {
			findViewById(R.id.autoSyncJournalLL).setVisibility(View.GONE);
			findViewById(R.id.tripJournalPrivacyRG).setVisibility(View.GONE);
			findViewById(R.id.instructVisitesJTTV).setVisibility(View.GONE);
			findViewById(R.id.autoSyncJournalSeparator).setVisibility(View.GONE);
		}
	}
}
