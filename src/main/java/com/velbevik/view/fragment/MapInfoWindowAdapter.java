/*
 * Builds a custom info window for map markers from the marker's title and comma-separated snippet.
 * BaseMapFragment.onMapReady installs it on the Google map.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.velbevik.util.FontManager;
import com.velbevik.view.component.RatingTextView;
import com.quito.guide.R;

final class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    View infoView;
    final BaseMapFragment owner;

    MapInfoWindowAdapter(final BaseMapFragment baseMapFragment) {
        owner = baseMapFragment;
    }

    @Override
    public final View getInfoContents(final Marker marker) {
        // Returning null here as well means the map falls back to its default window when
        // getInfoWindow also returns null.
        return null;
    }

    // Defines the contents of the InfoWindow
    @Override
    public final View getInfoWindow(final Marker marker) {
        View v = null;
        try {
            // The snippet needs at least five comma-separated fields: index 1 is the rating, index
            // 3 a decimal colour int and index 4 the icon text. For example, "a,4.5,b,255,X" gives
            // rating 4.5, colour 255 and icon "X".
            final String[] subjectRating = marker.getSnippet().split(",");
            // One view is inflated once and reused for every marker, being refilled on each call.
            if (infoView == null) {
                infoView = owner.getActivity().getLayoutInflater().inflate(R.layout.custom_balloon_overlay_osm, null);
            }
            infoView.findViewById(R.id.iconSubject1BkgLL).setBackgroundColor(Integer.valueOf(subjectRating[3]));
            final TextView icon = (TextView) infoView.findViewById(R.id.iconSubject1ITV);
            icon.setTypeface(FontManager.getMtripSubjectsTypeface(owner.getActivity().getApplicationContext()));
            icon.setText(subjectRating[4]);
            ((TextView) infoView.findViewById(R.id.balloon_item_title)).setText(marker.getTitle());
            ((RatingTextView) infoView.findViewById(R.id.poiRatingBarRB)).setRating(Float.valueOf(subjectRating[1]),
                    true);
            // Any parse or lookup failure skips this line, so null is returned and the map shows
            // its default window.
            v = infoView;
        } catch (final Exception e) {
        }
        return v;
    }

}
