/*
 * Loads the place name, the user's stored review and the user's stored stars from the trip DAO,
 * then saves the entered rating and text on a background AsyncTask when save is pressed. The
 * activity ends with RESULT_OK only when each part that was attempted succeeded, and with
 * RESULT_CANCELED otherwise, including when back is pressed.
 */
package com.velbevik.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quito.guide.R;

/**
 * Rating and review of a place (extra "ID_POI_KEY"): shows the user's own stars and review, if any,
 * and saves what is given. Both are sent by the next sync.
 */
public class GuideRateReviewActivity extends AbstractMtripActivity {

    private int poiId;
    private EditText reviewText;
    private RatingBar ratingBar;

    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        setContentView(R.layout.guide_rate_review_activity);
        // -1 when the intent has no place id; the DAO lookups below are still made with it.
        poiId = getIntent().getIntExtra("ID_POI_KEY", -1);

        ((TextView) findViewById(R.id.titleTV)).setText(getTripDao().getAttractionName(poiId));
        reviewText = (EditText) findViewById(R.id.reviewET);
        ratingBar = (RatingBar) findViewById(R.id.ratingRB);
        // Stored values are loaded only on a fresh start, so text and stars restored after a
        // configuration change are not overwritten.
        if (savedInstanceState == null) {
            reviewText.setText(getTripDao().getReviewText(poiId));
            ratingBar.setRating(getTripDao().getUserRating(poiId));
        }

        findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                saveReview(ratingBar.getRating(), reviewText.getText().toString());
            }
        });
    }

    /**
     * Runs the DAO writes off the UI thread, and addReview is called even if rateAttraction
     * failed. For example, rating 0 with text "Nice" gives rated = true, so the result is
     * addReview's result alone.
     */
    private void saveReview(final float rating, final String text) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(final Void... params) {
                // No stars given leaves the rating as it was; no text stores no review.
                final boolean rated = rating <= 0
                        || getTripDao().rateAttraction(poiId, rating, GuideRateReviewActivity.this);
                return (text.length() == 0 || getTripDao().addReview(poiId, text, getApplicationContext(), false,
                        GuideRateReviewActivity.this)) && rated;
            }

            @Override
            protected void onPostExecute(final Boolean saved) {
                // The task can finish after the user has left, so no result is set then.
                if (!isFinishing()) {
                    setResult(saved ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                    finish();
                }
            }
        }.execute();
    }

    @Override
    protected final void handleBack() {
        // Leaving with back never saves, even if stars or text were changed.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
