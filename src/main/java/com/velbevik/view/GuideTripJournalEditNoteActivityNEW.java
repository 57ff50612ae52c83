/*
 * Edits one journal note: its text, its date and time, its photos and optionally its journal.
 * initServices finds or creates `entry` from the intent extras, binds each button to a Navigator
 * screen or dialog, and shows the date. Photos appear through loader 0, which queries by `poiId`
 * or `photoKey`. Results from the child screens come back in onActivityResult and change `entry`
 * and the views. Date and time pickers go through saveDate. The save button stores the entry and
 * returns its time, whether it is new, and its journal id.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.PoiItem;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontManager;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.loader.CursorLoaderBase;
import com.quito.guide.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GuideTripJournalEditNoteActivityNEW extends AbstractMtripActivity implements LoaderManager.LoaderCallbacks, DateSelectionListener, TimeSelectionListener {

	/**
	 * Adapter of the photo strip; it is created only when a place id or an attraction title is
	 * known, so it may be null.
	 */
	JournalNotePhotoAdapter photoAdapter;
	/** The entry. */
	PoiItem entry;
	/** The photo key. */
	String photoKey;
	/**
	 * Chooses the loader query: zero or more lists the entries of that place, while -1 (set in the
	 * title branch) makes the query search by photoKey.
	 */
	int poiId;
	/** The note view. */
	TextView noteView;
	/** The trip name view. */
	private TextView tripNameView;
	/** The add note button. */
	private View addNoteButton;

	/**
	 * Attraction loaded when the screen is opened from a user bubble; when set, save and skip also
	 * record a visit for it in the current trip.
	 */
	PointOfInterest poi;

	/** The day view. */
	private TextView dayView;

	/** The day name view. */
	private TextView dayNameView;

	/** The hour view. */
	private TextView hourView;

	/** The date period view. */
	private TextView datePeriodView;

	/** The day name format. */
	private SimpleDateFormat dayNameFormat;

	/** The day format. */
	private SimpleDateFormat dayFormat;

	/** The hour format. */
	private SimpleDateFormat hourFormat;

	/** The period format. */
	private SimpleDateFormat periodFormat;

	/**
	 * Set whenever no note was found by place id or entry id; returned to the caller as
	 * IS_NEW_ENTRY.
	 */
	boolean isNewEntry;

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor c = (Cursor) data;
		// The cursor built by onCreateLoader replaces the strip's data, then the note and add
		// button are shown or hidden again.
		photoAdapter.swapCursor(c);
		refreshNoteVisibility();
	}

	@Override
    protected final void handleBack() {
		// Clears the new-journal flag that case 40 may have set before cancelling.
		settings.putBoolean("PREF_IS_NEW_JOURNAL", false);
		setResult(RESULT_CANCELED);
    	finish();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every case acts only on RESULT_OK; super is called for any result.
		if ((resultCode == Activity.RESULT_OK)) {
			switch (requestCode) {
				case 83: // picture picked from the gallery
					if (data != null) {
						final Uri uri = data.getData();
						// The photo import runs off the main thread: onPreExecute fetches the DAOs
						// and shows the loading indicator on the UI thread, and onPostExecute
						// hides it.
						final AsyncTask<Void, Void, Date> task = new AsyncTask<Void, Void, Date>() {
							@Override
							protected Date doInBackground(Void... params) {
								return createEntryDate();
							}

							@Override
							protected void onPostExecute(Date result) {
								if (photoAdapter != null) {
									// Restarting loader 0 queries again so the imported photo
									// joins the strip; nothing is reloaded when no strip was set
									// up.
									getSupportLoaderManager().restartLoader(0, null, GuideTripJournalEditNoteActivityNEW.this);
								}
								hideLoading(93);
							}

							@Override
							protected void onPreExecute() {
								getTripDao();
								getJournalDao();
								showLoading(93);
							}

							private Date createEntryDate() {
								PoiItem poiToUse = null;
								// The new photo entry copies the attraction, or otherwise the
								// current entry; its typeId falls back to the ID_POI_KEY extra
								// when not positive.
								if (poi != null) {
									poiToUse = new PoiItem(poi, 1);
								} else if (entry != null) {
									poiToUse = new PoiItem(entry);
								}
								if (poiToUse.typeId <= 0) {
									poiToUse.typeId = getIntent().getIntExtra("ID_POI_KEY", -1);
								}
								// Each imported photo gets a fresh local png name, plus the most
								// recent known location when there is one.
								poiToUse.photoPath = AppUtils.newLocalPngName();
								Location location = GeoUtils.findRecentLocation(getApplicationContext());
								if (location != null) {
									poiToUse.latitude = location.getLatitude();
									poiToUse.longitude = location.getLongitude();
								}
								try {
									Thread.sleep(1500);
									String[] filePathColumn = {MediaStore.Images.Media.DATE_ADDED};
									Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
									cursor.moveToFirst();
									int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
									// DATE_ADDED is in seconds, so 120 becomes 120000 ms; if the
									// query throws, the time copied from the source item stays.
									Long created = cursor.getLong(columnIndex) * 1000;
									poiToUse.setNormalizedTime(created);
									cursor.close();
								} catch (Exception e) {

								}
								getJournalDao().saveImageFromUri(poiToUse, uri, getApplicationContext(), GuideTripJournalEditNoteActivityNEW.this, getTripDao());
								return poiToUse != null && poiToUse.getDate() != null ? poiToUse.getDate() : new Date();
							}
						};
						task.execute();
					}
				break;
				case 34: // note text entered
					if (data != null) {
						// Storing the text in entry.title lets refreshNoteVisibility switch from
						// the add button to the note.
						String text = data.getStringExtra("KY_TEXT");
						noteView.setText(text);
						entry.title = text;
						refreshNoteVisibility();
					}
				break;
				case 39://DATE
					// A missing extra yields -1, which saveDate uses unchanged.
					long dateToUse = data.getLongExtra("KY_LAST_SHARE_DATE", -1);
					saveDate(dateToUse);
				break;
				case 40: // journal changed
					// A new journal hides the journal chooser and raises the flag; otherwise the
					// chooser shows the main journal's name.
					if(data != null && data.getBooleanExtra("new_entry", false)){
						settings.putBoolean("PREF_IS_NEW_JOURNAL", true);
						findViewById(R.id.changeTripLL).setVisibility(View.GONE);
					}else{
						tripNameView.setText(getJournalDao().getMainJournalName());
					}
				break;
				case 923: // location picked
					if (data != null) {
						Bundle b = data.getBundleExtra("LOCATION_BUNDLE_KEY");
						if (b != null) {
							// Only the coordinates change here; they are stored when the user
							// saves.
							entry.latitude = b.getDouble("center_latitude_key");
							entry.longitude = b.getDouble("center_longitude_key");
						}
					}
				break;
				default:
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Refresh note visibility.
	 */
	private void refreshNoteVisibility() {
		// Does nothing before initServices binds the views; a non-empty title shows the note and
		// hides the add button, an empty or null title does the reverse.
		if (addNoteButton != null && noteView != null) {
			boolean hasPhoto = false;
			if (photoAdapter != null && photoAdapter.getCount() > 0) {
				hasPhoto = true;
			}
			boolean hasNote = false;
			if (entry.title != null && entry.title.length() > 0) {
				hasNote = true;
			}
			addNoteButton.setVisibility(hasNote ? View.GONE : View.VISIBLE);
			noteView.setVisibility(hasNote ? View.VISIBLE : View.GONE);
		}
	}

	private void saveDate(long date) {
		// The entry keeps the normalized time, while the views show the raw value passed in.
		entry.setNormalizedTime(date);
		showDate(new Date(date));
	}

	private void showDate(Date date) {
		if (date != null) {
			dayView.setText(dayFormat.format(date));
			dayNameView.setText(dayNameFormat.format(date));
			hourView.setText(hourFormat.format(date));
			datePeriodView.setText(periodFormat.format(date));
		}
	}

	/**
	 * Inits the services.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	@Override
	protected final void initServices(final Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		setContentView(R.layout.guide_trip_journal_edit_note_activity);
		getTripDao();
		getJournalDao();
		// Place id of the note; replaced by the attraction's poiId when one is loaded.
		int id = getIntent().getIntExtra("ID_POI_KEY", -1);
		dayFormat = new SimpleDateFormat("dd", AppPreferences.getLocale(getApplicationContext()));
		dayNameFormat = new SimpleDateFormat("EEE", AppPreferences.getLocale(getApplicationContext()));
		// Hour and period use the default locale while day and day name use the app locale; 14:05
		// shows as "2:05" plus the period marker.
		hourFormat = new SimpleDateFormat("h':'mm");
		periodFormat = new SimpleDateFormat("a");
		// Journal entry id read from the extra named facebook-session; used only when no note
		// exists for the place.
		int itemId = getIntent().getIntExtra("facebook-session", -1);
		TextView poiNameTV = (TextView) findViewById(R.id.poiNameTV);
		poiNameTV.setVisibility(View.GONE);
		noteView = (TextView) findViewById(R.id.noteET);
		View addPictureButton = findViewById(R.id.addAPictureBtn);
		addNoteButton = findViewById(R.id.addANoteBtn);
		addNoteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Navigator.getInstance().startGetUserComment("", GuideTripJournalEditNoteActivityNEW.this);
			}
		});
		addPictureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Navigator.getInstance().startAddPictureDialog(GuideTripJournalEditNoteActivityNEW.this);
			}
		});
		findViewById(R.id.skipBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (poi != null) {
					getTripDao().saveVisit(true, poi.dbId, getTripDao().getCurrentTrip().tripId);
				}
				setResult(RESULT_OK);
				finish();
			}
		});
		boolean fromUserBubble = getIntent().getBooleanExtra("KY_F_US_B_P", false);
		if (fromUserBubble) {
			poi = getTripDao().loadAttractionDetails(id);
			if (poi != null) {
				id = poi.poiId;
			}
		}
		// Lookup order: note by place id, then entry by item id, then a new item from the
		// attraction, then a note named after the attraction, then a blank item; each step runs
		// only while entry is still null.
		if (id > 0) {
			entry = getJournalDao().getNoteByPlace(id);
			if (entry != null) {
				loadPhotos(id);
			}
		}
		if (entry == null && itemId > 0) {
			entry = getJournalDao().getEntry(itemId);
			if (entry != null) {
				// An entry found by item id lists its photos under its typeId.
				loadPhotos(entry.typeId);
			}
		}
		// With a place id but no attraction nothing is created here; the blank item further down
		// covers that case.
		if (entry == null && id > 0) {
			if (poi != null) {
				isNewEntry = true;
				entry = new PoiItem(poi, 2);
				loadPhotos(poi.poiId);
				poiNameTV.setVisibility(View.VISIBLE);
				poiNameTV.setText(poi.title);
			}
		} else if (entry != null) {
			poiNameTV.setVisibility(View.VISIBLE);
			poiNameTV.setText(entry.city);
		}
		if (entry == null && poi != null) {
			isNewEntry = true;
			String poiTitle = null;
			// Reuses a note named like the attraction; the strip then searches by that title
			// because poiId is -1.
			entry = getJournalDao().getNoteByName(poi.title);
			if (entry == null) {
				entry = new PoiItem(poi, 2);
			}
			poiNameTV.setVisibility(View.VISIBLE);
			poiNameTV.setText(poi.title);
			poiTitle = poi.title;
			if (!StringUtils.isEmpty(poiTitle)) {
				photoKey = poiTitle;
				poiId = -1;
				photoAdapter = new JournalNotePhotoAdapter(this, getApplicationContext());
				((HorizontalListView)findViewById(R.id.photoHLV)).setAdapter(photoAdapter);
				this.getSupportLoaderManager().initLoader(0, null, this);
			}
		}
		if (entry == null) {
			isNewEntry = true;
			entry = new PoiItem(2);
			poiNameTV.setVisibility(View.VISIBLE);
			poiNameTV.setText(entry.city);
			refreshNoteVisibility();
		}
		dayView = (TextView) findViewById(R.id.dayTV);
		dayNameView = (TextView) findViewById(R.id.dayNameTV);
		hourView = (TextView) findViewById(R.id.hourTV);
		datePeriodView = (TextView) findViewById(R.id.datePeriodTV);
		if (entry.title != null) {
			noteView.setText(entry.title);
		}
		noteView.setTypeface(FontManager.getOpenSansRegularTypeface(getApplicationContext()));
		noteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Navigator.getInstance().startGetUserComment(noteView.getText().toString(), GuideTripJournalEditNoteActivityNEW.this);
			}
		});
		Date date = entry.getDate();
		// An entry with no date shows the current time, but its own date stays null until the user
		// picks one.
		if (date != null) {
			showDate(date);
		} else {
			showDate(new Date());
		}
		findViewById(R.id.changeDateLL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Date date = entry.getDate();
				// Passes -1 when the entry has no date.
				Navigator.getInstance().showFirstDayDialog(getSupportFragmentManager(), false, date != null ? date.getTime() : -1);
			}
		});
		findViewById(R.id.changeTimeLL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The time picker opens at the entry's time, or at the current time when it has
				// none.
				Calendar calendar = Calendar.getInstance();
				Date date = entry.getDate();
				if (date != null) {
					calendar.setTime(date);
				}
				Navigator.getInstance().showTimePickerDialog(getSupportFragmentManager(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
			}
		});
		findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {

			// Keeps a second click from storing the entry again before the screen closes.
			private boolean saved = false;

			@Override
			public void onClick(View v) {
				if (poi != null) {
					getTripDao().saveVisit(true, poi.dbId, getTripDao().getCurrentTrip().tripId);
				}
				// The text is taken from the view at save time, and coordinates are filled from a
				// recent location only when the entry has none.
				entry.title = noteView.getText().toString();
				if (!entry.hasCoordinates()) {
					Location location = GeoUtils.findRecentLocation(getApplicationContext());
					if (location != null) {
						entry.latitude = location.getLatitude();
						entry.longitude = location.getLongitude();
					}
				}
				if (!saved) {
					// With an attraction icon URL the cached bitmap is stored with the entry;
					// otherwise the entry is stored from its fields.
					if (poi != null && poi.iconUrl != null) {
						getJournalDao().saveEntry(entry, getSettingsDao().getBitmap(poi.iconUrl), GuideTripJournalEditNoteActivityNEW.this, getTripDao());
					} else {
						getJournalDao().saveEntryFromModel(entry, GuideTripJournalEditNoteActivityNEW.this, getTripDao());
					}
					saved = true;
				}
				Intent result = new Intent();
				result.putExtra("date", entry.getTimeMillis());
				result.putExtra("IS_NEW_ENTRY", isNewEntry);
				// The journal id is looked up by the entry's imageDir once it has been stored.
				result.putExtra("KY_ID_JOURNAL", getJournalDao().getEntryIdByLocal(entry.imageDir));
				setResult(RESULT_OK, result);
				finish();
			}
		});
		boolean canChangeJournal = getIntent().getBooleanExtra("KY_CAN_CHANGE_JOURNAL", false);
		// The chooser shows only if the caller allows it, trip settings are loaded and a main
		// journal exists; otherwise its row is hidden and tripNameView stays null.
		if (canChangeJournal && TripSettings.getInstance(getTripDao()).loaded && getJournalDao().getMainJournalId() > 0) {
			findViewById(R.id.changeBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Navigator.getInstance().startJournalSelection(GuideTripJournalEditNoteActivityNEW.this);
				}
			});
			tripNameView = (TextView) findViewById(R.id.currentTripNameTV);
			tripNameView.setText(getJournalDao().getMainJournalName());
		} else {
			findViewById(R.id.changeTripLL).setVisibility(View.GONE);
		}
	}

	private void loadPhotos(int id) {
		// Ids of 0 or less leave the strip without an adapter or loader.
		if (id > 0) {
			poiId = id;
			photoAdapter = new JournalNotePhotoAdapter(this, getApplicationContext());
			((HorizontalListView)findViewById(R.id.photoHLV)).setAdapter(photoAdapter);
			this.getSupportLoaderManager().initLoader(0, null, this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Loader 0 is dropped before the fields are cleared.
		getSupportLoaderManager().destroyLoader(0);
		dayNameFormat = null;
		dayFormat = null;
		hourFormat = null;
		noteView = null;
		photoAdapter = null;
		dayNameView = null;
		hourView = null;
		noteView = null;
		entry = null;
		poi = null;
		dayView = null;
		addNoteButton = null;
		tripNameView = null;
		periodFormat = null;
		datePeriodView = null;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoaderBase cur = new CursorLoaderBase(this) {
			@Override
			public Object loadInBackground() {
				return loadCursor();
			}

			@Override
			public Cursor loadCursor() {
				return poiId >= 0 ? getJournalDao().getPlaceEntries(poiId)
						: getJournalDao().searchPlaceEntries(photoKey);
			}
		};
		return cur;
	}

	@Override
	public void onLoaderReset(Loader loader) {
		photoAdapter.swapCursor(null);
	}

	@Override
	public final void onDateSelected(long timeMilis, boolean fromGoogle) {
		saveDate(timeMilis);
	}

	@Override
	public final void onTimeSelected(int hourOfDay, int minute) {
		// Ignored while finishing or without an entry; keeps the entry's day and seconds and
		// replaces hour and minute, so an entry at 09:15 with 18:40 picked becomes 18:40 on the
		// same day.
		if (entry != null && !isFinishing()) {
			Date dat = entry.getDate();
			Calendar calendar = Calendar.getInstance();
			if (dat != null) {
				calendar.setTime(dat);
			}
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);
			long date = calendar.getTimeInMillis();
			saveDate(date);
		}
	}
}
