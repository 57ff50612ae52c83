package com.velbevik.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RemoveButtonTextView;
import com.quito.guide.R;

/**
 * A holder for an editable guide row
 *
 */
final class EditViewHolder {

	/** The guide picture */
	public PositionImageView photoView;
	/**
	 * Views come from the edit row layout; photoView must be a PositionImageView.
	 */
	public final TextView titleView;
	public RemoveButtonTextView removeButton;
	public View removeContainer;
	public final Button clearButton;
	/**
	 * The guide code bound to this row, used by the click listeners.
	 */
	public String code;
	final GuideIAMtripEditActivity activity;

	/** Whether the guide is free */
	public boolean selected;

	/**
	 * Constructs a new holder
	 *
	 * @param activity
	 *            the owning activity
	 * @param view
	 *            the view from which to get the components
	 */
	public EditViewHolder(final GuideIAMtripEditActivity activity,final View view) {
		this.activity = activity;
		this.photoView = (PositionImageView) view.findViewById(R.id.photoIV);
		this.titleView = (TextView) view.findViewById(R.id.poiTitleTV);
		clearButton = (Button) view.findViewById(R.id.clearDataBtn);
		removeButton = (RemoveButtonTextView) view.findViewById(R.id.removeIV_ref);
		removeContainer = view.findViewById(R.id.removeIVRL);
	}
}
