/*
 * Shows one point of interest's header, the user's own rating and review, and the list of all
 * reviews for it. The point's id arrives as the ID_POI_KEY intent extra. A background task loads
 * the point and the user's review, then sends numbered progress messages that onProgressUpdate
 * applies to the views on the UI thread. In parallel, loader 0 fills the review list through
 * ReviewCursorAdapter. The poi field is set by that task and is read again by the skip-line button
 * and by the share handler.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.model.PointOfInterest;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.loader.CursorLoaderBase;
import com.quito.guide.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The adapter is rebuilt on each load, and only while the activity is alive and the list has not
 * yet been cleared by onDestroy.
 */
public class GuideUsersReviewActivity extends AbstractFacebookActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private ListView reviewsList;
    PointOfInterest poi = null;
    SimpleDateFormat dateFormat;

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor object) {
        Cursor cursor = object;
        if (!isFinishing() && reviewsList != null) {
            reviewsList.setAdapter(new ReviewCursorAdapter(this, cursor));
        }
    }

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        setContentView(R.layout.guide_users_review_activity);

        // The skip-line bar is hidden right after its listener is attached, and only progress
        // message 2 can make it visible again.
        final View skipLineInc = findViewById(R.id.skipLineInc);

        if (skipLineInc != null) {
            final View skipLineBtn = skipLineInc.findViewById(R.id.skipLineBtn);
            skipLineBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {

                    // The suffix scopes the settings keys below to the browser activity class and
                    // the configured app name, so each app keeps its own values.
                    final String keyName = "_" + GuideHtmlPoiBrowserPassActivity.class.getName() + "_"
                            + AppConfig.getInstance(getApplicationContext()).getAppName();

                    settings.putBoolean("KY_HAS_VIEW_PAGER" + keyName, true);
                    settings.putBoolean("id_poi_key_of_br" + keyName, false);
                    settings.putInt("id_poi_key_of_br" + keyName, poi.dbId);
                    settings.putInt("CURRENT_POSITION_POI" + keyName, 0);

                    Navigator.getInstance().startGuideActivityWithParent(GuideUsersReviewActivity.this,
                            GuideHtmlPoiBrowserPassActivity.class, getIntent());
                }
            });

            skipLineInc.setVisibility(View.GONE);
        }

        final View shareReviewBtn = findViewById(R.id.shareReviewBtn);
        shareReviewBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // The code 300 comes back to prepareShareBundle, whose case 300 builds the link
                // bundle and calls shareLink.
                publishOnFacebook(300);
            }
        });

        try {
            // The date pattern comes from a string resource; if constructing the formatter with it
            // throws, the literal month-and-year pattern in the catch is used instead.
            dateFormat = new SimpleDateFormat(getString(R.string.MMM_yyyy),
                    AppPreferences.getLocale(getApplicationContext()));
        } catch (Exception e) {
            dateFormat = new SimpleDateFormat("MMMM yyyy", AppPreferences
                    .getLocale(getApplicationContext()));
        }

        // The default of -10 is passed on as an ordinary id when the extra is missing, and
        // onCreateLoader reads the same key with the same default.
        final int idPoiKey = getIntent().getIntExtra("ID_POI_KEY", -10);

        reviewsList = (ListView) findViewById(R.id.subjectsLV);
        getSupportLoaderManager().initLoader(0, null, this);

        // The task's steps run in a fixed order: message 1 fills the header, then 3 or 4 sets the
        // review panels, then 2 sets the skip-line bar. loadReviewData returns false when the
        // point is not found or any step throws, and in that case onPostExecute leaves through
        // handleBack.
        new AsyncTask<Void, Object, Boolean>() {

            @Override
            protected final Boolean doInBackground(Void... param) {

                return loadReviewData();
            }

            @Override
            protected final void onPostExecute(final Boolean isOnError) {
                super.onPostExecute(isOnError);
                if (!isOnError) {
                    handleBack();
                }
            }

            @Override
            protected final void onProgressUpdate(final Object... values) {
                super.onProgressUpdate(values);
                try {
                    if (values != null && values.length > 0 && values[0] != null) {
                        if (isFinishing()) {
                            return;
                        }

                        // The code is read back through toString because publishProgress receives
                        // a boxed int among other Object values.
                        final int what = Integer.valueOf(values[0].toString());

                        if (what == 1 && poi != null) {

                            ((TextView) findViewById(R.id.titlePoiTV)).setText(poi.title);

                            final TextView categoryTV = (TextView) findViewById(R.id.categoryTV);

                            if (poi.subtitle != null) {
                                categoryTV.setText(poi.subtitle);
                            } else {
                                categoryTV.setVisibility(View.GONE);
                            }

                            ((TextView) findViewById(R.id.numbarRatingTV))
                                    .setText(poi.rank > 0 ? poi.rank + " " + getString(R.string.rating_s_) : "");

                            final RatingTextView ratingBarTV = (RatingTextView) findViewById(R.id.ratingBarTV);
                            if (poi.enabled) {
                                ratingBarTV.setRating(poi.scale, false);
                            } else {
                                ratingBarTV.setVisibility(View.INVISIBLE);
                            }

                        } else if (what == 2) {

                            if (skipLineInc != null && !isFinishing()) {
                                // The bar is shown only when element 1 is a Boolean equal to true;
                                // a null or any other type hides it.
                                skipLineInc.setVisibility(
                                        (values[1] != null && values[1] instanceof Boolean && (Boolean) values[1] ? View.VISIBLE
                                                : View.GONE));
                            }
                        } else if (what == 3) {

                            final View onUserAlreadyRateOrReviewLL = findViewById(R.id.onUserAlreadyRateOrReviewLL);
                            onUserAlreadyRateOrReviewLL.setVisibility(View.VISIBLE);

                            final TextView userReviewTV = (TextView) findViewById(R.id.userReviewTV);
                            userReviewTV.setMovementMethod(new ScrollingMovementMethod());
                            // The payload of message 3 is: [1] rating, [2] review text (null when
                            // only stars were given), [3] user name, [4] posted Date or null.
                            userReviewTV.setText((String) values[2]);

                            // users rating bar
                            final RatingTextView userRatingBarTV = (RatingTextView) findViewById(R.id.userRatingBarTV);
                            // Element 1 is the boxed float rating, so it is turned into text and
                            // parsed again as a Float.
                            userRatingBarTV.setRating(Float.valueOf(values[1].toString()), false);

                            try {

                                ((TextView) findViewById(R.id.userNameTV)).setText(values[3].toString());

                                // A failed cast or a missing element here falls into the catch
                                // below, which blanks the date text rather than leaving stale
                                // content.
                                Date postedDate = (Date) values[4];
                                if (postedDate != null) {
                                    // This local formatter shadows the field and is built the same
                                    // way, with the same fallback pattern.
                                    SimpleDateFormat dateFormat;
                                    try {
                                        dateFormat = new SimpleDateFormat(getString(R.string.MMM_yyyy),
                                                AppPreferences.getLocale(getApplicationContext()));
                                    } catch (Exception e) {
                                        dateFormat = new SimpleDateFormat("MMMM yyyy", AppPreferences
                                                .getLocale(getApplicationContext()));
                                    }

                                    ((TextView) findViewById(R.id.postedDateTV)).setText("(" + dateFormat.format(postedDate) + ")");
                                }
                            } catch (Exception e) {

                                ((TextView) findViewById(R.id.postedDateTV)).setText("");
                            }

                            // Showing the user's own review and hiding the "no review" panel
                            // happen together; message 4 does the opposite.
                            findViewById(R.id.noRateOrReviewLL).setVisibility(View.GONE);
                        } else if (what == 4) {

                            findViewById(R.id.onUserAlreadyRateOrReviewLL).setVisibility(View.GONE);
                            findViewById(R.id.noRateOrReviewLL).setVisibility(View.VISIBLE);

                        }
                    }

                } catch (Exception e) {
                }

            }

            private Boolean loadReviewData() {
                try {

                    // The point is assigned on the background thread, and the UI-thread handlers
                    // read it only after publishProgress has been called.
                    poi = getTripDao().loadAttractionDetails(idPoiKey);

                    if (poi == null) {
                        return false;
                    }
                    publishProgress(1);

                    final float rating = getTripDao().getUserRating(poi.dbId);
                    final String review = tripDatabase.getReviewText(poi.dbId);

                    // A rating of 3.5 with no text still counts as a review and sends message 3;
                    // only a rating of 0 with empty text sends message 4.
                    if (rating > 0.0f || !StringUtils.isEmpty(review)) {
                        publishProgress(3, rating, review, tripDatabase.getAppSettings().host,
                                tripDatabase.getReviewDate(poi.dbId));
                    } else {
                        publishProgress(4);
                    }

                    // The check uses the intent's id rather than the loaded point's dbId.
                    publishProgress(2, tripDatabase.hasPeriodType(idPoiKey));

                } catch (Exception e) {
                    // Any exception while loading makes the task report false, which sends the
                    // user back through handleBack.
                    return false;
                }

                return true;
            }

        }.execute();
        // The write and edit buttons share one listener, and both open the rate-and-review screen
        // for the same id.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                Navigator.getInstance().startRateReview(GuideUsersReviewActivity.this, idPoiKey, true, true);
            }
        };

        findViewById(R.id.writeAReviewBtn).setOnClickListener(onClickListener);
        findViewById(R.id.editReviewBtn).setOnClickListener(onClickListener);

    }

    /**
     * Clearing the list reference here makes later onLoadFinished and onLoaderReset calls skip
     * their work, and destroying loader 0 stops further deliveries.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reviewsList != null) {
            reviewsList.setAdapter(null);
            reviewsList = null;
        }
        poi = null;
        dateFormat = null;

        getSupportLoaderManager().destroyLoader(0);
    }

    @Override
    protected final void prepareShareBundle(int whoIsCalling) {
        // The code matches the value that the share button passes to publishOnFacebook. Case 300
        // builds a link bundle and case 312 shares the stored review directly, and every code,
        // including unknown ones, then reaches the super call.
        switch (whoIsCalling) {
            case 300: {

                showLoading(93);

                final Bundle params = new Bundle();

                // For example, poiId 42, language "fr" and slug s give a link ending in
                // "redirect_to_poi/42/fr/s".
                params.putString("link", "http://share.example/redirect_to_poi/" + poi.poiId + "/"
                        + AppPreferences.getLocale(getApplicationContext()).getLanguage() + "/"
                        + getTripDao().getGuideSlug());
                params.putString("caption", MtripUtils
                        .getHttpOrigin("http://www.tourism.example"));
                params.putString("description", MtripUtils.getDefaultEmptyString());
                params.putString("message", tripDatabase.getReview(poi.dbId).text);
                params.putString("picture", "http://www.pictures.example/redirect_to_poi_picture/" + poi.poiId);
                params.putString("name", poi.title + " - " + getTripDao().getGuideTitle(true));
                shareLink(params, whoIsCalling);

                break;
            }

            case 312: {
                // The shared review reuses the stored review text, and the link has the same
                // shape as in the Facebook case.
                final String message = tripDatabase.getReview(poi.dbId).text;
                final String link = "http://share.example/redirect_to_poi/" + poi.poiId + "/"
                        + AppPreferences.getLocale(getApplicationContext()).getLanguage() + "/"
                        + tripDatabase.getGuideSlug();
                // The picture URL is looked up by poiId, whereas the review text is looked up by
                // dbId.
                final String imagePath = getTripDao().getPictureUrl(poi.poiId);

                shareReview(message, link, imagePath);
                break;
            }

            default:
                break;
        }
        super.prepareShareBundle(whoIsCalling);
    }

    @Override
    protected final void handleBack() {
        try {
            // The parent intent comes from the KY_PARENT_INTENT extra, and if starting it throws,
            // the activity still finishes.
            startActivity((Intent) getIntent().getParcelableExtra("KY_PARENT_INTENT"));
            finish();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader reads the point id from the intent again and uses the language of the
        // preferred locale. Any exception yields a null cursor.
        return new CursorLoaderBase(this) {

            @Override
            public final Object loadInBackground() {
                return loadCursor();
            }

            @Override
            public final Cursor loadCursor() {
                Cursor cursor = null;

                try {
                    final Context context = getApplicationContext();
                    cursor = getTripDao().loadReviews(getIntent().getIntExtra("ID_POI_KEY", -10),
                            AppPreferences.getLocale(context).getLanguage(), context);
                } catch (Exception e) {
                }

                return cursor;
            }
        };
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaching the adapter drops the reference to the cursor being reset.
        if (!isFinishing() && reviewsList != null) {
            reviewsList.setAdapter(null);
        }
    }

}
