/*
 * Map screen for points along the user's way, built from a NearbyPoiListCursor at the last known
 * location. Location updates go through updateLocation before the superclass handler, item clicks
 * open GuideHtmlPoiOnMyWayActivity, and the list button opens the on-my-way list for categoryId.
 * onAddRemoveChanged adds or removes the POI as a visit on visitDay and visitPeriod of the
 * tripSettings trip, confirming first when the POI appears closed. Back returns to the browser
 * list in the mode held by MyWayState.
 */
package com.velbevik.view;

import android.location.Location;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.state.MyWayState;
import com.velbevik.model.PointOfInterest;
import com.velbevik.data.GuideQuery;
import com.velbevik.data.NearbyPoiListCursor;
import com.velbevik.types.DayPeriod;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.quito.guide.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class GuideBrowserMapOnMyWayActivity extends
		AbstractGuideBrowserMapActivity {

	/**
	 * Updates are dropped while finishing.
	 */
	@Override
	public final void onLocationChanged(Location location) {

		if (this.isFinishing()) {
			return;
		}

		this.updateLocation(location);

		super.onLocationChanged(location);
	}

	@Override
	protected final void onCustomClick(View tag) {

		// the clicked item is stored on the view under tag key -111
		int itemId = ((MapItem) tag.getTag(-111)).id;

		// Negative ids are ignored.
		if (itemId >= 0) {
			this.setPoiPosition(itemId);
		}
	}

	@Override
	final void onListButtonClicked() {
		Navigator.getInstance().startOnMyWayList(this.categoryId, this);
	}

	/**
	 * Unlike the other handlers, this one runs even while finishing; the button is marked added
	 * before any database work.
	 */
	@Override
	public final void onAddRemoveChanged(AddRemoveButtonTextView button,
			int poiId, boolean newState) {

		button.setAdded(true);

		if (newState) {

			// When adding with a negative day or period, nothing beyond the button change happens.
			if (this.visitDay >= 0 && this.visitPeriod >= 0) {

				// An existing visit is removed and the list reloaded for this POI, whether or not
				// removal succeeded.
				if (this.tripDatabase.hasVisit(poiId, this.visitDay,
						this.visitPeriod, this.tripSettings.tripId)) {
					if (this.tripDatabase.removeVisit(poiId, this.visitDay,
							this.visitPeriod, true, true,
							this.tripSettings.tripId, true, this)) {
						button.setAdded(true);
					}

					restartCursorLoader(true, poiId);
				} else {
					PointOfInterest poi = new PointOfInterest(poiId);
					Date currentTime = Calendar.getInstance().getTime();
					getApplicationContext();

					// The opening check uses the current time and the day period from visitPeriod.
					if (poi.isOpenAtTime(currentTime, this.tripDatabase,
							DayPeriod.fromValue(this.visitPeriod))) {
						if (this.tripDatabase.reorderVisits(poiId,
								this.visitDay, this.visitPeriod,
								this.tripSettings.tripId, this)) {
							button.setAdded(false);
						}

						restartCursorLoader(true, poiId);
					} else {
						// The id and button go into fields before the confirmation dialog opens.
						this.pendingPoiId = poiId;
						this.addRemoveButton = button;

						Navigator.getInstance();
						Navigator
								.showConfirmDialog(
										this,
										getString(R.string.Add_to_the_trip),
										getString(R.string.Cancel),
										getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
										R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
					}
				}
			}
		} else {
			PointOfInterest poi = new PointOfInterest(poiId);
			Date currentTime = Calendar.getInstance(
					TimeZone.getTimeZone("GMT")).getTime();
			getApplicationContext();
			// No day or period check here; on a successful reorder this branch opens the trip
			// screen instead of reloading the list.
			if (poi.isOpenOn(currentTime, this.tripDatabase)) {
				if (this.tripDatabase.reorderVisits(poiId, this.visitDay,
						this.visitPeriod, this.tripSettings.tripId, this)) {
					button.setAdded(false);
					Navigator.getInstance().startTripActivity(this, true);
				}

			} else {
				this.pendingPoiId = poiId;
				this.addRemoveButton = button;

				Navigator.getInstance();
				Navigator
						.showConfirmDialog(
								this,
								getString(R.string.Add_to_the_trip),
								getString(R.string.Cancel),
								getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
								R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
			}
		}
	}

	/**
	 * A new cursor is built from lastLocation on every call.
	 */
	@Override
	public final GuideQuery getDataSource() {
		return new NearbyPoiListCursor(this.lastLocation);
	}

	/**
	 * Always opens the on-my-way POI page.
	 */
	@Override
	protected final void setPoiPosition(int itemId) {
		Navigator.getInstance().startGuideActivity(this,
				GuideHtmlPoiOnMyWayActivity.class);
	}

	@Override
	public final Class getActivityClass() {
		return GuideBrowserOnMyWayListActivity.class;
	}

	/**
	 * Uses the mode and categoryId kept for the on-my-way flow, passing -1 as the last argument.
	 */
	@Override
	protected final void handleBack() {
		Navigator.getInstance().startBrowserList(this, true,
				MyWayState.getInstance().browserMode, categoryId, -1);
	}

}
