/*
 * Shows the current trip in a code-built ViewPager, one page per day, and answers the actions that
 * the row dialogs send back. onCreateView reads the trip, sizes the pager adapter from its day
 * count and restores the saved page. buildCursor builds each day's rows as an in-memory cursor.
 * trip, selectedDay and allowEdit are shared state: row taps write them, and showDirections and
 * onPhotoSelected read them, so a tap must come before the action it starts. saveSelectedTab
 * stores the page index in settings so that onCreateView can return to it.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.Navigator;
import com.velbevik.dao.AlbumDao;
import com.velbevik.dao.TripDao;
import com.velbevik.enums.ModeEnum;
import com.velbevik.model.Trip;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.ActivityCallbacks;
import com.velbevik.view.GuideHtmlPoiTripActivity;
import com.velbevik.view.PoiVisitActionListener;
import com.velbevik.view.PoiVisitedDialogFragment;
import com.velbevik.view.TripActivity;
import com.velbevik.view.component.ImageLoader;
import com.quito.guide.R;

/**
 * The itinerary of the current trip, one page per day ({@link TripActivityPagerAdapter}); each
 * page lists the day's visits by period, under a header row per period.
 * <p>
 * The page cursors are built by {@link #buildCursor(int)}: the visit columns of the trip database
 * plus the computed columns named by the *ColumnName fields (day, accommodation flag, header flag,
 * separator flag). A row with id -8 stands for a day without accommodation (it carries no
 * accommodation flag, as it is no place).
 * <p>
 * The rows' visit dialog ({@link com.velbevik.view.TripDialogLauncher}) hands its taps to this
 * fragment, which answers them as the trip map does; so does its delete confirmation (48).
 */
public class TripActivityFragment extends AbstractTripFragment implements PoiVisitActionListener, PhotoActionListener {

	/** Id of the row that stands for a missing accommodation. */
	static final int NO_ACCOMMODATION_ID = -8;

	/** Id of the period header rows. */
	static final int HEADER_ID = -1;

	/** Columns copied from the visit cursors (missing ones stay null). */
	private static final String[] VISIT_COLUMNS = { "_id", "ZA_ZIDMTRIP", "ZA_ZRATING", "ZA_ZNAME",
			"ZA_ZPICTURE", "ZA_ZPICTURE_IDMTRIP", "ZCATEGORY_ZNAME", "ZCATEGORY_ZSYMBOL",
			"ZVISIT_ZDAYNUMBER", "ZVISIT_ZPERIODTYPE", "ZVISIT_ZORDERINPERIOD", "ZVISIT_ZSTART_TIME",
			"ZVISIT_ZVISIT_DURATION", "ZVISIT_ZCOMMENTS", "ZVISIT_ZRESERVATION_CODE",
			"ZVISIT_ZTYPE_OF_ROOM", "ZA_ZLATITUDE", "ZA_ZLONGITUDE", "ZIDMTRIP", "ZCITYAREA_ZNAME",
			"ZSYMBOL", "ZTYPE", "ZPOIVISIT_ZVISITED", "ZA_ZMUNICIPALITY", "ZDESCRIPTION_ZTEXTHTML",
			"ZA_ZIDSHARE" };

	/** Day number of the row. */
	String dayColumnName = "ZVISIT_ZDAYNUMBER";
	/** 1 on the rows of the accommodation period. */
	String flagColumnName = "ZIS_ACCOMMODATION";
	/** 1 on the period header rows. */
	String headerFlagColumnName = "ZIS_HEADER";
	/** 1 on the header rows whose title is shown. */
	String separatorColumnName = "ZIS_SEPARATOR";

	/** Key of the page (day index) to show again when the list comes back. */
	static final String KEY_SELECTED_TAB = "SELECTED_TAB_INDEX";

	LayoutInflater layoutInflater;

	ViewPager pager;

	/** The trip shown; loaded with the pages. */
	Trip trip;

	/** Id of the row before the tapped one (the place the visit dialog routes from), or -1. */
	int selectedDay = -1;

	/** False when the tapped row is the accommodation, which the visit dialog may not edit. */
	boolean allowEdit = true;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		this.layoutInflater = inflater;
		this.pager = new ViewPager(getActivity());
		// A view created in code has no id, so generateViewId gives the pager a unique one that
		// its saved state can be keyed on.
		this.pager.setId(View.generateViewId());
		// The trip must be read before createPagerAdapter, which takes the page count from it.
		this.trip = getDataManager().getCurrentTrip();
		this.pager.setAdapter(createPagerAdapter());
		// -1 means no page was saved, and then the pager stays on its first page.
		int tab = settings.getInt(KEY_SELECTED_TAB, -1);
		if (tab >= 0) {
			this.pager.setCurrentItem(tab);
		}
		return this.pager;
	}

	/** One page per day of the current trip. */
	PagerAdapter createPagerAdapter() {
		// A null trip gives zero pages instead of failing, and the day count is cast to int. For
		// example, a 3-day trip gives pages 0 to 2.
		int days = trip == null ? 0 : (int) trip.getDayCount();
		return new TripActivityPagerAdapter(this, getChildFragmentManager(), days);
	}

	/** Stores the page shown, to come back to it after the dialog or screen opened from a row. */
	public final void saveSelectedTab() {
		// Before onCreateView has run there is no pager, so nothing is stored.
		if (pager != null) {
			settings.putInt(KEY_SELECTED_TAB, pager.getCurrentItem());
		}
	}

	/** The tapped day and period become the trip's current ones (where what is added next is placed); the page shown is kept. */
	final void selectPeriod(final int dayNumber, final int periodType) {
		// firstDay holds the period type here, not a day. onPhotoSelected later reads it as the
		// period to remove from. TripPoiViewHolder.onClick writes these same two fields, but it
		// does not save the page.
		trip.dayNumber = dayNumber;
		trip.firstDay = periodType;
		getDataManager().setCurrentDayAndPeriod(dayNumber, periodType, trip.tripId, trip.position);
		saveSelectedTab();
	}

	public final TripDao getDataManager() {
		return getPrimaryDao();
	}

	public final ImageLoader getImageLoader() {
		return getComponent();
	}

	/** Source of the itinerary's pictures: the pictures of the current guide. */
	public final AlbumDao getImageOptions() {
		return getStorageDao();
	}

	public final boolean isFinishing() {
		return isActivityGone();
	}

	/** The place's detail: the trip's detail screen shows the id stored under its key. */
	@Override
	public void showMoreInfo(final int visitId, final int subjectId) {
		// The detail screen must read this same key, which is built from TripActivity's class
		// name.
		settings.putInt("id_poi_key_of_br_" + TripActivity.class.getName(), visitId);
		Navigator.getInstance().startGuideActivity(getActivity(), GuideHtmlPoiTripActivity.class);
	}

	/** Toggles the stored visited state; marking as visited also opens the visited dialog. */
	@Override
	public void markVisited(final int visitId) {
		// The current state is read first, so each call flips it. The visited dialog opens only
		// when the state changes from false to true.
		boolean visited = getDataManager().isVisitedInActiveTrip(visitId);
		getDataManager().saveVisit(!visited, visitId, trip.tripId);
		if (!visited) {
			PoiVisitedDialogFragment.newInstance(getFragmentManager(), visitId);
		}
	}

	@Override
	public void rateVisit(final int visitId) {
		Navigator.startRateReview(getActivity(), visitId, true, false);
	}

	/** Directions from the place before the tapped row, or from the accommodation unless it is the one tapped. */
	@Override
	public void showDirections(final int visitId) {
		// selectedDay and allowEdit are the values set by the last row tap, so a tap must come
		// before this call.
		Navigator.showRouteDialog(visitId, selectedDay, getDataManager().getSubjectIdMtrip(selectedDay), getActivity(),
				allowEdit, true, ModeEnum.TRIP, getFragmentManager());
	}

	/** Delete confirmed (48, the visit id): removes it from the tapped day and period, as the trip map does, and reloads the pages. */
	@Override
	public void onPhotoSelected(final int id, final String visitId) {
		if (id != 48) {
			return;
		}
		final TripDao dao = getDataManager();
		// In an accommodation period, deleteVisitsForTrip is called with the trip id instead of
		// removing the one visit. visitId arrives as a string, and a non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		boolean removed = dao.isAccommodationPeriodType(trip.firstDay) ? dao.deleteVisitsForTrip(trip.tripId)
				: dao.removeVisit(Integer.valueOf(visitId), trip.dayNumber, trip.firstDay, true, true, trip.tripId, true,
						(ActivityCallbacks) getActivity());
		if (removed) {
			MtripUtils.showShortToast(getActivity(), R.string.Removed_from_your_itinerary);
			// When removal reports false, the pages are not refreshed and no toast is shown.
			pager.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void onPhotoDeleted(final int id, final String photoPath) {
	}

	@Override
	public void onPageChanged(final int position) {
	}

	/** Names of the computed columns, after the visit columns. */
	String[] getFlagColumnNames() {
		// buildCursor appends these after VISIT_COLUMNS in this order, and fillComputed finds them
		// by name.
		return new String[] { flagColumnName, headerFlagColumnName, separatorColumnName };
	}

	/**
	 * Builds the rows of one day: for each period (by position) a header row titled with the
	 * period name, then the period's visits; an accommodation period without visits gets the
	 * no-accommodation row.
	 *
	 * @param dayNumber day of the trip, from 1
	 */
	public Cursor buildCursor(final int dayNumber) {
		final TripDao dao = getDataManager();
		final String[] flags = getFlagColumnNames();
		// columns holds the 26 visit names followed by the three flag names, 29 in all, and every
		// row array is sized to match.
		final String[] columns = new String[VISIT_COLUMNS.length + flags.length];
		System.arraycopy(VISIT_COLUMNS, 0, columns, 0, VISIT_COLUMNS.length);
		System.arraycopy(flags, 0, columns, VISIT_COLUMNS.length, flags.length);
		final MatrixCursor result = new MatrixCursor(columns);

		Cursor periods = dao.getAllPeriodTypes();
		try {
			// Once the activity is going away, the loop stops and the rows built so far are
			// returned. A null periods cursor gives an empty result.
			while (periods != null && periods.moveToNext() && !isFinishing()) {
				final int periodId = periods.getInt(0);
				// Period columns are read by position: 0 is the id, 1 is the accommodation flag
				// and 5 is the fallback title.
				final boolean accommodation = periods.getInt(1) == 1;
				String title = dao.getPeriodTypeName(periodId);
				if (title == null) {
					title = periods.getString(5);
				}
				// The header is added before the period's visits, so an empty period still gets
				// its header. Header rows carry accommodation 0 and header 1.
				result.addRow(newRow(columns, HEADER_ID, title, dayNumber, periodId, false, true));

				int count = 0;
				Cursor visits = dao.queryVisitsByDayAndPeriod(dayNumber, periodId);
				try {
					while (visits != null && visits.moveToNext()) {
						Object[] row = new Object[columns.length];
						for (int i = 0; i < VISIT_COLUMNS.length; i++) {
							// Each column index is looked up by name on every row, and readValue
							// maps an absent column to null.
							row[i] = readValue(visits, visits.getColumnIndex(VISIT_COLUMNS[i]));
						}
						// This runs after the copy, so the day and period columns take the loop's
						// values, not the visit cursor's.
						fillComputed(columns, row, dayNumber, periodId, accommodation, false);
						result.addRow(row);
						count++;
					}
				} finally {
					// Each visits cursor is closed in its own finally, so an exception while
					// reading one period still closes it before the outer finally closes periods.
					if (visits != null) {
						visits.close();
					}
				}
				// Example: an accommodation period with no visits on day 2 gives its header
				// followed by one -8 row. An empty period that is not accommodation gives only the
				// header.
				if (accommodation && count == 0) {
					result.addRow(newRow(columns, NO_ACCOMMODATION_ID, null, dayNumber, periodId, false, false));
				}
			}
		} finally {
			if (periods != null) {
				periods.close();
			}
		}
		return result;
	}

	private Object[] newRow(final String[] columns, final int id, final String name, final int dayNumber,
			final int periodId, final boolean accommodation, final boolean header) {
		Object[] row = new Object[columns.length];
		// In VISIT_COLUMNS, index 0 is _id and index 3 is ZA_ZNAME, so the id and the title go
		// there. Every other visit column stays null.
		row[0] = id;
		row[3] = name;
		fillComputed(columns, row, dayNumber, periodId, accommodation, header);
		return row;
	}

	private void fillComputed(final String[] columns, final Object[] row, final int dayNumber, final int periodId,
			final boolean accommodation, final boolean header) {
		// Columns are matched by name, and a column that matches none of the names keeps the value
		// it already has.
		for (int i = 0; i < columns.length; i++) {
			String column = columns[i];
			if (column.equals(dayColumnName)) {
				row[i] = dayNumber;
			} else if (column.equals("ZVISIT_ZPERIODTYPE")) {
				row[i] = periodId;
			} else if (column.equals(flagColumnName)) {
				row[i] = accommodation ? 1 : 0;
			} else if (column.equals(headerFlagColumnName) || column.equals(separatorColumnName)) {
				// Header and separator always get the same value, so every header row is also
				// marked as showing its title.
				row[i] = header ? 1 : 0;
			}
		}
	}

	private static Object readValue(final Cursor cursor, final int index) {
		if (index < 0) {
			return null;
		}
		// The value keeps its SQLite storage type: integers become Long and reals become Double.
		// FIELD_TYPE_NULL falls to the default case and gives null.
		switch (cursor.getType(index)) {
		case Cursor.FIELD_TYPE_INTEGER:
			return cursor.getLong(index);
		case Cursor.FIELD_TYPE_FLOAT:
			return cursor.getDouble(index);
		case Cursor.FIELD_TYPE_STRING:
			return cursor.getString(index);
		case Cursor.FIELD_TYPE_BLOB:
			return cursor.getBlob(index);
		default:
			return null;
		}
	}
}
