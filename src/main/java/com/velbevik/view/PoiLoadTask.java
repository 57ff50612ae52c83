/*
 * Loads one place by dbId in the background and fills the owner fragment's views from it.
 * loadDetails stores the place in owner.poi, sets actionsEnabled and hasSourceId, and sends each
 * section as a publishProgress call whose first element is a numeric code. onProgressUpdate
 * switches on that code and updates the matching views. owner.initializing brackets the load, and
 * onPostExecute enables the map, route and itinerary toggles from actionsEnabled. Most updates
 * first check that the activity is alive and the views are non-null, since onDestroy may have
 * cleared them.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.velbevik.dao.TripDao;
import com.velbevik.data.cache.DataSyncer;
import com.velbevik.model.PointOfInterest;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.NullTarget;
import com.velbevik.util.StringUtils;
import com.velbevik.view.task.AsyncTaskBase;
import com.quito.guide.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * fills in all the views with the details retrieved from model
 */
final class PoiLoadTask extends AsyncTaskBase {

	final PoiDetailFragment owner;

	final int dbId;

	PoiLoadTask(final PoiDetailFragment poiDetailActivity,
			final int dbId) {
		owner = poiDetailActivity;
		this.dbId = dbId;
	}

	@Override
	protected Object doInBackground() {
		Boolean error = Boolean.FALSE;

		error = loadDetails();

		return error;
	}

	@Override
	protected void onPreExecute() {
		// initializing stays true for the whole load and is cleared in onPostExecute.
		owner.initializing = true;
	}

	@Override
	protected void onPostExecute(final Object result) {
		owner.initializing = false;
		// Toggles are enabled only when the loaded place passed isValid. A load that stops early
		// keeps whatever actionsEnabled held before.
		if (!owner.isActivityGone()) {
			if (owner.itineraryToggle != null) {
				owner.itineraryToggle.setEnabled(owner.actionsEnabled);
			}

			if (owner.routeToggle != null) {
				owner.routeToggle.setEnabled(owner.actionsEnabled);
			}

			if (owner.mapToggle != null) {
				owner.mapToggle.setEnabled(owner.actionsEnabled);
			}
		}
	}

	@Override
	protected void onProgressUpdate(final Object[] progress) {
		// Each update is [code, values...]: at least two elements are required, and the code is
		// parsed from its string form. Cases that read a third or fourth element rely on the
		// matching publishProgress sending them. Any exception drops the update through the outer
		// catch.
		if (progress != null && progress.length >= 2 && progress[0] != null) {
			try {
				switch (Integer.valueOf(progress[0].toString())) {
				case 7:
					// opening hours and prices
					if (!owner.isActivityGone() && owner.openingHoursTV != null
							&& owner.priceTV != null) {
						// Null or non-Spanned values count as empty. Price and opening hours each
						// show their text and icon only when the trimmed text isn't empty, and the
						// shared section and separator show when either does. For example, empty
						// hours with a price of "5 USD" show the price row and the section but
						// hide the hours row and icon.
						CharSequence openHoursText = "";
						CharSequence priceText = "";
						if (progress[1] != null
								&& progress[1] instanceof Spanned) {
							openHoursText = (Spanned) progress[1];
						}
						if (progress[2] != null
								&& progress[2] instanceof Spanned) {
							priceText = (Spanned) progress[2];
						}

						// price, already formatted
						final boolean showPrice = priceText != null
								&& priceText.toString().trim().length() > 0;
						owner.priceTV.setVisibility(showPrice ? View.VISIBLE : View.GONE);
						owner.priceIcon.setVisibility(showPrice ? View.VISIBLE
								: View.GONE);
						owner.priceTV.setText(priceText);

						// opening hours

						final boolean showOpeningHours = openHoursText != null
								&& openHoursText.toString().trim().length() > 0;
						owner.openingHoursTV.setVisibility(showOpeningHours ? View.VISIBLE
								: View.GONE);

						owner.openingHoursIcon
								.setVisibility(showOpeningHours ? View.VISIBLE
										: View.GONE);
						owner.openingHoursTV.setText(openHoursText);

						
						if (owner.openingHoursSeparator != null) {
							final boolean showSeparator = showOpeningHours
									|| showPrice;
							owner.openingHoursSeparator
									.setVisibility(showSeparator ? View.VISIBLE
											: View.GONE);
						}
						owner.openingHoursInc
								.setVisibility(showOpeningHours || showPrice ? View.VISIBLE
										: View.GONE);
					}
					break;
				case 110:
					if (!owner.isActivityGone() && owner.itineraryToggle != null
							&& progress[1] != null) {
						// A non-Boolean value counts as false. setToggleState still clears the
						// toggle for actions other than the three add-to-trip ones.
						boolean inCurrent = progress[1] instanceof Boolean ? ((Boolean) progress[1])
								.booleanValue() : false;
						owner.setToggleState(owner.itineraryToggle, inCurrent);
					}
					break;
				case 111:
					if (!owner.isActivityGone() && owner.visitedToggle != null
							&& progress[1] != null) {
						boolean isVisited = progress[1] instanceof Boolean ? ((Boolean) progress[1])
								.booleanValue() : false;
						// Mirrors whether the place is visited in the active trip.
						owner.visitedToggle.updateSelection(isVisited);
					}
					break;
				case 112:
					// description
					try {
						if (!owner.isActivityGone() && owner.descriptionInc != null
								&& owner.descriptionTV != null
								&& owner.descriptionChevron != null) {
							final Object object = progress[1];
							// Only a non-blank Spanned shows the section. The empty string
							// loadDetails sends for a missing or failed description hides the
							// section, chevron and text. If an exception occurs, the section and
							// chevron are hidden.
							boolean hasDescription = object != null
									&& object instanceof Spanned
									&& object.toString().trim().length() > 0;
							owner.descriptionInc
									.setVisibility(hasDescription ? View.VISIBLE
											: View.GONE);
							owner.descriptionChevron
									.setVisibility(hasDescription ? View.VISIBLE
											: View.GONE);
							// populate description
							owner.descriptionTV.setVisibility(hasDescription ? View.VISIBLE
									: View.GONE);
							if (hasDescription) {
								owner.descriptionTV.setText((Spanned) object);
								owner.descriptionTV.invalidate();
								owner.descriptionTV.forceLayout();
							}
						}
					} catch (Exception e) {
						if (owner.descriptionInc != null) {
							owner.descriptionInc.setVisibility(View.GONE);
						}
						if (owner.descriptionChevron != null) {
							owner.descriptionChevron.setVisibility(View.GONE);
						}
					}
					break;
				case 113:
					// reviews
					final boolean hasReviews = progress[1] != null
							&& progress[1] instanceof Boolean ? ((Boolean) progress[1])
							.booleanValue() : false;
					if (!owner.isActivityGone() && owner.reviewChevron != null
							&& owner.rateItTV != null && owner.votesTV != null) {
						if (hasReviews) {
							owner.reviewChevron.setVisibility(View.VISIBLE);
							owner.rateItTV.setText(R.string.Rate_it);
							owner.votesTV.setVisibility(View.VISIBLE);
						} else {
							owner.reviewChevron.setVisibility(View.GONE);
							owner.rateItTV.setText(R.string.Rate_the_place);
							owner.votesTV.setVisibility(View.GONE);
						}
						owner.rateItTV.getParent().requestLayout();
						owner.rateItTV.invalidate();
					}
					break;
				case 114:
					// places nearby
					if (!owner.isActivityGone() && owner.nearByInc != null
							&& owner.nearBySeparator != null) {
						// Only a Boolean true shows the nearby section and its separator.
						final boolean isVisible = progress[1] != null
								&& progress[1] instanceof Boolean
								&& ((Boolean) progress[1]).booleanValue();
						owner.nearByInc.setVisibility(isVisible ? View.VISIBLE
								: View.GONE);
						owner.nearBySeparator.setVisibility(isVisible ? View.VISIBLE
								: View.GONE);
					}
					break;
				case 115:
					if (!owner.isActivityGone() && owner.contactInfoTV != null
							&& owner.contactInfoIcon != null
							&& progress[1] != null) {
						// loadDetails sends a Spanned for a non-blank address and the blank plain
						// string otherwise, so the trimmed length check hides the icon and row in
						// that case.
						owner.contactInfoTV.setText(progress[1] instanceof Spanned ? (Spanned) progress[1] : "");
						final boolean shouldShow = progress[1].toString().trim().length() > 0;
						owner.contactInfoIcon.setVisibility(shouldShow ? View.VISIBLE
								: View.GONE);
						owner.contactInfoTV.setVisibility(shouldShow ? View.VISIBLE
								: View.GONE);
					}
					break;
				case 116:
					if (!owner.isActivityGone() && owner.transportTV != null
							&& progress[1] != null) {
						// Transport info follows the same show rule as the contact row.
						owner.transportTV.setText(progress[1] instanceof Spanned ? (Spanned) progress[1] : "");
						final boolean shouldShow = progress[1].toString().trim().length() > 0;
						owner.transportIcon.setVisibility(shouldShow ? View.VISIBLE
								: View.GONE);
						owner.transportTV.setVisibility(shouldShow ? View.VISIBLE
								: View.GONE);
					}
					break;
				case 1111:
					if (!owner.isActivityGone() && owner.priceRangeView != null
							&& owner.poi != null) {
						// The level comes from poi.status, the same value that gates this update
						// in loadDetails, where it is sent only when above 0.
						final int status = owner.poi.status;
						owner.priceRangeView.setLevel(status, true);
					}
					break;
				case 1112:
					// Sent only for enabled places; the rating is read from poi.scale.
					if (!owner.isActivityGone() && owner.ratingTV != null) {
						// show if data is available
						owner.ratingTV.setVisibility(View.VISIBLE);
						owner.ratingTV.setRating(owner.poi.scale, true);
					}
					break;
				case 1113:
					// facilities
					if (!owner.isActivityGone() && owner.facilityLayout != null
							&& owner.facilityTV != null && progress[1] != null) {
						// A null value skips the update and leaves the section GONE as setupViews
						// set it. Blank or non-Spanned text hides it explicitly.
						final Spanned facilityText = progress[1] instanceof Spanned ? (Spanned) progress[1]
								: null;
						if (facilityText != null
								&& !StringUtils.isBlank(facilityText.toString())) {
							owner.facilityTV.setText(facilityText);
							owner.facilityLayout.setVisibility(View.VISIBLE);
						} else {
							owner.facilityLayout.setVisibility(View.GONE);
						}
					}
					break;
				case 119:
					if (!owner.isActivityGone() && owner.hotelPriceTV != null
							&& owner.perNightLayout != null
							&& progress[1] != null) {
						// A blank formatted price hides both the per-night label and the price.
						final String priceText = progress[1].toString();
						if(StringUtils.isBlank(priceText)) {
							owner.perNightLayout
							.setVisibility(View.GONE);
							owner.hotelPriceTV.setVisibility(View.GONE);
						} else {
						owner.perNightLayout
								.setVisibility(View.VISIBLE);
						owner.hotelPriceTV.setVisibility(View.VISIBLE);
						owner.hotelPriceTV.setText(priceText);
						}
					}
					break;
				case 120:
					// Source links fill sourceTV, and the overview section shows only when the map
					// has at least one entry.
					if (owner.sourceTV != null && progress[1] != null
							&& progress[1] instanceof HashMap<?, ?>) {
						final HashMap<String, String> urls = (HashMap<String, String>) progress[1];
						StringUtils.fillLinks(owner.sourceTV, urls, owner.getActivity());
						owner.overviewLayout
								.setVisibility(urls.size() > 0 ? View.VISIBLE
										: View.GONE);
					}

					break;
				case 1110:
					// The distance and compass are refreshed from the activity's last location
					// before the header fields are set.
					owner.onLocationChanged(
							((AbstractGuideHtmlPoiActivity) (AbstractMtripActivity) owner.getActivity()).lastLocation,
							true);

					if (owner.poi != null) {
						owner.updateCompass(owner.poi.getLatitude(),
								owner.poi.getLongitude(),
								1.0F);
					}

					if (!owner.isActivityGone() && progress[1] != null
							&& progress[1] instanceof PointOfInterest) {
						PointOfInterest poi = (PointOfInterest) progress[1];
						new NullTarget();
						// The slug is the main title. The title shows as a second line only when
						// the two differ ignoring case: slug "Museo" with title "Museum" shows
						// both, while "Museum" and "museum" hide the second line.
						owner.titleTV.setText(poi.slug);
						if (poi.status > 0) {
							owner.priceRangeView
									.setVisibility(View.VISIBLE);
						} else {
							owner.priceRangeView
									.setVisibility(View.INVISIBLE);
						}
						if (!poi.enabled) {
							owner.ratingTV
									.setVisibility(View.INVISIBLE);
						}
						if (poi.subtitle != null) {
							owner.categoryTV
									.setText(poi.subtitle);
						} else {
							owner.categoryTV
									.setVisibility(View.INVISIBLE);
						}
						if (poi.slug != null
								&& !poi.slug.equalsIgnoreCase(poi.title)) {
							owner.translationTitleTV
									.setVisibility(View.VISIBLE);
							owner.translationTitleTV.setText(poi.title);
						} else {
							owner.translationTitleTV
									.setVisibility(View.GONE);
						}
						if (!owner.isActivityGone()) {
							// hasSourceId was set in loadDetails before this update was published,
							// so it is already known here.
							owner.bookingInc.setVisibility(owner.hasSourceId ? View.VISIBLE
									: View.GONE);
							owner.bookNowBarBtn2View
									.setVisibility(owner.hasSourceId ? View.VISIBLE
											: View.GONE);

							// The edit section shows only for places whose poiId is 0 and whose
							// title isn't the localized City Center string.
							final boolean isVisible = poi.poiId == 0
									&& !poi.title.equalsIgnoreCase(owner
											.getString(R.string.City_Center));
							owner.editPoiInc
									.setVisibility(isVisible ? View.VISIBLE
											: View.GONE);

							// call btn, map, web, email
							owner.favoriteToggle
									.updateSelection(poi.deleted);

							final boolean isAvailable = !StringUtils
									.isBlank(poi.phone);
							owner.callBtn
									.setVisibility(isAvailable ? View.VISIBLE
											: View.GONE);

							final boolean hasUrl = StringUtils
									.isValidUrl(poi.code);

							// The website button stays hidden whenever hasSourceId is true, even
							// when poi.code is a valid URL.
							owner.visitWebSiteBtn
									.setVisibility(!owner.hasSourceId && hasUrl ? View.VISIBLE
											: View.GONE);
							// An email shows the mail button only when it is longer than 3
							// characters.
							owner.sendMailBtn
									.setVisibility(poi.email != null
											&& poi.email.length() > 3 ? View.VISIBLE
											: View.GONE);
							owner.deliveryIcon.setVisibility(View.GONE);
							owner.deliveryBtn.setVisibility(View.GONE);

							if (!owner.isActivityGone()) {
								// Report error is offered only for a positive poiId.
								owner.reportErrorBtn
										.setVisibility(poi.poiId <= 0 ? View.GONE
												: View.VISIBLE);
							}
						}
					}
					break;
				case 1119:
					// closed today / tomorrow
					if (!owner.isActivityGone() && owner.closeOnDateTV != null) {
						// Element [1] shows or hides the label. When it is shown, [2] is a color
						// int applied as the background and [3] is the text. loadDetails sends
						// false, -1 and null when the place is open both today and tomorrow.
						if (progress[1] != null
								&& progress[1] instanceof Boolean) {
							Boolean shouldShow = (Boolean) progress[1];
							owner.closeOnDateTV
									.setVisibility(shouldShow ? View.VISIBLE
											: View.GONE);
							if (shouldShow) {
								if (progress[2] != null
										&& progress[2] instanceof Integer
										&& progress[2] != Integer.valueOf(-1)) {
									owner.closeOnDateTV
											.setBackgroundColor(Integer
													.valueOf(progress[2]
															.toString()));
								}
								if (progress[3] != null
										&& progress[3] instanceof String) {
									owner.closeOnDateTV.setText(progress[3]
											.toString());
								}
							}
						} else {
							owner.closeOnDateTV.setVisibility(View.GONE);
						}
					}
					break;
				case 1114:
					// Only a Boolean true shows the booking info button.
					if (!owner.isActivityGone() && owner.bookingInfo != null) {
						// show the booking button only if we have
						// references
						owner.bookingInfo
								.setVisibility(progress[1] != null
										&& progress[1] instanceof Boolean
										&& ((Boolean) progress[1]).booleanValue() ? View.VISIBLE
										: View.GONE);
					}
					break;
				case 1117:
					// suggested points of interest
					final String message = "PICTURE " + dbId;
					new NullTarget();
					if (!owner.isActivityGone()) {
						// The list is hidden first and shown again only when an ArrayList arrives,
						// with a fresh SuggestedTourAdapter. Any other value clears an existing
						// adapter.
						if (owner.poiList != null) {
							// reset the adapter when there is nothing to show
							final SuggestedTourAdapter currentAdapter = (SuggestedTourAdapter) owner.poiList
									.getAdapter();
							owner.poiList.setVisibility(View.GONE);
							final ArrayList<PointOfInterest> userpoiIds = progress[1] instanceof ArrayList<?> ? (ArrayList<PointOfInterest>) progress[1]
									: null;
							if (userpoiIds != null) {
								owner.poiList.setVisibility(View.VISIBLE);
								owner.poiList
										.setAdapter(new SuggestedTourAdapter(
												owner, userpoiIds, owner.getActivity()
														.getApplicationContext()));
							} else if (currentAdapter != null) {
								owner.poiList.setAdapter(null);
							}
						}
					}
					break;
				case 1118:
					// picture
					if (!owner.isActivityGone()) {
						// re, im and mimeTypeObject receive, in order, poi.iconUrl, poi.label and
						// the image URL built in loadDetails. When both re and im are null, or
						// both are blank, the no-image state shows; otherwise the activity's UI
						// component loads them into owner.image.
						final Object re = progress[1];
						final Object im = progress[2];
						final Object mimeTypeObject = progress[3];
						if (re == null && im == null) {

							owner.showNoImage();

						} else {
							final String remoteUrl = re != null ? re
									.toString() : null;
							final String localUrl = im != null ? im
									.toString() : null;
							if (!StringUtils.isBlank(remoteUrl)
									|| !StringUtils.isBlank(localUrl)) {
								((AbstractMtripActivity) owner.getActivity()).getUiComponent()
										.displayWithFallback(remoteUrl,
												mimeTypeObject != null ? mimeTypeObject
														.toString() : null,
												owner.image,
												owner.getActivity()
														.getApplicationContext(),
												localUrl);
							} else {
								owner.showNoImage();
							}
						}
					}
					break;
				case 1115:
					// itinerary button visibility
					if (!owner.isActivityGone() && owner.itineraryToggle != null
							&& progress[1] != null) {
						// Only a Boolean true shows the itinerary toggle; any other non-null value
						// hides it.
						owner.itineraryToggle
								.setVisibility(progress[1] instanceof Boolean
										&& ((Boolean) progress[1]).booleanValue() ? View.VISIBLE
										: View.GONE);
					}
					break;
				case 1116:
					// skip the line
					if (!owner.isActivityGone() && owner.skipLineInc != null) {
						// A null or non-Boolean value hides the skip-the-line section, the same as
						// false.
						if (progress[1] != null
								&& progress[1] instanceof Boolean) {
							if (((Boolean) progress[1]).booleanValue()) {
								owner.skipLineInc.setVisibility(View.VISIBLE);
							} else {
								owner.skipLineInc.setVisibility(View.GONE);
							}
						} else {
							owner.skipLineInc.setVisibility(View.GONE);
						}
					}
					break;
				case 121212:
					// related coupons
					final String message2 = "PICTURE " + dbId;
					new NullTarget();
					if (!owner.isActivityGone()) {
						if (owner.couponList != null) {
							// reset the adapter when there is nothing to show
							final CouponRelatedPoiAdapter currentAdapter = (CouponRelatedPoiAdapter) owner.couponList
									.getAdapter();
							owner.couponList.setVisibility(View.GONE);
							owner.couponRow.setVisibility(View.GONE);
							final Cursor couponCursor = progress[1] instanceof Cursor ? (Cursor) progress[1]
									: null;

							if (couponCursor != null) {
								final String couponName = progress[2]
										.toString();
								if (!StringUtils.isBlank(couponName)) {
									owner.couponNameTV.setText(couponName);
								}
								owner.couponRow
										.setVisibility(View.VISIBLE);
								owner.couponList
										.setVisibility(View.VISIBLE);
								owner.couponList
										.setAdapter(new CouponRelatedPoiAdapter(
												owner, couponCursor, owner.getActivity()
														.getApplicationContext()));
							} else if (currentAdapter != null) {
								owner.couponNameTV.setText("");
								owner.couponList.setAdapter(null);
							}
						}
					}
					break;
				default:

					break;
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Reads the place and publishes one update per section in a fixed order. If any step throws,
	 * the remaining sections are skipped, and false is returned on every path.
	 */
	private Boolean loadDetails() {
		try {
			new NullTarget();
			final TripDao guideDao = owner.getPrimaryDao();

			final Context applicationContext = owner.getActivity()
					.getApplicationContext();
			final int dbIdToLoad = dbId;
			AppPreferences.usesMetricUnits(applicationContext);
			owner.poi = guideDao.loadAttractionWithDescription(dbIdToLoad);
			String pictureUrl;

			// A missing place, or one whose subjectId isn't above 0, ends the load before any
			// update, leaving the sections as setupViews hid them.
			if (owner.poi == null || owner.poi.subjectId <= 0) {
				// nothing to show
				return false;
			} else {

				pictureUrl = owner.poi.iconUrl;
				final int idBooking = owner.poi.score;
				// The image URL needs both a non-blank iconUrl and a positive score. For example,
				// score 42 and icon "a b.jpg" give the fixed base, then 42, then /original/, then
				// the URL-encoded icon name.
				String imageUrl = StringUtils.isBlank(pictureUrl)
						|| idBooking <= 0 ? null
						: "http://cdn.travelguide.example/img/"
								+ idBooking + "/original/"
								+ DataSyncer.urlEncode(pictureUrl);

				publishProgress(
						1118,
						pictureUrl,
						owner.poi.label, imageUrl);

				// Closed today wins over closed tomorrow: tomorrow is checked only when the place
				// is open today, by adding one day to the same Calendar.
				final Calendar today = Calendar.getInstance();
				final boolean isClosedToday = !owner.poi.isOpenOn(
						today.getTime(), guideDao);
				if (isClosedToday) {

					publishProgress(
							1119,
							true,
							owner.getResources().getColor(
									R.color.buttonDestructiveColor),
							owner.getString(R.string.___CLOSED_TODAY));
				} else {
					today.add(Calendar.DATE, 1);
					final boolean closedTomorrow = !owner.poi.isOpenOn(
							today.getTime(), guideDao);
					if (closedTomorrow) {

						publishProgress(
								1119,
								true,
								owner.getResources().getColor(
										R.color.closedTomorrowColor),
								owner.getString(R.string.___CLOSED_TOMORROW));
					} else {
						publishProgress(
								1119,
								false, -1, null);
					}
				}

				final boolean hasPeriod = guideDao.hasPeriodType(dbIdToLoad);
				publishProgress(
						1116,
						hasPeriod);

				if (owner.poi.status > 0) {

					publishProgress(
							1111,
							"");
				}
				if (owner.poi.enabled) {

					publishProgress(
							1112, "");
				}

				// Both flags are set before update 1110, which reads hasSourceId, and before
				// onPostExecute enables the toggles from actionsEnabled.
				owner.actionsEnabled = owner.poi.isValid();

				owner.hasSourceId = owner.poi.sourceId > 0;

				// Booking info is looked up only for places without a source id; otherwise the
				// button stays hidden from setup.
				if (!owner.hasSourceId) {
					final boolean hasBooking = guideDao.hasBookingWebsite(owner.poi.dbId);
					publishProgress(
							1114,
							hasBooking);
				}

				publishProgress(
						1110,
						owner.poi);

				// For the three add-to-trip actions the itinerary toggle always shows and its
				// state comes from isFavorite. For other actions it shows only when the subject
				// has period types, and the state is sent only then.
				switch (owner.poiType) {
				case GUIDE_BROWSER_ACCO:
				case GUIDE_BROWSER_ADD_TO_MY_TRIP:
				case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
					publishProgress(
							1115,
							true);
					final boolean isInTrip2 = owner.isFavorite();
					publishProgress(
							110,
							isInTrip2);
					break;
				default:
					final boolean hasPeriod2 = !owner.getPrimaryDao()
							.getPeriodTypeIds(owner.poi.subjectId).isEmpty();

					publishProgress(
							1115,
							hasPeriod2);

					if (hasPeriod2) {

						final boolean isInTrip = owner.isFavorite();
						publishProgress(
								110,
								isInTrip);
					}
					break;
				}

				final boolean isVisited = guideDao.isVisitedInActiveTrip(owner.poi.dbId);
				publishProgress(
						111,
						isVisited);

				// A blank description is reloaded as description HTML in the owner's language; if
				// still blank, update 112 gets an empty string.
				if (StringUtils.isBlank(owner.poi.description)) {

					owner.poi.description = guideDao
							.findDescriptionHtml(owner.poi.dbId, owner.language);
				}

				if (StringUtils.isBlank(owner.poi.description)) {

					publishProgress(
							112,
							"");
				} else {
					try {
						// Tags are stripped with a non-greedy pattern that spans lines, and then
						// newlines become <br/>. The prepared HTML is cut to 2000 characters
						// before parsing, so a 5000-character text keeps its first 2000. Any
						// failure sends an empty description.
						final String descr = Pattern
								.compile("<.*?>", Pattern.DOTALL)
								.matcher(owner.poi.description)
								.replaceAll("")
								.replaceAll("\n", "<br/>");
						final String html = MtripUtils.prepareStaticHtml(owner.getActivity()
								.getApplicationContext(), descr).trim();
						publishProgress(
								112,
								Html.fromHtml(html.substring(0,
										Math.min(html.length(), 2000))));
					} catch (Exception e) {

						publishProgress(
								112,
								"");
					}
				}
				publishProgress(
						113,
						owner.poi.dirty);

				if (!(owner.getActivity() instanceof GuideHtmlPoiNearByActivity)) {
					final boolean hasAttractions = guideDao.hasAttractionsAround(owner.poi);
					publishProgress(
							114,
							hasAttractions);
				}

				publishProgress(
						1117,
						owner.getPrimaryDao().getUserPoiList(dbIdToLoad));

				// load related coupons - only if we are not in coupon activity
				final Cursor couponCursor = owner.getPrimaryDao()
						.getRelatedCouponCursor(owner.poi.dbId);
				String couponName = null;
				// The name is read from the ZNAME column of the first row, and the same cursor,
				// already moved, is handed to the adapter in update 121212.
				if (couponCursor != null && couponCursor.moveToFirst()) {
					couponName = couponCursor.getString(couponCursor
							.getColumnIndex("ZNAME"));
				}
				if (!(owner.getActivity() instanceof GuideHtmlCouponRelatedActivity)) {
					publishProgress(
							121212,
							couponCursor, couponName);
				}

				final String address = owner.poi.buildAddress(guideDao);
				// The address HTML is parsed only when it isn't blank; otherwise update 115
				// receives the blank string itself.
				CharSequence spannedAddress = address.trim().length() > 0 ? Html
						.fromHtml(address) : address;
				publishProgress(
						115,
						spannedAddress);

				final String transportInfo = owner.poi
						.buildLabel(guideDao, owner.getActivity()
								.getApplicationContext());
				final boolean hasPhone = owner.poi != null
						&& !StringUtils.isBlank(owner.poi.phone);

				final boolean hasUrl = owner.poi != null
						&& StringUtils.isValidUrl(owner.poi.code);
				final boolean hasEmail = owner.poi != null
						&& !StringUtils.isBlank(owner.poi.email);

				// isEverythingEmpty is true only when address, transport info, phone, valid URL
				// and email are all missing; it travels as the third element of update 116.
				final boolean isEverythingEmpty = StringUtils
						.isBlank(address) && StringUtils.isBlank(transportInfo)
						&& !hasPhone && !hasUrl && !hasEmail;
				CharSequence spannedTransportInfo = StringUtils.isBlank(transportInfo) ? ""
						: Html.fromHtml(transportInfo);
				publishProgress(
						116,
						spannedTransportInfo, isEverythingEmpty);

				// financial details
				final CharSequence openingHoursText = owner
						.getOpeningHoursText();
				final CharSequence price = owner.getPriceText();

				// Opening hours and prices are sent in one update, so their shared section can
				// show when either exists.
				publishProgress(
						7,
						openingHoursText, price);

				// facilities
				final Spanned freeItemsText = owner.getFacilityText();

				publishProgress(
						1113,
						freeItemsText);

				// hotel price per night
				publishProgress(
						119,
						MtripUtils.formatConvertedPrice(
								guideDao.getPrice(owner.poi.dbId), guideDao));

				publishProgress(
						120,
						owner.getPrimaryDao().getSourceUrls(owner.poi.dbId));
			}
		} catch (Exception e1) {

		}
		return false;
	}
}
