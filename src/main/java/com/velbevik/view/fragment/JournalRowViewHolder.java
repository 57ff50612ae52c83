/*
 * Holds the views of one journal row, looked up once when JournalRowAdapter inflates the row, plus
 * the trip id the adapter binds to it. The photo height is fixed at a third of the screen height
 * from TripSettings, e.g. 1920 pixels gives 640.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.util.TripSettings;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

final class JournalRowViewHolder {
	public TextView dateView;
	public TextView pathView;
	public TextView pictureCountView;
	public TextView noteCountView;
	public TextView placeCountView;
	/**
	 * Set by bindView and read by the delete listener; it is not assigned here.
	 */
	protected int tripId;
	public final TextView titleView;
	public ImageView photoView;
	//delete
	ViewGroup deleteLayout;
	View deleteButton;
	private View noPictureView;
	final GuideTripJournalMainFragment fragment;
	
	public JournalRowViewHolder(final GuideTripJournalMainFragment fragment, final View v) {
		this.fragment = fragment;
		this.noPictureView = v.findViewById(R.id.noPictureIcon);
		//delete
		deleteLayout = (ViewGroup) v.findViewById(R.id.deleteLL);
		deleteButton = v.findViewById(R.id.deleteBtn);
		this.titleView = (TextView) v.findViewById(R.id.titleTripJournalTV);
		this.photoView = (ImageView) v.findViewById(R.id.photoIV);
		// The activity must be an AbstractMtripActivity to reach the trip settings.
		this.photoView.getLayoutParams().height = TripSettings.getInstance(((AbstractMtripActivity) fragment.getActivity()).getTripDao()).screenHeight / 3;
		this.placeCountView = (TextView) v.findViewById(R.id.numberOfPlaceTV);
		this.noteCountView = (TextView) v.findViewById(R.id.numberOfNoteTV);
		this.pictureCountView = (TextView) v.findViewById(R.id.numberOfPictureTV);
		this.pathView = (TextView) v.findViewById(R.id.userPathTV);
		this.dateView = (TextView) v.findViewById(R.id.tripDateTV);
	}
}
