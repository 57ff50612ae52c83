/*
 * Builds PoiAnnotation markers for the map screens and holds small view helpers for list rows and
 * screens. Every marker path ends in the four-argument createAnnotation, which wraps an id,
 * coordinates and a marker view. Stop markers get their view from BalloonFactory and then a
 * subject id. Position pins reuse the inflated user marker. The row helper reads two cursor
 * columns defensively, and the sort-mode helper checks a saved preference before it falls back on
 * the kind of list. Many public methods are plain aliases of one implementation, so a change to
 * the implementation changes all of them.
 */
package com.velbevik.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.dao.TripDao;
import com.velbevik.enums.DateMode;
import com.velbevik.model.PoiAnnotation;
import com.velbevik.model.Trip;
import com.velbevik.osm.views.balloons.BalloonFactory;
import com.quito.guide.R;

/**
 * Markers and annotations of the SK maps (points of interest, the user's position, itinerary
 * stops) and small helpers the list and map screens share.
 */
public final class MarkerFactory {

    /**
     * The private constructor keeps this class from being instantiated, because it only holds
     * static helpers.
     */
    private MarkerFactory() {
    }

    /* * * Map markers * * */

    /**
     * A point of interest shown by the given marker view; the id is the point's id.
     */
    public static PoiAnnotation createAnnotation(int id, double latitude, double longitude, View markerView) {
        return new PoiAnnotation(id, latitude, longitude, markerView);
    }

    /**
     * This alias gives the same annotation as createAnnotation with a view.
     */
    public static PoiAnnotation createViewAnnotation(int id, double latitude, double longitude, View markerView) {
        return createAnnotation(id, latitude, longitude, markerView);
    }

    /**
     * A stop of the trip: the marker in its subject colour with its symbol.
     */
    public static PoiAnnotation createAnnotation(int id, double latitude, double longitude, int color, String symbol,
            Context context, int subjectId) {
        // The marker view is inflated from marker_layout in the subject colour and symbol before
        // the annotation exists. The subject id is set afterwards, so the shared construction path
        // stays the four-argument overload.
        PoiAnnotation annotation = createAnnotation(id, latitude, longitude,
                BalloonFactory.createMarkerView(color, symbol, context, R.layout.marker_layout));
        annotation.setSubjectId(subjectId);
        return annotation;
    }

    /**
     * A point marked with the user's position pin (the chosen point, the next routing advice).
     */
    public static PoiAnnotation createMarker(int id, double latitude, double longitude, Context context) {
        return createAnnotation(id, latitude, longitude, BalloonFactory.inflateUserMarker(context));
    }

    /**
     * This overload takes a ready view instead of inflating the user pin.
     */
    public static PoiAnnotation createMarker(int id, double latitude, double longitude, View markerView) {
        return createAnnotation(id, latitude, longitude, markerView);
    }

    /**
     * Hides the plain background shown until the map surface exists.
     */
    public static void hideView(View view) {
        // A null view is ignored, so callers may pass a view their layout lacks.
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * hideFakeBackground and clearBackground only set GONE. Nothing is removed from the layout, so
     * setVisibility can show the view again.
     */
    public static void hideFakeBackground(View view) {
        hideView(view);
    }

    public static void clearBackground(View view) {
        hideView(view);
    }

    /* * * List rows * * */

    /**
     * Shows the city area of the row, with its municipality after it when withMunicipality is
     * set ("area - municipality"; the municipality alone when the area is empty). The view is
     * hidden when there is nothing to show; the result tells whether something is shown.
     */
    public static boolean bindCityArea(TextView view, boolean withMunicipality, Cursor cursor, int municipalityColumn,
            int cityAreaColumn) {
        // column always returns a trimmed string, never null, so the length checks below need no
        // null test.
        String area = column(cursor, cityAreaColumn);
        // When withMunicipality is false the municipality counts as empty, so only the area can be
        // shown.
        String municipality = withMunicipality ? column(cursor, municipalityColumn) : "";
        String text;
        // The municipality is dropped when it equals the area ignoring case. Area "Centro" with
        // municipality "centro" gives "Centro", while "Centro" with "Norte" gives "Centro -
        // Norte".
        if (area.length() > 0 && municipality.length() > 0 && !area.equalsIgnoreCase(municipality)) {
            text = area + " - " + municipality;
        } else if (area.length() > 0) {
            text = area;
        } else {
            text = municipality;
        }
        // With no view the method only reports whether there would be text, so it also serves as a
        // check.
        if (view == null) {
            return text.length() > 0;
        }
        if (text.length() > 0) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
            return true;
        }
        // The text is cleared as well as hidden, so a reused row never keeps the previous row's
        // area.
        view.setText("");
        view.setVisibility(View.GONE);
        return false;
    }

    /**
     * setCityAreaText, setMunicipalityAndArea and setAreaText all delegate to bindCityArea and
     * drop its boolean result.
     */
    public static void setCityAreaText(TextView view, boolean withMunicipality, Cursor cursor, int municipalityColumn,
            int cityAreaColumn) {
        bindCityArea(view, withMunicipality, cursor, municipalityColumn, cityAreaColumn);
    }

    public static void setMunicipalityAndArea(TextView view, boolean withMunicipality, Cursor cursor, int municipalityColumn,
            int cityAreaColumn) {
        bindCityArea(view, withMunicipality, cursor, municipalityColumn, cityAreaColumn);
    }

    public static void setAreaText(TextView view, boolean withMunicipality, Cursor cursor, int municipalityColumn,
            int cityAreaColumn) {
        bindCityArea(view, withMunicipality, cursor, municipalityColumn, cityAreaColumn);
    }

    private static String column(Cursor cursor, int index) {
        // A null cursor, an index outside the cursor's columns and an SQL NULL all read as an
        // empty string, so a column missing from a query does not throw.
        if (cursor == null || index < 0 || index >= cursor.getColumnCount() || cursor.isNull(index)) {
            return "";
        }
        String value = cursor.getString(index);
        return value != null ? value.trim() : "";
    }

    /**
     * Columns of the guide grid: three on a tablet, two on a phone.
     */
    public static int getColumnCount(Context context) {
        return StringUtils.isTablet(context.getResources()) ? 3 : 2;
    }

    /**
     * The sort mode of a list: the one saved under key, else DATES for a list sorted by dates
     * (TRIP_DATES while a trip is current), else DISTANCE. A tour list has no filter, so it
     * stays on DISTANCE.
     */
    public static DateMode resolveDateMode(int subjectId, boolean byDates, boolean tour, Trip trip, String key,
            TripDao tripDao) {
        // A tour list returns DISTANCE before the preference is read, so a saved mode never
        // applies to it.
        if (tour) {
            return DateMode.DISTANCE;
        }
        // The saved mode is read only when there is a key and a DAO that carries a context. The
        // preference default of -1, and any stored value of 0 or below, fall through to the
        // defaults.
        if (key != null && tripDao != null && tripDao.context != null) {
            int saved = AppPreferences.getInstance(tripDao.context).getInt(key, -1);
            if (saved > 0) {
                try {
                    // If fromId throws IllegalArgumentException for an id it does not know, the
                    // exception is caught, so a stale stored value falls back instead of crashing.
                    return DateMode.fromId(saved);
                } catch (IllegalArgumentException e) {
                    // not a sort key id: the default below
                }
            }
        }
        if (byDates) {
            // For example, byDates with a trip whose tripId is 5 gives TRIP_DATES, while a null
            // trip or a tripId of 0 gives DATES.
            return trip != null && trip.tripId > 0 ? DateMode.TRIP_DATES : DateMode.DATES;
        }
        return DateMode.DISTANCE;
    }

    /**
     * getListMode and createDateMode are aliases of resolveDateMode.
     */
    public static DateMode getListMode(int subjectId, boolean byDates, boolean tour, Trip trip, String key,
            TripDao tripDao) {
        return resolveDateMode(subjectId, byDates, tour, trip, key, tripDao);
    }

    public static DateMode createDateMode(int subjectId, boolean byDates, boolean tour, Trip trip, String key,
            TripDao tripDao) {
        return resolveDateMode(subjectId, byDates, tour, trip, key, tripDao);
    }

    /* * * Screens * * */

    /**
     * Shows or hides the tab bar of the screen (visibility is View.VISIBLE, INVISIBLE or GONE).
     */
    public static void setBarVisibility(FragmentActivity activity, int visibility) {
        // A null activity is ignored, so a call after the fragment has detached does nothing.
        if (activity == null) {
            return;
        }
        // The root view of the fragment registered as toolbarFragment is used first. Without such
        // a fragment, a plain view with that id in the activity is used, and when neither exists
        // nothing changes.
        Fragment toolbar = activity.getSupportFragmentManager().findFragmentById(R.id.toolbarFragment);
        View bar = toolbar != null ? toolbar.getView() : activity.findViewById(R.id.toolbarFragment);
        if (bar != null) {
            bar.setVisibility(visibility);
        }
    }

    /**
     * init and initialize only delegate to setBarVisibility.
     */
    public static void init(FragmentActivity activity, int visibility) {
        setBarVisibility(activity, visibility);
    }

    public static void initialize(FragmentActivity activity, int visibility) {
        setBarVisibility(activity, visibility);
    }

    /**
     * Label of the button that closes the "no connection" dialog.
     */
    public static String getCancelLabel(Context context) {
        return context.getString(R.string.Cancel);
    }

    /**
     * getDialogTitle and getActivityTag both return the Cancel string.
     */
    public static String getDialogTitle(Context context) {
        return getCancelLabel(context);
    }

    public static String getActivityTag(Context context) {
        return getCancelLabel(context);
    }

    /**
     * Shows the image at once (no fade-in); the drawable may be a pending download, which the
     * loader finds again through the view's drawable.
     */
    public static void setImage(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }

    public static void setImage(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    /**
     * Puts the picture in an image view, or behind any other view.
     */
    public static void applyDrawable(View view, BitmapDrawable drawable) {
        // An ImageView gets the drawable as its content, any other non-null view gets it as its
        // background, and a null view is ignored.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else if (view != null) {
            view.setBackgroundDrawable(drawable);
        }
    }
}
