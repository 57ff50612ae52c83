/*
 * Turns a list of routing advices into pager pages that show the distance to each advice, its
 * street name and a turn direction. RouteStep advices carry their own turn type. For other
 * advices, the turn comes from RouteFinder.turnFromBearings, which combines the bearing to the
 * previous point (or to the route start for the first advice) with the bearing from the next
 * point. Page views double as pager keys and are removed in destroyItem.
 */
package com.velbevik.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velbevik.enums.TurnType;
import com.velbevik.data.RouteInstruction;
import com.velbevik.data.TurnInstruction;
import com.velbevik.itinerary.RouteFinder;
import com.velbevik.model.RouteStep;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GeoUtils;
import com.quito.guide.R;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.routing.SKRouteAdvice;

import java.util.List;

/**
 * defines the adapter used to handle routing advices
 * 
 */
public final class SkRouteAdviceAdapter extends PagerAdapter {

	/**
	 * list of routing advices
	 */
	final List<SKRouteAdvice> advices;

	/**
	 * Provides the application context and the route start coordinate used for the first advice.
	 */
	final MapViewSKRoutingActivity activity;

	/**
	 * inflates layout
	 */
	LayoutInflater inflater;

	public SkRouteAdviceAdapter(final MapViewSKRoutingActivity activity, List<SKRouteAdvice> advices) {
		super();
		this.activity = activity;
		this.advices = advices;
	}

	/**
	 * retrieves the advice at given index
	 * 
	 * @param index
	 * @return
	 */
	public final SKRouteAdvice getAdvice(final int index) {
		return advices.get(index);
	}

	@Override
	public final int getCount() {
		return advices.size();
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == ((LinearLayout) object);
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		if (inflater == null) {
			inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		View itemView = inflater.inflate(R.layout.directions_banner, container, false);
		final DirectionAdviceViewHolder holder = new DirectionAdviceViewHolder(itemView);

		SKRouteAdvice advice = advices.get(position);
		// Unlike the turn-instruction banner, this one always shows the distance, even when it is
		// zero.
		holder.distanceView.setText(GeoUtils.formatDistance(activity.getApplicationContext(), advice.getDistanceToAdvice(),
				AppPreferences.usesMetricUnits(activity.getApplicationContext())));
		holder.instructionsView.setText(advice.getStreetName());

		// save data
		SKCoordinate coordinate = advice.getAdvicePosition();
		holder.latitude = coordinate.getLatitude();
		holder.longitude = coordinate.getLongitude();

        // add the page to the ViewPager
        ((ViewPager) container).addView(itemView);

        int count = getCount();
        // With a count of 3, position 1 has both neighbours, position 2 takes the last-advice
        // branch and position 0 takes the first-advice branch.
        boolean hasPrevious = (position - 1) >= 0 && (position - 1) < count;
        boolean hasNext = (position + 1) < count;
        

		// A RouteStep supplies its own turn type, so no bearing is computed for it.
		if (advice instanceof RouteStep) {
			holder.instructionsView.setText(advice.getStreetName());
			TurnType turnType = ((RouteStep) advice).details;
			holder.directionView.setText(TurnInstruction.typeToCode(turnType));
		} else if(hasPrevious && hasNext ) {
			SKRouteAdvice prevAdvice = advices.get(position - 1);
			SKRouteAdvice nextAdvice = advices.get(position + 1);
			// When the next advice is a RouteStep, the middle advice is labelled as continuing.
			if (nextAdvice instanceof RouteStep) {
				TurnType turnType = TurnType.CONTINUE;
				holder.instructionsView.setText(RouteInstruction.describe(activity.getApplicationContext(), turnType,
						advice.getStreetName()));
				holder.directionView.setText(TurnInstruction.typeToCode(turnType));
			} else {
				// Compares the bearing from this advice back to the previous one with the bearing
				// from the next advice to this one.
				TurnType turnType = RouteFinder.turnFromBearings(GeoUtils.bearing(
						coordinate, prevAdvice.getAdvicePosition()), GeoUtils.bearing(
						nextAdvice.getAdvicePosition(), coordinate));

				// set advice text
				holder.instructionsView.setText(RouteInstruction.describe(activity.getApplicationContext(), turnType,
						advice.getStreetName()));
				holder.directionView.setText(TurnInstruction.typeToCode(turnType));
			}
		} else if (position == (count - 1)) {
			// last advice: continue
			TurnType turnType = TurnType.CONTINUE;
			
			holder.instructionsView.setText(RouteInstruction.describe(activity.getApplicationContext(), turnType,
					advice.getStreetName()));
			holder.directionView.setText(TurnInstruction.typeToCode(turnType));
		} else if (position == 0) {
			// first advice so compute turnType based on the next advice and
			// starting point of routing
			TurnType turnType = RouteFinder.turnFromBearings(GeoUtils.bearing(
					coordinate, activity.getStartCoordinate()), GeoUtils.bearing(
					advices.get(position + 1).getAdvicePosition(), coordinate));

			// This branch needs two or more advices: a single advice already matched the
			// last-advice branch, so the lookup of the next advice above stays in range.
			holder.instructionsView.setText(RouteInstruction.describe(activity.getApplicationContext(), turnType,
					advice.getStreetName()));
			holder.directionView.setText(TurnInstruction.typeToCode(turnType));
		} else {
			// Any other position shows the street name with no direction label.
			holder.instructionsView.setText(advice.getStreetName());
			holder.directionView.setText(""); //$NON-NLS-1$
		}
		return itemView;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((LinearLayout) object);
	}
}
