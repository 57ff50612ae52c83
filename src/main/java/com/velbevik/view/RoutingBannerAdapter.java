/*
 * Supplies one pager page per turn instruction, each showing the instruction text, a direction
 * label and an optional distance. Pages are inflated on demand, the page view itself serves as the
 * pager key, and destroyItem removes it again.
 */
package com.velbevik.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velbevik.data.TurnInstruction;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GeoUtils;
import com.quito.guide.R;

import java.util.List;

/**
 * defines the adapter used to handle routing advices
 * 
 */
public final class RoutingBannerAdapter extends PagerAdapter {

    /**
     * list of routing advices
     */
    final List<TurnInstruction> advices;

    /**
     * Supplies the context and trip database used to render instruction text.
     */
    final MapViewRoutingActivity activity;

    /**
     * inflates layout
     */
    LayoutInflater inflater;

    public RoutingBannerAdapter(final MapViewRoutingActivity activity, List<TurnInstruction> advices) {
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
    public final TurnInstruction getItem(final int index) {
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
        // The inflater is fetched once from the first container and reused for later pages.
        if (inflater == null) {
            inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        View itemView = inflater.inflate(R.layout.directions_banner, container, false);
        final DirectionBannerViewHolder holder = new DirectionBannerViewHolder(itemView);

        TurnInstruction instruction = advices.get(position);
        holder.instructionsView.setText(instruction.getText(activity.getApplicationContext(), activity.tripDatabase)
                .replaceAll("()", "")); //$NON-NLS-1$ //$NON-NLS-2$

        final Context context = activity.getApplicationContext();
        // Distances under 0.1 become an empty string, which hides the distance view. For example,
        // 0.05 hides it, while 250 is formatted in metric or imperial units according to the
        // preference.
        String distanceFormat = (instruction.distance < 0.1) ? "" : GeoUtils.formatDistance(context,
                instruction.distance, AppPreferences.usesMetricUnits(context));
        if ((distanceFormat == null) || (distanceFormat.length() <= 0)) {
            holder.distanceView.setVisibility(View.GONE);
        } else {
            holder.distanceView.setVisibility(View.VISIBLE);
            holder.distanceView.setText(distanceFormat);
        }
        // save data
        holder.directionView.setText(instruction.describeType());

        holder.latitude = instruction.location.latitude;
        holder.longitude = instruction.location.longitude;

        // add the page to the ViewPager
        ((ViewPager) container).addView(itemView);

        // Returning the page view makes isViewFromObject an identity check. The layout root must
        // be a LinearLayout for that cast and for destroyItem's cast to succeed.
        return itemView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }
}
