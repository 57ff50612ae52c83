/*
 * Holds the views of one journal row, hides its delete area and sets the title font;
 * JournalMainAdapter fills the fields and stores the journal id on each bind.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.util.FontManager;
import com.quito.guide.R;

final class JournalMainViewHolder {
	public final TextView titleView;
	public ImageView photoView;
	public TextView placeCountView;
	public TextView noteCountView;
	public TextView pictureCountView;
	public TextView dateView;
	protected int journalId;
    final GuideTripJournalMainSelectionActivity activity;
	public TextView pathView;

    public JournalMainViewHolder(GuideTripJournalMainSelectionActivity activity, View view) {
        this.activity = activity;

        // Rows in this list never show delete controls, so that container is taken out of the
        // layout.
        view.findViewById(R.id.deleteLL).setVisibility(View.GONE);
        this.titleView = (TextView) view
                .findViewById(R.id.titleTripJournalTV);
        // The typeface is fetched with the application context, not the activity.
        this.titleView.setTypeface(FontManager
                .getOpenSansRegularTypeface(view.getContext().getApplicationContext()));

		this.photoView = (ImageView) view.findViewById(R.id.photoIV);

		this.placeCountView = (TextView) view
				.findViewById(R.id.numberOfPlaceTV);

		this.noteCountView = (TextView) view.findViewById(R.id.numberOfNoteTV);

		this.pictureCountView = (TextView) view
				.findViewById(R.id.numberOfPictureTV);

		this.pathView = (TextView) view.findViewById(R.id.userPathTV);

		this.dateView = (TextView) view.findViewById(R.id.tripDateTV);
    }
}
