/*
 * Feeds voyage cursor rows into a RecyclerView, optionally preceded by one header row. The header
 * exists when the voyage has a description, a logo is present or the trip has documents. In that
 * case getItemCount, getItemViewType and onBindViewHolder each shift positions by one. View type 3
 * is the header, 1 a transport row, and 0 or 2 other rows, chosen from the file name column.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.velbevik.util.StringUtils;
import com.quito.guide.R;

final class VoyageAdapter extends com.velbevik.view.component.list.CursorRecyclerAdapter {
    final GuideVoyageActivity activity;
    /**
     * Set by swapCursor from the first row's VOYAGE_DESCRIPTION; it is false for a null, empty or
     * description-less cursor.
     */
    boolean hasDescription;

	VoyageAdapter(final GuideVoyageActivity activity) {
		super(null);

		this.hasDescription = false;
        this.activity = activity;
	}

	@Override
	public final void bindView(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
		int viewType = this.getItemViewType(position);

        if (viewType == 3) {
            ((VoyageHeaderViewHolder) holder).updateVisibility();
        } else if (viewType == 1) {
            ((FlightHolder) holder).bind(cursor);
        } else {
            ((VoyageHolder) holder).bind(cursor, viewType);
        }
	}

	@Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (this.hasDescription || !this.activity.logoMissing || this.activity.hasTripDocuments) {
            // the header takes the first position
            if (position == 0 || this.moveCursorTo(position - 1)) {
                this.bindView(holder, this.getCursor(), position);
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

	@Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Type 3 gets the header holder, 1 a FlightHolder on the info layout, and any other type a
        // VoyageHolder.
        return viewType == 3 ? new VoyageHeaderViewHolder(this, inflater.inflate(R.layout.guide_voyage_items_header, parent, false)) : (viewType == 1 ? new FlightHolder(
                this.activity, inflater.inflate(R.layout.guide_voyage_items_info, parent, false)) : new VoyageHolder(this.activity, inflater.inflate(
                R.layout.guide_voyage_items, parent, false)));
	}

	@Override
    public final int getItemCount() {
        return super.getItemCount() + (this.hasDescription || !this.activity.logoMissing || this.activity.hasTripDocuments ? 1 : 0);
    }

	@Override
    public final Cursor swapCursor(Cursor cursor) {
        // Only the first row is checked, and moveToFirst leaves the cursor there before the
        // superclass takes it.
        if (cursor != null && cursor.moveToFirst()
                && !StringUtils.isEmpty(cursor.getString(cursor.getColumnIndex("VOYAGE_DESCRIPTION")))) {
			this.hasDescription = true;
        } else {
            this.hasDescription = false;
        }

		return super.swapCursor(cursor);
	}

	@Override
    public final int getItemViewType(int position) {
        if (position == 0 && (this.hasDescription || !this.activity.logoMissing || this.activity.hasTripDocuments)) {
			return 3;
        } else {
            position -= (this.hasDescription || !this.activity.logoMissing || this.activity.hasTripDocuments) ? 1 : 0;

			Cursor cursor = (Cursor) this.getItem(position);
			String type = cursor.getString(this.activity.fileNameColumn);

            // A non-empty transport column gives 1; otherwise an empty file name or "-1" gives 2
            // and any other name gives 0. For example, an empty transport and file "a.pdf" give 0.
            return StringUtils.isEmpty(cursor.getString(this.activity.transportIndex)) ? StringUtils.isEmpty(type) ? 2 : "-1".equalsIgnoreCase(type) ? 2 : 0 : 1;
		}
	}
}
