/*
 * Dialog that reorders the current trip's itinerary, starting either from the day's accommodation
 * or from the device location. onCreateView wires a two-button toggle whose choice is saved in the
 * U_ORDER_STARTING_POINT preference, 0 for the primary button and 1 for the secondary one. It also
 * wires a reorder button that shows a waiting dialog and runs reorderTask on a new thread.
 * reorderTask constructs an ItineraryBuilder and then posts finishRunnable to the main looper,
 * which closes the progress dialog, notifies the host through PhotoActionListener with a fixed
 * request code and dismisses. The location field is shared by the click handler, the location
 * callback and the worker thread.
 */
package com.velbevik.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.velbevik.dao.TripDao;
import com.velbevik.data.LocationCallback;
import com.velbevik.itinerary.ItineraryBuilder;
import com.velbevik.model.Trip;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.DualToggle;
import com.velbevik.view.fragment.PhotoActionListener;
import com.velbevik.view.fragment.PopupDialogFragment;
import com.quito.guide.R;

public class SwitchOrderDialogFragment extends PopupDialogFragment {
	
	/**
	 * Filled by the click handler or the location callback and read by reorderTask on its worker
	 * thread.
	 */
	protected Location location;
	/**
	 * Set on each reorder click; closed on the main thread by finishRunnable or
	 * dismissProgressRunnable.
	 */
	ProgressDialog progressDialog;
	Runnable reorderTask;
	
	public static SwitchOrderDialogFragment newInstance(FragmentManager fragmentManager) {
		removeFragmentByTag(fragmentManager, "loading");
		SwitchOrderDialogFragment fragment =  new SwitchOrderDialogFragment();
		fragment.setStyle(STYLE_NO_TITLE, 0);
		Bundle bundle = new Bundle();
		bundle.putInt("facebook-session", 1049);
		fragment.setArguments(bundle);
		fragment.show(fragmentManager, SwitchOrderDialogFragment.class.toString());
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.trip_activity_switch_order_dialog, container, false);
		View layout = rootView.findViewById(R.id.startingInclude);
		final Context appContext = getActivity().getApplicationContext();
		final TripDao dao = getPrimaryDao();
		final ToggleButton first = (ToggleButton) layout.findViewById(R.id.firstTB);
		final ToggleButton second = (ToggleButton) layout.findViewById(R.id.secondTB);
		final DualToggle toggle = new DualToggle(first, second);
		// Stays -1 when the starting-point feature is off, and the toggle is then left as
		// inflated.
		int startingPointPreferenceChoice = -1;
		
		if (TripSettings.getInstance(getPrimaryDao()).startingPointEnabled) {
			layout.setVisibility(View.VISIBLE);
			// A stored 0 checks the primary button; any other value leaves it unchecked.
			startingPointPreferenceChoice = AppPreferences.getInt(getActivity().getApplicationContext(), "U_ORDER_STARTING_POINT", 0);
			toggle.setPrimaryChecked(startingPointPreferenceChoice == 0);
		} else {
			layout.setVisibility(View.GONE);
			rootView.findViewById(R.id.startingFromLayout).setVisibility(View.GONE);
		}
		
		final Trip aiItinerary = getPrimaryDao().getCurrentTrip();
		
		reorderTask = new Runnable() {
			@Override
			public void run() {
				// the builder does its work while being constructed
				if (TripSettings.getInstance(dao).startingPointEnabled && (toggle.isPrimaryChecked() || location == null)) {
					new ItineraryBuilder(appContext, aiItinerary, dao, 
							dao.loadAccommodation(aiItinerary.dayNumber, aiItinerary.tripId, false));
					
				} else if (location != null) {
					new ItineraryBuilder(appContext, aiItinerary, dao, 
							new org.pellatec.track.GeoPoint(location));
				}
				// finishRunnable touches views and dialogs, so it is posted to the main looper
				// rather than run on this worker thread.
				new Handler(Looper.getMainLooper()).post(finishRunnable);
			}
		};
		
		rootView.findViewById(R.id.reOrderBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressDialog = ((AbstractMtripActivity) getActivity()).
						showWaitingDialog(getString(R.string.Please_wait_while_we_re_order_your_trip_itinerary));
				
				// Current-location start: when ensureGpsEnabled returns true, only the waiting
				// dialog is closed; otherwise a location is sought.
				if (toggle.isSecondaryChecked()) {
					if (!((AbstractMtripActivity) getActivity()).ensureGpsEnabled()) {
						// A recent fix is reused before asking for a new one, and the reorder
						// starts at once only if that fix passes checkLocationAtDestination.
						if (location == null) location = GeoUtils.findRecentLocation(getActivity().getApplicationContext());
						if (location != null && ((AbstractMtripActivity) getActivity()).checkLocationAtDestination(location, getPrimaryDao(), false)) {
							new Thread(reorderTask).start();
						} else {
							((AbstractMtripActivity) getActivity()).locationManager.start(getActivity(),
								new LocationCallback() {
									@Override
									public void onLocation(Location location) {
										// Any exception here still posts dismissProgressRunnable,
										// so the waiting dialog is not left on screen.
										try {
											// A null result keeps the earlier location instead of
											// clearing it.
											if (location != null) SwitchOrderDialogFragment.this.location = location;
											if (((AbstractMtripActivity) getActivity()).checkLocationAtDestination(location, getPrimaryDao(), true)) {
												new Thread(reorderTask).start();
											} else {
												if (location == null) ((AbstractMtripActivity) getActivity()).isLocationReady();
												new Handler(Looper.getMainLooper()).post(dismissProgressRunnable);
											}
										} catch (Exception ignored) {
											new Handler(Looper.getMainLooper()).post(dismissProgressRunnable);
										}
									}
								});
						}
					} else {
						// Run directly because click handlers already execute on the main thread.
						dismissProgressRunnable.run();
					}
				} else {
					// An accommodation start needs no location check, so the reorder begins
					// immediately.
					new Thread(reorderTask).start();
				}
			}
		});
		
		toggle.setPrimaryTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch handler returns whatever the preference write returns, and a true
				// result marks the touch as consumed.
				return AppPreferences.putInt(getActivity().getApplicationContext(), "U_ORDER_STARTING_POINT", 0);
			}
		});
		
		toggle.setSecondaryTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Without a last network location the toggle is forced back to the primary button
				// and the preference is left unchanged; the touch is still reported as consumed.
				boolean isSet = true;
				LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
				Location lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (lastLocation == null) {
					toggle.setPrimaryChecked(true);
				} else {
					isSet &= AppPreferences.putInt(getActivity().getApplicationContext(), "U_ORDER_STARTING_POINT", 1);
				}
				return isSet;
			}
		});
		
		return rootView;
	}
	
	/**
	 * Posted by reorderTask once the builder returns; does nothing when isActivityGone reports the
	 * activity gone.
	 */
	final Runnable finishRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (isActivityGone()) return;
			((AbstractMtripActivity)getActivity()).trackEvent("Itinerary", "Order", "", true);
			if (progressDialog != null) progressDialog.dismiss();
			// The null item id distinguishes this answer from the visited dialog, which passes the
			// point id.
			if (getParentFragment() instanceof PhotoActionListener) {
				((PhotoActionListener)getParentFragment()).onPhotoSelected(getArguments().getInt("facebook-session"), null);
			} else if (getActivity() instanceof PhotoActionListener) {
				((PhotoActionListener)getActivity()).onPhotoSelected(getArguments().getInt("facebook-session"), null);
			}
			dismiss();
		}
	};
	
	/**
	 * Used on each failed or abandoned reorder path to hide the waiting dialog while keeping this
	 * dialog open.
	 */
	final Runnable dismissProgressRunnable = new Runnable() {
		@Override
		public void run() {
			if (isActivityGone()) return;
			if (progressDialog != null) progressDialog.dismiss();
		}
	};
}
