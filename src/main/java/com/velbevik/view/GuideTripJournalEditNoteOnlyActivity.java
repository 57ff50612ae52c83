/*
 * Form for writing or editing a text-only journal note. initServices loads the entry whose id
 * arrives in the "facebook-session" extra, or creates a new PoiItem(2), and shows its date split
 * over day, weekday, time and AM/PM views. The date and time pickers call back into onDateSelected
 * and onTimeSelected. Those write the time into the shared note field and refresh the views.
 * Saving fills in missing coordinates from a recent location, stores the note and returns its date
 * and entry id; empty text cancels instead.
 */
package com.velbevik.view;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.model.PoiItem;
import com.velbevik.util.FontManager;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GuideTripJournalEditNoteOnlyActivity extends AbstractMtripActivity implements DateSelectionListener, TimeSelectionListener {

	private TextView dayView, dayNameView, hourView, datePeriodView;
	/**
	 * Shared by every listener and callback. It is assigned in initServices before any of them can
	 * fire, so they assume it is non-null.
	 */
	PoiItem note;

	private SimpleDateFormat dayFormat, dayNameFormat, hourFormat, periodFormat;

	@Override
	public final void onDateSelected(long dateMillis, boolean dateHasChanged) {
		setDateMillis(dateMillis);
	}

	/**
	 * The views show the millis as passed in, not a value read back from the note after
	 * normalization.
	 */
	private void setDateMillis(long dateMillis) {
		note.setNormalizedTime(dateMillis);
		showDate(new Date(dateMillis));
	}

	/**
	 * A null date leaves the four views unchanged.
	 */
	private void showDate(Date date) {
		if (date != null) {
			dayView.setText(dayFormat.format(date));
			dayNameView.setText(dayNameFormat.format(date));
			hourView.setText(hourFormat.format(date));
			datePeriodView.setText(periodFormat.format(date));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
		    switch (requestCode) {
			    // Copies the picked map centre into the note. Bundle.getDouble returns 0.0 for a
			    // missing key. super is still called for every request code and result.
			    case 923:
				    if (data!=null){
					    final Bundle extras = data.getBundleExtra("LOCATION_BUNDLE_KEY");
					    if (extras != null){
							note.latitude = extras.getDouble("center_latitude_key");
							note.longitude = extras.getDouble("center_longitude_key");
					    }
				    }
		    	break;
		    }
        }
        super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onTimeSelected(int hourOfDay, int minute) {
		// Keeps the note's day and replaces only the hour and minute, using today when the note
		// has no date. Seconds and milliseconds carry over from the old date or from now. For
		// example, a note at 09:15:30 on some day, set to 18:40, becomes 18:40:30 on that same
		// day.
		if (note != null && !isFinishing()){
			final Calendar calendar = Calendar.getInstance();
			final Date d = note.getDate();
			if (d != null)
				calendar.setTime(d);
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);

			setDateMillis(calendar.getTimeInMillis());
		}
	}

	/**
	 * Back always reports RESULT_CANCELED and saves nothing.
	 */
	@Override
	protected final void handleBack() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
		setContentView(R.layout.guide_trip_journal_edit_note_only_activity);

        dayFormat = new SimpleDateFormat("dd", settings.locale);
        dayNameFormat = new SimpleDateFormat("EEE", settings.locale);
        // Uses a 12-hour clock with a literal colon, such as 6:05. The AM/PM marker goes in its
        // own view through periodFormat.
        hourFormat = new SimpleDateFormat("h':'mm", settings.locale);
        periodFormat = new SimpleDateFormat("a", settings.locale);

		final Intent intent = getIntent();
        // Only ids above 0 load an existing entry; the default of -1 means a new note.
        final int journalId = intent.getIntExtra("facebook-session", -1);

        // UI elements
        final TextView saveButton = (TextView)findViewById(R.id.saveBtn);

		// The button label is chosen before the null fallback. An id with no stored entry
		// therefore shows Save over a fresh PoiItem(2).
		if (note == null && journalId > 0) {
			note = getJournalDao().getEntry(journalId);
			saveButton.setText(R.string.Save);
		} else {
			saveButton.setText(R.string.Add);
		}

        if (note == null){
        	note = new PoiItem(2);
        }
        
        dayView = (TextView)findViewById(R.id.dayTV);
        dayNameView = (TextView)findViewById(R.id.dayNameTV);
        hourView = (TextView)findViewById(R.id.hourTV);
        datePeriodView = (TextView)findViewById(R.id.datePeriodTV);

        final TextView noteView = (TextView)findViewById(R.id.noteET);
        if (note.title != null)
        	noteView.setText(note.title);
        noteView.setTypeface(FontManager.getOpenSansRegularTypeface(getApplicationContext()));

        
        final Date d = note.getDate();
        if (d != null)
        	showDate(d);
        else{
            // Stores and shows the intent's date hint; otherwise shows now without writing it to
            // the note, so the note keeps no date until one is picked.
            final long dateMillis = intent.getLongExtra("KY_d", -1L);
            // A -1 sentinel means the intent carried no date hint.
            if (dateMillis != -1L){
            	setDateMillis(dateMillis);
            } else
            	showDate(new Date());
        }

        findViewById(R.id.changeDateLL).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
			    final Date d = note.getDate();
			    final Navigator n = Navigator.getInstance();
			    // Passes -1 when the note has no date yet.
			    n.showFirstDayDialog(getSupportFragmentManager(), false, d!=null?d.getTime():-1L);
			}
		});

        findViewById(R.id.changeTimeLL).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {				
				final Calendar calendar = Calendar.getInstance();
				final Date d = note.getDate();
				if (d != null)
					calendar.setTime(d);

		    	final Navigator n = Navigator.getInstance();
		    	// Without a note date, the picker opens at the current hour and minute.
		    	n.showTimePickerDialog(getSupportFragmentManager(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
			}
		});

        saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				note.title = noteView.getText().toString();

				// Empty text goes through handleBack, finishing with RESULT_CANCELED. This happens
				// even when editing an existing entry, which is then left untouched.
				if (StringUtils.isEmpty(note.title)){
					handleBack();
				} else {
					// Existing coordinates are never replaced. Without a recent location, the note
					// is saved with whatever coordinates it has.
					if (!note.hasCoordinates()) {
						final Location location = GeoUtils.findRecentLocation(getApplicationContext());
						if (location != null) {			
							note.latitude = location.getLatitude();
							note.longitude = location.getLongitude();
						}
					}					
					getJournalDao().saveEntryFromModel(note, GuideTripJournalEditNoteOnlyActivity.this, getTripDao());
					final Intent intent = new Intent();
					intent.putExtra("date", note.getTimeMillis());
					// The returned id is looked up after saving by the note's imageDir.
					intent.putExtra("KY_ID_JOURNAL", getJournalDao().getEntryIdByLocal(note.imageDir));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
}
