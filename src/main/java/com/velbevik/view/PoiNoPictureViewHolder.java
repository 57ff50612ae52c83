package com.velbevik.view;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.TextView;

import com.velbevik.util.GeoUtils;
import com.velbevik.util.MarkerFactory;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TimeCounter;
import com.velbevik.view.component.PriceIconTextView;
import com.quito.guide.R;

/**
 * For poi without picture
 */
class PoiNoPictureViewHolder extends AbstractPoiViewHolder {
    /**
     * Same adapter as the base class field, used for this subclass's extra columns.
     */
    final GuideBrowserListAdapter adapter3;
    public final TextView visitedView;
    public final TextView distanceView;
    public TextView cityAreaView;
    public View separatorView;
    public PriceIconTextView priceRangeView;
    public final TextView addressView;

    /**
     * Build the view holder.
     * @param poiAdapter source adapter
     * @param newItemView The item view to cache in this view holder
     */
    public PoiNoPictureViewHolder(final GuideBrowserListAdapter poiAdapter,
                                  final View newItemView) {
        super(poiAdapter, newItemView);
        this.adapter3 = poiAdapter;

        // Get views
        this.priceRangeView = (PriceIconTextView) newItemView.findViewById(R.id.priceRangeIV);
        this.separatorView = newItemView.findViewById(R.id.separatorPointTV);
        this.cityAreaView = (TextView) newItemView.findViewById(R.id.cityAreaTV);
        this.distanceView = (TextView) newItemView.findViewById(R.id.poiDistanceTV);
        this.addressView = (TextView) newItemView.findViewById(R.id.poiAdressTV);
        this.visitedView = (TextView) newItemView.findViewById(R.id.checkVisiteIV);
    }

    @Override
    public void bindView(final Cursor cursor) {
        super.bindView(cursor);

        new StringBuilder().append(this.getClass().toString())
                .append(".ViewCacheAdapterNoPicture.bindDefaultView");
        new TimeCounter();

        final int idPoi = cursor.getInt(this.adapter3.idColumn);

        // A positive value sets that price level and shows it. Zero or less makes the view
        // INVISIBLE, so it keeps its space.
        final int piceRangeValue = cursor.getInt(this.adapter3.priceRangeColumn);
        // Choose whether to show the details
        final boolean showDetails = !this.adapter3.activity.useMonthFormat;

        // Show price range
        if (piceRangeValue > 0) {
            this.priceRangeView.setLevel(piceRangeValue, false);
            this.priceRangeView.setVisibility(View.VISIBLE);
        } else {
            this.priceRangeView.setVisibility(View.INVISIBLE);
        }

        // Matches the base class's delete-button condition, so the distance disappears on the row
        // that shows delete.
        if (this.adapter3.activity.favoritesOnly
                && this.adapter3.activity.selectedPosition == idPoi) {
            // In delete mode, the distance is not displayed
            this.distanceView.setVisibility(View.GONE);
        } else {
            this.distanceView.setVisibility(View.VISIBLE);
        }

        // the visit check
        final boolean visited = cursor.getInt(this.adapter3.visitedColumn) == 1
                && this.adapter3.activity.startDay == cursor
                        .getInt(this.adapter3.tripColumn);
        // Visited only when the visited column is 1 and the trip column equals the activity's
        // startDay.
        if (visited) {
            this.visitedView.setVisibility(View.VISIBLE);
        } else {
            this.visitedView.setVisibility(View.GONE);
        }
        // The text color is set on every bind, regardless of visibility.
        this.visitedView.setTextColor(this.adapter3.activity.getResources().getColor(
                R.color.darkGreyColor));

        // The month format hides address, city area and separator. The else branch reads the
        // address from categoryNameColumn and hides it when empty.
        if (!showDetails) {
            this.cityAreaView.setVisibility(View.GONE);
            this.separatorView.setVisibility(View.GONE);
            this.addressView.setVisibility(View.GONE);
        } else {
            // Address
            final String address = cursor.getString(this.adapter3.categoryNameColumn);
            this.addressView.setText(address);
            if (StringUtils.isEmpty(address)) {
                this.addressView.setVisibility(View.GONE);
            } else {
                this.addressView.setVisibility(View.VISIBLE);
            }

            // show the cityAreaText only if the value is present
            boolean showSeparatator = false;
            // bindCityArea reports whether it filled the city area view; only then may the
            // separator appear.
            if (showDetails && MarkerFactory.bindCityArea(this.cityAreaView, this.adapter3.useMetric, cursor,this.adapter3.municipalityColumn, this.adapter3.cityAreaColumn)) {
                showSeparatator = true;
            }

            // Outside guide mode the separator's visibility is not changed here, so a reused row
            // keeps its earlier state.
            if (GuideBrowserListActivity.guideMode) {
                if (showSeparatator) {
                    this.separatorView.setVisibility(View.VISIBLE);
                } else {
                    this.separatorView.setVisibility(View.GONE);
                }
            }

        }

        // check if values have been pre-formatted by the adapter
        if (cursor instanceof MatrixCursor) {
            // Rows in a MatrixCursor carry the distance already formatted as text.
            this.distanceView.setText(cursor.getString(this.adapter3.distanceColumn));
        } else if (this.adapter3.activity.lastLocation != null && this.adapter3.distanceColumn != -1) {
            // The distance column holds an angle, which is converted to meters before formatting.
            // This path requires a known last location and the column to be present.
            final double distance = GeoUtils.angleToMeters(cursor
                    .getDouble(this.adapter3.distanceColumn));
            this.distanceView.setText(GeoUtils.formatDistance(this.adapter3.activity.getApplicationContext(),
                    distance, this.adapter3.activity.hasLocationAccess));
        } else if (this.adapter3.activity.lastLocation != null) {
            // Without a distance column, the distance is computed from the last location and the
            // row's coordinates; invalid coordinates give empty text.
            final double longitude = cursor.getDouble(this.adapter3.longitudeColumn);
            final double latitude = cursor.getDouble(this.adapter3.latitudeColumn);
            if (GeoUtils.isValidCoordinate(latitude, longitude)) {
                final double distance = GeoUtils.distanceMeters(
                        this.adapter3.activity.lastLocation
                                .getLatitude(), this.adapter3.activity.lastLocation
                                .getLongitude(), latitude, longitude);
                this.distanceView.setText(GeoUtils.formatDistance(this.adapter3.activity
                        .getApplicationContext(), distance, this.adapter3.activity.hasLocationAccess));
            } else {
                this.distanceView.setText("");
            }
        } else {
            // With no known location, no distance is shown.
            this.distanceView.setText("");
        }
    }
}
