/*
 * Row holder for tours without a picture that adds a price label to the shared binding. The price
 * comes from the price category column, multiplied by currentArea.rate for booked rows in a
 * special city. It is shown either converted to the selected area's rate and formatted as an
 * integer, or as the plain number with a trailing ".0" removed, followed by the current area's
 * symbol or name.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.velbevik.util.MtripUtils;
import com.velbevik.util.TimeCounter;
import com.quito.guide.R;

class TourNoPictureViewHolder extends AbstractPoiViewHolder {
    final GuideBrowserListAdapter adapter6;
    public TextView priceView;

    /**
     * Build the view holder.
     * @param poiAdapter source adapter
     * @param newItemView The item view to cache in this view holder
     */
    public TourNoPictureViewHolder(final GuideBrowserListAdapter poiAdapter, final View newItemView) {
        super(poiAdapter, newItemView);
        // Same adapter as the base class field; read here for price columns, areas and the number
        // format.
        this.adapter6 = poiAdapter;

        // Get the refs of views
        this.priceView = (TextView) newItemView.findViewById(R.id.priceRangeIV);
    }

    @Override
    public void bindView(final Cursor cursor) {
        super.bindView(cursor);

        new StringBuilder().append(this.getClass().toString())
                .append(".ViewCacheTourAdapterNoPicture.bindDefaultView");
        new TimeCounter();

        // Price gestion
        if (this.adapter6.priceCatColumn != -1 && this.adapter6.bookingIdColumn != -1) {
            this.priceView.setVisibility(View.VISIBLE);

            // Se presente
            double depPrice = -1;
            if (cursor.getString(this.adapter6.priceCatColumn) != null) {
                if (cursor.getInt(this.adapter6.bookingIdColumn) > 0
                        && this.adapter6.activity.specialCity) {
                    depPrice = cursor.getDouble(this.adapter6.priceCatColumn)
                            * this.adapter6.currentArea.rate;
                } else {
                    depPrice = cursor.getDouble(this.adapter6.priceCatColumn);
                }
            }
            if (depPrice > 0) {
                try {
                    // Example: depPrice 100 with a selected rate of 2 and a current rate of 4
                    // gives 50, which is truncated to int and formatted with distanceFormat.
                    if (!this.adapter6.selectedArea.equals(this.adapter6.currentArea) && this.adapter6.distanceFormat != null) {
                        final double unNormalizedPrice = depPrice * this.adapter6.selectedArea.rate
                                / this.adapter6.currentArea.rate;

                        // Try to convert the price...
                        String displayedPrice = this.adapter6.distanceFormat.format((int) unNormalizedPrice);
                        this.priceView.setText(displayedPrice);

                    } else {
                        // Try to remove decimal digit
                        // Cast to string the price
                        String displayedPrice = String.valueOf(depPrice);
                        // If contains a decimal digit
                        int size = displayedPrice.length();
                        // String.valueOf of a double always has digits after the point, so for
                        // example 25.0 becomes "25" while 25.5 stays unchanged.
                        if (displayedPrice.charAt(size - 2) == '.' && displayedPrice.charAt(size- 1) == '0') {
                            // Delete them
                            displayedPrice = displayedPrice.substring(0, size - 2);
                        }

                        String currency = this.adapter6.currentArea.name;
                        // Areas using decimal prices show their symbol; all others show the area
                        // name.
                        final String displayedCurrency = MtripUtils.usesDecimalPrice(this.adapter6.currentArea) ? this.adapter6.currentArea.symbol : currency;
                        displayedPrice = displayedPrice + " " + displayedCurrency;

                        this.priceView.setText(displayedPrice);
                    }
                } catch (Exception e) {
                    // Any exception while formatting leaves the price empty instead of failing the
                    // bind.
                    this.priceView.setText("");
                }
            } else {
                this.priceView.setText("");
            }
        }
    }
}
