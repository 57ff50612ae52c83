/*
 * Recycler view holder for a user-picture item of TripActivityFragmentTravel; it caches the
 * userPic image view and carries public item, row and section indices that this class never sets.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.view.component.PositionImageView;
import com.quito.guide.R;

final class TravelUserViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
    public int itemIndex;
    public int rowIndex;
    public int sectionIndex;
    final PositionImageView userPicView;
    final TripActivityFragmentTravel owner;

    public TravelUserViewHolder(final TripActivityFragmentTravel fragment, final View itemView) {
        super(itemView);
        owner = fragment;
        userPicView = (PositionImageView) itemView.findViewById(R.id.userPic);
    }
}
