/*
 * Shows a guide home screen whose subject rows come from a cursor loader (id 0) and are bound
 * through GuideSubjectAdapter into a ListContainer. onCreateView wires the buttons to onClick,
 * which opens screens through Navigator or requests a location fix for the nearby and augmented
 * reality features. openSubject routes a tapped subject by its type string, or by its fixed id
 * when the type matches no special form. The scroll offset is stored in settings in onDestroy and
 * restored after the next non-empty load, and lastLocation caches one location fix across clicks
 * until onDestroy.
 */
package com.velbevik.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.types.BrowserMode;
import com.velbevik.data.GuideLauncher;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Stop;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.OnClickWhenDisableLinearLayout;
import com.velbevik.view.component.PageSelectListener;
import com.velbevik.view.component.ScrollViewParallaxAnim;
import com.velbevik.view.component.list.ListContainer;
import com.quito.guide.R;

public class GuideActivityFragment extends AbstractTripFragment implements
		LoaderCallbacks<Cursor>, View.OnClickListener {
	/**
	 * Created only when null in onCreateView, so it survives view recreation; it is cleared in
	 * onDestroy.
	 */
	private GuideSubjectAdapter adapter;
	ScrollView scrollView;
	private ListContainer subjectList;

	/**
	 * Runs on the loader result; guarded so a cursor that arrives after the activity is gone is
	 * not bound.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (isActivityGone())
			return;
		if (adapter != null) {
			adapter.swapCursor(data);
			// The restore is posted rather than run directly so it runs after the scroll view
			// processes the new rows; it happens only if a positive offset was saved and the
			// cursor has rows.
			if (settings.getInt("KY_KEY_SCROLL_STATE") > 0) {
				if (data != null && data.getCount() > 0) {
					scrollView.post(new RestoreScrollRunnable(this));
				}
			}

		}
	}
	
	/**
	 * Filled lazily by the nearby and AR clicks from GeoUtils.findRecentLocation and reused by
	 * later clicks without being refreshed.
	 */
	private Location lastLocation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.guide_activity_fragment,
				container, false);
       
        // The local block stays hidden, but its title text is still filled asynchronously by
        // GuideTitleLoadTask when the TextView exists.
        final View localLayout = rootView.findViewById(R.id.localLL);

		if (localLayout != null) {
			localLayout.setVisibility(View.GONE);
		}

		final TextView localText = (TextView) rootView.findViewById(R.id.localTV);
		if (localText != null) {
			new GuideTitleLoadTask(this, localText).execute(new Void[0]);
		}
		
		scrollView = (ScrollView) rootView.findViewById(R.id.parallaxId);
		// Scroll events reach the host only when the activity implements PageSelectListener and
		// the view is the parallax subclass.
		if (getActivity() instanceof PageSelectListener  && scrollView instanceof ScrollViewParallaxAnim)
			((ScrollViewParallaxAnim) scrollView).setScrollListener((PageSelectListener) getActivity());

		final TripDao dao = getPrimaryDao();
		TripSettings.getInstance(dao);
		TripSettings.getInstance(dao);

		rootView.findViewById(R.id.headerIV);

		if (adapter == null) adapter = new GuideSubjectAdapter(this);
		// initLoader reuses an existing loader 0 if one is already running, so recreating the view
		// does not force a new query.
		getLoaderManager().initLoader(0, null, this);

		subjectList = (ListContainer) rootView.findViewById(R.id.subjectsLV);
		subjectList.setAdapter(adapter);

		final OnClickWhenDisableLinearLayout arBtn = (OnClickWhenDisableLinearLayout) rootView
				.findViewById(R.id.augmentedRealityBtn);
		arBtn.setOnClickListener(this);
		// Enabled only when both a GPS and a compass sensor are reported; taps while disabled go
		// to ArUnavailableCheck instead of onClick.
		arBtn.setEnabled(StringUtils.hasGpsSensor(getActivity().getApplicationContext())
				&& StringUtils.hasCompassSensor(getActivity().getApplicationContext()));
		arBtn.setDisabledClickListener(new ArUnavailableCheck(this));
		rootView.findViewById(R.id.favoriteBtn).setOnClickListener(this);
		rootView.findViewById(R.id.searchBtn).setOnClickListener(this);
		rootView.findViewById(R.id.nearByBtn).setOnClickListener(this);
		return rootView;
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		// A scroll of 0 writes nothing, so any earlier stored offset stays in place.
		if (scrollView != null && scrollView.getScrollY()> 0)
			settings.putInt("KY_KEY_SCROLL_STATE", scrollView.getScrollY());
		getLoaderManager().destroyLoader(0);
		if (subjectList != null) subjectList.clear();
		subjectList = null;
		adapter = null;
    lastLocation = null;
    scrollView = null;
	}


	@Override
	public void onClick(View v) {
		// Every branch runs inside one try block, so an exception in any branch ends the click
		// without effect.
		if (v == null) return;
		try {
			switch (v.getId()) {
				case R.id.upgradeBtn: {
					final Context appContext = getActivity().getApplicationContext();
					showMessage(AppConfig.getInstance(appContext).getAppPackage(appContext));
				}
				break;
				case R.id.otherGuidesBtn: {
					final Stop localDesc = getPrimaryDao().getLocalizedDescription(
							getPrimaryDao().findCategoryArticleId(24));
					String html = MtripUtils.replaceDownloadButtons((localDesc != null ? localDesc.notes
							: null), getActivity().getApplicationContext());
					Navigator.getInstance().startOtherDestinations(getActivity(), html,
							(localDesc != null ? localDesc.address : ""));

				}
				break;
				// Uses the cached or most recent fix; if handleLocation accepts it, the around-me
				// screen opens, otherwise status 93 is shown and a location request continues
				// through AroundMeLocationCallback.
				case R.id.nearByBtn:
					if (!isFeatureEnabled()) {

            if (lastLocation == null) lastLocation = GeoUtils.findRecentLocation(getActivity()
                .getApplicationContext());
            if (lastLocation != null && handleLocation(lastLocation, getPrimaryDao(), false))
              Navigator.getInstance().startAroundMe(getActivity());
            else {
              showStatusCode(93);
              ((AbstractMtripActivity) getActivity()).getLocationManager().start(
                  getActivity(), new AroundMeLocationCallback(this));
            }
					}
					break;
				// Unlike the nearby branch, a known location that handleLocation rejects does
				// nothing; only a missing location starts a request.
				case R.id.augmentedRealityBtn:
					if (!isFeatureEnabled()) {
						if (lastLocation == null) lastLocation = GeoUtils.findRecentLocation(getActivity()
								.getApplicationContext());
						if (lastLocation == null) {
							showStatusCode(93);
							((AbstractMtripActivity) getActivity()).getLocationManager().start(
									getActivity(), new AugmentedRealityLocationCallback(this));
						} else if (handleLocation(lastLocation, getPrimaryDao(), true)) {
							Navigator.getInstance().startAugmentedReality((Activity) getActivity());
						}
					}
					break;
				case R.id.favoriteBtn:
					GuideLauncher.openFavorites(getActivity());
					break;
				case R.id.searchBtn:
					Navigator.getInstance().startMoreSearchPoi((Activity) getActivity());
					break;
				default:
					break;
			}
		} catch (Exception e) {
		}
	}

	// Opens what a guide subject points to: ancillary links, tag or article references,
	// coupons or one of the fixed subject ids.
	static void openSubject(GuideActivityFragment fragment, int subjectId, String title, String type,
			int itemId) {
		// Checks run in order: the ancillary type, then a type containing "###", then coupon, then
		// the numeric subject id.
		if ("ZANCILLARY".equalsIgnoreCase(type)) {
			new AncillaryUrlTask(fragment, subjectId, itemId).execute(new Void[0]);
		} else if (!StringUtils.isEmpty(type) && type.toLowerCase().contains("###")) {
			// Expects "prefix###number": "tag###42" calls openGuide(42, subjectId) and
			// "article###7" calls openArticle(7). Other prefixes do nothing. A missing or
			// non-numeric part after the separator throws here, and nothing in this method catches
			// it.
			String[] parts = type.split("###");
			int linkId = Integer.valueOf(parts[1]);
			if (parts[0].toLowerCase().startsWith("tag")) {
				fragment.openGuide(linkId, subjectId);
			} else if (parts[0].toLowerCase().startsWith("article")) {
				fragment.openArticle(linkId);
			}
		} else if ("coupon".equalsIgnoreCase(type)) {
			new CouponCategoryCheckTask(fragment, subjectId).execute(new Void[0]);
		} else {
			switch (subjectId) {
				case 900003:
				case 900012: {
					// Looks up a child article in the region of the box returned by findBox; a
					// positive id opens the category browser, otherwise the category list opens
					// for itemId.
					int childId = fragment.getPrimaryDao().findArticleId(
							fragment.getPrimaryDao().findBox(false, false, false, false).regionId, itemId);
					if (childId > 0) {
						Navigator.getInstance().startCategoryBrowser(fragment.getActivity(), title,
								String.valueOf(childId), null, true, 100);
						break;
					}
					Navigator.getInstance().startCategoryList(fragment.getActivity(),
							fragment.getPrimaryDao().getArticleCategoryBaseName(
									fragment.getPrimaryDao().findPrimaryKey(itemId, "zarticlecategory")),
							String.valueOf(itemId), false, 100);
					break;
				}
				case 900006:
					// The info dialog is skipped while the activity reports itself paused.
					if (!((AbstractMtripActivity) fragment.getActivity()).isPaused()) {
						GuideInfoDialog.newInstance().show(fragment.getActivity().getSupportFragmentManager(),
								GuideInfoDialog.class.toString());
					}
					break;
				case 900007: {
					final Stop localDesc = fragment.getPrimaryDao().getLocalizedDescription(
							fragment.getPrimaryDao().findCategoryArticleId(24));
					String notes = localDesc != null ? localDesc.notes : null;
					try {
						String html = MtripUtils.replaceDownloadButtons(notes,
								fragment.getActivity().getApplicationContext());
						// The title stands in when there is no description or no address; any
						// exception while building or starting the screen is ignored.
						Navigator.getInstance().startOtherDestinations(fragment.getActivity(), html,
								localDesc != null && localDesc.address != null ? localDesc.address : title);
					} catch (Exception e) {
					}
					break;
				}
				case 900008:
					if (((AbstractMtripActivity) fragment.getActivity()).checkNetworkOrPrompt(R.string.No_network_is_detected)) {
						Navigator.getInstance().startBookingWebView(-1, fragment.getActivity(), "",
								"http://m.booking.com/index.html?aid=-1");
					}
					break;
				case 900009: {
					final Context appContext = fragment.getActivity().getApplicationContext();
					fragment.showMessage(AppConfig.getInstance(appContext).getAppPackage(appContext));
					break;
				}
				case 900010:
					((AbstractMtripActivity) fragment.getActivity()).checkNetworkOrPrompt(R.string.No_network_is_detected);
					break;
				default:
					// Non-positive ids fall through with no action; positive ids mark the guide as
					// used before the favorites or the guide screen opens.
					if (subjectId > 0) {
						AppPreferences.setGuideUsed(fragment.getActivity().getApplicationContext(), true);
						if (subjectId == TripDao.SUBJECT_FAVORITE) {
							GuideLauncher.openFavorites(fragment.getActivity());
							break;
						}
						GuideLauncher.openGuide(subjectId, fragment.getActivity());
					}
					break;
			}
		}
	}

	void openGuide(int tagId, int subjectId) {
		// A result of -1 means the tag maps to no subject, so the caller's subjectId is used; for
		// example, tag 42 mapping to -1 with subjectId 5 opens the browser on subject 5 with tag
		// 42.
		int linkedId = getPrimaryDao().getSubjectIdForTag(tagId);
		Navigator.getInstance().startBrowserList(getActivity(), true, BrowserMode.GUIDE,
				linkedId == -1 ? subjectId : linkedId, tagId);
	}

	final void openArticle(final int itemId) {
		// The article is resolved and opened by ArticleOpenTask off the calling thread.
		new ArticleOpenTask(this, itemId).execute(new Void[0]);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The id and args are not used; this fragment only ever registers loader 0.
		return new GuideSubjectsLoader(this, getActivity());
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (isActivityGone()) return;
		// Drops the adapter's reference to the old cursor before the loader releases it.
		if (adapter != null) adapter.swapCursor(null);
	}

	public final void reloadSubjects() {
		try {
			// restartLoader discards any running load of loader 0 and queries again; any exception
			// thrown here is ignored.
			getLoaderManager().restartLoader(0, null, this);
		} catch (Exception e) {
		}
	}

}
