/*
 * Detail page for one point of interest: a picture with a compass, the title and category, a short
 * description, nearby and contact sections, map and route buttons, and a list of linked POIs.
 * setupViews finds and wires the views. populateViews then starts a background task that loads
 * each part from the TripDao and hands it to the UI thread through publishProgress, tagged with a
 * numeric code. The switch in onProgressUpdate fills the view that matches each code. The task
 * sets the inherited poi, showTitle and poiName fields, which onPostExecute and the click handlers
 * then read. onDestroy nulls the view references, so the update code checks them, and checks
 * whether the activity is gone, before touching any view.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.state.BrowserState;
import com.velbevik.types.BrowserAction;
import com.velbevik.enums.ModeEnum;
import com.velbevik.data.NavigationLauncher;
import com.velbevik.data.cache.DataSyncer;
import com.velbevik.dao.TripDao;
import com.velbevik.model.PointOfInterest;
import com.velbevik.osm.geo.MapRegion;
import com.velbevik.osm.views.overlay.CompassView;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.util.TripSettings;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.component.PoiButtonIconTextViewToggle;
import com.velbevik.view.component.RoundedBkgLinearLayout;
import com.velbevik.view.component.ScrollViewParallaxAnim;
import com.velbevik.view.component.list.LinearListView;
import com.velbevik.view.task.AsyncTaskBase;
import com.quito.guide.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pellatec.track.GeoPoint;

public final class PoiDetailFragment2 extends PoiDetailCompassFragment {

    /**
     * Filled by progress code 1212. A LinkedPoiCursorAdapter is created on the first cursor and
     * later cursors are swapped into it.
     */
    LinearListView linkedPoiList;

    PoiButtonIconTextViewToggle routeButton;

    PoiButtonIconTextViewToggle locateButton;

    TextView titleView2;

    TextView categoryView;

    private BrowserAction browserAction;

    TextView descriptionView2;

    TextView contactInfoView;

    /**
     * Found inside descriptionContainer. Clicking it, or the description text, opens the full HTML
     * description.
     */
    View chevronView;

    /**
     * In GuideHtmlPoiNearByActivity this is hidden. Elsewhere code 114 shows or hides it,
     * depending on whether there are attractions around the POI.
     */
    View nearBySeparator;

    View nearByContainer;

    /**
     * Shown or hidden together with contactInfoView, depending on whether the address text is
     * blank.
     */
    View contactIconView;

    View descriptionContainer;

    /** The POI's HTML description in the current language, loaded with the details. */
    String descriptionHtml;

    @Override
    protected final int getLayoutResId() {
        return R.layout.guide_html_poi_activity_type;
    }

    /**
     * Binds the views of the layout given by {@link #getLayoutResId()}.
     */
    @Override
    protected final void setupViews(final View view) {
        // Read here and cleared in onDestroy.
        browserAction = BrowserState.getInstance().action;
        TripDao dao = getPrimaryDao();

        ScrollViewParallaxAnim scrollview = (ScrollViewParallaxAnim) view
                .findViewById(R.id.scrollParaAnim);
        scrollview.setDescriptionTarget(R.id.pictureAttractionDescription);
        image = (ImageViewWithCallBack) view
                .findViewById(R.id.pictureAttractionDescription);
        // Image callbacks go to compassListener. Code 1118 cancels that listener when the POI has
        // no picture.
        image.setListener(compassListener);
        image.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams parentImage = image.getLayoutParams();

        // Integer division makes the picture a third of the stored screen height; for example, a
        // screenHeight of 1920 gives a height of 640.
        parentImage.height = TripSettings.getInstance(dao).screenHeight / 3;

        ((AbstractMtripActivity) getActivity()).getUiComponent()
                .setPlaceholderVisibility(View.GONE);

        image.setOnClickListener(this);
        titleView2 = (TextView) view.findViewById(R.id.titlePoiTV);
        categoryView = (TextView) view.findViewById(R.id.categoryTV);
        compassView = (CompassView) view.findViewById(R.id.compassCV);
        compassView.setVisibility(View.VISIBLE);
        mapContainer = (RoundedBkgLinearLayout) view.findViewById(R.id.compassRBLL);
        mapContainer.setVisibility(View.GONE);
        // The inherited titleView shows the distance text, while titleView2 holds the POI's name.
        titleView = (TextView) view.findViewById(R.id.distanceTextView);

        titleView2 = (TextView) view.findViewById(R.id.titlePoiTV);
        categoryView = (TextView) view.findViewById(R.id.categoryTV);
        nearByContainer = view.findViewById(R.id.nearByInc);
        nearBySeparator = view
                .findViewById(R.id.separator_nearByInc);

        // buttons
        locateButton = (PoiButtonIconTextViewToggle) view.findViewById(R.id.locateOnMapBtn);
        // The label is upper-cased in the device's default locale. The other two strings are
        // passed to setTexts unchanged.
        locateButton.setTexts(getString(R.string.Map).toUpperCase(Locale.getDefault()), " M ", " M ");
        // Both buttons start unselected. onPostExecute later shows and enables them only when the
        // loaded POI sets showTitle.
        locateButton.updateSelection(false);
        locateButton.setOnClickListener(this);

        routeButton = (PoiButtonIconTextViewToggle) view.findViewById(R.id.routeBtn);
        routeButton.setTexts(getString(R.string.Directions).toUpperCase(Locale.getDefault()), " e ", " e ");
        routeButton.updateSelection(false);
        routeButton.setOnClickListener(this);
        locateButton.setOnClickListener(this);
        routeButton.setOnClickListener(this);

        // Contact
        contactInfoView = (TextView) view.findViewById(R.id.contactInfo);
        contactIconView = view.findViewById(R.id.contactInfoIcon);

        descriptionView2 = (TextView) view.findViewById(R.id.descriptionTV);
        descriptionContainer = view.findViewById(R.id.descriptionInc);
        chevronView = descriptionContainer
                .findViewById(R.id.chevronTV);
        chevronView.setOnClickListener(this);
        descriptionView2.setOnClickListener(this);

        // Inside the nearby-places activity the nearby section and its separator are hidden and
        // get no click listener. In every other host, a click on it opens the nearby list.
        if (getActivity() instanceof GuideHtmlPoiNearByActivity) {
            nearByContainer.setVisibility(View.GONE);
            nearBySeparator.setVisibility(View.GONE);
        } else {
            nearByContainer.setOnClickListener(this);
        }
        linkedPoiList = (LinearListView) view.findViewById(R.id.linkedPoiLV);

    }

    @Override
    public final boolean isBusy() {
        // Reports busy until setupViews has found the compass view, and also whenever the parent
        // class reports busy. A route click is ignored while this returns true.
        return compassView == null || super.isBusy();
    }

    /**
     * Loads the POI details in the background and fills the views as each part arrives.
     */
    @Override
    public final synchronized void populateViews(final View view, final int position) {
        // Kept as a named reference because inside the anonymous task, this refers to the task.
        final PoiDetailFragment2 fragment = this;

        new AsyncTaskBase() {

            // Runs in the background and publishes its codes in this order: picture (1118), title
            // (1110), description (112), nearby flag (114, not sent in the nearby activity),
            // contact (115), then the linked-POI cursor (1212). It returns false on every path. A
            // missing POI, or a subjectId of zero or less, ends the load after the picture step.
            // An exception ends it at the step that threw.
            private Boolean loadPoiDetails() {
                try {
                    TripDao mTripDao = fragment.getPrimaryDao();
                    // The position argument is used as the POI key for both the picture lookup and
                    // the attraction load.
                    String[] pictureUrl = mTripDao.getPictureInfoAnyLanguage(position);

                    if (pictureUrl != null) {

                        // url
                        String colFileName = pictureUrl[0];
                        String hasPicture = pictureUrl[1];
                        String credits = pictureUrl[2];

                        // The URL stays null unless both the file name and the second entry are
                        // non-blank. Only the file name is URL-encoded; the second entry is
                        // inserted as it is.
                        String url = !StringUtils.isBlank(colFileName) && !StringUtils.isBlank(hasPicture) ? "http://cdn.travelguide.example/img/"
                                + hasPicture + "/original/" + DataSyncer.urlEncode(colFileName)
                                : null;

                        publishProgress(1118, colFileName, credits, url);
                    } else {
                        // With no picture row, empty strings are sent for the file name, credits
                        // and URL. Code 1118 passes them to isBlank, and if both are blank it
                        // cancels the compass listener.
                        publishProgress(1118, "", "", "");
                    }

                    Context context = view.getContext();
                    AppPreferences.usesMetricUnits(context);

                    // Assigns the inherited poi field. Later UI updates and every click handler
                    // read the POI from this field.
                    poi = mTripDao.loadAttractionWithDescription(position);

                    if (poi == null || poi.subjectId <= 0) {
                        return false;
                    }

                    // showTitle comes from isValid. It decides, in onPostExecute, whether the
                    // route and map buttons are shown and enabled.
                    showTitle = poi.isValid();

                    // Poi name
                    if (poi.poiId > 0) {
                        poiName = mTripDao.getNameByIdMtrip(poi.poiId);
                    }

                    // Title
                    publishProgress(1110, poi);

                    // Kept in a field so that a click on the description can later pass the full
                    // HTML, not the shortened text, to the web view.
                    descriptionHtml = mTripDao.findDescriptionHtml(poi.dbId, language);

                    // short description (tags stripped, at most 2000 characters)
                    if (descriptionHtml != null
                            && !StringUtils.isBlank(descriptionHtml)) {
                        try {
                            // The pattern is non-greedy with DOTALL, so each tag is removed on its
                            // own, even across line breaks. For example, "<p>Old\ntown</p>"
                            // becomes "Old\ntown", and that newline is then turned into <br/>
                            // before prepareStaticHtml runs.
                            Pattern p = Pattern.compile("<.*?>", Pattern.DOTALL);

                            Matcher m = p.matcher(descriptionHtml);
                            StringBuffer stringBuffer = new StringBuffer();
                            while (m.find()) {
                                m.appendReplacement(stringBuffer, "");
                            }
                            m.appendTail(stringBuffer);

                            String html = MtripUtils.prepareStaticHtml(getActivity().getApplicationContext(), stringBuffer.toString()
                                    .replaceAll("\n", "<br/>")).trim();
                            // The result is trimmed and cut to at most 2000 characters; shorter
                            // text is kept whole, so a 150-character result stays 150.
                            html = html.substring(0, Math.min(html.length(), 2000));

                            // Sent as a Spanned. Code 112 shows only a non-blank Spanned, so the
                            // empty-string fallbacks below hide the description section.
                            publishProgress(112, Html.fromHtml(html));
                        } catch (Exception e) {
                            publishProgress(112, "");
                        }
                    } else {
                        publishProgress(112, "");
                    }

                    // Nearby Count
                    if (!(getActivity() instanceof GuideHtmlPoiNearByActivity)) {
                        // The Boolean result sets the visibility of the nearby section in code
                        // 114.
                        publishProgress(114, mTripDao.hasAttractionsAround(poi));
                    }

                    // Contact
                    String contactInfo = poi.buildAddress(mTripDao)
                            .toString();
                    // A non-blank address is sent as parsed HTML. A blank or whitespace-only one
                    // is sent as the plain string, which code 115 turns into an empty text with
                    // hidden views.
                    publishProgress(115, contactInfo.trim().length() > 0 ? Html.fromHtml(contactInfo) : contactInfo);

                    // The cursor is looked up by the POI's remoteId and handed to the linked-POI
                    // list in code 1212.
                    publishProgress(1212, fragment.getPrimaryDao().getUserPoiCursor(poi.remoteId));
                } catch (final Exception e) {
                }
                return false;
            }

            @Override
            protected void onProgressUpdate(Object[] values) {

                // Every message needs a code and at least one value. Code 1118 also reads
                // values[2] and values[3], which both picture calls supply.
                if (values == null || values.length < 2 || values[0] == null) {
                    return;
                }

                try {
                    // The code is parsed from the value's string form. A code with no matching
                    // case does nothing.
                    switch (Integer.valueOf(values[0].toString())) {

                    case 115:
                        // contact address
                        if (!fragment.isActivityGone()) {
                            if (fragment.contactInfoView == null
                                    || fragment.contactIconView == null || values[1] == null) {
                                return;
                            }

                            if (isActivityGone()) {
                                return;
                            }

                            if (contactInfoView == null
                                    || contactIconView == null) {
                                return;
                            }

                            // Only a Spanned is shown; a plain string clears the text. The
                            // visibility below follows whether the value's text is blank.
                            contactInfoView
                                    .setText((values[1] instanceof Spanned ? (Spanned) values[1]
                                            : ""));
                            int visibilty = values[1].toString().trim().length() > 0 ? View.VISIBLE
                                    : View.GONE;
                            contactIconView.setVisibility(visibilty);
                            contactInfoView.setVisibility(visibilty);
                        }
                        break;

                    case 114:
                        // nearby attractions
                        if (!fragment.isActivityGone()) {
                            if (fragment.nearByContainer == null
                                    || fragment.nearBySeparator == null) {
                                return;
                            }

                            // The section is visible only for a Boolean true; null or any other
                            // type hides it.
                            int visibilty = values[1] != null
                                    && values[1] instanceof Boolean ? (Boolean) values[1] ? View.VISIBLE
                                    : View.GONE
                                    : View.GONE;
                            nearByContainer
                                    .setVisibility(visibilty);
                            nearBySeparator.setVisibility(visibilty);
                        }
                        break;

                    case 1110:
                        // title
                        PointOfInterest poi = null;

                        // Distance is refreshed from the host's last location, and then the
                        // compass is pointed at the POI. The host must be an
                        // AbstractGuideHtmlPoiActivity, or the cast throws and the outer catch
                        // skips the rest of this update.
                        fragment.onLocationChanged(
                                ((AbstractGuideHtmlPoiActivity) fragment.getActivity()).lastLocation, true);

                        if (fragment.poi != null) {
                            fragment.updateCompass(fragment.poi.getLatitude(), fragment.poi.getLongitude(), 1.0f);
                        }

                        if (!fragment.isActivityGone()) {
                            if (values[1] != null
                                    && (values[1] instanceof PointOfInterest)) {
                                poi = (PointOfInterest) values[1];
                                fragment.titleView2
                                        .setText(poi.title);
                                // Without a subtitle the category view becomes INVISIBLE, so it
                                // still keeps its space in the layout.
                                if (poi.subtitle != null) {
                                    fragment.categoryView
                                            .setText(poi.subtitle);
                                } else {
                                    fragment.categoryView
                                            .setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                        break;

                    case 112:
                        // description
                        try {
                            if (!fragment.isActivityGone()) {
                                if (fragment.descriptionContainer == null
                                        || fragment.descriptionView2 == null
                                        || fragment.chevronView == null) {
                                    return;
                                }

                                // validate requires a Spanned with non-blank text. For example,
                                // the loader's empty-string fallback fails this test, and all
                                // three views are hidden.
                                boolean validate = values[1] != null
                                        && values[1] instanceof Spanned && values[1].toString().trim().length() > 0;

                                fragment.descriptionContainer
                                        .setVisibility(validate ? View.VISIBLE
                                                : View.GONE);
                                fragment.chevronView
                                        .setVisibility(validate ? View.VISIBLE
                                                : View.GONE);
                                fragment.descriptionView2
                                        .setVisibility(validate ? View.VISIBLE
                                                : View.GONE);
                                if (validate) {
                                    fragment.descriptionView2.setText((Spanned) values[1]);
                                    // The new text can change the view's size, so the view is
                                    // redrawn and marked for a new layout pass.
                                    fragment.descriptionView2.invalidate();
                                    fragment.descriptionView2.forceLayout();
                                }

                            }
                        } catch (Exception e) {
                            if (fragment.descriptionContainer != null) {
                                fragment.descriptionContainer
                                        .setVisibility(View.GONE);
                            }
                            if (fragment.chevronView != null) {
                                fragment.chevronView
                                        .setVisibility(View.GONE);
                            }
                        }
                        break;
                    case 1118:
                        // picture
                        if (!fragment.isActivityGone()) {
                            Object colFileName = values[1];
                            Object credits = values[2];
                            Object url = values[3];

                            // When both the file name and the credits are null, or both are blank,
                            // there is no picture. The compass listener is then cancelled instead
                            // of an image being loaded.
                            if (colFileName == null && credits == null) {
                                fragment.compassListener.cancel();
                            } else {
                                String pictureName = colFileName != null ? colFileName.toString()
                                        : null;
                                String creditsText = credits != null ? credits.toString()
                                        : null;
                                if (StringUtils.isBlank(pictureName)
                                        && StringUtils.isBlank(creditsText)) {
                                    fragment.compassListener.cancel();
                                } else {
                                    ((AbstractMtripActivity) fragment.getActivity()).getUiComponent()
                                            .displayWithFallback(pictureName,
                                                    url != null ? url.toString() : null, fragment.image, fragment
                                                            .getActivity().getApplicationContext(), creditsText);
                                }
                            }
                        }
                        break;

                    case 1212:
                        // linked POIs
                        if (!fragment.isActivityGone()) {
                            // The adapter is null until the first cursor arrives. After that it is
                            // reused, and each later cursor is swapped in.
                            LinkedPoiCursorAdapter adapter = (LinkedPoiCursorAdapter) linkedPoiList.getAdapter();

                            // The list is hidden first and shown only when a Cursor arrives. A
                            // null value also empties an existing adapter.
                            linkedPoiList.setVisibility(View.GONE);
                            if (values[1] != null && values[1] instanceof Cursor) {
                                linkedPoiList.setVisibility(View.VISIBLE);

                                Cursor cursor = (Cursor) values[1];
                                if (adapter != null) {
                                    adapter.swapCursor(cursor);
                                } else {
                                    linkedPoiList.setAdapter(new LinkedPoiCursorAdapter(fragment, cursor, fragment
                                            .getActivity()
                                            .getApplicationContext()));
                                }
                            } else if (adapter != null) {
                                adapter.swapCursor(null);
                            }

                        }
                        break;
                    }
                } catch (Exception e) {
                }
            }

            @Override
            protected void onPreExecute() {
                // initializing stays true from just before the load starts until onPostExecute,
                // whatever the load returns.
                fragment.initializing = true;
            }

            @Override
            protected Object doInBackground() {
                return loadPoiDetails();
            }

            @Override
            protected void onPostExecute(Object result) {
                fragment.initializing = false;

                // If the load stopped before setting showTitle, the value already in the field
                // decides whether the buttons are shown and enabled.
                if(!fragment.isActivityGone()) {
                    if (fragment.routeButton != null) {
                        fragment.routeButton.setVisibility(fragment.showTitle ? View.VISIBLE
                                : View.GONE);
                        fragment.routeButton.setEnabled(fragment.showTitle);
                    }
                    if (fragment.locateButton != null) {
                        fragment.locateButton.setVisibility(fragment.showTitle ? View.VISIBLE : View.GONE);
                        fragment.locateButton.setEnabled(fragment.showTitle);
                    }
                }
            }
        }.execute();
    }

    @Override
    public final void onClick(View view) {
        // A null view is ignored.
        if (view == null) {
            return;
        }

        // An exception in any handler is caught here, and the click then does nothing further.
        try {
            switch (view.getId()) {

            case R.id.descriptionTV:
            case R.id.chevronTV:
                // Opens the full description HTML kept from the load, with newlines turned into
                // <br/>. An empty string is passed if no description was loaded.
                Navigator.getInstance()
                        .startWebViewDescription(
                                getActivity(),
                                descriptionHtml != null ? descriptionHtml
                                        .replaceAll("\n", "<br/>") : "",
                                poi.title, poi.dbId);
                break;

            case R.id.routeBtn:
                // A route is offered only for a located POI, and never while the page is busy.
                if (showTitle && !isBusy()) {
                    // The boolean argument is true when the DAO's current accommodation id is
                    // above zero. The other values are passed fixed.
                    Navigator.getInstance()
                            .showRouteDialog(poi.dbId, -1, poi.subjectId,
                                    getActivity(), getPrimaryDao()
                                            .getCurrentAccommodationId() > 0,
                                    false, ModeEnum.POI_DETAIL, getActivity().getSupportFragmentManager());
                }
                break;

            case R.id.locateOnMapBtn:
                if (showTitle) {
                    // When connected, the map view opens directly on the POI. When offline, the
                    // POI's point is tested against the default box. Inside that box, the located
                    // POI opens in the current activity's class. Outside it, the same happens if
                    // the guide is enabled and a matching box is found but not visible. In every
                    // other case a cancel/OK dialog is shown instead.
                    if (isConnected()) {
                        Navigator.getInstance().startMapView(this.getActivity(),
                                true, poi.dbId, null);
                    } else {
                        if (getPrimaryDao().findDefaultBox(true, true)
                                .containsPoint(
                                        new GeoPoint(poi.getLatitude(), poi.getLongitude()))) {
                            // The cast passes the host's runtime class to openLocatedPoi, so the
                            // located POI opens in that same kind of activity.
                            NavigationLauncher.openLocatedPoi(this.getActivity(), poi, (Class<AbstractMtripActivity>) ((AbstractMtripActivity) this.getActivity())
                                    .getClass());
                        } else {
                            if (getPrimaryDao().isGuideEnabled()) {
                                MapRegion region = getPrimaryDao()
                                        .findBoxByPoint(
                                                new GeoPoint(poi.getLatitude(), poi.getLongitude()));
                                if (region != null && !region.isVisible) {
                                    NavigationLauncher.openLocatedPoi(this.getActivity(), poi,
                                            (Class<AbstractMtripActivity>) ((AbstractMtripActivity) this.getActivity())
                                                    .getClass());
                                    return;
                                }
                                Navigator
                                        .getInstance()
                                        .showCancelOkDialog(getActivity(), getString(R.string.This_location_is_outside_the_map_boundaries),
                                                getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__),
                                                R.string.Do_you_want_to_show_this_location_in_the_Maps_application__);
                            } else {
                                Navigator
                                        .getInstance()
                                        .showCancelOkDialog(getActivity(), getString(R.string.This_location_is_outside_the_map_boundaries),
                                                getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__),
                                                R.string.Do_you_want_to_show_this_location_in_the_Maps_application__);
                            }
                        }
                    }
                }
                break;

            case R.id.contactInfo:
                // ACTION_DIAL opens the dialer with the number that toTelUri builds from poi.phone
                // already filled in. It does not place the call.
                startActivity(new Intent(Intent.ACTION_DIAL, MtripUtils
                        .toTelUri(poi.phone)));
                break;

            case R.id.pictureAttractionDescription:
                // The gallery opens only when the DAO reports pictures for this POI. The
                // activity's own intent is passed along with it.
                if (getPrimaryDao().hasPictures(poi.dbId)) {
                    Navigator.getInstance().startPhotoGallery(
                            (AbstractMtripActivity) getActivity(), poi.dbId,
                            getActivity().getIntent());
                }
                break;

            case R.id.nearByInc:

                // Passes the host's own class, which must be an AbstractGuideHtmlPoiActivity.
                Navigator.getInstance()
                        .startNearByPlace(false, poi.dbId, poi.subjectId,
                                getActivity(),
                                ((AbstractGuideHtmlPoiActivity) getActivity()).getClass());
                break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // With these references cleared, progress updates that arrive after destruction find them
        // null and return instead of touching views that are gone.
        contactIconView = null;
        locateButton = null;
        routeButton = null;
        titleView2 = null;
        categoryView = null;
        nearByContainer = null;
        nearBySeparator = null;
        descriptionView2 = null;
        descriptionContainer = null;
        linkedPoiList = null;
        chevronView = null;
        contactInfoView = null;
        browserAction = null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // Falls back to 1 only when there are no arguments. A bundle without the "num" key gives
        // getInt's default of 0.
        number = args != null ? args.getInt("num") : 1;

        // The colours are resolved from resources once, at creation, into inherited fields.
        tgDarkGreyColor = getResources().getColor(
                R.color.TGDarkGreyColor);
        circleColor = getResources().getColor(R.color.compass_circle_color);
        circleColorNoPicture = getResources().getColor(
                R.color.compass_circle_color_no_picture);
    }

    @Override
    public final void onItemSelected(Integer selectedPoiId, Integer selectedSubjectId, String selectedSubject) {

    }

}
