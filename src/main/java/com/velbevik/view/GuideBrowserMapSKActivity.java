/*
 * Runs the map view of the point-of-interest browser, with behaviour chosen by a BrowserMode read
 * from the AppSession singleton and defaulting to GUIDE when unset. The key getters build storage
 * keys from a prefix, the mode, either the trip id or the list activity's class name, and the app
 * name, so each mode and trip keeps separate stored values. Balloon taps record a BrowserAction in
 * the shared BrowserState and then open the HTML point-of-interest screen. Add/remove toggles in
 * the trip-adding modes check opening hours and then either change the trip through tripDatabase
 * or ask for confirmation. browserMode must be set before any switch or key getter runs, and
 * onDestroy clears it.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.session.AppSession;
import com.velbevik.state.BrowserState;
import com.velbevik.types.BrowserAction;
import com.velbevik.types.BrowserMode;
import com.velbevik.types.DayPeriod;
import com.velbevik.data.NearbyPoiCursor;
import com.velbevik.data.GuideQuery;
import com.velbevik.model.PointOfInterest;
import com.velbevik.util.AppConfig;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.quito.guide.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class GuideBrowserMapSKActivity extends AbstractGuideBrowserMapSKActivity {
	
	
	private BrowserMode browserMode;

	@Override
	protected final void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		if (!isFinishing()) {
			
			// Skipped when the superclass has already begun finishing the activity, so the mode is
			// read only for a live screen.
			browserMode=AppSession.getInstance().browserMode;
			if(browserMode==null){
				browserMode=BrowserMode.GUIDE;
			}
		}
	}
	
	@Override
	protected void onResume() {
		try {
			// Drops the saved list position for GUIDE and FAVORITE_LIST, keyed by the enum name
			// such as "GUIDE"; any exception thrown here is swallowed so resuming continues.
			switch (browserMode) {
			case GUIDE:
				ListPositionStore.remove(browserMode.toString());
				break;
			case FAVORITE_LIST:
				ListPositionStore.remove(browserMode.toString());
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}

		// Only GUIDE and FAVORITE_LIST set the "is_browser_open" flag; every other mode leaves the
		// store untouched. The flag is written before super.onResume runs.
		switch (browserMode) {
		case GUIDE:
		case FAVORITE_LIST:
			switch (browserMode) {
			case GUIDE:
			case FAVORITE_LIST:
				ListPositionStore.putBoolean("is_browser_open", true);
				break;
			default:
				
				break;
			}
			break;
		default:
			break;
		}
		
		super.onResume();
		
	}

	
	@Override
	public final Class getActivityClass(){
		// Points at the list activity rather than this map class.
		return GuideBrowserListActivity.class;		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a successful result for request code 114 that carries an intent can trigger a
		// reload; a delete always does, while an add-suggest does only in GUIDE mode.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 114:
				if (data != null) {
					boolean tripChanged = false;

					// An intent with no action matches neither case.
					if ("ACTION_DELETE".equalsIgnoreCase(data.getAction())) {
						tripChanged = true;
					} else if ("action_add_suggest".equalsIgnoreCase(data.getAction())) {
						switch (browserMode) {
						case GUIDE:
							tripChanged = true;
							break;
						default:
							tripChanged = false;
							break;
						}
					}
					if (tripChanged) {
						reloadCursor();
					}
				}
				break;		
			}
		}
		// The superclass sees every result, whether or not a reload happened.
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	public final void onPhotoSelected(final int requestCode, String photoName) {
		super.onPhotoSelected(requestCode, photoName);
		
		// After photo request 45, ACCOMODATION_GENIUS goes to the trip genius flow and every other
		// mode starts the trip from tripDatabase.
		if (requestCode == 45) {
			switch (browserMode) {
			case ACCOMODATION_GENIUS:
				Navigator.getInstance().startTripGenius(this, true, -1);
				break;
			default:
				Navigator.getInstance().startTripFromDao(this, tripDatabase);
				break;
			}			
		}
	}
	
	
	@Override
	protected final boolean checkMapDataAvailable() {

	
		// Re-reads the session mode so that a mode set after initServices is picked up before the
		// map data check.
		browserMode=AppSession.getInstance().browserMode;
		if(browserMode==null){
			browserMode=BrowserMode.GUIDE;
		}

		return super.checkMapDataAvailable();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		browserMode = null;
	}
	
	
	@Override
	public final String getCurrentSubjectKey() {
		// With mode GUIDE and app name "A", the key is
		// "KY_CURRENT_SUBJECT_GUIDE_com.velbevik.view.GuideBrowserListActivity_A".
		StringBuffer result = new StringBuffer()
				.append("KY_CURRENT_SUBJECT")
				.append("_")
				.append(browserMode.toString())
				.append("_")
				.append(GuideBrowserListActivity.class.getName())
				.append("_")
				.append(AppConfig.getInstance(getApplicationContext()).getAppName());
		return result.toString();
	}
	
	@Override
	public final String getFooter() {
		// The key is tied to the trip, not to a class: with mode FAVORITE_LIST and tripId 7 it
		// reads optionPrefix + "_startdate_FAVORITE_LIST_7_" + app name.
		StringBuffer result = new StringBuffer().append(optionPrefix)
				.append("_startdate_")
				.append(browserMode.toString())
				.append("_")
				.append(tripId)
				.append("_")
				.append(AppConfig.getInstance(getApplicationContext()).getAppName());
		return result.toString();
	}

	@Override
	public final String getHeader() {
		// Same shape as getFooter, but with "_enddate_" as the separator.
		StringBuffer result = new StringBuffer().append(optionPrefix)
				.append("_enddate_")
				.append(browserMode.toString())
				.append("_")
				.append(tripId)
				.append("_")
				.append(AppConfig.getInstance(getApplicationContext()).getAppName());
		return result.toString();
	}

	@Override
	public final String getSummary() {
		// Same as getFooter without the date word, so it differs from it only in its middle
		// segment.
		StringBuffer result = new StringBuffer().append(optionPrefix)
				.append("_")
				.append(browserMode.toString())
				.append("_")
				.append(tripId).append("_")
				.append(AppConfig.getInstance(getApplicationContext()).getAppName());
		return result.toString();
	}

	@Override
	public final String getNote() {
		StringBuffer result = new StringBuffer().append("current_category_key")
				.append("_")
				.append(browserMode.toString())
				.append("_")
				.append(tripId).append("_")
				.append(AppConfig.getInstance(getApplicationContext()).getAppName());
		return result.toString();
	}

	
	
	@Override
	public final String selectionKey() {
		StringBuffer result = new StringBuffer().append("current_selection")
				.append("_")
				.append(browserMode.toString())
				.append("_")
				.append(tripId).append("_")
				.append(AppConfig.getInstance(getApplicationContext()).getAppName());
		return result.toString();
	}

	
	@Override
	public final String getCategory() {
		// Keyed by the list activity's class name rather than the trip id, so the value does not
		// change when the trip changes.
		StringBuffer optionKey = new StringBuffer().append("id_poi_key_of_br")
				.append("_")
				.append(browserMode.toString())
				.append("_")
				.append(GuideBrowserListActivity.class.getName())
				.append("_")
				.append(AppConfig.getInstance(getApplicationContext()).getAppName());
		return optionKey.toString();
	}
	
	@Override
	public final String getPositionKey() {
		StringBuffer optionKey = new StringBuffer().append("CURRENT_POSITION_POI")
				.append("_")
				.append(browserMode.toString())
				.append("_")
				.append(GuideBrowserListActivity.class.getName())
				.append("_")
				.append(AppConfig.getInstance(getApplicationContext()).getAppName());
		return optionKey.toString();
	}
	

	@Override
	final void onMapButtonClicked() {
		// Opens the list view for the same mode and trip.
		Navigator.getInstance().startBrowserList(this, true, browserMode, tripId, -1);
	}

	
	@Override
	protected final void onBalloonViewCreated(View view) {
		// The balloon view carries its MapItem under tag -111; a negative item id means no point
		// was tapped, and nothing happens.
		MapItem item=(MapItem) view.getTag(-111);
		int poiID = item.id;
		
		if (poiID >= 0) {
			// Modes not listed set no action and still open the POI screen. ACCOMODATION_GENIUS
			// returns early, after applying the accommodation to every day and starting the trip
			// genius.
			switch (browserMode) {
			case GUIDE:
				Navigator.getInstance();
				BrowserState.getInstance().action=BrowserAction.GUIDE_BROWSER;
				break;
			case FAVORITE_LIST:
				Navigator.getInstance();
				BrowserState.getInstance().action=BrowserAction.GUIDE_BROWSER_FAVORITE;
				break;
			case ADD_TO_MY_TRIP:
				Navigator.getInstance();
				BrowserState.getInstance().action=BrowserAction.GUIDE_BROWSER_ADD_TO_MY_TRIP;
				break;
			case ADD_TO_MY_TRIP_FROM_FAVORITE:
				Navigator.getInstance();
				BrowserState.getInstance().action=BrowserAction.GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE;
				break;
			case ACCOMODATION:
				Navigator.getInstance();
				BrowserState.getInstance().action=BrowserAction.GUIDE_BROWSER_ACCO;
				break;
			case ACCOMODATION_GENIUS:
				tripDatabase.processAllDays(poiID, this);
				Navigator.getInstance().startTripGenius(this, true, -1);
				return;
			}
			Navigator.getInstance().startGuideActivity(this, GuideHtmlPoiBrowserActivity.class);
		}

	}
	
	
	@Override
	public final void onAddRemoveToggled(final AddRemoveButtonTextView view, final int itemId, final boolean isAdded) {
		
		// Only the two trip-adding modes and the two accommodation modes react; any other mode
		// ignores the toggle.
		switch (browserMode) {
		case ADD_TO_MY_TRIP:
		case ADD_TO_MY_TRIP_FROM_FAVORITE:

			view.setAdded(true);
			if (isAdded) {
				// A negative start or end period leaves the trip unchanged, and the button stays
				// marked as added from the line above.
				if (periodStart < 0) {
					break;
				}

				if (periodEnd < 0) {
					break;
				}

				// A point already in the period is removed. Otherwise it is checked against the
				// current local time and the DayPeriod derived from periodEnd.
				if (tripDatabase.isInTrip(itemId, periodStart, periodEnd, tripPeriod.tripId)) {
					boolean added = tripDatabase.removeVisit(itemId, periodStart, periodEnd, true, true, tripPeriod.tripId, true, this);
					if (added) {
						view.setAdded(true);
					}
					reloadPoiList(true, itemId);
				} else {
					PointOfInterest poi = new PointOfInterest(itemId);
					Calendar cal=Calendar.getInstance();
					
					final Date currentDate=cal.getTime();

					if (poi.isOpenAtTime(currentDate, tripDatabase,DayPeriod.fromValue(periodEnd))) {
						
					boolean added = tripDatabase.reorderVisits(itemId, periodStart, periodEnd, tripPeriod.tripId, this);
					if (added) {
						view.setAdded(false);
					}
					reloadPoiList(true, itemId);
					} else {
						// The item id and button are stored in fields so they outlive this call
						// while the confirmation dialog is shown. The message's string id is also
						// passed as the dialog's identifier.
						dayNumber = itemId;
						pendingAddButton = view;
						
						Navigator.getInstance().showConfirmDialog(this,
								getString(R.string.Add_to_the_trip),
								getString(R.string.Cancel),
								getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
								R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
					}
				}
			} else {
				

				// This branch checks only the day through isOpenOn, with no period, and does not
				// test the period bounds first.
				PointOfInterest poi = new PointOfInterest(itemId);				
				
				Calendar cal=Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				final Date currentDate=cal.getTime();
				if (poi.isOpenOn(currentDate, tripDatabase)) {
					boolean added = tripDatabase.reorderVisits(itemId, periodStart, periodEnd, tripPeriod.tripId, this);
					if (added) {
						view.setAdded(false);
					}
					reloadPoiList(true, itemId);
				} else {
					dayNumber = itemId;
					pendingAddButton = view;
					
					
					Navigator.getInstance().showConfirmDialog(this,
							getString(R.string.Add_to_the_trip),
							getString(R.string.Cancel),
							getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
							R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
					
				}
			}
			break;
			// ACCOMODATION applies the item to every day and then starts the trip screen from
			// tripDatabase.
			case ACCOMODATION:
				view.setAdded(true);
				tripDatabase.processAllDays(itemId, this);
				Navigator.getInstance().startTripFromDao(this, tripDatabase);
				
				break;
			case ACCOMODATION_GENIUS:
				tripDatabase.processAllDays(itemId, this);
				Navigator.getInstance().startTripGenius(this, true, -1);
				break;
		}
		
	}
	
	
	@Override
	public final GuideQuery getPoiDataSource() {				
		// Points are queried around currentLocation.
		return new NearbyPoiCursor(currentLocation);
	}

	
	@Override
	protected final void handleBack() {
		
		// Reads the mode from the session, not from the field, so back still works after onDestroy
		// has cleared it.
		Navigator.getInstance().startBrowserList(this, true, AppSession.getInstance().browserMode, tripId, -1);
	}
	
}
