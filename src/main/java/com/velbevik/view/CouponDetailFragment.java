/*
 * Coupon detail page. setupViews binds the image, opening-hours, description and related-coupon
 * views. populateViews then loads the coupon on a background task and hands each piece back to the
 * UI thread through publishProgress, tagged with an action code that onProgressUpdate switches on.
 * The compass listener ties the image load to showHighlight or showContent, and the view fields
 * cleared in onDestroy also serve as guards against late progress callbacks. Clicks on the
 * description open it in a web view, while clicks on the picture or the suggestion button open
 * either the coupon code page or the linked guide.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.data.NavigationLauncher;
import com.velbevik.data.cache.DataSyncer;
import com.velbevik.dao.TripDao;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.NullTarget;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.Cancellable;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.component.list.LinearListView;
import com.velbevik.view.task.AsyncTaskBase;
import com.quito.guide.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CouponDetailFragment extends AbstractPoiDetailFragment {

    /**
     * These view references are filled in setupViews and cleared in onDestroy; progress callbacks
     * check them for null before touching them.
     */
    View descriptionContainer;
    TextView descriptionText;
    TextView openingHoursText;
    View openingHoursSeparator;

    LinearListView linkedCouponList;

    /**
     * True from the loading task's onPreExecute until its onPostExecute. It starts true, so the
     * fragment also reads as loading before populateViews runs.
     */
    boolean isLoading = true;

    /**
     * Image-load callback: isDone shows the highlight and reports true, and cancel falls back to
     * the content view; neither does anything once the activity is gone. Progress step 1118 also
     * calls isDone directly when there is no picture to load.
     */
    @Override
    protected Cancellable createCompassListener() {
        return new Cancellable() {

            public final boolean isDone() {
                if (!isActivityGone()) {
                    showHighlight();
                }
                return true;
            }

            public final void cancel() {
                if (!isActivityGone()) {
                    showContent();
                }
            }

        };
    }

    /**
     * The position travels as the "num" fragment argument, so it is kept when the system
     * re-creates the fragment.
     */
    static CouponDetailFragment newInstance(int position) {
        CouponDetailFragment f = new CouponDetailFragment();

        Bundle args = new Bundle();
        args.putInt("num", position);
        f.setArguments(args);

        return f;
    }

    public String toString() {
        return "" + number;
    }

    public void onItemSelected(Integer position, Integer categoryKey, String categoryName) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This branch handles only a successful result for request 1034 whose "facebook-session"
        // extra equals the maps-prompt string id; every other result goes straight to the
        // superclass.
        if (requestCode == 1034 && resultCode == Activity.RESULT_OK && data != null) {
            switch (data.getIntExtra("facebook-session", -1)) {
            case R.string.Do_you_want_to_show_this_location_in_the_Maps_application__:
                // With a network, the maps query is built from the POI coordinates with any comma
                // turned into a dot, e.g. 1.5 and 2.25 give q=1.5,2.25. A failed launch is
                // swallowed and break continues on to the superclass. Without a network, return
                // skips the superclass call.
                if (((AbstractMtripActivity) getActivity()).checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
                    try {
                        final String uri = String.format("http://maps.google.com/maps?q=%s,%s",
                                String.valueOf((poi.getLatitude())).replace(',', '.'), String.valueOf((poi.getLongitude())).replace(',', '.'));
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                    } catch (Exception e) {
                    }
                    break;
                }
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing these views makes the null checks in onProgressUpdate skip any progress that
        // arrives after destruction.
        openingHoursSeparator = null;
        descriptionText = null;
        descriptionContainer = null;
        openingHoursText = null;

        if (poi != null) {
            poi.releaseResources();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.guide_html_poi_coupon_activity;
    }

    @Override
    protected void setupViews(View view) {

        // Clicks on the image reach onClick through the pictureAttractionDescription case, and the
        // outcome of its load drives the compass listener.
        image = (ImageViewWithCallBack) view.findViewById(R.id.pictureAttractionDescription);
        image.setListener(compassListener);
        image.setVisibility(View.VISIBLE);
        image.setOnClickListener(this);

        ((AbstractMtripActivity) getActivity()).getUiComponent().setPlaceholderVisibility(8);

        // The language code decides which description translation loadData fetches.
        language = AppPreferences.getInstance(view.getContext()).locale.getLanguage();

        openingHoursText = ((TextView) view.findViewById(R.id.openingHoursTV));
        // Opening hours and their separator stay hidden until progress code 7 decides whether
        // there is text to show.
        openingHoursText.setVisibility(View.INVISIBLE);

        openingHoursSeparator = view.findViewById(R.id.separator_openningHoursInc);
        openingHoursSeparator.setVisibility(View.GONE);

        descriptionText = (TextView) view.findViewById(R.id.descriptionTV);
        descriptionContainer = view.findViewById(R.id.descriptionInc);
        descriptionText.setOnClickListener(this);

        linkedCouponList = (LinearListView) view.findViewById(R.id.linkedCouponLV);
    }

    /**
     * Each call starts one background load. loadData publishes, in order, 1118 (thumbnail), then,
     * once the POI is loaded, 112 (description), 7 (opening hours) and 121212 (related cursor),
     * and onProgressUpdate applies each on the UI thread. A missing POI or any exception stops the
     * sequence after whatever was already published.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected synchronized void populateViews(final View view, final int position) {
        new AsyncTaskBase() {

            @Override
            protected void onProgressUpdate(Object[] items) {
                // Payloads with fewer than two items or a null code are dropped. The code is
                // parsed from its string form, and an exception inside one callback is swallowed,
                // so later progress steps still run.
                if (items == null || items.length < 2 || items[0] == null) {
                    return;
                }

                try {
                    int action = Integer.valueOf(items[0].toString());

                    switch (action) {
                    case 7: {
                        // update opening hours
                        if (isActivityGone() || openingHoursText == null) {
                            break;
                        }

                        // Only Spanned text is shown; null or any other type counts as empty, and
                        // blank text hides both the label and its separator.
                        CharSequence str = items[1] != null && items[1] instanceof Spanned ? (Spanned) items[1] : "";

                        final boolean isEmpty = str == null || str.toString().trim().length() <= 0;

                        // set text
                        openingHoursText.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                        openingHoursText.setText(str);

                        // set visibility for divider
                        openingHoursSeparator.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

                    }
                        break;
                    case 112: {
                        try {
                            if (isActivityGone() || descriptionContainer == null || descriptionText == null) {
                                break;
                            }

                            final Object item = items[1];

                            // The plain empty string that loadData sends when there is no
                            // description fails the Spanned test, so the whole description block
                            // is hidden.
                            boolean hasText = item != null && item instanceof Spanned && item.toString().trim().length() > 0;

                            descriptionContainer.setVisibility(hasText ? View.VISIBLE : View.GONE);
                            // description text
                            descriptionText.setVisibility(hasText ? View.VISIBLE : View.GONE);

                            if (hasText) {
                                descriptionText.setText((Spanned) item);
                                descriptionText.invalidate();
                                descriptionText.forceLayout();
                            }
                        } catch (Exception e) {
                            // Any failure while applying the text hides the description block.
                            if (descriptionContainer != null) {
                                descriptionContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                        break;
                    case 1118: // load thumbnail
                        if (isActivityGone()) {
                            break;
                        }

                        // The payload layout is {1118, picture id, null, full image URL}. The
                        // picture id is the primary source and the URL is the fallback.
                        final Object nativeImageUrlObj = items[1];
                        final Object imgUrl = items[3];

                        // A missing or empty picture id, as sent when there is no picture info,
                        // skips the load and calls isDone so the highlight still appears.
                        if (nativeImageUrlObj == null) {
                            compassListener.isDone();
                            break;
                        }

                        String nativeImageUrl = nativeImageUrlObj != null
                                ? nativeImageUrlObj.toString()
                                : null;

                        if (StringUtils.isEmpty(nativeImageUrl)) {
                            compassListener.isDone();
                            break;
                        }

                        String imageUrl = imgUrl != null ? imgUrl.toString() : null;
                        ((AbstractMtripActivity) getActivity()).getUiComponent().displayWithFallback(nativeImageUrl, imageUrl, image, getActivity()
                                .getApplicationContext(), null);

                        break;
                    case 121212: { // coupon related
                        if (isActivityGone()) {
                            break;
                        }

                        // The list is hidden first and shown again only for a Cursor payload. An
                        // existing adapter takes the new cursor through swapCursor; otherwise one
                        // is created on first use. A non-Cursor payload clears the existing
                        // adapter's cursor, if there is one.
                        CouponRelatedAdapter adapter = (CouponRelatedAdapter) linkedCouponList.getAdapter();

                        linkedCouponList.setVisibility(View.GONE);

                        if (items[1] != null && items[1] instanceof Cursor) {

                            linkedCouponList.setVisibility(View.VISIBLE);

                            Cursor cursor = (Cursor) items[1];
                            if (adapter != null) {
                                adapter.swapCursor(cursor);
                            } else {
                                adapter = new CouponRelatedAdapter(CouponDetailFragment.this, cursor, getActivity()
                                        .getApplicationContext());
                                linkedCouponList.setAdapter(adapter);
                            }
                        }
                        // if cursor is null or empty
                        else if (adapter != null) {
                            adapter.swapCursor(null);
                        }
                    }
                        break;
                    default:
                    }
                } catch (Exception e) {
                }
            }

            @Override
            protected void onPreExecute() {
                isLoading = true;
            }

            private Boolean loadData() {
                try {
                    String nativeIconUrl = null;
                    NullTarget target = new NullTarget();

                    TripDao dao = getPrimaryDao();
                    // pictureInfo holds the remote picture id at index 0 and a database id at
                    // index 1.
                    String[] pictureInfo = dao.getPictureInfoForLanguage(position);

                    if (pictureInfo != null) {

                        String remotePICID = pictureInfo[0];
                        String dbId = pictureInfo[1];

                        // The full image URL needs both ids: dbId 42 gives .../img/42/original/
                        // followed by the picture id passed through urlEncode. If either id is
                        // empty, the URL stays null.
                        String actionImageUrl = !StringUtils.isEmpty(remotePICID) && !StringUtils.isEmpty(dbId)
                                ? ("http://cdn.guideapp.example/img/" + (dbId)
                                        + "/original/" + DataSyncer.urlEncode(remotePICID))
                                : nativeIconUrl;

                        publishProgress(Integer.valueOf(1118), remotePICID, null, actionImageUrl);
                    } else {
                        // With no picture info, empty ids are sent so the thumbnail step still
                        // completes, without a load.
                        publishProgress(Integer.valueOf(1118), "", null, "");
                    }

                    // Load POI
                    Context context = view.getContext();

                    CouponDetailFragment fragment = CouponDetailFragment.this;

                    AppPreferences.usesMetricUnits(context);
                    fragment.poi = dao.loadAttractionWithDescription(position);

                    // Without a POI or a positive subject id nothing more is published, so the
                    // description, opening hours and related list stay as they were.
                    if (poi == null || poi.subjectId <= 0) {
                        return false;
                    }

                    if (poi.poiId > 0) {
                        // Get poi name
                        fragment.poiName = dao.getNameByIdMtrip(poi.poiId);
                    }

                    String descriptionHtml = dao.findDescriptionHtml(fragment.poi.dbId, fragment.language);

                    if (descriptionHtml == null || StringUtils.isEmpty(descriptionHtml)) {
                        publishProgress(Integer.valueOf(112), "");
                    } else {
                        try {
                            // Removes every tag, matching non-greedily and across line breaks, so
                            // "<p>Hi</p>" becomes "Hi". Newlines then become <br/> so that line
                            // breaks survive Html.fromHtml.
                            Pattern tagChecker = Pattern.compile("<.*?>", Pattern.DOTALL);
                            Matcher matcher = tagChecker.matcher(descriptionHtml);
                            StringBuffer sb = new StringBuffer();

                            while (matcher.find()) {
                                matcher.appendReplacement(sb, "");
                            }
                            matcher.appendTail(sb);

                            String descriptionHtml_cleared = MtripUtils.prepareStaticHtml(getActivity()
                                    .getApplicationContext(), sb.toString().replaceAll("\n", "<br/>")).trim();
                            // Keep only the first 2000 characters of the description
                            int descLimit = 2000;
                            // The limit counts characters of the prepared HTML string, including
                            // the inserted <br/> tags, and is applied before Html.fromHtml.
                            publishProgress(Integer.valueOf(112),
                                    Html.fromHtml(descriptionHtml_cleared.substring(0, Math.min(descriptionHtml_cleared.length(), descLimit))));
                        } catch (Exception e) {
                            publishProgress(Integer.valueOf(112), "");
                        }
                    }

                    // Opening hours come from the fragment's own getDescriptionHtml and are sent
                    // as code 7.
                    Spanned spanStr = fragment.getDescriptionHtml();

                    publishProgress(Integer.valueOf(7), spanStr);

                    // The related-coupon cursor is queried by the POI's dbId and handed to the UI
                    // thread for the list adapter.
                    publishProgress(Integer.valueOf(121212), fragment.getPrimaryDao().getRelatedPoiCursor(fragment.poi.dbId));

                } catch (Exception e) {
                }

                return false;
            }

            @Override
            protected Object doInBackground() {
                return loadData();
            }

            @Override
            protected void onPostExecute(Object result) {
                isLoading = false;
                isActivityGone();

            }
        }.execute(new Void[0]);
    }

    // Message
    // --------------------------------------------------------------------------------------------------------------
    public void onMessage(final Message msg) {
        try {
            if (isActivityGone() || msg == null) {
                return;
            }

            // Message 2 hides the image and message 3 shows it again; other codes and any
            // exception are ignored.
            switch (msg.what) {
            case 2:
                if (image != null) {
                    image.setVisibility(View.GONE);
                }
                break;
            case 3:
                if (image != null) {
                    image.setVisibility(View.VISIBLE);
                }
                break;
            default:
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        try {
            // descriptionTV has no body of its own and falls through, so both the description text
            // and the chevron open the full description web view. Newlines in the share title are
            // turned into <br/>.
            switch (v.getId()) {
            case R.id.descriptionTV:

            case R.id.chevronTV:
                String titleHeader = shareTitle != null ? shareTitle.replaceAll("\n", "<br/>") : "";
                Navigator.getInstance().startWebViewDescription(getActivity(), titleHeader, poi.title, poi.dbId);
                break;
            case R.id.suggestedBtn:
            case R.id.pictureAttractionDescription:

                // A "coupon" discount type opens the coupon code in the internal web view, but
                // only when a code exists. Any other type stores the POI dbId for the suggested
                // screen and then opens the guide or its download. A null poi throws here and is
                // swallowed by the catch.
                if ("coupon".equalsIgnoreCase(poi.discountType)) {
                    if (StringUtils.isNotEmpty(poi.code)) {
                        Navigator.getInstance().startInternalWebView((AbstractMtripActivity) getActivity(), false, "", poi.code);
                    }
                } else {
                    ((AbstractMtripActivity) getActivity()).settings.putInt("HK_CURRENT_POI_ID_FOR_SUGGESSTED",
                            poi.dbId);
                    NavigationLauncher.openGuideOrDownload((AbstractGuideHtmlPoiActivity) getActivity(), poi.dbId, poi.poiId, getPrimaryDao(),
                            getActivity().getIntent());
                }

                break;

            default:
            }

        } catch (Exception e) {
        }

    }
}
