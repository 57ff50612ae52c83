/*
 * Shows a dialog of route choices to a destination point whose id arrives in the fragment
 * arguments: from the device location, locate it on the map, from a previous point, and from the
 * accommodation. onCreateView reads the arguments, adds two child fragments and wires one listener
 * per choice. Each choice checks its points against the region from getRouteCalculator, which
 * loads once and caches it in routeCalculator. If the check passes, the dialog is dismissed and
 * the in-app trip starts. If not, a confirmation dialog opens with a request code: the outside-map
 * string id for the device-location and TRIP map choices, 1001 for the previous point, 100 for the
 * accommodation. onPhotoSelected receives that code and opens the matching route in an external
 * maps app. Location updates come through onLocationReceived, which stores currentLocation and
 * restyles the location button.
 */
package com.velbevik.view;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.Navigator;
import com.velbevik.data.LocationTracker;
import com.velbevik.enums.LocateMode;
import com.velbevik.enums.MapMode;
import com.velbevik.enums.ModeEnum;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.util.FontManager;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.IconTextView;
import com.velbevik.view.component.OnClickWhenDisableButton;
import com.velbevik.view.component.ReadyCheck;
import com.velbevik.view.fragment.BaseDialogFragment;
import com.velbevik.view.fragment.GpsLocationCallback;
import com.velbevik.view.fragment.NavigationWaitingGpsFragment;
import com.velbevik.view.fragment.OnPageSelectedListener;
import com.velbevik.view.fragment.PhotoActionListener;
import com.velbevik.view.fragment.TransportModeViewFragment;
import com.quito.guide.R;

import org.pellatec.track.GeoPoint;

/**
 * The Class RouteUserFragment displays the following buttons:
 * 
 * <li> Directions from your location
 * <li> Show the location on the map
 * <li> Directions from previous poi to current poi
 * <li> Directions from your accommodation to current poi
 */
public class RouteUserFragment extends BaseDialogFragment 
implements PhotoActionListener, OnPageSelectedListener,
		GpsLocationCallback {

	
	
	/** The current location. */
	Location currentLocation;
	
	/** The location button within this layout. */
	OnClickWhenDisableButton locationButton;

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	public void onDestroy() {
		super.onDestroy();
		// Cleared so that a later getRouteCalculator call loads the region again instead of
		// reusing a stale one.
		routeCalculator = null;
		locationButton = null;
		currentLocation = null;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// Inflated without attaching to the container; the dialog framework adds the returned view
		// itself.
		final View view = inflater.inflate(
				R.layout.dialog_route_user_activity, container, false);

		final FragmentManager manager = getChildFragmentManager();

		// add mode menu
		Fragment fragment = manager.findFragmentByTag("route_mode_container");
		// The tag lookup stops a second copy being added when the child fragment manager has
		// restored its fragments after the fragment was recreated.
		if (fragment == null) {
			fragment = new TransportModeViewFragment();
			manager.beginTransaction()
					.add(R.id.routeModeContainer, fragment,
							"route_mode_container").commit();
		}
		// add gps info panel
		Fragment gpsFragment = manager.findFragmentByTag("gps_container");
		if (gpsFragment == null) {
			gpsFragment = new NavigationWaitingGpsFragment();
			manager.beginTransaction().add(R.id.gpsContainer, gpsFragment,
					"gps_container").commit();
		}

		// Must be assigned before the onLocationReceived call below, which enables and colours
		// this button.
		locationButton = (OnClickWhenDisableButton) view.findViewById(R.id.currentLocationBtn);

		// use the most recent known location until a fix arrives
		if (!isLocationReady()) {
			final Location recentLoc = GeoUtils.findRecentLocation(getActivity().getApplicationContext());
			onLocationReceived(recentLoc);
		}

		// Enum.valueOf throws if MODE_KEY is missing or names no ModeEnum constant, so a caller
		// must always supply a valid mode.
		final ModeEnum modeType = ModeEnum.valueOf(getArguments()
				.getString("MODE_KEY"));
		getPrimaryDao();

		// Defaults to -1 when absent; every loadAttractionDetails call below uses this destination
		// id.
		final int currentPoiEndId = getArguments().getInt("end_location_id", -1);
		
		final TripSettings trip = TripSettings.getInstance(getPrimaryDao());

		// Show previous poi
		final int KY_previousSubjectId = getArguments().getInt("KY_CURRENT_SUBJECT", -1);
		final int MD_previousLocationId = getArguments().getInt("previous_location_id", -1);
		boolean isPreviousSubject = getArguments().getBoolean("show_previous_btn", false);
		// The row's visibility depends only on show_previous_btn, so e.g. show_previous_btn true
		// with previous_location_id -1 shows the row with a disabled button.
		final boolean bPreviousBtnEnabledFlag = (isPreviousSubject) && (MD_previousLocationId > 0);

		// Accommodation
		boolean isAllowedAcco = trip.geniusEnabled;
		// The accommodation choice needs both the trip setting and the show_acco_btn argument.
		isAllowedAcco = isAllowedAcco && getArguments().getBoolean("show_acco_btn", false);

		final PointOfInterest accoPOI = getPrimaryDao().loadAccommodation(-1, -1, true);

		// route is only allowed if current accommodation location is not same as the end location
		final boolean bAccoBtnEnabefFlag = isAllowedAcco && (accoPOI != null) && accoPOI.isValid()
				&& (accoPOI.dbId != currentPoiEndId);
		
		if (!trip.multipleStations) {
			// hide transport information if it is disabled
			view.findViewById(R.id.transPortInfoRow).setVisibility(View.GONE);
		}
		
		locationButton.setOnClickListener(new View.OnClickListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(final View v) {
				// Any exception in this handler, for instance from a missing point, is swallowed,
				// and the tap then does nothing.
				try {
					// Goes ahead only when ensureLocationAvailable returns false and
					// checkLocationAtDestination returns true for the current location.
					if (!((AbstractMtripActivity) getActivity())
							.ensureLocationAvailable(currentLocation)
							&& ((AbstractMtripActivity) getActivity())
									.checkLocationAtDestination(currentLocation,
											getPrimaryDao(), true)
						) {
						final PointOfInterest poi = getPrimaryDao()
								.loadAttractionDetails(currentPoiEndId);
						// A destination inside the region starts in-app routing from the current
						// location. Otherwise the confirmation uses the outside-map string id as
						// request code, which onPhotoSelected maps to a device-to-destination
						// route.
						if (getRouteCalculator().containsPoint(
								new GeoPoint(poi.latitude, poi.longitude))) {
							RouteUserFragment.this.dismiss();
							Navigator.getInstance().startTrip(currentPoiEndId,
									new GeoPoint(currentLocation), MapMode.ROUTAGE,
									getActivity(), true, true);
						} else {
							final String message = getString(R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries)
									+ "\n"
									+ getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__);
							Navigator.getInstance()
									.showDialogWithTag(
											getChildFragmentManager(),
											getString(R.string.OK),
											getString(R.string.Cancel),
											message,
											R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries,
											null);
						}
					}
				} catch (Exception ignored) {
				}
			}

		});

		// Enable if online and a location is available
		if (StringUtils.isOnline(getActivity().getApplicationContext())
				&& currentLocation != null) {
			// Enabled only when the device is online and a location is known; onLocationReceived
			// can change this later.
			locationButton.setEnabled(true);
		} else {
			locationButton.setEnabled(false);
		}

		// When clicked while disabled
		locationButton.setDisabledClickListener(new ReadyCheck() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see com.velbevik.view.component.ReadyCheck#isReady()
			 */
			@Override
			public boolean isReady() {
				boolean result = false;
				// The button is disabled while the check runs. It stays disabled and true is
				// returned when ensureLocationAvailable succeeds; otherwise it is re-enabled and
				// false is returned.
				locationButton.setEnabled(false);
				if (((AbstractMtripActivity) getActivity())
						.ensureLocationAvailable(currentLocation)) {
					result = true;
				} else {
					locationButton.setEnabled(true);
				}
				return result;
			}
		});

		// navigate to map location, depending on mode type
		view.findViewById(R.id.tableRow4).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						try {
							// For poi details, the end location location id is for the current poi
							// which is also the end location to select
							// get the current poi coordinate details
							
							final Navigator nav = Navigator.getInstance();
							
							// Only POI_DETAIL and TRIP have branches, so in any other mode the
							// row's tap does nothing.
							switch (modeType) {
							case POI_DETAIL:
								// In POI_DETAIL mode the point is located without a containment
								// check, and the dialog is dismissed before the map opens.
								RouteUserFragment.this.dismiss();
								final PointOfInterest poi = getPrimaryDao()
										.loadAttractionDetails(currentPoiEndId);
								final MapRegion region = getRouteCalculator();
								nav.startLocateOnMap(getActivity(), poi.latitude, poi.longitude,
										region.gridY + 1, currentPoiEndId,
										region.regionId,
										LocateMode.FOR_ROUTAGE_POI_DETAIL);
								break;

							case TRIP:
								// ensure the new location is inside the calculated region
								final PointOfInterest newLoc = getPrimaryDao()
										.loadAttractionDetails(currentPoiEndId);
								final MapRegion routeCalculator = getRouteCalculator(); 
								if (routeCalculator
										.containsCoordinate(newLoc.latitude, newLoc.longitude)) {
									RouteUserFragment.this.dismiss();
									nav.startLocateOnMap(getActivity(), newLoc.latitude,
											newLoc.longitude,
											routeCalculator.gridY + 1, currentPoiEndId,
											routeCalculator.regionId,
											LocateMode.FOR_ROUTAGE_TRIP);
								} else {
									final String message = getString(R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries)
											+ "\n"
											+ getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__);
									nav.showDialogWithTag(
											getChildFragmentManager(),
											getString(R.string.OK),
											getString(R.string.Cancel),
											message,
											R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries,
											null);
								}
								break;
							}
						} catch (Exception ignored) {
						}
					}
				});

		// Previous POI
		final IconTextView previousSubjectBtn = (IconTextView) view.findViewById(R.id.previousITV);
		// The label uses the KY_CURRENT_SUBJECT id, while routing below uses previous_location_id;
		// the two arguments are separate.
		previousSubjectBtn.setText(getPrimaryDao().getAttractionName(KY_previousSubjectId));
		previousSubjectBtn.setTypeface(FontManager.getMtripSubjectsTypeface(getActivity()
				.getApplicationContext()));
		final View previousPoiButton = view.findViewById(R.id.previousPoiBtn);
		previousPoiButton.setEnabled(bPreviousBtnEnabledFlag);
		view.findViewById(R.id.tableRow5).setVisibility(
				isPreviousSubject ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.tableRow5Sep).setVisibility(
				isPreviousSubject ? View.VISIBLE : View.GONE);
		previousPoiButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (MD_previousLocationId > 0) {
					@SuppressWarnings("unchecked")
					final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

						// Runs off the UI thread. It yields null when either point is missing or
						// any step throws, true when both points share a region, and false
						// otherwise.
						private Boolean computeResult() {
							Boolean result = null;
							try {
								final PointOfInterest prev = getPrimaryDao().loadAttractionDetails(MD_previousLocationId);
								final PointOfInterest currPOI = getPrimaryDao().loadAttractionDetails(currentPoiEndId);
								if (prev != null && currPOI != null) {
									// With useDaoRegions each point's own region is looked up, and
									// the two must be equal.
									if (TripSettings.getInstance(getPrimaryDao()).useDaoRegions) {
										// both points must lie in the same region
										MapRegion region = getPrimaryDao().findBoxByPoint(currPOI);
										final MapRegion remote = getPrimaryDao().findBoxByPoint(prev);
										result =  remote.equals(region);
									} else {
										// both points must lie in the loaded region
										result = getRouteCalculator()
												.containsPoint(new GeoPoint(prev.latitude, prev.longitude))
												&& routeCalculator
														.containsPoint(new GeoPoint(currPOI.latitude, currPOI.longitude));
									}
								}
							} catch (Exception ignored) {

							}
							return result;
						}

						@Override
						protected Boolean doInBackground(final Void... params) {
							return computeResult();
						}

						/*
						 * (non-Javadoc)
						 * 
						 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
						 */
						@Override
						protected void onPostExecute(final Boolean result) {
							// Skips all UI work if the activity has gone while the check ran in
							// the background.
							if (!isActivityGone()) {
								// Undoes the onPreExecute state: re-enables the button and sends
								// the delayed counterpart of message 95.
								previousPoiButton.setEnabled(true);
								((AbstractMtripActivity) getActivity())
										.sendDelayedMessage(95);
								// A null result, from a missing point or an exception, only
								// restores the button and shows nothing.
								if (result != null) {
									if (result) {
										RouteUserFragment.this.dismiss();
										Navigator.getInstance().startTripWithLimit(currentPoiEndId,
												MD_previousLocationId, MapMode.ROUTAGE, getActivity());
									} else {
										final String message = getString(R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries)
												+ "\n"
												+ getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__);
										Navigator
												.getInstance()
												.showDialogWithTag(
														getChildFragmentManager(),
														getString(R.string.OK),
														getString(R.string.Cancel),
														message,
														1001,
														null);
									}
								}
							}
						}

						/*
						 * (non-Javadoc)
						 * 
						 * @see android.os.AsyncTask#onPreExecute()
						 */
						@Override
						protected void onPreExecute() {
							// Runs on the UI thread before the background work; disabling the
							// button blocks repeated taps while the region check runs.
							previousPoiButton.setEnabled(false);
							((AbstractMtripActivity) getActivity())
									.sendHandlerMessage(95);
						}

					};
					task.execute();

				}
			}
		});

		final OnClickWhenDisableButton accoBtn = (OnClickWhenDisableButton) view
				.findViewById(R.id.yourAccoBtn);
		// The button's enabled state and its row's visibility share one flag, so the row shows
		// only when the choice is usable.
		accoBtn.setEnabled(bAccoBtnEnabefFlag);
		view.findViewById(R.id.tableRow6).setVisibility(
				bAccoBtnEnabefFlag ? View.VISIBLE : View.GONE);
		accoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final PointOfInterest currPOI = getPrimaryDao().loadAttractionDetails(currentPoiEndId);
				// The region may be null if loading it failed; both points are then treated as
				// outside it.
				final MapRegion region = getRouteCalculator();
				// A null region short-circuits to the confirmation dialog. Both the accommodation
				// and the destination must lie inside the region for in-app routing.
				if (region != null && region
						.containsPoint(
								new GeoPoint(accoPOI.latitude, accoPOI.longitude))
						&& region
						.containsPoint(new GeoPoint(currPOI.latitude, currPOI.longitude))) {
					RouteUserFragment.this.dismiss();
					// accoPOI must have been set by now
					Navigator.getInstance()
							.startTripWithLimit(currentPoiEndId, accoPOI.dbId,
									MapMode.ROUTAGE, getActivity());
				} else {
					final String message = getString(R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries)
							+ "\n"
							+ getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__);
					Navigator
							.getInstance()
							.showDialogWithTag(getChildFragmentManager(),
									getString(R.string.OK),
									getString(R.string.Cancel),
									message, 100, null);
				}
			}
		});
		return view;
	}

	/**
	 * Checks if is location ready.
	 * 
	 * @return true, if is location ready
	 */
	private synchronized boolean isLocationReady() {
		// Synchronized together with setLocationReady so the flag is read and written under the
		// fragment's lock.
		return locationReady;
	}

	/**
	 * Sets the location ready.
	 */
	private synchronized void setLocationReady() {
		locationReady = true;
	}

	/** The routeCalculator is the current region for the point of interest displayed. */
	MapRegion routeCalculator;

	/** The location ready. A flag indicating we have fetched the current location */
	boolean locationReady = false;

	/**
	 * Returns the region used for routing, loading it on first use.
	 * 
	 * @return the region
	 */
	public synchronized MapRegion getRouteCalculator() {
		try {
			// Loaded only once while the field is null. If a later step throws after
			// getBoundingBox succeeded, the field keeps the bounding box and, being non-null, is
			// not reloaded.
			if (routeCalculator == null) {
				final ModeEnum mode = ModeEnum.valueOf(getArguments()
						.getString("MODE_KEY"));
				final int latestPoiId = getArguments().getInt("end_location_id",
						-1);
				final PointOfInterest latestEndLocation;
				final TripSettings trip = TripSettings.getInstance(getPrimaryDao());

				// The default region is the DAO bounding box. It is replaced only when
				// useDaoRegions is set, the mode is POI_DETAIL, the id is positive and the point
				// lies outside the box; then the box containing that point is used.
				routeCalculator = getPrimaryDao().getBoundingBox(true, true);
				if (trip.useDaoRegions && mode == ModeEnum.POI_DETAIL
						&& latestPoiId > 0) {
					latestEndLocation = getPrimaryDao()
							.loadAttractionDetails(latestPoiId);
					if (!routeCalculator.containsCoordinate(
							latestEndLocation.latitude,
							latestEndLocation.longitude)) {
						routeCalculator = getPrimaryDao().findBoxByPoint(
								latestEndLocation);
					}
				}
			}
		} catch (Exception ignore) {
		}
		// May return null when loading failed, so callers must handle a null region.
		return routeCalculator;
	}

	
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.velbevik.view.fragment.PhotoActionListener#onPhotoDeleted
	 * (int, java.lang.String)
	 */
	@Override
	public void onPhotoDeleted(final int index, final String url) {
		/*
		 * do nothing
		 */
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.velbevik.view.fragment.PhotoActionListener#onPhotoSelected
	 * (int, java.lang.String)
	 */
	@Override
	public void onPhotoSelected(final int index, final String url) {
		// the index is the request code of the confirmed dialog; open the route in Google Maps
		if (index == R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries) {
			// The dialog is dismissed before the network check, so it closes even when no
			// connection is available.
			dismiss();
			if (!((AbstractMtripActivity) getActivity())
				.checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
				return;
			}
			try {
				final Location currentLoc = GeoUtils.findRecentLocation(getActivity()
						.getApplicationContext());
				final PointOfInterest destPOI = getPrimaryDao().loadAttractionDetails(
						getArguments().getInt("end_location_id", -1));
				// Builds a maps route address with the start in saddr and the destination in
				// daddr, each written as latitude,longitude.
				String point = String.format(
						"http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s",
						String.valueOf(currentLoc.getLatitude()).replace(
								',', '.'),
						String.valueOf(currentLoc.getLongitude())
								.replace(',', '.'),
						String.valueOf(destPOI.latitude).replace(',', '.'),
						String.valueOf(destPOI.longitude).replace(',', '.'));
				startActivity(new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(point)));
			} catch (Exception ignored) {
			}
		}
		// Each code is tested separately. 1001 routes from the previous point given by
		// previous_location_id to the destination.
		if (index == 1001) {
			// route from the previous poi to the destination
			dismiss();
			if (!((AbstractMtripActivity) getActivity())
				.checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
				return;
			}
			try {
				final PointOfInterest prevPOI = getPrimaryDao().loadAttractionDetails(
						getArguments().getInt("previous_location_id",
								-1));
				final PointOfInterest newPoi = getPrimaryDao().loadAttractionDetails(
						getArguments().getInt("end_location_id", -1));
				String point = String
						.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s",
								String.valueOf(prevPOI.latitude).replace(',', '.'),
								String.valueOf(prevPOI.longitude).replace(',', '.'),
								String.valueOf(newPoi.latitude).replace(',', '.'),
								String.valueOf(newPoi.longitude).replace(',', '.'));
				startActivity(new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(point)));
			} catch (Exception ignored) {
			}
		}
		// Code 100 routes from the accommodation, loaded again here, to the destination.
		if (index == 100) {
			dismiss();
			if (!((AbstractMtripActivity) getActivity())
				.checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
				return;
			}
			try {
				final PointOfInterest destPOI = getPrimaryDao().loadAttractionDetails(
						getArguments().getInt("end_location_id", -1));
				final PointOfInterest currentPoi = getPrimaryDao()
						.loadAccommodation(-1, -1, true);
				String point = String
						.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s",
								String.valueOf(currentPoi.latitude).replace(
										',', '.'),
								String.valueOf(currentPoi.longitude).replace(
										',', '.'),
								String.valueOf(destPOI.latitude).replace(',',
										'.'),
								String.valueOf(destPOI.longitude).replace(',',
										'.'));
				startActivity(new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(point)));
			} catch (Exception ignored) {
			}

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.velbevik.view.fragment.OnPageSelectedListener#onPageSelected
	 * (int)
	 */
	@Override
	public void onPageSelected(final int index) {
		/*
		 * do nothing
		 */

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.velbevik.view.fragment.OnPageSelectedListener#onPageChanged
	 * (int)
	 */
	@Override
	public void onPageChanged(final int state) {
		/*
		 * do nothing
		 */

	}

	/*
	 * (non-Javadoc)
	 * @see com.velbevik.view.fragment.GpsLocationCallback#getLocationProvider()
	 */
	@Override
	public LocationTracker getLocationProvider() {
		// The location source is the host activity's tracker, so the host must be an
		// AbstractMtripActivity.
		return ((AbstractMtripActivity) getActivity()).locationManager;
	}

	/*
	 * (non-Javadoc)
	 * @see com.velbevik.view.fragment.GpsLocationCallback#onLocationReceived(android.location.Location)
	 */
	@Override
	public void onLocationReceived(final Location location) {
		// Ignores updates once the activity has gone, since the button and resources are no longer
		// usable.
		if (!isActivityGone()) {
			// A fix matching the stored one causes no update. Any other value, null included, is
			// stored and marks the location ready.
			if (!GeoUtils.isSameFix(currentLocation, location)) {
				currentLocation = location;
				setLocationReady();
				final boolean result = currentLocation != null;
				// A null location disables the button. The text is dark grey when
				// checkLocationAtDestination holds and light grey otherwise.
				locationButton.setEnabled(result);
				locationButton.setTextColor(((AbstractMtripActivity) getActivity())
						.checkLocationAtDestination(currentLocation,
								getPrimaryDao(), false) ? getResources()
						.getColor(R.color.darkGreyColor) : getResources()
						.getColor(R.color.lightGreyColor));
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.velbevik.view.fragment.GpsLocationCallback#onLocationTimeout()
	 */
	@Override
	public void onLocationTimeout() {
		/* Do nothing */
	}

	/*
	 * (non-Javadoc)
	 * @see com.velbevik.view.fragment.GpsLocationCallback#hasLocationFix()
	 */
	@Override
	public boolean hasLocationFix() {
		// Always false, so this callback never reports that a location fix is present.
		return false;
	}

}
