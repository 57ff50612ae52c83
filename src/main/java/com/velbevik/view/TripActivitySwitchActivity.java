/*
 * Shows the active trip in a ViewPager whose page index is the day number minus one, and lets the
 * user switch days or reorder the itinerary. initServices loads the active trip, opens the guide
 * instead when there is none, then wires the pager, date labels and buttons; the page listener
 * saves the settled page as the current day. buildVisitCursor fills a MatrixCursor for one day
 * with a header row per POI followed by its visit rows. The reorder button gets a usable location,
 * opening a waiting dialog, and runs an ItineraryReorderTask, which closes that dialog when it
 * finishes.
 */
package com.velbevik.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.data.LocationCallback;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.Trip;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.ImageLoader;
import com.quito.guide.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TripActivitySwitchActivity extends AbstractMtripActivity implements LocalizedLabels, PoiDialogCallback {

    private ViewPager pager;

    private TextView dateView;
    private TextView dayNumberView;
    /**
     * When true, loadPicture does nothing, leaving the view's visibility and image as they were.
     */
    boolean imagesHidden;
    LayoutInflater inflater;

    /**
     * Accommodation loaded by buildVisitCursor for the last day it built; its fields are
     * overwritten there and onVisitSaved may replace it.
     */
    PointOfInterest currentPoi;
    /**
     * Filled lazily by the reorder button from a recent fix and read by ItineraryReorderTask on
     * its background thread.
     */
    public Location location;
    /**
     * Waiting dialog for a reorder; closed either by dismissDialogTask or by
     * ItineraryReorderTask.onPostExecute.
     */
    ProgressDialog progressDialog;

    // Information from the database
    Trip currentDay;

    /**
     * In buildVisitCursor the visit-order column takes priority or orderIndex, the starting-point
     * column the active flag as 1 or 0, the separator-view column the promoted flag and the
     * has-poi-item column the favorite flag.
     */
    String visitOrderKey = "ZVISIT_ORDER_IN_VIEW";
    String startingPointKey = "ZATTRACTION_IS_STARTING_POINT";
    String separatorViewKey = "ZATTRACTION_IS_SEPARATOR_VIEW";
    String hasPoiItemKey = "HAS_POI_ITEM";

    // We need to use a MatrixCursor. We are splitting some POIs into two POIs: one for visit, another one for no visit
    private String[] columnNames = { "_id", "ZA_ZRATING", "ZA_ZNAME", "ZA_ZPICTURE", "ZCATEGORY_ZNAME", "ZVISIT_ZDAYNUMBER", "ZVISIT_ZPERIODTYPE",
            visitOrderKey, "ZA_ZLATITUDE", "ZA_ZLONGITUDE", "ZVISIT_ZORDERINPERIOD", "ZA_ZIDMTRIP", startingPointKey, separatorViewKey, hasPoiItemKey,
            "ZCITYAREA_ZNAME", "ZIDMTRIP", "ZSYMBOL", "ZPOIVISIT_ZVISITED" };

    // Hides the waiting dialog
    final Runnable dismissDialogTask = new Runnable() {
        @Override
        public void run() {
            // Posted from the location callback; the dialog may still be null here, and a
            // finishing activity's dialog is left alone.
            if (!isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    protected ImageLoader createUiComponent() {

        // Supplies the loader that getUiComponent returns in loadPicture.
        return new ImageLoader(getResources().getColor(R.color.white));
    }

    // ////////////////////
    // Lifecycle methods
    // ////////////////////

    @Override
    protected void handleBack() {
        Navigator.getInstance().startTripActivity(this, true);
    }

    @Override
    public void onPhotoSelected(int requestCode, String filename) {
        super.onPhotoSelected(requestCode, filename);
        // Only request codes 1048 and 1049 rebuild the pager; any other code gets just the
        // superclass handling.
        if ((requestCode == 1048) || (requestCode == 1049)) {
            refreshPagerAdapter();
        }
    }

    @Override
    protected void initServices(Bundle extras) {
        super.initServices(extras);

        trackScreenChecked("Itinerary/List", true);

        final TripSettings s = TripSettings.getInstance(getTripDao());

        // If there is no current day will return null
        currentDay = tripDatabase.loadActiveTrip(!s.allDaysMode);
        // Without an active trip the rest of setup is skipped, so the layout, pager, labels and
        // listeners stay unset.
        if (currentDay == null) {
            // Open the guide main page instead
            Navigator.getInstance().startGuide(this);
            return;
        }

        // Must come before every findViewById call below, which would otherwise return null.
        setContentView(R.layout.trip_activity_switch_activity);

        this.getSettingsDao();
        this.getTripDao();

        org.mapsforge.core.model.TagCache.getInstance().clear();

        // Map icon
        findViewById(R.id.mapIcon1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.getInstance().startTripSwitchMap(TripActivitySwitchActivity.this);
            }
        });

        // If building either format throws, the exception is swallowed and the field stays null,
        // so updateDateLabels then leaves both labels unchanged.
        try {
            // "dd" gives the two-digit day of the month, such as 05, and "EEE" the short day name,
            // both in the app's locale.
            dayNumberFormat = new SimpleDateFormat("dd", AppPreferences.getLocale(getApplicationContext()));
            dayNameFormat = new SimpleDateFormat("EEE", AppPreferences.getLocale(getApplicationContext()));
        } catch (Exception ex) {
        }

        // ////////
        // Buttons
        // ////////

        dateView = (TextView) findViewById(R.id.dateTV);
        dayNumberView = (TextView) findViewById(R.id.dayNumberTV);

        pager = (ViewPager) findViewById(R.id.viewpager);

        // Gaps between the pages.
        int pageMargin = 10;
        // ViewPager takes this margin in raw pixels, so the 10-pixel gap looks narrower on denser
        // screens.
        pager.setPageMargin(pageMargin);
        // Gap's background.
        pager.setPageMarginDrawable(R.drawable.bkg_row_items);

        // The pager is still on item 0 here, so the adapter opens on the first page until the
        // setCurrentItem call at the end of this method.
        refreshPagerAdapter();

        // Need to call this after setContentView
        updateDateLabels();

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            int lastPosition = -1;
            boolean scrollingForward;
            int selectedPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                if (lastPosition != position && (lastPosition != -1)) {
                    lastPosition = position;
                } else {
                    lastPosition = -1;
                }

                if (position > lastPosition) {
                    scrollingForward = true;
                } else if (position < lastPosition) {
                    scrollingForward = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Only remembered here; the day is saved once scrolling goes idle, so pages passed
                // during a fling are not stored.
                selectedPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // SCROLL_STATE_IDLE is reported when a drag or settle animation has finished.
                boolean scrolling = (state != ViewPager.SCROLL_STATE_IDLE);

                if (!scrolling) {
                    // Page changed to currentIndex, remember that for the next time we display it
                    currentDay.dayNumber = selectedPosition + 1;

                    // Saved through the trip DAO together with the trip's id and position.
                    getTripDao().setCurrentDay(currentDay.dayNumber, currentDay.tripId, currentDay.position);

                    // Update the date labels
                    updateDateLabels();
                }
            }

        });

        // Initiate a generic layout inflater
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The reorder button either hands off to a dialog, reorders at once with a usable
        // location, or waits for a fix from locationManager.
        findViewById(R.id.orderReorderLL).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final TripSettings s = TripSettings.getInstance(getTripDao());
                // In dialog mode SwitchOrderDialogFragment takes over and no reorder starts from
                // this click.
                if (s.orderDialogMode) {
                    // Reorder dialog
                    Navigator.getInstance();
                    SwitchOrderDialogFragment.newInstance(getSupportFragmentManager());
                    return;
                }

                // GPS off: a dialog has been shown, nothing more is done.
                if (ensureGpsEnabled()) {
                    return;
                }

                // A recent stored fix is tried before any updates are requested; it stays in the
                // field for later taps.
                if (location == null) {
                    location = com.velbevik.util.GeoUtils.findRecentLocation(getApplicationContext());
                }

                // A fix outside the destination counts as unusable as well, so the screen then
                // waits for a new one behind the dialog.
                if ((location == null) || !checkLocationAtDestination(location, tripDatabase, false)) {
                    // We do not have a usable location yet, wait for one
                    progressDialog = showWaitingDialog(getString(R.string.Please_wait_while_we_re_order_your_trip_itinerary));

                    locationManager.start(TripActivitySwitchActivity.this, new LocationCallback() {
                        @Override
                        public void onLocation(Location location) {
                            try {
                                // On success the task dismisses the dialog itself in
                                // onPostExecute.
                                if (checkLocationAtDestination(location, tripDatabase, true)) {
                                    new ItineraryReorderTask(TripActivitySwitchActivity.this).execute();
                                } else {
                                    if (location != null) {
                                        runOnUiThread(dismissDialogTask);
                                        // We are still outside of the city
                                    } else {
                                        // No network, no last location: tell the user.
                                        isLocationReady();
                                        // Stop Spinning wheel
                                        runOnUiThread(dismissDialogTask);
                                    }

                                }
                            } catch (Exception ex) {
                            }
                        }
                    });
                } else {
                    // The location is already usable, so the reorder starts at once and the task's
                    // onPostExecute closes this dialog.
                    progressDialog = showWaitingDialog(getString(R.string.Please_wait_while_we_re_order_your_trip_itinerary));
                    new ItineraryReorderTask(TripActivitySwitchActivity.this).execute();
                }
            }
        });

        findViewById(R.id.switchDayLL).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Navigator.getInstance();
                SwitchDayDialogFragment.show(getSupportFragmentManager());
            }
        });

        // Day numbers start at 1 and pages at 0, so day 1 opens page 0.
        pager.setCurrentItem(currentDay.dayNumber - 1);
    }

    /**
     * Both stay null until initServices builds them and again after onDestroy.
     */
    private SimpleDateFormat dayNumberFormat = null;
    private SimpleDateFormat dayNameFormat = null;

    /**
     * Shows the week day name and the day number of the current day.
     */
    final void updateDateLabels() {
        // Any of these can be null after skipped setup, a failed format or onDestroy; in each case
        // the labels keep their current text.
        if (dayNumberFormat != null && dayNameFormat != null && dateView != null && dayNumberView != null && currentDay != null) {
            // A day with no date also leaves both labels unchanged.
            final Date dayDate = currentDay.getDateOfDay();
            if (dayDate != null) {
                dateView.setText(dayNameFormat.format(dayDate));
                dayNumberView.setText(dayNumberFormat.format(dayDate));
            }
        }
    }

    /**
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Clears the reference fields after the superclass teardown; updateDateLabels checks for
        // the nulls this leaves.
        super.onDestroy();

        this.inflater = null;
        this.location = null;
        this.currentPoi = null;

        AppUtils.clearArray(this.columnNames);
        this.columnNames = null;
        this.visitOrderKey = null;
        this.startingPointKey = null;
        this.separatorViewKey = null;
        this.hasPoiItemKey = null;

        this.currentDay = null;
        this.pager = null;
        this.progressDialog = null;
        this.dateView = null;
        this.dayNumberView = null;
        this.dayNumberFormat = null;
        this.dayNameFormat = null;
    }

    /**
     * Recreates the pager adapter, keeping the current page.
     */
    private void refreshPagerAdapter() {

        // Read before setAdapter, which can reset the current item, and set back afterwards so the
        // user stays on the same day.
        final int currentIndex = pager.getCurrentItem();

        // A new adapter on every call recreates the pages, so they show the latest visits and
        // photos.
        TripDayPagerAdapter a = new TripDayPagerAdapter(this, getSupportFragmentManager());

        pager.setAdapter(a);

        // Restore the current page
        pager.setCurrentItem(currentIndex);

    }

    @Override
    public String getCurrentSubjectKey() {
        // Each key joins a fixed prefix, the runtime class name and the configured app name with
        // underscores, so keys differ per screen and per app; getSubtitle uses TripMapActivity's
        // class name instead.
        return ("KY_CURRENT_SUBJECT_" + this.getClass().getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName());
    }

    @Override
    public String getSubtitle() {
        return ("KY_MAP_MODE_" + TripMapActivity.class.getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName());
    }

    @Override
    public String getCategory() {
        return ("id_poi_key_of_br_" + this.getClass().getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName());
    }

    @Override
    public String getPositionKey() {
        return ("CURRENT_POSITION_POI_" + this.getClass().getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName());
    }

    @Override
    public String getHint() {
        return ("KY_HAS_VIEW_PAGER_" + this.getClass().getName() + "_" + AppConfig.getInstance(getApplicationContext()).getAppName());
    }

    /**
     * Builds the cursor of the promoted POIs and their visits for the given day.
     */
    MatrixCursor buildVisitCursor(int dayNumber) {

        // Columns follow columnNames, so every addRow array below must list its 19 values in that
        // order; MatrixCursor rejects a row of any other length.
        final MatrixCursor c = new MatrixCursor(columnNames);

        // Counts visit rows across all POIs of the day from 1 and advances only after each one, so
        // two visits under the first POI and one under the second get 1, 2 and 3.
        int orderIndex = 1;

        int poiId;
        int visitId;
        String subtitle;
        float rating;
        Cursor visits;
        
        // Loaded once per call into the shared currentPoi field; when non-null it supplies the
        // visit row for flagged POIs.
        currentPoi = getTripDao().loadAccommodation(dayNumber, currentDay.tripId, true);

        Cursor promotedCursor = null;
        try {
            // Column 0 of each row is used as the POI id and column 1, when equal to 1, chooses
            // the accommodation branch.
            promotedCursor = getTripDao().getAllPeriodTypes();
            // If the activity starts finishing, the loop stops and the rows built so far are
            // returned.
            while ((promotedCursor != null) && promotedCursor.moveToNext() && !isFinishing()) {

                poiId = promotedCursor.getInt(0);
                // The header row uses the negated id, so POI 7 gets id -7, while sequence keeps
                // the positive 7 for the period-type column.
                PointOfInterest aPoi = new PointOfInterest((poiId * -1));
                aPoi.promoted = true;
                aPoi.title = getTripDao().getAttractionName(poiId);
                aPoi.sequence = poiId;
                aPoi.selectedIndex = dayNumber;

                // Adds two rows, the header and the accommodation as its visit, and skips the
                // visit query through continue.
                if (promotedCursor.getInt(1) == 1 && currentPoi != null) {
                    // This promoted POI is a favorite and current day has a visit
                    aPoi.isFavorite = true;

                    // Add the Favorite
                    c.addRow((new Object[] { Integer.valueOf(aPoi.dbId), Float.valueOf(aPoi.scale), aPoi.title, aPoi.iconUrl, aPoi.subtitle, Integer
                            .valueOf(aPoi.selectedIndex), Integer.valueOf(aPoi.sequence), Integer.valueOf(aPoi.priority), Double.valueOf(aPoi.getLatitude()),
                            Double.valueOf(aPoi.getLongitude()), Integer.valueOf(aPoi.position), Integer.valueOf(aPoi.poiId), Integer.valueOf(aPoi.active ? 1 : 0),
                            Integer.valueOf(aPoi.promoted ? 1 : 0), Integer.valueOf(aPoi.isFavorite ? 1 : 0), aPoi.notes, Integer.valueOf(aPoi.subjectId),
                            aPoi.typeName, Integer.valueOf(0) }));

                    // Add the Visit so we have two views.
                    currentPoi.promoted = false;
                    // This puts 1 in the starting-point column and 0 in the separator column,
                    // unlike the header row above.
                    currentPoi.active = true;
                    currentPoi.sequence = poiId;
                    currentPoi.selectedIndex = dayNumber;
                    // Takes the current orderIndex without advancing it, so the next visit row
                    // gets the same order value.
                    currentPoi.priority = orderIndex;

                    // This is my visit
                    c.addRow((new Object[] { Integer.valueOf(currentPoi.dbId), Float.valueOf(currentPoi.scale), currentPoi.title, currentPoi.iconUrl,
                            currentPoi.subtitle, Integer.valueOf(currentPoi.selectedIndex), Integer.valueOf(currentPoi.sequence),
                            Integer.valueOf(currentPoi.priority), Double.valueOf(currentPoi.getLatitude()), Double.valueOf(currentPoi.getLongitude()), Integer.valueOf(currentPoi.position),
                            Integer.valueOf(currentPoi.poiId), Integer.valueOf(currentPoi.active ? 1 : 0), Integer.valueOf(currentPoi.promoted ? 1 : 0),
                            Integer.valueOf(currentPoi.isFavorite ? 1 : 0), currentPoi.notes, Integer.valueOf(currentPoi.subjectId), currentPoi.typeName,
                            Integer.valueOf(0) }));
                    continue;
                }

                // Reset so the finally block never closes the previous POI's cursor a second time
                // if the query throws.
                visits = null;
                try {
                    // Check if this pois has visits
                    visits = getTripDao().queryVisitsByDayAndPeriod(dayNumber, poiId);
                    // Favorite here means the query returned at least one visit for this day and
                    // POI; a null cursor counts as none.
                    aPoi.isFavorite = (visits == null ? false : visits.getCount() > 0);
                    // On a dirty day a header with no visits is dropped, while a null cursor still
                    // gets its header.
                    if ((currentDay.isDirty) && (visits != null) && (visits.getCount() <= 0)) {
                        // We should not add it to the cursor.
                    } else {
                        // Add the Favorite
                        c.addRow((new Object[] { Integer.valueOf(aPoi.dbId), Float.valueOf(aPoi.scale), aPoi.title, aPoi.iconUrl, aPoi.subtitle, Integer.valueOf(aPoi.selectedIndex),
                                Integer.valueOf(aPoi.sequence), Integer.valueOf(aPoi.priority), Double.valueOf(aPoi.getLatitude()), Double.valueOf(aPoi.getLongitude()), Integer.valueOf(aPoi.position),
                                Integer.valueOf(aPoi.poiId), Integer.valueOf(aPoi.active ? 1 : 0), Integer.valueOf(aPoi.promoted ? 1 : 0),
                                Integer.valueOf(aPoi.isFavorite ? 1 : 0), aPoi.notes, Integer.valueOf(-1), "", Integer.valueOf(0) }));
                    }

                    // Add all visits of this POI
                    while ((!isFinishing()) && (visits != null) && visits.moveToNext()) {

                        // Only the picture column is checked for absence; any other missing column
                        // makes its getter fail, and the catch below skips the rest of this POI's
                        // visits.
                        visitId = visits.getInt(visits.getColumnIndex("_id"));
                        rating = visits.getFloat(visits.getColumnIndex("ZA_ZRATING"));

                        subtitle = visits.getString(visits.getColumnIndex("ZA_ZNAME"));
                        int position = visits.getColumnIndex("ZA_ZPICTURE");
                        String iconUrl = null;
                        if (position >= 0) {
                            iconUrl = visits.getString(position);
                        }

                        final String typeName = visits.getString(visits.getColumnIndex("ZCATEGORY_ZNAME"));

                        // Visit rows put 0 in all three flag columns, orderIndex in the
                        // visit-order column and the POI id in the period-type column.
                        c.addRow((new Object[] { Integer.valueOf(visitId), Float.valueOf(rating), subtitle, iconUrl, typeName, Integer.valueOf(dayNumber),
                                Integer.valueOf(poiId), Integer.valueOf(orderIndex), Double.valueOf(visits.getDouble(visits.getColumnIndex("ZA_ZLATITUDE"))),
                                Double.valueOf(visits.getDouble(visits.getColumnIndex("ZA_ZLONGITUDE"))),
                                Integer.valueOf(visits.getInt(visits.getColumnIndex("ZVISIT_ZORDERINPERIOD"))),
                                Integer.valueOf(visits.getInt(visits.getColumnIndex("ZA_ZIDMTRIP"))), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0),
                                visits.getString(visits.getColumnIndex("ZCITYAREA_ZNAME")), Integer.valueOf(visits.getInt(visits.getColumnIndex("ZIDMTRIP"))),
                                visits.getString(visits.getColumnIndex("ZSYMBOL")), Integer.valueOf(visits.getInt(visits.getColumnIndex("ZPOIVISIT_ZVISITED"))) }));

                        // Order index increments here
                        orderIndex++;
                    }
                } catch (Exception ex) {
                    // Skip this POI and go on with the next one
                } finally {
                    // Runs on success and after a caught exception alike, so each visit cursor is
                    // closed before the next POI.
                    if (visits != null) {
                        visits.close();
                    }
                }
            }
        } catch (Exception ex) {

        } finally {
            // Closes the outer cursor even when an exception ended the loop.
            if (promotedCursor != null) {
                promotedCursor.close();
            }
        }

        // Returned even after an exception, holding only the rows added before it.
        return c;
    }

    /**
     * Shows the given picture in the view, unless images are hidden.
     */
    void loadPicture(ImageView view, String picture) {
        // Any OutOfMemoryError raised while loading is swallowed, leaving the view as it was.
        try {
            if (!imagesHidden) {
                view.setVisibility(View.VISIBLE);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                // With billing required the pictures are read from the "pictures" folder.
                // Otherwise the loader uses the settings DAO.
                if (isBillingRequired()) {
                    getUiComponent().displayThumbnail(picture, "pictures", view, getApplicationContext());
                } else {
                    getUiComponent().display(picture, view, getSettingsDao(), getApplicationContext(), false, false, false);
                }
            }
        } catch (OutOfMemoryError e) {
        }
    }

    @Override
    public void onVisitSelected() {
        // Rebuilding the pager reloads the pages so the chosen visit shows up.
        refreshPagerAdapter();
    }

    @Override
    public void onVisitSaved() {
        // When the trip's first day has an accommodation period type, currentPoi is replaced by a
        // newly loaded accommodation; if none is found, the old object's dbId is first set to -8.
        if(getTripDao().isAccommodationPeriodType(currentDay.firstDay)){
            PointOfInterest favoritePoi = getTripDao().loadAccommodation(-1, -1, true);
            if(favoritePoi == null && currentPoi != null)
                currentPoi.dbId = -8;
            currentPoi = favoritePoi;
        }
        refreshPagerAdapter();
        refreshPagerAdapter();
        MtripUtils.showShortToast(this, R.string.Removed_from_your_itinerary);

    }

    @Override
    public void onVisitUpdated() {
        // Labels are refreshed before the pager is rebuilt with the updated visits.
        updateDateLabels();
        refreshPagerAdapter();
    }

}
