/*
 * Journal home screen. It hosts the fragment that lists entries, a toolbar and an add button that
 * opens the camera. Results from request 81 (a data URI) and 84 (a file path stored in settings)
 * become a new photo entry, created on a background task that reloads the fragment when done. Any
 * other OK result just reloads. Every path that creates an entry first sets "PREF_IS_NEW_JOURNAL"
 * to true.
 */
package com.velbevik.view;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.model.PoiItem;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.EditModeListener;
import com.velbevik.view.fragment.GuideTripJournalMainFragment;
import com.velbevik.view.fragment.OnSubjectClickListener;
import com.velbevik.view.fragment.SubjectListFragment;
import com.velbevik.view.fragment.ToolBarFragment;
import com.quito.guide.R;

import java.io.File;

public class GuideTripJournalMainActivity extends AbstractMtripActivity implements EditModeListener, OnSubjectClickListener, OnItemChosenListener {

	GuideTripJournalMainFragment mainFragment;
	private View topBanner, addJournalButton;

	@Override
	protected final ImageLoader createUiComponent() {
		// Creates the image loader once and reuses it afterwards, with its placeholder hidden.
		if (uiComponent == null) {
			uiComponent = new ImageLoader();
			uiComponent.setPlaceholderVisibility(View.GONE);
		}
		return uiComponent;
	}

	@Override
	protected final void handleBack() {
		// Back opens the exploration map through the navigator; no finish() call is made here.
		final Navigator n = Navigator.getInstance();
		n.startExplorationMap(this, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 81:
					if (data != null) {
						AppPreferences.getInstance(getApplicationContext()).putBoolean("PREF_IS_NEW_JOURNAL", true);
						createJournalFromUri(data.getData());
					}
					break;
				// Needs no result intent: the image path comes from "C_IMAGE_FILE_NAME_" in
				// settings and is turned into a file URI.
				case 84:
					AppPreferences.getInstance(getApplicationContext()).putBoolean("PREF_IS_NEW_JOURNAL", true);
					final String fileName = settings.getString("C_IMAGE_FILE_NAME_");
					final File file = new File(fileName);
					final Uri fileUri = Uri.fromFile(file);
					createJournalFromUri(fileUri);
					break;
				// Request 249 and every unlisted code do the same thing, reloading the fragment
				// when it exists.
				case 249:
					if (mainFragment != null)
						mainFragment.reloadEntries();
					break;
				default:
					if (mainFragment != null)
						mainFragment.reloadEntries();
					break;
			}
		}
	}

	private void createJournalFromUri(Uri data) {
		// The return values are discarded. Both getters run on the calling thread before the task
		// uses them again in doInBackground.
		getTripDao();
		getJournalDao();
		final CreateJournalPoi async = new CreateJournalPoi(data);
		async.execute();
	}

	/**
	 * Builds one photo entry from a URI off the main thread. Loading indicator 93 brackets the
	 * work.
	 */
	private class CreateJournalPoi extends AsyncTask<Void, Void, Void> {

		Uri uri;

		public CreateJournalPoi(Uri uri) {
			this.uri = uri;
		}

		@Override
		protected final void onPreExecute() {
			if (!isFinishing())
				showLoading(93);
		}

		@Override
		protected final Void doInBackground(Void... params) {

			try {
				// Waits a fixed 1.5 seconds before building the entry. Any exception, including
				// interruption, is swallowed, so onPostExecute still reloads and hides the loading
				// indicator.
				Thread.sleep(1500);
				final PoiItem note = new PoiItem(1);
				note.photoPath = AppUtils.generatePhotoName();
				final Location location = GeoUtils.findRecentLocation(getApplicationContext());
				if (location != null) {
					note.latitude = location.getLatitude();
					note.longitude = location.getLongitude();
				}
				getJournalDao().saveImageFromUri(note, uri, getApplicationContext(), GuideTripJournalMainActivity.this, getTripDao());
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected final void onPostExecute(Void nothing) {
			// If the activity is finishing, the loading indicator is not hidden and nothing is
			// reloaded.
			if (!isFinishing()) {
				if (mainFragment != null)
					mainFragment.reloadEntries();
				hideLoading(93);
				// Without the fragment, the screen is restarted instead.
				if ((mainFragment == null) && !isFinishing()) {
					restartActivity();
				}
			}
		}
	}

	@Override
	protected final void initServices(Bundle uiState) {
		super.initServices(uiState);
		setContentView(R.layout.guide_trip_journal_main_activity);

		getTripDao();
		getJournalDao();

		topBanner = findViewById(R.id.topBanner);
		addJournalButton = findViewById(R.id.addNewJournalBtn);
		addJournalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				mainFragment.clearSelection();
				AppPreferences.getInstance(getApplicationContext()).putBoolean("PREF_IS_NEW_JOURNAL", true);
				final Navigator n = Navigator.getInstance();
				n.takePhoto(GuideTripJournalMainActivity.this);
			}
		});

		final ToolBarFragment toolBarFragment = (ToolBarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment);
		// Marks the share tab as the current one in the toolbar.
		toolBarFragment.selectTab(R.id.shareRL);

		// Can be null if the layout has no such fragment. Reloads therefore check it, and
		// onPostExecute restarts the activity in that case.
		mainFragment = (GuideTripJournalMainFragment) getSupportFragmentManager().findFragmentById(R.id.guideTripJournalMainFragment);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mainFragment != null) {
			mainFragment = null;
		}

		topBanner = addJournalButton = null;
	}

	@Override
	public final void onEditModeChanged(boolean inEditMode) {
		// The top banner is visible only while the fragment is in edit mode.
		if (topBanner != null)
			topBanner.setVisibility(inEditMode ? View.VISIBLE : View.GONE);
	}

	@Override
	public final void onItemChosen(int requestCode, int position) {
		// Only request 1044 is handled. The new-journal flag is set before the switch, so even an
		// unmatched position sets it.
		if (requestCode == 1044) {
			AppPreferences.getInstance(getApplicationContext()).putBoolean("PREF_IS_NEW_JOURNAL", true);
			switch (position) {
				case 12111111:
					SubjectListFragment.newInstance().show(getSupportFragmentManager(), SubjectListFragment.class.toString());
					break;
				case 12111112:
					final Navigator jNav = Navigator.getInstance();
					jNav.startJournalEdit(this, -1, -1);
					break;
				case 12111113:
					final Navigator gNav = Navigator.getInstance();
					gNav.startBrowserMap(this);
					break;
				case 12111114:
					final Navigator cNav = Navigator.getInstance();
					cNav.takePhoto(this);
					break;
			}
		}
	}

	@Override
	public final void onSubjectClick(final int subjectId) {
		// Stores the subject under a key built from the check-in list class name and the app name,
		// then opens the check-in list.
		if (!isFinishing()){
			settings.putInt("KY_CURRENT_SUBJECT_" + GuideBrowserCheckInListActivity.class.getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName(), subjectId);
			final Navigator n = Navigator.getInstance();
			n.startCheckInList(this); 
		}
	}
}
