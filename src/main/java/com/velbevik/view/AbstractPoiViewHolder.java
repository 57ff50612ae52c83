/*
 * Base row holder for a cursor-driven point-of-interest list. The constructor looks up the row's
 * child views and wires the click handlers once; bindView refreshes them from the current cursor
 * row each time the holder is reused; onClick handles add-button and row taps. Nearly every
 * decision reads state kept on the adapter's activity, such as favoritesOnly, selectedPosition,
 * allowEmpty, browserType and the trip start fields. The row id that bindView stores in position
 * is what the click handlers act on. Trip changes go through the activity's tripDatabase and end
 * in a reload, restartLoader or a screen change via Navigator.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.PointOfInterest;
import com.velbevik.types.DayPeriod;
import com.velbevik.util.DebugFlags;
import com.velbevik.util.TimeCounter;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.RemoveButtonTextView;
import com.velbevik.view.component.list.CursorListItem;
import com.quito.guide.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Contains the poi view holder common logic.
 */
abstract class AbstractPoiViewHolder extends RecyclerView.ViewHolder implements CursorListItem, View.OnClickListener {
    /**
     * Adapter that built this holder; its column indices and its activity feed every bind and
     * click below.
     */
    final GuideBrowserListAdapter adapter;
    public final TextView titleView;
    public AddRemoveButtonTextView addButton;
    public final View featuredView;
    public RatingTextView ratingView;
    /**
     * Holds the row id read from the adapter's idColumn in bindView, not a list index; every
     * comparison with activity.selectedPosition and every database call here uses it.
     */
    public int position;
    public TextView favoriteView;
    public TextView useInTripView;
    /**
     * Set in bindView from the used-in-trip column (1 means true). onClick uses it to choose
     * between the remove path and the add path, and updates it after a successful change.
     */
    public boolean addedToTrip;
    public Button deleteButton;
    /**
     * Cursor position captured at the last bind, taken from cursor.getPosition().
     */
    public int cursorPosition;
    public RemoveButtonTextView removeButton;
    public ViewGroup removeContainer;

    /**
     * Build the view holder.
     * @param poiAdapter The source adapter
     * @param newItemView The item view to cache in this view holder
     */
    public AbstractPoiViewHolder(final GuideBrowserListAdapter poiAdapter, final View newItemView) {
        // The superclass keeps newItemView as itemView, which bindView later recolors.
        super(newItemView);
        this.adapter = poiAdapter;

        // Click on the whole row
        newItemView.setOnClickListener(this);

        // Get views
        this.removeButton = (RemoveButtonTextView) newItemView.findViewById(R.id.removeIV_ref);
        this.removeContainer = (ViewGroup) newItemView.findViewById(R.id.removeIVRL);
        this.deleteButton = (Button) newItemView.findViewById(R.id.deleteBtn);
        this.addButton = (AddRemoveButtonTextView) newItemView.findViewById(R.id.addToPoiListTB);
        this.featuredView = newItemView.findViewById(R.id.featuredIV);
        this.titleView = (TextView) newItemView.findViewById(R.id.poiTitleTV);
        this.ratingView = (RatingTextView) newItemView.findViewById(R.id.poiRatingBarRB);
        this.favoriteView = (TextView) newItemView.findViewById(R.id.favoriteIV);
        this.useInTripView = (TextView) newItemView.findViewById(R.id.useInTripIV);

        // Delete button, only for the favorite subject
        if (poiAdapter.activity.subjectId == TripDao.SUBJECT_FAVORITE) {
            // Only attached for the favorites subject, so in other subjects the delete button has
            // no listener. It clears the favorite flag of the row whose id is in
            // activity.selectedPosition, not necessarily this holder's row.
            this.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    if (poiAdapter.activity.tripDatabase.setFavorite(false,
                            poiAdapter.activity.selectedPosition)) {
                        // Selection is reset to -1 only when setFavorite reports success.
                        poiAdapter.activity.selectedPosition = -1;
                    }
                    // Reloads whether or not the update succeeded, so the list always reflects the
                    // database afterwards.
                    poiAdapter.activity.reload();
                }
            });
        }

        // Initialize the add button
        this.addButton.setVisibility(View.VISIBLE);
        // Default state only; bindView sets the real visibility and added state for each
        // browserType.
        this.addButton.setAdded(true);
        // Add-button taps go to this holder's onClick, which tells them apart from whole-row taps
        // by the view id addToPoiListTB.
        this.addButton.setOnClickListener(this);

        // Local action listener, only for favorite
        final View.OnClickListener localOnClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // In favorites-only mode a tap toggles selection of this row. For example,
                // selectedPosition 12 and position 12 gives -1, while position 7 gives 7. Outside
                // that mode the tap does nothing.
                if (poiAdapter.activity.favoritesOnly) {
                    if (poiAdapter.activity.selectedPosition == position) {
                        poiAdapter.activity.selectedPosition = -1;
                    } else {
                        poiAdapter.activity.selectedPosition = position;
                    }
                    // Rebinding every row lets the previously selected row hide its delete button
                    // and the newly selected one show it, since bindView derives both from
                    // selectedPosition.
                    poiAdapter.notifyDataSetChanged();
                    // A tap on the container, or on any view whose id differs from the remove
                    // button's, pushes the button's current added value back through setAdded.
                    // Taps on the button itself skip this.
                    if (removeButton.getId() != v.getId()) {
                        removeButton.setAdded(removeButton.getAdded());
                    }
                }
            }
        };

        // Container and button share one listener, so tapping either toggles the same selection.
        this.removeContainer.setOnClickListener(localOnClickListener);
        this.removeButton.setOnClickListener(localOnClickListener);
    }

    @Override
    public void bindView(final Cursor cursor) {
        new StringBuilder().append(this.getClass().toString()).append(".AbstractViewCacheAdapterNoPicture.bindDefaultView");
        new TimeCounter();

        // Must be read before the selectedPosition comparisons below, which test this row id.
        this.position = cursor.getInt(this.adapter.idColumn);

        // Manage the remove button display
        if (this.adapter.activity.favoritesOnly && this.adapter.activity.allowEmpty) {
            // The remove button appears only when both favoritesOnly and allowEmpty are set.
            this.removeButton.setVisibility(View.VISIBLE);
        } else {
            this.removeButton.setVisibility(View.GONE);
        }

        // Need to set the Added value explicitly due to widget redrawing
        this.removeButton.setAdded(this.adapter.activity.favoritesOnly
                && this.adapter.activity.selectedPosition == this.position);

        // Manage the delete button display
        if (this.adapter.activity.favoritesOnly
                && this.adapter.activity.selectedPosition == this.position) {
            // Uses the same condition as the remove button's added state, so the delete button
            // shows exactly on the selected row in favorites-only mode.
            this.deleteButton.setVisibility(View.VISIBLE);
        } else {
            this.deleteButton.setVisibility(View.GONE);
        }

        // Recorded on every bind because a reused holder moves to a different cursor row.
        this.cursorPosition = cursor.getPosition();
        // Hide by default, shown later, if needed
        this.featuredView.setVisibility(View.GONE);
        // An index of 0, or -1 when the column is missing, skips the featured check. In that case
        // the row background is not set here and keeps whatever an earlier bind or the layout gave
        // it.
        if (this.adapter.featuredColumn > 0) {
            // Check if it is to be shown
            if (cursor.getInt(this.adapter.featuredColumn) == 1) {
                this.featuredView.setVisibility(View.VISIBLE);
                // Set background featured
                this.itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection_featured);
            } else {
                // Set background normal
                this.itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
            }
        }

        // Read with the adapter's nameColumn index.
        final String name = cursor.getString(this.adapter.nameColumn);
        new StringBuilder().append(this.getClass().toString())
                .append(".AbstractViewCacheAdapterNoPicture.bindDefaultView.subjectBrowseRating");
        this.titleView.setText(name);

        // Rating management
        if (this.adapter.activity.showExtraInfo) {
            // Rating is shown only when the activity's showExtraInfo is set, and then from
            // ratingColumn.
            this.ratingView.setVisibility(View.VISIBLE);
            this.ratingView.setRating(cursor.getFloat(this.adapter.ratingColumn), true);
        } else {
            this.ratingView.setVisibility(View.GONE);
        }

        // Favorite icon management
        if (!this.adapter.activity.allowEmpty
                && cursor.getFloat(this.adapter.favoriteColumn) == 1.0f) {
            // The favorite icon shows only when allowEmpty is false and the favorite column is
            // exactly 1.0.
            this.favoriteView.setVisibility(View.VISIBLE);
        } else {
            this.favoriteView.setVisibility(View.GONE);
        }

        // Is used in trip?
        this.useInTripView.setVisibility(cursor.getInt(this.adapter.usedInTripColumn) == 1 ? View.VISIBLE
                : View.GONE);

        // Trip modes show the add button with a state taken from the trip. Accommodation modes
        // always show it as added. Every other browser type hides it.
        switch (this.adapter.activity.browserType) {
            case ADD_TO_MY_TRIP:
            case ADD_TO_MY_TRIP_FROM_FAVORITE:
                this.addButton.setVisibility(View.VISIBLE);

                this.addedToTrip = cursor.getInt(this.adapter.usedInTripColumn) == 1;

                // Stays true unless the row is marked used in trip and isInTrip confirms it for
                // the activity's start month, year and day. The database is queried only when the
                // column is 1.
                boolean notInTrip = true;
                if (this.addedToTrip) {
                    notInTrip = !this.adapter.activity.tripDatabase.isInTrip(this.position,
                            this.adapter.activity.startMonth,
                            this.adapter.activity.startYear, this.adapter.activity.startDay);
                }
                // setAdded receives true when the row is not in the trip. For example, column 1
                // and isInTrip true gives setAdded(false).
                this.addButton.setAdded(notInTrip);
                break;
            case ACCOMODATION:
            case ACCOMODATION_GENIUS:
                this.addButton.setVisibility(View.VISIBLE);
                this.addButton.setAdded(true);
                break;
            default:
                this.addButton.setVisibility(View.GONE);
                break;
        }

        // Debug row colors
        if (DebugFlags.isEnabled) {
            // With debug colors enabled, even cursor positions get red and odd ones green.
            if (cursor.getPosition() % 2 == 0) {
                this.itemView.setBackgroundColor(Color.RED);
            } else {
                this.itemView.setBackgroundColor(Color.GREEN);
            }
        }
        // Runs after the alternating colors, so when isLoaded is set the single default color
        // wins.
        if (DebugFlags.isLoaded) {
            this.itemView.setBackgroundColor(DebugFlags.defaultColor);
        }
    }

    @Override
    public void onClick(View v) {
        // The add button has id addToPoiListTB; any other view, including the whole row, opens the
        // subject.
        if (v.getId() == R.id.addToPoiListTB) {
            // Taps are ignored while the activity is finishing.
            if (!this.adapter.activity.isFinishing()) {
                final AddRemoveButtonTextView addButton2 = (AddRemoveButtonTextView) v;

                switch (this.adapter.activity.browserType) {
                    case ACCOMODATION_GENIUS:
                        // Aggiungo e cone consegueza torno al Genius
                        addButton2.setAdded(true);
                        // Applies this row id to all days through processAllDays, then opens the
                        // trip genius screen.
                        this.adapter.activity.tripDatabase.processAllDays(this.position, this.adapter.activity);
                        Navigator.getInstance().startTripGenius(this.adapter.activity, true, -1);
                        break;
                    case ACCOMODATION:
                        addButton2.setAdded(true);
                        // Same processing as the genius case, but afterwards the trip screen is
                        // opened from the DAO.
                        this.adapter.activity.tripDatabase.processAllDays(this.position, this.adapter.activity);
                        Navigator.getInstance().startTripFromDao(this.adapter.activity,
                                this.adapter.activity.tripDatabase);
                        break;
                    case ADD_TO_MY_TRIP:
                    case ADD_TO_MY_TRIP_FROM_FAVORITE:
                        // Every trip-mode tap first sets the button to true. Later steps set it to
                        // false only when a visit is added.
                        addButton2.setAdded(true);

                        // A row already used in trip either has its visit for the start day
                        // removed, or, when it belongs to another day, goes through the
                        // opening-hours check before being added.
                        if (this.addedToTrip) {
                            // When startMonth or startYear is negative, nothing else happens apart
                            // from the invalidate below.
                            if (this.adapter.activity.startMonth >= 0
                                    && this.adapter.activity.startYear >= 0)
                            {
                                if (this.adapter.activity.tripDatabase.isInTrip(this.position,
                                        this.adapter.activity.startMonth,
                                        this.adapter.activity.startYear, this.adapter.activity.startDay)) {
                                    // Poi lo rimuovo
                                    if (this.adapter.activity.tripDatabase
                                            .removeVisit(this.position,
                                                    this.adapter.activity.startMonth,
                                                    this.adapter.activity.startYear,
                                                    true, true, this.adapter.activity.startDay,
                                                    true,
                                                    this.adapter.activity)) {
                                        // On a successful removal the flag is cleared and the
                                        // loader restarted, so rows rebind from fresh data.
                                        this.addedToTrip = false;
                                        addButton2.setAdded(true);
                                        this.adapter.activity.restartLoader();
                                    }
                                } else {
                                    // Gestione del warning dei Pois Chiusi

                                    // Verifico se è il caso di visualizzare un avviso
                                    final PointOfInterest ithePoi = new PointOfInterest(
                                            this.position);
                                    // Uses the device's default time zone, unlike the GMT calendar
                                    // in the branch for rows not yet in trip.
                                    final Date current = Calendar.getInstance().getTime();
                                    this.adapter.activity.getApplicationContext();

                                    // Se è aperto lo aggiungo alla lista
                                    if (ithePoi.isOpenAtTime(current,
                                            this.adapter.activity.tripDatabase,
                                            DayPeriod.fromValue(this.adapter.activity.startYear))) {
                                        // reorderVisits adds this row to the start day's visits.
                                        // On success the button shows the not-added state and the
                                        // flag is set.
                                        if (this.adapter.activity.tripDatabase
                                                .reorderVisits(this.position,
                                                        this.adapter.activity.startMonth,
                                                        this.adapter.activity.startYear,
                                                        this.adapter.activity.startDay,
                                                        this.adapter.activity)) {
                                            addButton2.setAdded(false);
                                            this.addedToTrip = true;
                                        }

                                        // Se è da resettare...
                                        if (this.adapter.activity.tripDatabase
                                                .isCloseAddAfterSelection(this.adapter.activity.startYear)) {
                                            // Leaves the switch here, so the invalidate below is
                                            // skipped once the trip screen starts.
                                            Navigator.getInstance().startTripFromDao(
                                                    this.adapter.activity,
                                                    this.adapter.activity.tripDatabase);
                                            break;
                                        }
                                    } else {
                                        // Salvo il punto da inserire
                                        this.adapter.activity.periodIndex = this.position;

                                        // The row id goes into periodIndex and the button into
                                        // addRemoveButton on the activity, kept there while the
                                        // confirm dialog is shown; the dialog call receives only
                                        // strings and the message id.
                                        this.adapter.activity.addRemoveButton = addButton2;

                                        // A closed point of interest is not added directly; the
                                        // user is asked through a confirm dialog with add and
                                        // cancel labels.
                                        Navigator
                                                .getInstance()
                                                .showConfirmDialog(
                                                        this.adapter.activity,
                                                        this.adapter.activity
                                                                .getString(R.string.Add_to_the_trip),
                                                        this.adapter.activity
                                                                .getString(R.string.Cancel),
                                                        this.adapter.activity
                                                                .getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
                                                        R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
                                    }
                                }
                            }
                        } else {
                            // Rows not yet in any trip are checked with isOpenOn against the
                            // current GMT time before being added.
                            final PointOfInterest poi = new PointOfInterest(this.position);
                            final Date current = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
                            this.adapter.activity.getApplicationContext();

                            // Se è aperto lo aggiungo alla lista
                            if (poi.isOpenOn(current, this.adapter.activity.tripDatabase)) {
                                if (this.adapter.activity.tripDatabase
                                        .reorderVisits(this.position,
                                                this.adapter.activity.startMonth,
                                                this.adapter.activity.startYear,
                                                this.adapter.activity.startDay,
                                                this.adapter.activity)) {
                                    addButton2.setAdded(false);
                                    this.addedToTrip = true;

                                    // Se è da resettare...
                                    if (this.adapter.activity.tripDatabase
                                            .isCloseAddAfterSelection(this.adapter.activity.startYear)) {
                                        Navigator.getInstance().startTripFromDao(
                                                this.adapter.activity,
                                                this.adapter.activity.tripDatabase);
                                        // As in the branch above, leaving here skips the
                                        // invalidate when the trip screen starts.
                                        break;
                                    } else {
                                        // Otherwise the loader restarts so every row's trip state
                                        // is rebound.
                                        this.adapter.activity.restartLoader();
                                    }
                                }
                            } else {
                                this.adapter.activity.periodIndex = this.position;
                                this.adapter.activity.addRemoveButton = addButton2;

                                Navigator
                                        .getInstance()
                                        .showConfirmDialog(
                                                this.adapter.activity,
                                                this.adapter.activity
                                                        .getString(R.string.Add_to_the_trip),
                                                this.adapter.activity.getString(R.string.Cancel),
                                                this.adapter.activity
                                                        .getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
                                                R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
                            }
                        }

                        // Redraw to change the check
                        addButton2.invalidate();
                        // Reached after the add, remove or dialog paths, once the button has been
                        // invalidated to redraw.
                        break;
                    default:
                        break;
                }
            }
        } else {
            // Passes the row id together with the cursor position of this holder.
            this.adapter.activity.openSubject(this.position, this.adapter.getDataPosition(getAdapterPosition()));
        }
    }
}
