/*
 * Holds the three text views of one direction banner page, found once in the inflated layout, plus
 * the advice's coordinates so the page keeps the position it shows.
 */
package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

final class DirectionAdviceViewHolder {
	
	public final TextView directionView;
	
	public final TextView instructionsView;
	
	public final TextView distanceView;
	
	public double latitude;
	
	public double longitude;

	public DirectionAdviceViewHolder(View view) {
		super();
		directionView = (TextView) view.findViewById(R.id.directionTV);
		instructionsView = (TextView) view.findViewById(R.id.directionsInstructionsTV);
		distanceView = (TextView) view.findViewById(R.id.distanceTV);
	}

}
