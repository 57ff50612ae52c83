/*
 * Bundles the views of one row on the voyage edit screen: the photo, the title, the clear button,
 * and the remove button with its container, each found by id once in the constructor. The owning
 * activity is kept so the row's handlers can reach it.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RemoveButtonTextView;
import com.quito.guide.R;

final class GuideVoyageEditViewHolder {

	public final TextView titleView;

	public final Button clearButton;

	public View removeContainer;

	public RemoveButtonTextView removeButton;

	/**
	 * Not set by the constructor; it is filled in when a row is bound.
	 */
	public String poiId;

	public PositionImageView photoView;

	final GuideVoyageEditActivity activity;

	public GuideVoyageEditViewHolder(final GuideVoyageEditActivity activity, View view) {
		super();
		this.activity = activity;
		photoView = (PositionImageView) view.findViewById(R.id.photoIV);
		titleView = (TextView) view.findViewById(R.id.poiTitleTV);
		clearButton = (Button) view.findViewById(R.id.clearDataBtn);
		removeButton = (RemoveButtonTextView) view.findViewById(R.id.removeIV_ref);
		removeContainer = view.findViewById(R.id.removeIVRL);
	}

}
