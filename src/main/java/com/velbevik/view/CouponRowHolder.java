/*
 * Holds the four subviews of a coupon list row, found once by id when the row is inflated, so that
 * CouponListAdapter can set the featured marker, title and thumbnail without further lookups.
 */
package com.velbevik.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.view.component.PositionImageView;
import com.quito.guide.R;

final class CouponRowHolder {
	public int position;
	public final View featuredView;
	public final TextView titleView;
	public final ViewGroup thumbContainer;
	public final PositionImageView photoView;
	public CouponRowHolder(View view) {
		this.featuredView = view.findViewById(R.id.featuredIV);
		this.titleView = (TextView) view.findViewById(R.id.poiTitleTV);
		this.thumbContainer = (ViewGroup) view.findViewById(R.id.poiThumbRL);
		this.photoView = (PositionImageView) view.findViewById(R.id.photoIV);
	}
}
