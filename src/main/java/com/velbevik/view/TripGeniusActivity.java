/*
 * Screen that gathers itinerary-planning options and runs the planner on a background thread when
 * the launch button is pressed. The options are travel dates, favorites use, regeneration, visit
 * intensity and accommodation, and most are stored as preferences. initServices wires the views
 * and builds calculateTask. onClick shows a waiting dialog and starts that task, which saves the
 * chosen dates into the current trip, runs ItineraryPlanner, then posts finishTask to the UI
 * thread. finishTask dismisses the dialog and, unless the shared static ItineraryPlanner.stopped
 * flag was set by a dialog callback, either returns RESULT_OK or opens the trip view.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.types.BrowserMode;
import com.velbevik.data.GuideLauncher;
import com.velbevik.itinerary.ItineraryPlanner;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.Trip;
import com.velbevik.session.AppSession;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.OnFavoriteChangedListener;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.velbevik.view.component.list.LinearListView;
import com.velbevik.view.fragment.BrowserListCallbacks;
import com.velbevik.view.fragment.EditNameDialogFragment;
import com.velbevik.view.fragment.WaitingDialog;
import com.quito.guide.R;

public class TripGeniusActivity extends AbstractMtripActivity implements View.OnClickListener, OnFavoriteChangedListener,
		BrowserListCallbacks, OnItemChosenListener {

	private LinearListView categoriesListView;
	TowDateFragment dateFragment;
	boolean onlyFavorites;
	private Runnable calculateTask;
	private View favoriteTypeView;
	private View favSeparatorView;
	private View separatorView;
	private TextView selectedAccommodationView;
	private boolean showAccommodation;
	private boolean favoritesEnabled;

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.launchBtn:
			// Planning starts only when showUpgradeDialog returns false; the message resource id
			// is also passed as the dialog's identifier, and the callbacks below compare against
			// that id.
			if (!showUpgradeDialog()) {
				Navigator.getInstance();
				Navigator.showMessageDialog(getSupportFragmentManager(), getString(R.string.Cancel), getString(R.string.Please_wait_while_the__mTrip_Genius__calculates_your_trip_itinerary), R.string.Please_wait_while_the__mTrip_Genius__calculates_your_trip_itinerary);
				// calculateTask is built in initServices, so a click relies on initServices having
				// run first; planning stays off the UI thread.
				new Thread(calculateTask).start();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void onPageChanged(int currentPosition) {
		super.onPageChanged(currentPosition);

		// A callback carrying the waiting dialog's id sets the static stop flag; finishTask checks
		// the same flag and then neither tracks the event nor leaves the screen.
		if (currentPosition == R.string.Please_wait_while_the__mTrip_Genius__calculates_your_trip_itinerary) {
			ItineraryPlanner.stopped = true;
		}
	}

	@Override
	protected final void handleBack() {
		// Back ends with RESULT_CANCELED so the caller can tell it apart from the RESULT_OK that
		// finishTask sets after planning.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public final void onPhotoSelected(final int selectedAction, final String cameraPhotoPath) {
		super.onPhotoSelected(selectedAction, cameraPhotoPath);

		// Same stop check as onPageChanged, reached through the photo-selection callback.
		if (selectedAction == R.string.Please_wait_while_the__mTrip_Genius__calculates_your_trip_itinerary) {
			ItineraryPlanner.stopped = true;
		}

	}

	@Override
	protected final void initServices(final Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		this.setContentView(R.layout.trip_genius_activity);
		this.getTripDao();
		this.favoritesEnabled = this.getTripDao().hasFavorites();
		// Favorites-only mode needs both the stored flag and favorites in the trip, so a stored
		// true is ignored when the trip has none.
		this.onlyFavorites = settings.getBoolean("KY_IS_ONLY_FAV") && this.favoritesEnabled;

		// Create the task
		this.calculateTask = new Runnable() {

			@Override
			public void run() {
				try {
					int doIncludeFavorites;
					// doIncludeFavorites is 2 for favorites only; otherwise it is the switch
					// preference, 1 or 0, defaulting to 1.
					if (onlyFavorites) {
						// 2: favorites only
						doIncludeFavorites = 2;
					} else {
						doIncludeFavorites = AppPreferences.getInt(getApplicationContext(),
								"U_DO_INCLUDE_FAVORITES", 1);
					}

					// Any exception thrown while planning is swallowed, so finishTask is always
					// posted and the waiting dialog is always dismissed, even when planning fails.
					// The planner counts its days from the trip's start: the dates chosen here
					// become the trip's, as on the other screens that plan an itinerary.
					final Trip trip = tripDatabase.getCurrentTrip();
					trip.setStartMillis(dateFragment.getArrivalTime());
					trip.setEndMillis(dateFragment.getDepartureTime());
					tripDatabase.saveTrip(trip, true);
					new ItineraryPlanner(getApplicationContext(), tripDatabase, dateFragment.getArrivalTime(), dateFragment.getDepartureTime(), doIncludeFavorites);
				} catch (Exception e) {
				}

				// Posted to the UI thread because finishTask dismisses a dialog fragment and may
				// finish the activity.
				runOnUiThread(finishTask);
			}
		};

		this.separatorView = findViewById(R.id.separatorLL);
		this.favSeparatorView = findViewById(R.id.separatorLLFav);
		this.favoriteTypeView = findViewById(R.id.favoriteTypeLL);

		this.findViewById(R.id.launchBtn).setOnClickListener(this);
		this.categoriesListView = (LinearListView) findViewById(R.id.categoriesPrefLV);
		this.categoriesListView.setAdapter(new TripGeniusAdapter(this, tripDatabase.getGeniusCategories()));
		this.selectedAccommodationView = (TextView) this.findViewById(R.id.selectedAccommodationTV);
		this.dateFragment = (TowDateFragment) this.getSupportFragmentManager().findFragmentById(R.id.dateFragment);

		final TripSettings tripSettings = TripSettings.getInstance(this.tripDatabase);
		// The accommodation picker is offered only when genius planning is on and the trip
		// settings do not fix the accommodation.
		this.showAccommodation = tripSettings.geniusEnabled && !tripSettings.accommodationFixed;
		if (!this.showAccommodation) {
			this.hideAccommodation();
		} else {
			this.findViewById(R.id.selectedAccommodationBtn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					Navigator.getInstance();
					Navigator.showConfirmationDialog(getSupportFragmentManager());
				}
			});
		}
		// Favorites-only mode hides the category list and the favorite-type controls, since
		// categories do not apply then.
		this.categoriesListView.setVisibility(this.onlyFavorites ? View.GONE : View.VISIBLE);
		this.favSeparatorView.setVisibility(this.onlyFavorites ? View.GONE : View.VISIBLE);
		this.favoriteTypeView.setVisibility(this.onlyFavorites ? View.GONE : View.VISIBLE);

		final SwitchButton sb = (SwitchButton) this.findViewById(R.id.favoriteSB);
		// Each switch reads an int preference where 1 means on; onFavoriteChanged writes it back
		// as 1 or 0.
		sb.setChecked(AppPreferences.getInt(this.getApplicationContext(), "U_DO_INCLUDE_FAVORITES", 1) == 1);
		sb.setOnCheckListener(this);

		final SwitchButton sb2 = (SwitchButton) this.findViewById(R.id.overwriteVisitSB);
		sb2.setChecked(AppPreferences.getInt(this.getApplicationContext(), "U_DO_REGENERATE", 1) == 1);
		sb2.setOnCheckListener(this);

		final SwitchButton sb3 = (SwitchButton) this.findViewById(R.id.onlyUsedFavorite);
		sb3.setOnCheckListener(this);
		// The listener is attached before setChecked, so onFavoriteChanged may fire here and write
		// the preference back with the same value.
		sb3.setChecked(this.onlyFavorites);
		// With no favorites the switch cannot be turned on, which keeps onlyFavorites false.
		sb3.setEnabled(this.favoritesEnabled);

		final View tv = this.findViewById(R.id.helperOnlyUseFav);
		tv.setEnabled(this.favoritesEnabled);

		// intensity
		final TextView view = (TextView) this.findViewById(R.id.visitIntensityValueTV);

		// Fallback minimum when the resource string does not parse, since Double.valueOf then
		// throws NumberFormatException.
		double minDoIntensity = 0.85;
		try {
			minDoIntensity = Double.valueOf(getString(R.string.mtrip_min_do_intensity));
		} catch (final Exception e) {}

		final double minValue = minDoIntensity;
		final float userDoIntensity = AppPreferences.getFloat(getApplicationContext(), "U_DO_INTENSITY", 1.0F);

		final SeekBar intensityBar = (SeekBar) this.findViewById(R.id.visitIntensitySB);
		// 120 progress steps per intensity unit
		intensityBar.setProgress((int) ((userDoIntensity - minDoIntensity) * 120.0));
		final int max = intensityBar.getMax();

		TripGeniusActivity.setIntensityLabel(view, intensityBar.getProgress(), max);
		intensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public final void onStopTrackingTouch(final SeekBar seekBar) {
				// Inverse of the mapping above: progress 18 gives 18 / 120 + 0.85 = 1.0. The value
				// is saved only when the touch ends, while the label follows every step.
				final float value = (float) (seekBar.getProgress() / 120.0 + minValue);
				AppPreferences.putFloat(getApplicationContext(), "U_DO_INTENSITY", value);
			}

			@Override
			public final void onStartTrackingTouch(final SeekBar seekBar) {

			}

			@Override
			public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
				TripGeniusActivity.setIntensityLabel(view, progress, max);
			}
		});

		final Trip trip = this.tripDatabase.getCurrentTrip();
		if (trip != null) {
			// The shown dates come from the saved trip; calculateTask writes the edited ones back
			// before planning.
			this.dateFragment.updateDates(trip.getStartMillis(), trip.getEndMillis(), getApplicationContext());
			// update accommodation
			if (this.showAccommodation) {
				final PointOfInterest tripAccommodation = this.tripDatabase.loadCurrentAccommodation();
				if (tripAccommodation != null) {
					this.selectedAccommodationView.setText(tripAccommodation.title);
					// Once an accommodation is known, its title is shown and the picker button is
					// hidden.
					this.hideAccommodation();
				} else {
					this.selectedAccommodationView.setText(getString(R.string.Specify_your_accommodation));
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		dateFragment = null;
		calculateTask = null;
		categoriesListView = null;
		separatorView = null;
		finishTask = null;
		favSeparatorView = null;
		favoriteTypeView = null;
		selectedAccommodationView = null;
	}

	/**
	 * Kept as a field so the anonymous calculateTask can post it once planning ends.
	 */
	Runnable finishTask = new Runnable() {

		@Override
		public final void run() {
			// Skips all UI work when the activity is already finishing.
			if (!isFinishing()) {
				WaitingDialog.dismiss(getSupportFragmentManager());

				if (!ItineraryPlanner.stopped) {

					trackEvent("Itinerary", "create", "Genius", true); 
					// When the planner was reached from the accommodation-genius browsing flow,
					// the mode is cleared and the trip or map opens instead of returning a result.
					if (AppSession.getInstance().browserMode == BrowserMode.ACCOMODATION_GENIUS) {
						AppSession.getInstance().browserMode = null;

						Navigator.getInstance().startTripOrMap((Context) TripGeniusActivity.this, true);
					} else {
						setResult(Activity.RESULT_OK);
						finish();
					}
				}
			}
		}
	};

	private static void setIntensityLabel(final TextView intensityLabelView, final int progress, final int max) {
		// Integer thirds of max: with max 100, labelPart is 33, so progress 0–33 is low, 34–66
		// middle and 67 or more high.
		final int labelPart = max / 3;
		if (progress <= labelPart) {
			intensityLabelView.setText(R.string.low);
		} else if (progress >= labelPart && progress <= labelPart * 2) {
			intensityLabelView.setText(R.string.middle);
		} else {
			intensityLabelView.setText(R.string.high);
		}
	}

	private void hideAccommodation() {
		this.findViewById(R.id.separatorLLAccoTrue).setVisibility(View.GONE);
		this.findViewById(R.id.selectedAccommodationBtn).setVisibility(View.GONE);
	}

	@Override
	public final void onFavoriteChanged(final int id, final boolean newValue) {
		switch (id) {
		case R.id.favoriteSB:
			AppPreferences.putInt(this.getApplicationContext(), "U_DO_INCLUDE_FAVORITES", newValue ? 1 : 0);
			break;

		case R.id.overwriteVisitSB:
			AppPreferences.putInt(this.getApplicationContext(), "U_DO_REGENERATE", newValue ? 1 : 0);
			break;

		case R.id.onlyUsedFavorite:
			// The layout, the stored flag and the field change together; calculateTask reads the
			// field only when it runs, so the latest switch state applies.
			this.separatorView.setVisibility(newValue ? View.GONE : View.VISIBLE);
			this.favSeparatorView.setVisibility(newValue ? View.GONE : View.VISIBLE);
			this.favoriteTypeView.setVisibility(newValue ? View.GONE : View.VISIBLE);
			settings.putBoolean("KY_IS_ONLY_FAV", newValue);
			this.onlyFavorites = newValue;
			this.categoriesListView.setVisibility(this.onlyFavorites ? View.GONE : View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	public final void onSubjectPicked(final int poiListId, final int parentListId) {
		Navigator.getInstance().startAddPoi(-1, poiListId, parentListId, R.string.Private_Place, this, true, -1, false);
	}

	@Override
	public final void onItemChosen(final int listId, final int idPoi) {
		// Only list 1040 is handled; choices from other lists are ignored.
		if (listId == 1040) {
			switch (idPoi) {

			case 900000:
			case 12111111:
				// Without an accommodation in the trip, the add-place screen opens to create one;
				// otherwise the guide opens in accommodation mode.
				if (!tripDatabase.hasAccommodation()) {
					Navigator.getInstance().startAddPoi(-1, this.getTripDao().findPrimaryKey(102, "zcategory"), 900000, R.string.Private_Place, this, true, -1, false);
				} else {
					GuideLauncher.openGuideWith(900000, this, true, BrowserMode.ACCOMODATION_GENIUS);
				}
				break;

			case 12111112:
				EditNameDialogFragment.newInstance(900000).show(this.getSupportFragmentManager(), "fragment_edit_name3");
				break;

			case 12111113:
				GuideLauncher.openGuideWith(900001, this, false, BrowserMode.ACCOMODATION_GENIUS);
				break;

			default:
				break;
			}
		}
	}
}
