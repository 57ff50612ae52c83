/*
 * Shows one point of interest on one page. setupViews binds the layout's views, hides most
 * sections and makes this fragment their click listener. populateViews then starts a PoiLoadTask,
 * which loads the place into poi and reveals each section that has data. onClick sends each button
 * to navigation, dialogs or database writes. The itinerary toggle goes through ShowResultTask,
 * which runs addToTrip in the background and posts ClearItineraryRunnable or MarkItineraryRunnable
 * back to the UI. The view fields are shared with those helpers, so they null-check them, and
 * onDestroy clears them.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.text.Html;
import android.text.Spanned;

import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.data.NavigationLauncher;
import com.velbevik.types.BrowserAction;
import com.velbevik.enums.ChangeType;
import com.velbevik.types.DayPeriod;
import com.velbevik.enums.ModeEnum;
import com.velbevik.model.NamedPlace;
import com.velbevik.model.Trip;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.osm.views.overlay.CompassView;
import com.velbevik.state.BrowserState;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.FontManager;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.component.PageSelectListener;
import com.velbevik.view.component.PoiButtonIconTextViewToggle;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.RoundedBkgLinearLayout;
import com.velbevik.view.component.ScrollViewParallaxAnim;
import com.velbevik.view.component.list.LinearListView;
import com.velbevik.view.fragment.PhotoActionListener;
import com.quito.guide.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * fragment listing the details of a point of interest
 */
public final class PoiDetailFragment extends PoiDetailCompassFragment implements
		OnItineraryChangedListener, PhotoActionListener, OnItemChosenListener {

	/**
	 * PoiLoadTask sets its level from poi.status and shows it only when status is above 0.
	 */
	public PriceIconTextView priceRangeView;

	/** Set by PoiLoadTask: the place can be booked (map, route and itinerary buttons act). */
	boolean actionsEnabled;

	/** Set by PoiLoadTask: the place has a booking source. */
	boolean hasSourceId;

	/**
	 * Shows poi.slug, not poi.title, once the header update arrives.
	 */
	TextView titleTV;

	TextView categoryTV;

	TextView translationTitleTV;

	RatingTextView ratingTV;

	View overviewLayout;

	TextView sourceTV;

	/**
	 * Booking section, shown by the header update only when hasSourceId is true.
	 */
	View bookingInc;

	TextView openingHoursTV;

	TextView priceTV;

	TextView closeOnDateTV;

	View priceIcon;

	View openingHoursIcon;

	View openingHoursInc;

	View openingHoursSeparator;

	View facilityLayout;

	TextView facilityTV;

	View nearByInc;

	View nearBySeparator;

	View skipLineInc;

	PoiButtonIconTextViewToggle favoriteToggle;

	PoiButtonIconTextViewToggle visitedToggle;

	/**
	 * Read by PoiLoadTask, ActionButtonStateTask and both itinerary runnables, which all skip
	 * their update once onDestroy has set it to null.
	 */
	PoiButtonIconTextViewToggle itineraryToggle;

	PoiButtonIconTextViewToggle routeToggle;

	PoiButtonIconTextViewToggle mapToggle;

	View callBtn;

	View sendMailBtn;

	View deliveryBtn;

	ImageView deliveryIcon;

	View visitWebSiteBtn;

	TextView descriptionTV;

	/**
	 * Filled from the coupon cursor's name when related coupons exist, and cleared to empty when
	 * they go away.
	 */
	TextView couponNameTV;

	public LinearListView poiList;

	public LinearListView couponList;

	View descriptionInc;

	View descriptionChevron;

	TextView transportTV;

	TextView contactInfoTV;

	View transportIcon;

	View contactInfoIcon;

	/**
	 * Shown only for places without a source id for which the DAO reports a booking website.
	 */
	View bookingInfo;

	/**
	 * Browser action captured once in setupViews. It decides whether the itinerary toggle can show
	 * as selected and whether addToTrip acts at all.
	 */
	BrowserAction poiType;

	View reviewChevron;

	ViewGroup couponRow;

	Button reportErrorBtn;

	/**
	 * Per-night price, shown together with perNightLayout only when the formatted price isn't
	 * blank.
	 */
	TextView hotelPriceTV;

	TextView rateItTV;

	TextView votesTV;

	View editPoiInc;

	/**
	 * Second booking bar button, visible only when hasSourceId is true.
	 */
	View bookNowBarBtn2View;

	View perNightLayout;

	/** Opening hours of the place, formatted. */
	final Spanned getOpeningHoursText() {
		// Called by PoiLoadTask in the background after poi is loaded. The place builds HTML from
		// the DAO, and that HTML is parsed into spans here.
		return Html.fromHtml(poi.buildOpeningHoursText(getPrimaryDao(), getActivity().getApplicationContext()));
	}

	/** Prices of the place, formatted. */
	final Spanned getPriceText() {
		return Html.fromHtml(poi.buildPriceList(getPrimaryDao(), getActivity().getApplicationContext()));
	}

	/** Facilities (attributes) of the place, formatted; null when there are none. */
	final Spanned getFacilityText() {
		// Delegates to getDetailsHtml. The facility section stays hidden when the result is null
		// or blank.
		return getDetailsHtml();
	}

	/**
	 * The page number goes into the arguments under "num", and onCreate reads it back into number.
	 */
	static PoiDetailFragment newInstance(final int num) {
		final PoiDetailFragment f = new PoiDetailFragment();

		// Supply num input as an argument.
		final Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}

	/**
	 * Dispatches on the clicked view's id. Every branch sits inside one try block with an empty
	 * catch, so an exception in any action ends the click with no message.
	 */
	@Override
	public final void onClick(final View view) {

		if (view != null) {
			try {
				switch (view.getId()) {
				// Until PoiLoadTask sets actionsEnabled from poi.isValid(), the map button does
				// nothing.
				case R.id.locateOnMapBtn:
					// The map button does nothing until PoiLoadTask has set actionsEnabled from
					// whether the point has valid coordinates.
					if (actionsEnabled) {
						// 1. is connected - show in main map
						if (isConnected()) {
							Navigator.getInstance().launchWithRequest(
									getActivity(), true, poi.dbId, null);
						} else {
							// 2. is inside the default region - show in main
							// map
							if (getPrimaryDao().findDefaultBox(true, true)
									.containsPoint(new org.pellatec.track.GeoPoint(
											poi.getLatitude(), poi.getLongitude()))) {
								// The current activity's runtime class is passed as the screen
								// class that opens the located place.
								NavigationLauncher.openLocatedPoi(
										getActivity(),
										poi,
										(Class<? extends AbstractMtripActivity>) ((AbstractMtripActivity) getActivity())
												.getClass());
							} else {
								// 3. it's outside default region
								if (getPrimaryDao().isGuideEnabled()) {
									// find in which region we are?
									final MapRegion defaultBox2 = getPrimaryDao()
											.findBoxByPoint(
													new org.pellatec.track.GeoPoint(poi.getLatitude(),
															poi.getLongitude()));
									// A region found for the point opens the place in-app only
									// when its isVisible flag is false. No region, or a visible
									// one, leads to the dialog that offers the external maps app.
									if (defaultBox2 != null
											&& !defaultBox2.isVisible) {
										NavigationLauncher
												.openLocatedPoi(
														getActivity(),
														poi,
														(Class<? extends AbstractMtripActivity>) ((AbstractMtripActivity) getActivity())
																.getClass());
									} else {
										// offer to show in the external maps app
										Navigator
												.getInstance()
												.showCancelOkDialog(
														getActivity(),
														getString(R.string.This_location_is_outside_the_map_boundaries),
														getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__),
														R.string.Do_you_want_to_show_this_location_in_the_Maps_application__);
									}
								} else {
									// offer to show in the external maps app
									Navigator
											.getInstance()
											.showCancelOkDialog(
													getActivity(),
													getString(R.string.This_location_is_outside_the_map_boundaries),
													getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__),
													R.string.Do_you_want_to_show_this_location_in_the_Maps_application__);
								}
							}
						}
					}
					break;
				case R.id.descriptionTV:
				case R.id.chevronTV:
					// Newlines become <br/> tags for the web view, and a null description is sent
					// as an empty string.
					Navigator.getInstance().startWebViewDescription(
							getActivity(),
							poi.description != null ? poi.description
									.replaceAll("\n", "<br/>") : "", poi.slug,
							poi.dbId);
					break;
				case R.id.suggestedBtn:
				case R.id.pictureAttractionDescription:
					// The place's dbId is saved under a fixed settings key before the guide, or
					// its download, is opened.
					settings.putInt("HK_CURRENT_POI_ID_FOR_SUGGESSTED", poi.dbId);
					NavigationLauncher
							.openGuideOrDownload(
									(AbstractGuideHtmlPoiActivity) (AbstractMtripActivity) getActivity(),
									poi.dbId, poi.poiId, getPrimaryDao(),
									getActivity().getIntent());
					break;
				case R.id.nearByInc:
					Navigator.getInstance().startNearByPlace(false, poi.dbId,
							poi.subjectId, getActivity(),
							((AbstractGuideHtmlPoiActivity) getActivity()).getClass());
					break;
				case R.id.reportErrorBtn: {
					// The dbId is stored under a key built from a fixed prefix, the
					// SubmitChangeActivity class name and the app name. The dialog then lists the
					// report sections, and onItemChosen handles those choices under sender 84.
					final int dbId = poi.dbId;
					final FragmentManager fm = getChildFragmentManager();
					final Context applicationContext = getActivity().getApplicationContext();
					final AppPreferences preferences = AppPreferences.getInstance(applicationContext);
					final String name = SubmitChangeActivity.class.getName();
					preferences.putInt("id_poi_key_of_br_" + name + "_"
							+ AppConfig.getInstance(applicationContext).getAppName(), dbId);
					new PoiSectionsDialog().show(fm, PoiSectionsDialog.class.toString());
					break;
				}
				case R.id.bookNowBarBtn2:
				case R.id.bookNowBarBtn:
					final NamedPlace communityServer = getDetails();
					final String urlMask = "%s?aid=%d&hotel_id=%d&stage=0&hostname=www.booking.com&test=0&lang=%s&selected_currency=%s";

					final String urlString = String
							.format(urlMask,
									poi.code != null ? poi.code.replaceFirst(
											"www", "m") : "m.booking.com", -1,
									poi.sourceId,
									AppPreferences
											.normalizeLanguage(AppPreferences
													.getLocale(getActivity()
															.getApplicationContext())
													.getLanguage()),
									communityServer != null
											&& communityServer.name != null ? communityServer.name
											: "");

					// Only a URL that passes isValidUrl is tracked and opened; otherwise the click
					// has no effect.
					if (StringUtils.isValidUrl(urlString)) {
						((AbstractMtripActivity) getActivity()).trackEvent(
								"Booking", "book", poi.title, true);
						Navigator.getInstance().startBookingDate(getActivity(),
								poi.slug, urlString);
					}
					break;
				case R.id.routeBtn:
					// Ignored until actions are enabled and while the fragment is busy. The
					// boolean argument tells the dialog whether a current accommodation id above 0
					// exists.
					if (actionsEnabled && !isBusy()) {
						Navigator.getInstance().showRouteDialog(
								poi.dbId,
								-1,
								poi.subjectId,
								getActivity(),
								getPrimaryDao().getCurrentAccommodationId() > 0,
								false, ModeEnum.POI_DETAIL,
								getActivity().getSupportFragmentManager());
					}
					break;
				case R.id.contactInfo:
					// ACTION_DIAL opens the dialer with poi.phone filled in but doesn't place the
					// call. The call button below does the same.
					final Intent callIntent2 = new Intent(Intent.ACTION_DIAL,
							MtripUtils.toTelUri(poi.phone));
					startActivity(callIntent2);
					break;
				case R.id.callBtn:
					final Intent callIntent = new Intent(Intent.ACTION_DIAL,
							MtripUtils.toTelUri(poi.phone));
					startActivity(callIntent);
					break;
				case R.id.sendMailBtn:
					// ACTION_SENDTO with a mailto URI lets a mail app open a message to poi.email.
					final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
							.parse("mailto: " + poi.email));
					startActivity(intent);
					break;
				case R.id.visitWebSiteBtn:
					Navigator.getInstance().startBookingWebView(poi.dbId,
							getActivity(), "", poi.code);
					break;
				case R.id.bookInfoBtn:
					Navigator.getInstance().startInternalWebView(
							getActivity(),
							false,
							poi.title,
							getPrimaryDao()
									.getBookingWebsite(poi.dbId));
					break;
				case R.id.editPoiBtn:
					// Opens the place editor for this place's dbId, category and subject.
					Navigator.getInstance().startAddPoi(poi.dbId,
							poi.categoryDbId, poi.subjectId,
							R.string.Public_Place, getActivity(), false,
							114, true);
					break;
				case R.id.numberOfVotesTV:
					Navigator.getInstance().startUsersReview(getActivity(),
							poi.dbId, getActivity().getIntent());
					break;
				case R.id.rateItPoiDetailBtn:
					Navigator.getInstance().startRateReview(getActivity(), poi.dbId, false, true);
					break;
				case R.id.isFavoriteTB2:
					// The favorite state is held in poi.deleted. It flips only when setFavorite
					// reports success, and the toggle then shows whatever poi.deleted holds, so a
					// failed write leaves both as they were. Only additions of places with a
					// positive poiId are tracked.
					final boolean isFavorite = poi.deleted;
					if (getPrimaryDao().setFavorite(!isFavorite, poi.dbId)) {
						poi.deleted = !isFavorite;
					}
					favoriteToggle.updateSelection(poi.deleted);
					if (poi.deleted && poi.poiId > 0) {
						((AbstractMtripActivity) getActivity()).trackEvent(
								"Favorites", "add", poi.title, false, true);
					}
					break;
				case R.id.isInTripTB2:
					// The toggle is first set from isFavorite through setToggleState, then
					// checkItinerary starts ShowResultTask. Every poiType value leads to that same
					// call.
					if (actionsEnabled) {
						setToggleState(itineraryToggle, isFavorite());
						switch (poiType) {

						case GUIDE_BROWSER_ACCO:
						case GUIDE_BROWSER_ADD_TO_MY_TRIP:
						case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
							checkItinerary();
							break;
						default:
							checkItinerary();
							break;
						}
					}
					break;
				case R.id.isVisitedTB2:
					// The new visited state is the inverse of the toggle's current selection. It
					// is saved for the current trip, and then the toggle is flipped to match.
					final TripDao dao = getPrimaryDao();
					// toggle the visited state
					dao.saveVisit(!visitedToggle.selected, poi.dbId,
							dao.getCurrentTrip().tripId);
					visitedToggle.updateSelection(!visitedToggle.selected);
					break;
				default:

					break;
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Shows the toggle selected only when poiType is one of the three add-to-trip actions and
	 * isInTrip is true. Any other action, or a null poiType, forces it unselected. For example,
	 * GUIDE_BROWSER_ACCO with true selects it, while true under any other action clears it.
	 */
	void setToggleState(
			final PoiButtonIconTextViewToggle poiButtonIconTextViewToggle,
			final boolean isInTrip) {
		if (poiType != null) {
			switch (poiType) {
			case GUIDE_BROWSER_ACCO:
			case GUIDE_BROWSER_ADD_TO_MY_TRIP:
			case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
				if (isInTrip) {
					poiButtonIconTextViewToggle.updateSelection(true);
				} else {
					poiButtonIconTextViewToggle.updateSelection(false);
				}
				break;
			default:
				poiButtonIconTextViewToggle.updateSelection(false);
				break;
			}
		} else {
			poiButtonIconTextViewToggle.updateSelection(false);
		}
	}

	/**
	 * Each call starts a new ShowResultTask, whose result code chooses the dialog shown after
	 * addToTrip returns.
	 */
	private void checkItinerary() {
		// adds or removes the visit in the background
		new ShowResultTask(this).execute(new Void[0]);
	}

	/**
	 * Runs on ShowResultTask's background thread. Only a dated trip, on one of the three guide
	 * activities, with an add-to-trip poiType, changes the visit. Any other activity or poiType
	 * returns 10, and a null or undated trip returns 12.
	 */
	public final int addToTrip(final Trip currentTrip) {
		// 10: offer the add to trip dialog, 11: closed, -1: done, 12: no dates
		int action = 10;
		final AbstractCompassActivity act = (AbstractCompassActivity) getActivity();
		if (currentTrip != null && currentTrip.hasDateRange()) {
			if (act instanceof GuideHtmlPoiBrowserActivity
					|| act instanceof GuideHtmlPoiNavigationMapActivity
					|| act instanceof GuideHtmlPoiAdsActivity) {
				switch (poiType) {
				case GUIDE_BROWSER_ACCO:
				case GUIDE_BROWSER_ADD_TO_MY_TRIP:
				case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
					final TripDao dao = getPrimaryDao();
					// An existing visit on the trip's day is removed. Because this runs off the UI
					// thread, toggle changes are posted through runOnUiThread.
					if (dao.hasVisit(poi.dbId, currentTrip.dayNumber,
							currentTrip.firstDay, currentTrip.tripId)) {
						final boolean deleteDone = dao.removeVisit(poi.dbId,
								currentTrip.dayNumber, currentTrip.firstDay,
								true, true, currentTrip.tripId, true, act);
						if (deleteDone) {
							((AbstractMtripActivity) getActivity())
									.runOnUiThread(new ClearItineraryRunnable(
											this));
						}
					} else {
						// Openness is checked at the current time against the period derived from
						// currentTrip.firstDay. A closed place returns 11 at once, skipping the -1
						// below.
						final Date time = Calendar.getInstance().getTime();
						if (!poi.isOpenAtTime(time, dao,
								DayPeriod.fromValue(currentTrip.firstDay))) {
							action = 11;
							break;
						}
						if (dao.placeVisitInPeriod(poi.dbId,
								currentTrip.dayNumber, currentTrip.firstDay,
								currentTrip.tripId, act)) {
							((AbstractMtripActivity) getActivity())
									.runOnUiThread(new MarkItineraryRunnable(
											this));
						}
					}
					// -1 is returned whether or not the DAO call succeeded; only the toggle update
					// depends on success.
					action = -1;
					break;
				default:

					break;
				}
			}
		} else {
			action = 12;
		}
		return action;
	}

	/**
	 * Nulls the view fields so the destroyed views aren't held. Tasks and runnables still running
	 * then find null fields and skip their updates. The visited and itinerary toggles clear their
	 * own views, and both list views drop their children, before being released.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		// clean references of views and listeners
		couponRow = null;
		callBtn = null;
		sourceTV = null;
		bookNowBarBtn2View = null;

		overviewLayout = null;

		transportIcon = null;
		priceIcon = null;
		openingHoursIcon = null;
		contactInfoIcon = null;

		facilityLayout = null;
		facilityTV = null;

		sendMailBtn = null;
		deliveryBtn = null;
		deliveryIcon = null;
		visitWebSiteBtn = null;

		mapToggle = null;

		routeToggle = null;

		reportErrorBtn = null;
		priceRangeView = null;
		translationTitleTV = null;
		bookingInc = null;
		bookingInfo = null;
		openingHoursSeparator = null;
		editPoiInc = null;
		titleTV = null;
		categoryTV = null;
		ratingTV = null;
		favoriteToggle = null;
		nearByInc = null;
		nearBySeparator = null;
		hotelPriceTV = null;
		descriptionTV = null;
		descriptionInc = null;
		descriptionChevron = null;
		transportTV = null;
		contactInfoTV = null;
		openingHoursTV = null;
		priceTV = null;
		perNightLayout = null;

		closeOnDateTV = null;

		poiType = null;

		if (visitedToggle != null) {
			visitedToggle.clearViews();
			visitedToggle = null;
		}
		if (itineraryToggle != null) {
			itineraryToggle.clearViews();
			itineraryToggle = null;
		}
		skipLineInc = null;

		if (poiList != null) {
			poiList.removeAllViews();
			poiList = null;
		}
		
		if (couponList != null) {
			couponList.removeAllViews();
			couponList = null;
		}
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.guide_html_poi_activity;
	}

	/**
	 * Must run before PoiLoadTask, which writes to the fields bound here. Most sections start GONE
	 * or INVISIBLE, and the load reveals only those that have data.
	 */
	@Override
	protected final void setupViews(final View v) {
		// Captures the browser action at setup time; later changes in BrowserState don't reach
		// this fragment.
		poiType = BrowserState.getInstance().action;
		final TripDao dao = getPrimaryDao();

		final ScrollViewParallaxAnim scrollAnim = (ScrollViewParallaxAnim) v
				.findViewById(R.id.scrollParaAnim);
		scrollAnim.setDescriptionTarget(R.id.pictureAttractionDescription);
		if (getActivity() instanceof PageSelectListener) {
			scrollAnim.setScrollListener((PageSelectListener) getActivity());
		}

		// The suggested button is kept as loadingView and hidden; its clicks take the same onClick
		// branch as the picture.
		loadingView = v.findViewById(R.id.suggestedBtn);
		loadingView.setOnClickListener(this);
		loadingView.setVisibility(View.GONE);
		descriptionView = (TextView) v.findViewById(R.id.suggestedBtnIconTV);
		addressView = (TextView) v.findViewById(R.id.suggestedBtnTextTV);

		closeOnDateTV = (TextView) v.findViewById(R.id.closeOnDateTV);
		closeOnDateTV.setVisibility(View.GONE);

		overviewLayout = v.findViewById(R.id.overViewSubjectLL);
		overviewLayout.setVisibility(View.GONE);
		sourceTV = (TextView) v.findViewById(R.id.sourceTV);

		image = (ImageViewWithCallBack) v
				.findViewById(R.id.pictureAttractionDescription);
		image.setListener(compassListener);
		image.setVisibility(View.VISIBLE);
		// the picture takes a third of the screen height
		image.getLayoutParams().height = TripSettings.getInstance(dao).screenHeight / 3;
		image.setOnClickListener(this);

		language = AppPreferences.getInstance(v.getContext()).locale
				.getLanguage();

		// cache the text view
		titleTV = (TextView) v.findViewById(R.id.titlePoiTV);
		categoryTV = (TextView) v.findViewById(R.id.categoryTV);
		ratingTV = (RatingTextView) v.findViewById(R.id.ratingBarTV);

		favoriteToggle = (PoiButtonIconTextViewToggle) v
				.findViewById(R.id.isFavoriteTB2);

		compassView = (CompassView) v.findViewById(R.id.compassCV);
		compassView.setVisibility(View.VISIBLE);
		mapContainer = (RoundedBkgLinearLayout) v.findViewById(R.id.compassRBLL);
		mapContainer.setVisibility(View.GONE);

		titleView = (TextView) v.findViewById(R.id.distanceTextView);

		priceRangeView = (PriceIconTextView) v
				.findViewById(R.id.priceRangeIV);

		titleTV = (TextView) v.findViewById(R.id.titlePoiTV);
		categoryTV = (TextView) v.findViewById(R.id.categoryTV);
		translationTitleTV = (TextView) v
				.findViewById(R.id.translationTitleParagraphTV);

		bookingInc = v.findViewById(R.id.bookingInc);
		bookingInc.setVisibility(View.GONE);
		bookingInfo = v.findViewById(R.id.bookingInfo);
		bookingInfo.setVisibility(View.GONE);

		final TextView bookingBtn = (TextView) bookingInfo
				.findViewById(R.id.bookInfoBtn);
		bookingBtn.setOnClickListener(this);

		openingHoursTV = (TextView) v.findViewById(R.id.openingHoursTV);
		priceTV = (TextView) v.findViewById(R.id.priceTV);

		priceIcon = v.findViewById(R.id.priceIcon);
		openingHoursIcon = v.findViewById(R.id.openingHoursIcon);

		priceIcon.setVisibility(View.INVISIBLE);
		openingHoursIcon.setVisibility(View.INVISIBLE);
		openingHoursTV.setVisibility(View.INVISIBLE);
		priceTV.setVisibility(View.INVISIBLE);

		openingHoursSeparator = v
				.findViewById(R.id.separator_openningHoursInc);
		// The separator may be absent from the layout, so it is hidden only when found.
		if (openingHoursSeparator != null) {
			openingHoursSeparator.setVisibility(View.GONE);
		}

		openingHoursInc = v.findViewById(R.id.openningHoursInc);
		openingHoursInc.setVisibility(View.GONE);

		nearByInc = v.findViewById(R.id.nearByInc);
		nearBySeparator = v.findViewById(R.id.separator_nearByInc);

		editPoiInc = v.findViewById(R.id.editPoiInc);
		editPoiInc.setVisibility(View.INVISIBLE);

		facilityLayout = v.findViewById(R.id.facilityLL);
		facilityTV = (TextView) v.findViewById(R.id.facilityTV);
		facilityLayout.setVisibility(View.GONE);

		favoriteToggle.setTexts(getString(R.string.Favorites), " . ", " , ");
		favoriteToggle.updateSelection(false);

		favoriteToggle.setOnClickListener(this);

		itineraryToggle = (PoiButtonIconTextViewToggle) v
				.findViewById(R.id.isInTripTB2);
		itineraryToggle.setTexts(getString(R.string.Itinerary), " ; ", " +");
		itineraryToggle.updateSelection(false);
		itineraryToggle.setOnClickListener(this);

		visitedToggle = (PoiButtonIconTextViewToggle) v
				.findViewById(R.id.isVisitedTB2);
		visitedToggle.setTexts(getString(R.string.Visited), " | ", " | ");
		visitedToggle.updateSelection(false);
		visitedToggle.setOnClickListener(this);

		mapToggle = (PoiButtonIconTextViewToggle) v
				.findViewById(R.id.locateOnMapBtn);
		mapToggle.setTexts(getString(R.string.Map).toUpperCase(Locale.getDefault()), " M ", " M ");
		mapToggle.updateSelection(false);
		mapToggle.setOnClickListener(this);

		routeToggle = (PoiButtonIconTextViewToggle) v
				.findViewById(R.id.routeBtn);
		routeToggle.setTexts(getString(R.string.Directions).toUpperCase(Locale.getDefault()), " e ", " e ");
		routeToggle.updateSelection(false);
		routeToggle.setOnClickListener(this);

		mapToggle.setOnClickListener(this);
		routeToggle.setOnClickListener(this);

		final View btEdit = v.findViewById(R.id.editPoiBtn);
		btEdit.setOnClickListener(this);

		transportTV = (TextView) v.findViewById(R.id.transportInfoTV);
		transportIcon = v.findViewById(R.id.transportInfoIcon);
		contactInfoTV = (TextView) v.findViewById(R.id.contactInfo);
		contactInfoIcon = v.findViewById(R.id.contactInfoIcon);
		callBtn = v.findViewById(R.id.callBtn);
		callBtn.setVisibility(View.GONE);
		callBtn.setOnClickListener(this);
		deliveryBtn = v.findViewById(R.id.deliveryBtn);
		deliveryBtn.setVisibility(View.GONE);
		deliveryBtn.setOnClickListener(this);

		deliveryIcon = (ImageView) v.findViewById(R.id.deliveryIcon);
		deliveryIcon.setVisibility(View.GONE);
		sendMailBtn = v.findViewById(R.id.sendMailBtn);
		sendMailBtn.setVisibility(View.GONE);
		sendMailBtn.setOnClickListener(this);
		visitWebSiteBtn = v.findViewById(R.id.visitWebSiteBtn);
		visitWebSiteBtn.setVisibility(View.GONE);
		visitWebSiteBtn.setOnClickListener(this);

		descriptionTV = (TextView) v.findViewById(R.id.descriptionTV);
		descriptionInc = v.findViewById(R.id.descriptionInc);
		descriptionChevron = descriptionInc.findViewById(R.id.chevronTV);
		descriptionChevron.setOnClickListener(this);
		descriptionTV.setOnClickListener(this);

		hotelPriceTV = (TextView) v.findViewById(R.id.hotelPriceTV);
		perNightLayout = v.findViewById(R.id.perNightLL);

		// On the nearby screen the nearby section is hidden and gets no listener, and loadDetails
		// sends no 114 update there.
		if (getActivity() instanceof GuideHtmlPoiNearByActivity) {
			nearByInc.setVisibility(View.GONE);
			nearBySeparator.setVisibility(View.GONE);
		} else {
			nearByInc.setOnClickListener(this);
		}

		reportErrorBtn = (Button) v.findViewById(R.id.reportErrorBtn);
		reportErrorBtn.setOnClickListener(this);

		final View reviewInc = v.findViewById(R.id.reviewInc);
		votesTV = (TextView) reviewInc.findViewById(R.id.numberOfVotesTV);
		rateItTV = (TextView) reviewInc.findViewById(R.id.rateItPoiDetailBtn);
		rateItTV.setTypeface(FontManager.getKsbTypeface(getActivity()
				.getApplicationContext()));
		reviewChevron = reviewInc.findViewById(R.id.chevronTV);
		reviewChevron.setVisibility(View.INVISIBLE);
		votesTV.setVisibility(View.INVISIBLE);
		votesTV.setText(getString(R.string.Read_the_reviews));
		votesTV.setOnClickListener(this);
		rateItTV.setOnClickListener(this);

		final View bookNowBarBtn = v.findViewById(R.id.bookNowBarBtn);
		bookNowBarBtn.setOnClickListener(this);
		bookNowBarBtn2View = v.findViewById(R.id.bookNowBarBtn2);
		bookNowBarBtn2View.setOnClickListener(this);
		skipLineInc = v.findViewById(R.id.skipLineInc);

		couponRow = (ViewGroup) v.findViewById(R.id.poiCouponRow);
		poiList = (LinearListView) v.findViewById(R.id.poiLV);
		poiList.setVisibility(View.GONE);
		couponRow.setVisibility(View.GONE);

		couponNameTV = (TextView) v.findViewById(R.id.couponSubjectNameTV);
		couponList = (LinearListView) v.findViewById(R.id.poiLVCoupon);
		couponList.setVisibility(View.GONE);

		// The skip-the-line include may be absent from the layout. When present, its button opens
		// the pass screen through SkipLineClickListener, and the section stays hidden until update
		// 1116 shows it.
		if (skipLineInc != null) {
			final View skipLinebutton = skipLineInc
					.findViewById(R.id.skipLineBtn);
			skipLinebutton.setOnClickListener(new SkipLineClickListener(this));
			skipLineInc.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call starts a new PoiLoadTask for dbId. The method is synchronized only around creating
	 * and starting the task; the loading itself runs in the task.
	 */
	@Override
	public final synchronized void populateViews(final View v, final int dbId) {
		new PoiLoadTask(this, dbId).execute(new Void[0]);
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle bundle = getArguments();
		// Without arguments, the page number falls back to 1.
		number = bundle != null ? bundle.getInt("num") : 1;
		// Resolves resource colors once into the color fields before any view is drawn.
		tgDarkGreyColor = getResources().getColor(R.color.TGDarkGreyColor);
		selectedTextColor = Color.WHITE;
		darkGreyTextColor = getResources().getColor(R.color.darkGreyColor);
		lightGreyTextColor = getResources().getColor(R.color.TGLightGreyColor);
		circleColor = getResources().getColor(R.color.compass_circle_color);
		circleColorNoPicture = getResources().getColor(
				R.color.compass_circle_color_no_picture);

	}

	/**
	 * Handles only sender 84, the report-error sections. Address, opening hours, prices and
	 * transport open the change form prefilled with the current text. Closed and location save a
	 * fixed suggestion for poi.poiId and thank the user on success. Description and others ask for
	 * a free message.
	 */
	@Override
	public final void onItemChosen(final int sender, final int itemId) {
		if (sender == 84) {
			switch (itemId) {
			case R.string.Address___Contact:
				Navigator.getInstance().startSubmitChange(poi.buildAddress(getPrimaryDao()), ChangeType.CONTACT_INFOS, getActivity());
				break;
			case R.string.Closed:
				// Both fixed suggestions are filed under the transport change code.
				if (getPrimaryDao().saveSuggestion(poi.poiId, "poi closed",
						ChangeType.TRANSPORT_INFOS.code)) {
					MtripUtils
							.showShortToast(getActivity(), R.string.Thank_You);
				}
				break;
			case R.string.Description:
				Navigator
						.getInstance()
						.startGetUserMessage(
								getActivity(),
								"");
				break;
			case R.string.Location_on_Map:
				try {
					if (getPrimaryDao().saveSuggestion(poi.poiId, "location problem",
							ChangeType.TRANSPORT_INFOS.code)) {
						MtripUtils
								.showShortToast(getActivity(), R.string.Thank_You);
					}
				} catch (Exception e) {

				}
				break;
			case R.string.Opening_Hours:
				Navigator.getInstance().startSubmitChange(poi.buildOpeningHoursText(getPrimaryDao(), getActivity().getApplicationContext()), 
						ChangeType.OPENING_HOURS, getActivity());
				break;
			case R.string.Others:
				Navigator
						.getInstance()
						.startGetUserMessage(
								getActivity(),
								"");
				break;
			case R.string.Prices:
				Navigator.getInstance().startSubmitChange(poi.buildPriceList(getPrimaryDao(), getActivity().getApplicationContext()),
						ChangeType.PRICING_INFOS, getActivity());
				break;
			case R.string.Transport:
				Navigator.getInstance().startSubmitChange(poi.buildLabel(getPrimaryDao(), getActivity().getApplicationContext()), 
						ChangeType.TRANSPORT_INFOS, getActivity());
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	public final void onPageChanged(final int pad) {

	}

	/**
	 * Request code 39 reruns the itinerary flow. Code 42 places the visit directly in the current
	 * trip's period and refreshes on success. Code 45 shows a confirmation and refreshes the
	 * toggle state. Other codes are ignored.
	 */
	@Override
	public final void onPhotoSelected(final int requestCode, final String path) {
		if (requestCode == 39) {
			checkItinerary();
		} else if (requestCode == 42) {

			final Trip currentTrip = getPrimaryDao().getCurrentTrip();
			// The activity is passed as callbacks only when it implements ActivityCallbacks;
			// otherwise null is passed.
			final boolean markDone = getPrimaryDao().placeVisitInPeriod(
					poi.dbId, currentTrip.dayNumber, currentTrip.firstDay,
					currentTrip.tripId,
					getActivity() instanceof ActivityCallbacks ? (ActivityCallbacks) getActivity()
							: null);
			if (markDone) {
				onItineraryChanged();
			}

		} else if (requestCode == 45) {
			MtripUtils.showShortToast(getActivity(),
					R.string.Added_to_your_itinerary);
			// then update
			if (!isActivityGone() && itineraryToggle != null) {
				new ActionButtonStateTask(this).execute(new Void[0]);
			}
		}
	}

	@Override
	public final void onPhotoDeleted(final int requestCode, final String path) {
	}

	@Override
	public final void onItineraryChanged() {
		// The toggle refresh starts only while the activity lives and the toggle still exists.
		if (!isActivityGone() && itineraryToggle != null) {
			new ActionButtonStateTask(this).execute(new Void[0]);
		}
	}

}
