/*
 * Base for POI detail fragments that show a compass, a distance title and a picture. Integer-coded
 * messages reach onMessage, which toggles the loading view, switches between a grey no-picture
 * scheme and a picture scheme, or re-aims the compass through updateCompass. onItemSelected
 * displays a loaded image through the activity's ImageLoader and saves its URL on poi. The view
 * fields are only cleared in this class, in onDestroy, and are never assigned here.
 */
package com.velbevik.view;

import android.content.res.ColorStateList;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.velbevik.osm.views.overlay.CompassView;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.RoundedBkgLinearLayout;
import com.quito.guide.R;

public abstract class PoiDetailCompassFragment extends AbstractPoiDetailFragment {
	protected RoundedBkgLinearLayout mapContainer;
	protected CompassView compassView;
	protected TextView titleView;
	protected View loadingView;
	protected TextView descriptionView;
	protected TextView addressView;
	/**
	 * When false, refreshDetails hides the title even if a distance text exists.
	 */
	protected boolean showTitle;

	@Override
	public void onItemSelected(Integer netType, Integer responseCode, final String result) {
		if (!isActivityGone()) {
			switch (netType) {
				// Net type 248 is ignored; every other type falls to the default branch.
				case 248:
					break;
				default:
					// A response code of -110 shows the loading view and hides the image instead
					// of displaying the result.
					if (responseCode == -110) {
						loadingView.setVisibility(View.VISIBLE);
						image.setVisibility(View.INVISIBLE);
					} else {
						loadingView.setVisibility(View.GONE);
						ImageLoader imageLoader = ((AbstractMtripActivity) getActivity()).getUiComponent();
						// When billing is required only a thumbnail is shown; otherwise the full
						// image is loaded with the storage DAO.
						if (((AbstractMtripActivity) getActivity()).isBillingRequired()) {
							imageLoader.setPlaceholderVisibility(View.GONE);
							imageLoader.displayThumbnail(result, null, image, getActivity().getApplicationContext());
						} else {
							imageLoader.setPlaceholderVisibility(View.GONE);
							imageLoader.display(result, image, getStorageDao(), getActivity().getApplicationContext(), false, false, false);
						}

						// The saved poi returned by the DAO replaces the field before its name is
						// reloaded by poiId.
						poi.iconUrl = result;

						poi = getPrimaryDao().saveAttractionPicture(poi);

						poiName = getPrimaryDao().getNameByIdMtrip(poi.poiId);
					}
					((AbstractMtripActivity) getActivity()).sendDelayedMessage(93);
					break;
			}
		}
	}

	@Override
	public final void onMessage(Message paramMessage) {
		try {
			if (!isActivityGone() && paramMessage != null) {
				// Code 0 shows the loading view and 1 hides it, 2 applies the grey scheme, 3 and 5
				// apply the picture colors, and 4 re-aims the compass.
				switch (paramMessage.what) {
					case 0: {
						if (loadingView != null) {
							loadingView.setVisibility(View.VISIBLE);
						}
					}
					break;
					case 1: {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
					}
					break;

					case 2: {
						if (image != null) {
							image.setVisibility(View.INVISIBLE);
						}
						if (mapContainer != null) {
							mapContainer.setBackgroundColor(circleColorNoPicture);
						}

						compassView.setTextColor(darkGreyTextColor);
						titleView.setTextColor(darkGreyTextColor);
						if (loadingView != null) {
							loadingView.setBackgroundResource(R.drawable._bkg_button_suggested);
						}
						if (descriptionView != null) {
							descriptionView.setTextColor(lightGreyTextColor);
						}
						if (addressView != null) {
							addressView.setTextColor(lightGreyTextColor);
						}
					}
					break;
					case 3: {
						if (image != null) {
							image.setVisibility(View.VISIBLE);
						}
						if (mapContainer != null) {
							mapContainer.setBackgroundColor(circleColor);
						}
						compassView.setTextColor(selectedTextColor);
						titleView.setTextColor(selectedTextColor);
					}
					break;
					case 5: {
						if (image != null) {
							image.setVisibility(View.VISIBLE);
						}
						if (loadingView != null) {
							loadingView.setBackgroundResource(0);
						}
						if (mapContainer != null) {
							mapContainer.setBackgroundColor(circleColor);
						}

						@SuppressWarnings("deprecation")
						ColorStateList icon = getResources().getColorStateList(R.drawable._txt_icon_white_tab_bar_color);
						if (descriptionView != null) {
							descriptionView.setTextColor(icon);
						}
						if (addressView != null) {
							addressView.setTextColor(icon);
						}
						compassView.setTextColor(selectedTextColor);
						titleView.setTextColor(selectedTextColor);
					}
					break;

					case 4:
						// The message object must be a Float sensor value; any other type throws
						// and is swallowed below.
						updateCompass(poi.getLatitude(), poi.getLongitude(), ((Float) paramMessage.obj).floatValue());
						break;

				}
			}
		} catch (Exception e) {
			// IGNORE
		}
	}

	protected final void updateCompass(double latitude, double longitude, float senzorDataX) {
		try {
			if (!isActivityGone() && mapContainer != null && compassView != null) {
				// The activity must be an AbstractCompassActivity, which computes the heading from
				// the target and the sensor value.
				float orientation = ((AbstractCompassActivity) getActivity()).getAngleTo(latitude, longitude, senzorDataX);
				boolean validLocation = GeoUtils.isValidCoordinate(latitude, longitude);

				// The map container is hidden for invalid coordinates or when the distance text is
				// empty or equals "..." in any case; for example "..." gives GONE.
				mapContainer.setVisibility(!validLocation || StringUtils.isEmpty(poi.distanceText) || poi.distanceText.equalsIgnoreCase("...") ? View.GONE : View.VISIBLE);
				compassView.setVisibility(View.VISIBLE);
				compassView.setHeading(orientation);

			}
		} catch (Exception e) {
			// IGNORE
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The view references are dropped only after the superclass teardown has run.
		addressView = null;
		loadingView = null;
		descriptionView = null;
		compassView = null;
		titleView = null;
		mapContainer = null;
	}

	@Override
	protected final void refreshDetails() {
		if (titleView != null && !isActivityGone()) {
			if (poi.distanceText != null && showTitle) {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(poi.distanceText);
			} else {
				// INVISIBLE rather than GONE keeps the title's space in the layout.
				titleView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public boolean isBusy() {
		// Reports busy whenever the compass view is unset, for example after onDestroy.
		return compassView == null || super.isBusy();
	}
}
