/*
 * Base fragment for a single point-of-interest page. onCreate reads the page number and colours,
 * and onCreateView inflates the subclass layout and runs setupViews, then populateViews, before
 * clearing the initializing flag. Location and compass callbacks act only once the page is
 * visible, initialized and has a loaded poi: they update the distance or post a heading to the
 * handler. Share callbacks build bundles from the poi and DAO. onPageSelected hands them to the
 * host activity at once, while setSelectedPosition stores them as pending posts. onDestroy
 * releases the bitmap, the poi and the handler, so later callbacks must tolerate nulls.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.Navigator;
import com.velbevik.dao.TripDao;
import com.velbevik.data.StoragePaths;
import com.velbevik.model.NamedPlace;
import com.velbevik.model.PoiItem;
import com.velbevik.model.PointOfInterest;
import com.velbevik.task.ShareTask;
import com.velbevik.enums.ChangeType;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.HtmlUtils;
import com.velbevik.util.NullTarget;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.Cancellable;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.fragment.BaseFragment;
import com.quito.guide.R;

import java.io.File;
import java.util.Date;

/**
 * Base page for one point of interest. UI changes from any thread are posted as "what" codes to a
 * weak handler and applied in onMessage: 0 shows loading, 1 hides it, 2 highlights, 3 shows
 * content, 4 turns the compass, 5 shows the no-image style.
 */
public abstract class AbstractPoiDetailFragment extends BaseFragment implements View.OnClickListener, MapViewCallback {


	/**
	 * Created in the constructor and set to null in onDestroy. After that, every show or hide
	 * poster quietly does nothing.
	 */
	private WeakMessageHandler handler;
	/**
	 * The colour fields are read from resources in onCreate and hold 0 before that.
	 * selectedTextColor is always white.
	 */
	int tgDarkGreyColor;
	int selectedTextColor;
	int darkGreyTextColor;
	int lightGreyTextColor;
	int circleColor;
	int circleColorNoPicture;
	/**
	 * Subclasses assign this. It is dereferenced without a null check in the share and result
	 * paths, and the exceptions there are swallowed.
	 */
	protected PointOfInterest poi;
	/**
	 * Cache filled by getDetails.
	 */
	private NamedPlace details;
	protected ImageViewWithCallBack image;
	/**
	 * Read from preferences in onCreateView and passed to the poi with every distance update.
	 */
	private boolean metricUnits;
	protected String language;
	protected String shareTitle;
	/**
	 * Page number. It is passed to populateViews and returned as text by toString, so a page with
	 * num 3 prints "3".
	 */
	protected int number;
	protected Cancellable compassListener;
	protected String poiName;
	/**
	 * When false, getDetailsHtml builds no attributes and therefore returns null.
	 */
	protected boolean showDescription;
	/**
	 * Mirrors setUserVisibleHint. It starts false, so location and compass updates are ignored
	 * until the pager reports the page as visible.
	 */
	protected boolean userVisible = false;

	/**
	 * The compass listener and handler are built in the constructor, so they exist before onCreate
	 * and can receive callbacks from the start.
	 */
	protected AbstractPoiDetailFragment() {
		// Called from the constructor, so an override runs before the subclass's own field
		// initializers and must not depend on them.
		this.compassListener = createCompassListener();
		handler = new WeakMessageHandler(this);
	}

	/**
	 * Neither callback touches the UI once the activity is gone. Both only queue handler codes.
	 */
	protected Cancellable createCompassListener() {
		return new Cancellable() {
			@Override
			public final boolean isDone() {
				// isDone always returns true, even when the activity is gone and nothing is
				// posted.
				if (!isActivityGone()) {
					showLoading();
					showHighlight();
				}
				return true;
			}

			@Override
			public final void cancel() {
				if (!isActivityGone()) {
					// The icon counts as present only if a file named after iconUrl without its
					// extension exists in the pictures directory. For "a.jpg" the check is on
					// "<pictures>/a". A name with no dot, or a leading dot only, is used as it
					// stands.
					if (poi != null && (StringUtils.isEmpty(poi.iconUrl) || !new File(StoragePaths.getInstance(getActivity().getApplicationContext()).getPicturesDirOfCurrent(getActivity().getApplicationContext()) + "/" + (poi.iconUrl != null && poi.iconUrl.lastIndexOf(".") > 0 ? poi.iconUrl.substring(0, poi.iconUrl.lastIndexOf(".")) : poi.iconUrl)).exists())) {
						// No icon name, or no matching file: loading stays shown and the no-image
						// style is applied on top.
						showLoading();
						showNoImage();
					} else {
						// Icon file found: loading is hidden and the content is shown.
						hideLoading();
						showContent();
					}
				}
			}
		};
	}

	protected final void showLoading() {
		// handler is null once onDestroy has run, so every poster checks it before sending.
		if (handler != null && !isActivityGone()) {
			handler.sendEmptyMessage(0);
		}
	}

	protected final void showNoImage() {
		if (handler != null && !isActivityGone()) {
			handler.sendEmptyMessage(5);
		}
	}

	protected final void hideLoading() {
		if (handler != null && !isActivityGone()) {
			handler.sendEmptyMessage(1);
		}
	}

	protected final void showContent() {
		if (handler != null && !isActivityGone()) {
			handler.sendEmptyMessage(3);
		}
	}

	protected final void showHighlight() {
		if (handler != null && !isActivityGone()) {
			handler.sendEmptyMessage(2);
		}
	}

	protected final boolean isFavorite() {
		// Needs poi to be set. A null poi throws here.
		return getPrimaryDao().hasActiveVisit(poi.dbId);
	}

	/**
	 * Returns null when the activity is gone, showDescription is off, the attributes text is
	 * empty, or anything throws.
	 */
	protected final Spanned getDetailsHtml() {
		Spanned spanned = null;
		try {
			if (!isActivityGone()) {

				String attributes = "";
				String roomsHtml = "";
				// sortIndex carries the room count. It is shown only when greater than zero.
				int roomCount = poi.sortIndex;

				if (roomCount > 0) {
					roomsHtml = "<br>" +
							HtmlUtils.bold(HtmlUtils.wrapFontColor(getString(R.string.Number_of_rooms),getResources().getString(R.string.pref_type_text_suggested_main_color_USING_GET_STRING))) +
							"<br>" +
							HtmlUtils.bold(String.valueOf(roomCount)) +
							"<br>";
				}

				if (showDescription) {
					attributes = poi.buildAttributesText(getPrimaryDao());
				}

				// The room block is shown only together with attributes. With showDescription off,
				// the result is null even when there are rooms.
				if (attributes != null && attributes.length() > 0) {
					// With a room count of 0, roomsHtml stays empty and only the attributes are
					// parsed. With a count of 4, the label and "4" block comes before them.
					spanned = Html.fromHtml((StringUtils.isEmpty(roomsHtml) ? "" : roomsHtml) + attributes);
				}
			}
		} catch (Exception e) {
			// IGNORE
		}
		return spanned;
	}


	@Override
	public String toString() {
		return "" + number;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		userVisible = isVisibleToUser;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result 1034 carries a string resource id in "facebook-session". Only the maps-prompt id
		// opens Maps.
		if (requestCode == 1034) {
			if (resultCode == Activity.RESULT_OK && intent != null) {
				// A missing extra yields -1, which matches no case, so control falls through to
				// the super call.
				int sessionResult = intent.getIntExtra("facebook-session", -1);
				switch (sessionResult) {
					case R.string.Do_you_want_to_show_this_location_in_the_Maps_application__:
						// Returning here when offline also skips the super call at the end.
						if (!((AbstractMtripActivity) getActivity()).checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
							return;
						}

						if (poi == null) {
							return;
						}

						try {
							String maps = "http://maps.google.com/maps?q=%s,%s";
							String latStr = "" + poi.getLatitude();
							String lonStr = "" + poi.getLongitude();
							// The decimal separator is forced to '.', so the map query stays valid
							// even when the number text uses a comma.
							maps = String.format(maps, latStr.replace(',', '.'), lonStr.replace(',', '.'));
							Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(maps));
							startActivity(mapIntent);
						} catch (Exception e) {
							// IGNORE
						}

						break;
				}
			}
		} else {
			// For any other request code, a non-OK result goes straight to super without any
			// handling here.
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
					case 80: {
						// A null intent leaves action null, so neither share branch runs and the
						// case simply breaks.
						String action = null;
						if (intent != null) {
							action = intent.getAction();
						}
						// These two share actions return or break before the super call. Facebook
						// returns at once; mail falls through to super.
						if ("send_by_fbk".equalsIgnoreCase(action)) {
							((AbstractCompassActivity) getActivity()).publishOnFacebook(302);
							return;
						} else if ("send_by_mail".equalsIgnoreCase(action)) {
							// The title is the location name and the poi subtitle joined by " | ".
							// The subtitle argument falls back to a single space when shareTitle
							// is null.
							String titleStr = getPrimaryDao().getAttractionLocationName(poi.dbId) + " | " + poi.subtitle;
							String subTitleStr = " ";
							if (shareTitle != null) {
								subTitleStr = shareTitle;
							}
							new ShareTask((AbstractCompassActivity) getActivity()).execute(poi.poiId, titleStr, subTitleStr, poi.title);
						}
					}
					break;
					case 87: {
						// intent is not null-checked here, unlike the other branches.
						String message = intent.getStringExtra("mess");
						// The toast appears only when the save reports success. A failed save
						// gives no feedback.
						if (getPrimaryDao().saveSuggestion(poi.poiId, message, ChangeType.TRANSPORT_INFOS.code)) {
							AppUtils.showShortToast(getActivity(), R.string.Thank_You);
						}
					}
					break;

					case 114: {
						boolean delete = false;
						if (intent != null) {
							String action = intent.getAction();
							if (action != null && action.equalsIgnoreCase("ACTION_DELETE")) {
								delete = true;
							}
						}
						// ACTION_DELETE leaves the screen. Any other result restarts the guide
						// activity of the same class.
						if (delete) {
							((AbstractMtripActivity) getActivity()).handleBack();
						} else {
							// Restarts the guide with the same activity class that is currently
							// hosting this fragment.
							Navigator.getInstance().startGuideActivity(((AbstractMtripActivity) getActivity()), ((AbstractMtripActivity) getActivity()).getClass());
						}
					}
					break;

					case 647:
						((AbstractMtripActivity) getActivity()).restartActivity();
						break;

					// Returns without calling super, so the superclass never sees result 91.
					case 91: {
						((AbstractCompassActivity) getActivity()).publishOnFacebook(302);
						return;
					}
				}
			}
		}
		// Reached by every result except the early returns above.
		super.onActivityResult(requestCode, resultCode, intent);
	}


	protected abstract void setupViews(View container);

	protected abstract void populateViews(View container, int bucket);

	protected abstract int getLayoutResId();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached to the container. The inflated view is returned for the framework to
		// attach.
		View view = inflater.inflate(getLayoutResId(), container, false);
		new NullTarget();
		Context appContext = getActivity().getApplicationContext();
		AppPreferences preferences = AppPreferences.getInstance(appContext);
		// The two-letter language from the preferences locale, for example "en". It is cleared in
		// onDestroy.
		language = preferences.locale.getLanguage();
		metricUnits = AppPreferences.usesMetricUnits(appContext);
		// setupViews must run first so that populateViews can use the views it binds.
		setupViews(view);
		// number comes from the "num" argument. It defaults to 1 in onCreate.
		populateViews(view, number);
		// Location and compass updates are ignored while this is true. See isBusy and
		// onLocationChanged.
		initializing = false;
		return view;
	}

	/**
	 * True until the first onCreateView returns. It is never set back to true.
	 */
	boolean initializing = true;

	@Override
	public void onDestroy() {
		super.onDestroy();

		language = null;
		poiName = null;
		// From here on, showLoading and the other posters stop sending. onZoomChanged is kept out
		// by isBusy instead.
		handler = null;
		shareTitle = null;
		// The bitmap is recycled before the view drops it, so nothing may draw this drawable after
		// onDestroy.
		if (image != null) {
			Drawable drawable = image.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				if (bitmapDrawable != null) {
					Bitmap bitmap = bitmapDrawable.getBitmap();
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			}
			// The image view is cleared and its listener removed, so no further image callbacks
			// reach this torn-down fragment.
			image.setImageBitmap(null);
			image.setListener(null);
			image = null;
		}
		if (poi != null) {
			// poi is released and cleared. Code that runs after onDestroy must handle a null poi.
			poi.releaseResources();
			poi = null;
		}
		details = null;
		// The compass listener is dropped together with the other references.
		compassListener = null;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		// Without arguments the page number defaults to 1.
		number = args != null ? args.getInt("num") : 1;
		tgDarkGreyColor = getResources().getColor(R.color.TGDarkGreyColor);
		selectedTextColor = Color.WHITE;
		darkGreyTextColor = getResources().getColor(R.color.darkGreyColor);
		lightGreyTextColor = getResources().getColor(R.color.TGLightGreyColor);
		circleColor = getResources().getColor(R.color.compass_circle_color);
		circleColorNoPicture = getResources().getColor(R.color.compass_circle_color_no_picture);
	}

	@Override
	public final boolean isActivityGone() {
		// Also counts as gone while detached, even if the activity itself is still alive.
		return (super.isActivityGone() || isDetached());
	}

	@Override
	public final void onLocationChanged(Location location, boolean immediate) {
		if (location != null && poi != null) {
			// immediate bypasses the visibility and initialization checks, but it still needs a
			// non-null location and poi.
			if ((userVisible && !isActivityGone() && !initializing) || immediate) {
				// Straight-line distance in metres from the current fix to the poi coordinates.
				double distance = GeoUtils.distanceMeters(location.getLatitude(), location.getLongitude(), poi.getLatitude(), poi.getLongitude());
				poi.updateDistance(getActivity().getApplicationContext(), distance, metricUnits);
				// After the poi receives the new distance and unit flag, the subclass hook
				// redraws.
				refreshDetails();
			}
		}
	}

	/**
	 * Empty by default. Subclasses override it to show the updated distance.
	 */
	protected void refreshDetails() {

	}

	@Override
	public final PointOfInterest getGuide() {
		// Null before a subclass assigns poi and again after onDestroy.
		return poi;
	}

	@Override
	public final void onZoomChanged(float heading) {
		if (!isBusy()) {
			// handler is not null-checked here. isBusy is true once poi is cleared in onDestroy,
			// and that keeps this branch from running after teardown.
			Message message = handler.obtainMessage();
			// The heading travels in obj as a boxed Float for onMessage to read.
			message.what = 4;
			message.obj = (Float) heading;
			handler.sendMessage(message);
		}
	}

	@Override
	public final void onPageSelected(int networkType) {
		Bundle shareParams;
		switch (networkType) {
			case 300:
				try {
					Context   appContext = getActivity().getApplicationContext();
					shareParams = new Bundle();
					TripDao primaryDao = getPrimaryDao();
					// The link path ends with poiId, language and slug. For poiId 42 and language
					// "en" it ends in "/42/en/" followed by the guide slug.
					shareParams.putString("link", "http://citytour.example/redirect_to_poi/" + poi.poiId + "/" + AppPreferences.getLocale(appContext).getLanguage()+"/"+ primaryDao.getGuideSlug());
					shareParams.putString("caption", AppUtils.getHttpOrigin("http://www.visitcity.example"));
					shareParams.putString("description", AppUtils.getDefaultEmptyString());
					shareParams.putString("message", getPrimaryDao().getReview(poi.dbId).text);
					shareParams.putString("picture", "http://www.tripmaker.example/redirect_to_poi_picture/" + poi.poiId);
					String poiTitle = poi.title;
					String guideTitle = primaryDao.getGuideTitle(true);
					// The display name is "<poi title> - <guide title>".
					shareParams.putString("name", poiTitle + " - " + guideTitle);
					((AbstractCompassActivity) getActivity()).shareLink(shareParams, networkType);
				} catch (Exception e) {
					// IGNORE
				}
				break;

			case 310:
				try {
					Context appContext = getActivity().getApplicationContext();
					String guideTitle = getPrimaryDao().getGuideTitle(true);
					shareParams = new Bundle();
					shareParams.putString("link", "http://citytour.example/redirect_to_poi/" + poi.poiId + "/" + AppPreferences.getLocale(appContext).getLanguage()+"/"+ getPrimaryDao().getGuideSlug());
					shareParams.putString("caption", AppUtils.getHttpOrigin("http://www.visitcity.example"));
					// The message is a localized string with the resolved guide title inserted.
					shareParams.putString("message", getString(R.string.Check_out_the_place_I_have_visited_during_my_trip, AppUtils.resolveStringResource(guideTitle, appContext)));
					shareParams.putString("picture", "http://www.tripmaker.example/redirect_to_poi_picture/" + poi.poiId);
					shareParams.putString("name", poi.title + " - " + guideTitle);
					((AbstractCompassActivity) getActivity()).shareLink(shareParams, networkType);
				} catch (Exception e) {
					// IGNORE
				}
				break;
			case 314:
				try {
					Context   appContext = getActivity().getApplicationContext();
					// This case shares the stored visit for the place. The link and picture are
					// keyed by visit.typeId, not by poi.poiId.
					PoiItem visit = getTertiaryDao().getNoteByPlace(poi.poiId);
					String languageString = AppPreferences.getLocale(appContext).getLanguage();
					long subjectId = getPrimaryDao().findPrimaryKey(visit.typeId, "zattraction");
					String articlePath = getPrimaryDao().getTranslatedName(subjectId, languageString);
					AbstractCompassActivity abstractCompassActivity = (AbstractCompassActivity) getActivity();
					Date date = visit.getDateOrNow();
					String link = "http://citytour.example/redirect_to_poi/" + visit.typeId + "/" + languageString+"/"+ getPrimaryDao().getGuideSlug();
					String city = visit.city;
					String pictureUrl = getPrimaryDao().getPictureUrl(visit.typeId);
					// A missing translated name becomes an empty string, so shareVisit never
					// receives null for it.
					String article = articlePath == null ? "" : articlePath;
					// The holder is created and discarded. It only keeps references to this
					// fragment and the visit.
					new PoiItemHolder(this, visit);
					abstractCompassActivity.shareVisit(networkType, date, link, city, pictureUrl, article);
				} catch (Exception e) {
					// IGNORE
				}
				break;

			case 302:
				try {
					Context appContext = getActivity().getApplicationContext();
					// Same bundle as the queued 302 post in setSelectedPosition.
					Bundle bundle = buildShareBundle(appContext);
					((AbstractCompassActivity) getActivity()).shareLink(bundle, networkType);
				} catch (Exception e) {
					// IGNORE
				}
				break;

			case 312:
				try {
					AbstractCompassActivity abstractCompassActivity = (AbstractCompassActivity) getActivity();
					String reviewStr = getPrimaryDao().getReview(poi.dbId).text;
					String link = "http://citytour.example/redirect_to_poi/" + poi.poiId + "/" + AppPreferences.getLocale(getActivity().getApplicationContext()).getLanguage() + "/" + getPrimaryDao().getGuideSlug();
					String pictureUrl = getPrimaryDao().getPictureUrl(poi.poiId);
					new FragmentHolder(this);
					abstractCompassActivity.shareReview(reviewStr, link, pictureUrl);
				} catch (Exception e) {
					// IGNORE
				}
				break;

			case 304:
				try {
					String iconUrl = poi.iconUrl;
					// The returned caption is discarded.
					getPrimaryDao().getPictureCaption(iconUrl);
					((AbstractCompassActivity) getActivity()).shareLink(getStorageDao().getPictureShareBundle(iconUrl), networkType);
				} catch (Exception e) {
					// IGNORE
				}
				break;

		}
	}

	/**
	 * Stores the bundle as a pending post instead of sharing it now. The toast is shown for every
	 * code, including unlisted ones, and is skipped only when something throws.
	 */
	@Override
	public final void setSelectedPosition(int sharedType) {
		try {
			switch (sharedType) {
				case 302:
					Context appContext = getActivity().getApplicationContext();
					Bundle bundleShareData = buildShareBundle(appContext);
					// Post keys use a kind prefix plus an id, so queuing the same POI and kind
					// again reuses the key.
					getPrimaryDao().savePost("poi_" + poi.poiId, bundleShareData);
					break;
				case 312:
				// Codes 312 and 300 build the same bundle as the immediate 300 share and store it
				// under a "review_" key.
				case 300:
					appContext = getActivity().getApplicationContext();
					bundleShareData = new Bundle();
					TripDao pDao = getPrimaryDao();
					bundleShareData.putString("link", "http://citytour.example/redirect_to_poi/" + poi.poiId + "/" + AppPreferences.getLocale(appContext).getLanguage()+"/"+ pDao.getGuideSlug());
					bundleShareData.putString("caption", AppUtils.getHttpOrigin("http://www.visitcity.example"));
					bundleShareData.putString("description", AppUtils.getDefaultEmptyString());
					bundleShareData.putString("message", getPrimaryDao().getReview(poi.dbId).text);
					bundleShareData.putString("picture", "http://www.tripmaker.example/redirect_to_poi_picture/" + poi.poiId);
					String poiTitle = poi.title;
					String guideTitle = pDao.getGuideTitle(true);
					bundleShareData.putString("name", poiTitle + " - " + guideTitle);
					getPrimaryDao().savePost("review_" + poi.poiId, bundleShareData);
					break;
				case 310:
				// Codes 310 and 314 use the same "poi_" key as 302, so a pending post from either
				// path for this poi shares one key.
				case 314:
					appContext = getActivity().getApplicationContext();
					guideTitle = getPrimaryDao().getGuideTitle(true);
					bundleShareData = new Bundle();
					bundleShareData.putString("link", "http://citytour.example/redirect_to_poi/" + poi.poiId + "/" + AppPreferences.getLocale(appContext).getLanguage()+"/"+ getPrimaryDao().getGuideSlug());
					bundleShareData.putString("caption", AppUtils.getHttpOrigin("http://www.visitcity.example"));
					bundleShareData.putString("message", getString(R.string.Check_out_the_place_I_have_visited_during_my_trip, AppUtils.resolveStringResource(guideTitle, appContext)));
					bundleShareData.putString("picture", "http://www.tripmaker.example/redirect_to_poi_picture/" + poi.poiId);
					bundleShareData.putString("name", poi.title + " - " + guideTitle);
					getPrimaryDao().savePost("poi_" + poi.poiId, bundleShareData);
					break;
				case 304:
					bundleShareData = new Bundle();
					// The picture post is keyed by the icon file name and carries the local
					// picture name and the poi's dbId as text.
					bundleShareData.putString("picture_local", poi.iconUrl);
					bundleShareData.putString("poi_id", poi.dbId + "");
					getPrimaryDao().savePost("picture_" + poi.iconUrl, bundleShareData);
					break;
			}

			AppUtils.showShortToast(getActivity(), R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
		} catch (Exception e) {
			// IGNORE
		}
	}

	@Override
	public final void setMode(int mode) {
		// Modes 83 and 248 both map to status 93. Other modes are ignored.
		switch (mode) {
			case 83:
			case 248:
				showStatusCode(93);
				break;
		}
	}


	@Override
	public boolean isBusy() {
		// Compass updates are dropped while the page is off-screen, still initializing, or its POI
		// is missing or not yet loaded.
		return poi == null || !poi.isLoaded() || initializing || !userVisible;
	}


	/**
	 * Shared by the immediate and queued 302 paths, so both carry the same link, caption, picture
	 * and name.
	 */
	private Bundle buildShareBundle(Context context) {
		Bundle bundle = new Bundle();
		bundle.putString("link", "http://citytour.example/redirect_to_poi/" + poi.poiId + "/" + AppPreferences.getLocale(getActivity().getApplicationContext()).getLanguage() + "/" + getPrimaryDao().getGuideSlug());
		// Unlike the other bundles, the caption here is a fixed host name rather than the result
		// of getHttpOrigin.
		bundle.putString("caption", "citytour.example");
		// A picture link is added only for positive ids.
		if (poi.poiId > 0) {
			bundle.putString("picture", "http://www.tripmaker.example/redirect_to_poi_picture/" + poi.poiId);
		}
		// poiName is set once a picture load completes. Until then the name is the guide title
		// alone.
		if (!StringUtils.isEmpty(poiName)) {
			bundle.putString("name", poiName + " - " + getPrimaryDao().getGuideTitle(true));
		} else {
			bundle.putString("name", getPrimaryDao().getGuideTitle(true));
		}
		return bundle;
	}

	/**
	 * Assumes the host is an AbstractMtripActivity. Any other host throws ClassCastException.
	 */
	protected final boolean checkConnection() {
		return ((AbstractMtripActivity) getActivity()).checkInternetConnection();
	}


	/**
	 * Returns the opening hours as HTML, or null when the activity is gone, the text is empty, or
	 * anything throws.
	 */
	protected final Spanned getDescriptionHtml() {
		Spanned spanned = null;

		try {
			if (!isActivityGone()) {
				Context context = getActivity().getApplicationContext();
				StringBuffer estr = new StringBuffer();
				String openingHours = poi.buildOpeningHoursText(getPrimaryDao(), context);
				if (openingHours != null && openingHours.length() > 0) {
					estr.append(openingHours);

					String openingHoursHtml = estr.toString();
					if (StringUtils.isEmpty(openingHoursHtml)) {
						openingHoursHtml = "";
					}
					// Only the last trailing "<br>" is removed, so the text does not end with a
					// blank line.
					if (estr.toString().endsWith("<br>")) {
						try {
							// For "Mon 9-17<br>", the last "<br>" is at index 8, leaving "Mon
							// 9-17". Because the text ends with that tag, the last occurrence is
							// always the trailing one.
							openingHoursHtml = openingHoursHtml.substring(0, openingHoursHtml.lastIndexOf("<br>"));
						} catch (Exception e) {
							// IGNORE
						}
					}
					spanned = Html.fromHtml(openingHoursHtml);
				}
			}
		} catch (Exception e) {
			// IGNORE
		}

		return spanned;
	}

	/**
	 * Returns the price list as HTML. It is null unless currency details exist, poi has a positive
	 * subjectId and the price text is not blank.
	 */
	protected final Spanned getAddressHtml() {
		Spanned spanned = null;

		try {
			if (!isActivityGone()) {
				String beforeBuildString = "";
				if (getDetails() != null) {
					// Prices are built only when currency details exist and subjectId is positive.
					// Otherwise the result is null.
					if (poi != null && poi.subjectId > 0) {
						String buildString = poi.buildPriceList(getPrimaryDao(), getActivity().getApplicationContext());
						// Price text made only of whitespace counts as empty.
						if (buildString != null && buildString.trim().length() > 0) {
							beforeBuildString += buildString;
						}
					}
				}
				if (beforeBuildString != null && beforeBuildString.length() > 0) {

					if (StringUtils.isEmpty(beforeBuildString)) {
						beforeBuildString = "";
					}
					if (beforeBuildString.toString().endsWith("<br>")) {
						try {
							// Same trailing-tag trim as in getDescriptionHtml: for "10 EUR<br>"
							// the result is "10 EUR".
							beforeBuildString = beforeBuildString.substring(0, beforeBuildString.lastIndexOf("<br>"));
						} catch (Exception e) {
							// IGNORE
						}
					}
					spanned = Html.fromHtml(beforeBuildString);
				}
			}
		} catch (Exception e) {
			// IGNORE
		}

		return spanned;
	}

	/**
	 * The currency is loaded lazily once and cached until onDestroy clears it.
	 */
	public final NamedPlace getDetails() {
		// If getCurrency returns null, nothing is cached and the lookup runs again on the next
		// call.
		if (details == null) {
			details = getPrimaryDao().getCurrency();
		}
		return details;
	}
}
