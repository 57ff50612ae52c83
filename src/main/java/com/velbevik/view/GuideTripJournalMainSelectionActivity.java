/*
 * Lets the user pick a journal from a list that a loader fills in the background. Loader 0 is
 * started in initServices and destroyed in onDestroy. Tapping a row selects that journal in the
 * DAO and returns RESULT_OK. The add button instead returns RESULT_OK with "new_entry" set to
 * true.
 */
package com.velbevik.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.loader.CursorLoaderBase;
import com.quito.guide.R;

import java.text.SimpleDateFormat;

public class GuideTripJournalMainSelectionActivity extends AbstractMtripActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private ListView listView;
	private JournalMainAdapter adapter;

	SimpleDateFormat dateFormat;

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A cursor that arrives while the activity is finishing is not swapped in.
		if (!isFinishing()) {
			adapter.swapCursor(data);
		}
	}

	@Override
	protected final ImageLoader createUiComponent() {
		if (uiComponent == null) {
			uiComponent = new ImageLoader();
		}
		return uiComponent;
	}

	@Override
	protected final void handleBack() {
		finish();
	}

	@Override
	protected final void initServices(Bundle uiState) {
		super.initServices(uiState);
		setContentView(R.layout.guide_trip_journal_main_selection_activity);

		getSupportLoaderManager().initLoader(0, null, this);
		dateFormat = new SimpleDateFormat(getString(R.string.MMM_d_yyyy));

		listView = (ListView) findViewById(R.id.tripJournalLV);
		adapter = new JournalMainAdapter(this);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The journal id comes from the view holder that the adapter stores as the row's
				// tag.
				int journalId = ((JournalMainViewHolder) view.getTag()).journalId;
				getJournalDao().selectJournal(journalId);
				setResult(RESULT_OK);
				finish();
			}
		});

		final View newEntryBtn = findViewById(R.id.addNewEntryBtn);
		newEntryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				final Intent data = new Intent();
				data.putExtra("new_entry",true);
				setResult(RESULT_OK,data);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getSupportLoaderManager().destroyLoader(0);
		dateFormat = null;
		listView = null;
		adapter = null;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoaderBase(this) {
			@Override
			public Cursor loadInBackground() {
				// Delegates to loadCursor, so both paths return the same DAO query.
				return loadCursor();
			}

			@Override
			public Cursor loadCursor() {
				return getJournalDao().getJournalsCursor();
			}
		};
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clears the adapter so it stops using the old cursor.
		adapter.swapCursor(null);
	}

}
