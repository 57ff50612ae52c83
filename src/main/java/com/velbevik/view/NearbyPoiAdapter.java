/*
 * Binds a cursor of nearby points of interest into list rows. Each row shows a name, category,
 * city area, rating, price level, distance, a compass heading and flags for favorite, visited and
 * used in trip. Column indexes are looked up by name whenever a cursor is set through changeCursor
 * or swapCursor. bindView reads them for each row together with state held on the activity, such
 * as whether thumbnails show, sorting, location and units. newView only inflates the row and
 * attaches a NearbyPoiViewHolder, and all per-row content is set in bindView.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.GeoUtils;
import com.velbevik.util.MarkerFactory;
import com.velbevik.util.TripSettings;
import com.quito.guide.R;

final class NearbyPoiAdapter extends ResourceCursorAdapter {

    final AbstractGuideAroundActivity activity;
    
    /**
     * These all stay 0 until a cursor arrives; getColumnIndex leaves -1 for any name the cursor
     * lacks.
     */
    private int idColumn;
    private int municipalityColumn;
    private int pictureColumn;
    private int nameColumn;
    private int ratingColumn;
    private int categoryColumn;
    private int distanceColumn;
    private int latitudeColumn;
    private int longitudeColumn;
    private int priceRangeColumn;
    private int usedInTripColumn;
    private int cityAreaColumn;
    private int favoriteColumn;
    private int visitedColumn;
    private int poiTripColumn;

    /**
     * Read once at construction from the trip settings and passed to the city area binding.
     */
    private boolean isPremium;
    
    public NearbyPoiAdapter(AbstractGuideAroundActivity activity) {
        super(activity.getApplicationContext(), R.layout.guide_near_by_activity_row, null, 0);
        this.activity = activity;
        // The adapter starts with no cursor, so this call leaves the indexes unchanged.
        updateColumnIndices(null);
        isPremium = TripSettings.getInstance(activity.getTripDao()).mtripPackage;
    }

    private void updateColumnIndices(Cursor cursor)
    {
        if (cursor != null) {
            idColumn = cursor.getColumnIndex("_id");
            municipalityColumn = cursor.getColumnIndex("ZA_ZMUNICIPALITY");
            pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
            nameColumn = cursor.getColumnIndex("ZA_ZNAME");
            ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
            categoryColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
            distanceColumn = cursor.getColumnIndex("ZA_ZDISTANCE");
            latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
            longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
            priceRangeColumn = cursor.getColumnIndex("ZA_ZPRICERANGE");
            usedInTripColumn = cursor.getColumnIndex("ZA_ZUSEDINTRIP");
            cityAreaColumn = cursor.getColumnIndex("ZCITYAREA_ZNAME");
            favoriteColumn = cursor.getColumnIndex("ZA_ZFAVORITE");
            visitedColumn = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
            poiTripColumn = cursor.getColumnIndex("ZPOIVISIT_ZTRIP");
        }
    }
    
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
       LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       
       View view = inflater.inflate(R.layout.guide_near_by_activity_row, parent, false);
       
       NearbyPoiViewHolder viewHolder = new NearbyPoiViewHolder(view);
       view.setTag(viewHolder);
       
       return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        
        NearbyPoiViewHolder viewHolder = (NearbyPoiViewHolder) view.getTag();
        int poiId = cursor.getInt(idColumn);
        viewHolder.photoView.defaultText = activity.subjectName;
        viewHolder.rank = poiId;
        // visitState gets the row's cursor position and rank gets the row's id.
        viewHolder.visitState = cursor.getPosition();
        viewHolder.distanceView.setVisibility(View.VISIBLE);
        
        String title = cursor.getString(nameColumn);
        ViewGroup photoView = viewHolder.thumbContainer;
        // A row counts as visited only when the flag is 1 and the visit's trip column equals the
        // activity's defaultSubjectId; a visited flag with another id shows no check mark.
        boolean isVisited = (cursor.getInt(visitedColumn) == 1) && (activity.defaultSubjectId == cursor.getInt(poiTripColumn));

        // The thumbnail container, and the rating below, are shown only while isFavoriteSubject is
        // set on the activity.
        if(activity.isFavoriteSubject)
        {
            photoView.setVisibility(View.VISIBLE);
            activity.loadImage(viewHolder.photoView, cursor.getString(pictureColumn));
        }
        else
        {
            photoView.setVisibility(View.GONE);
        }

        viewHolder.checkVisitedView.setVisibility(isVisited ? View.VISIBLE : View.INVISIBLE);
        
        viewHolder.titleView.setText(title);

        // The title color is changed only when sorting is enabled: mainColor if the point is
        // available at startTime, lightGreyColor otherwise. With sorting off, a recycled row keeps
        // the color it had.
        if (activity.isSortingEnabled()) {
            if (activity.isAvailableOn(activity.startTime, activity.getTripDao(), poiId)) {
                viewHolder.titleView.setTextColor(activity.mainColor);
            } else { 
                viewHolder.titleView.setTextColor(activity.lightGreyColor);
            }
        }
        
        
        if(activity.isFavoriteSubject) {
            viewHolder.ratingView.setVisibility(View.VISIBLE);
            viewHolder.ratingView.setRating(cursor.getFloat(ratingColumn), true);
        } else {
            viewHolder.ratingView.setVisibility(View.INVISIBLE);
        }
        
        // The favorite column is read as a float and compared with 1, so only an exact 1 shows the
        // icon.
        boolean isFavorite = cursor.getFloat(favoriteColumn) == 1;
        if(isFavorite) {
            viewHolder.favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.favoriteIcon.setVisibility(View.INVISIBLE);
        }
        
        boolean usedInTrip = cursor.getInt(usedInTripColumn) == 1;
        viewHolder.useInTripIcon.setVisibility(usedInTrip ? View.VISIBLE : View.INVISIBLE);
        
        viewHolder.addressView.setText(cursor.getString(categoryColumn));

        MarkerFactory.bindCityArea(viewHolder.cityAreaView, this.isPremium, cursor, municipalityColumn,
          this.cityAreaColumn);

        
        double lng = cursor.getDouble(longitudeColumn);
        double lat = cursor.getDouble(latitudeColumn);
        viewHolder.latitude = lat;
        viewHolder.longitude = lng;
        // When the cursor has a distance column, its value is converted by angleToMeters and
        // formatted in the activity's units; otherwise the text is cleared so a recycled row shows
        // no stale distance.
        if(distanceColumn != -1)
        {
            double distance = GeoUtils.angleToMeters(cursor.getDouble(distanceColumn));
            viewHolder.distanceView.setText(GeoUtils.formatDistance(context, distance, activity.metricUnits));
        }
        else
        {
            viewHolder.distanceView.setText("");
        }
        
        // The compass shows only when a location is available and both coordinates are non-zero,
        // so a point stored at 0,0 gets no heading.
        if (activity.isLocationAvailable() && lat != 0 && lng != 0) {
            viewHolder.compassView.setHeading(activity.getDistanceTo(viewHolder.latitude, viewHolder.longitude));
            viewHolder.compassView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.compassView.setVisibility(View.INVISIBLE);
        }
        
        int pricerange = cursor.getInt(priceRangeColumn);
        
        // A price range of 0 or less hides the price view.
        if(pricerange > 0) {
            viewHolder.priceView.setLevel(pricerange, false);
            viewHolder.priceView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.priceView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void changeCursor(Cursor cursor) {
        // Indexes are refreshed before the superclass takes the cursor, so later binds read the
        // new cursor's columns.
        updateColumnIndices(cursor);
        super.changeCursor(cursor);
    }

    @Override
    public final Cursor swapCursor(Cursor cursor) {
        updateColumnIndices(cursor);
        return super.swapCursor(cursor);
    }
}
