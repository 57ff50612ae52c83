/*
 * Covers the reviews of a place and the user's own rating or review. The first test reads the
 * reviews list, writes a review and reopens the list. It checks that the own review shows its
 * posting month only in the own-review block, not on a list row. The second test gives stars to
 * two places through their detail pages. It compares the stored rows in the guide database with
 * the stars shown on each place's reviews page. The third test saves a review with no stars and no
 * text. The private helpers share the flow: detail opens a place from the guide's list, rate
 * stores stars, and shownRating reads the stars back.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import com.quito.guide.R;
import com.velbevik.Navigator;
import com.velbevik.data.GuideLauncher;
import java.lang.reflect.Field;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The reviews of a place, and a review of one's own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class ReviewsTest {
    @Test
    public void reviewsListTheGuidesReviewsAndTheUsersOwn() throws Exception {
        AbstractGuideHtmlPoiActivity detail = PlaceDetail.open(1, "Old Harbour Lighthouse");
        // Tapping the vote count is the way from the detail page into the reviews list.
        detail.findViewById(R.id.numberOfVotesTV).performClick();
        GuideUsersReviewActivity reviews = Screens.next(detail);
        String text = Screens.text(reviews);
        assertTrue(text, text.contains("Old Harbour Lighthouse") && text.contains("Worth the climb, the view over the bay is wonderful."));

        // Opens the write screen for place 1 through the Navigator directly, with the flags the
        // test needs.
        Navigator.startRateReview(reviews, 1, false, true);
        GuideRateReviewActivity write = Screens.next(reviews);
        assertTrue(Screens.text(write), Screens.text(write).contains("Old Harbour Lighthouse"));
        ((TextView) write.findViewById(R.id.reviewET)).setText("Windy at the top, bring a coat.");
        write.findViewById(R.id.saveBtn).performClick();
        Screens.settle();
        // RESULT_OK on the write screen shows that the save went through before the list is
        // reopened.
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());

        Navigator.getInstance().startUsersReview(write, 1, null);
        GuideUsersReviewActivity again = Screens.next(write);
        text = Screens.text(again);
        assertTrue(text, text.contains("Windy at the top, bring a coat."));
        // the review's month is in the own-review block, not written on a list row
        String posted = ((TextView) again.findViewById(R.id.onUserAlreadyRateOrReviewLL).findViewById(R.id.postedDateTV)).getText().toString();
        // The posted date is wrapped in parentheses and contains the current year; the year is
        // read at run time, so the check holds in any year.
        assertTrue(posted, posted.startsWith("(") && posted.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        // The same date string must not also appear in the list rows, so the own review is shown
        // only once.
        assertTrue(!AppRunner.text(again.findViewById(R.id.subjectsLV)).contains(posted));
    }

    /** Stars given to two places from their detail pages are stored, and each detail's reviews show the user's own. */
    @Test
    public void starsGivenToTwoPlacesAreStoredAndShownWithTheirReviews() throws Exception {
        GuideActivity home = Screens.home();
        rate(home, 1, "Old Harbour Lighthouse", 4);
        rate(home, 2, "Netmender's Table", 2);

        // The subquery finds both places by name, and the doubled quote escapes the apostrophe in
        // the SQL literal. Ordering by ZATTRACTION sorts by the place key, so the expected order
        // of 4 then 2 depends on the lighthouse having the lower key.
        try (Cursor rows = Screens.guideDatabase(home).rawQuery("SELECT ZRATING FROM ZUSERRATING WHERE ZATTRACTION IN "
                + "(SELECT Z_PK FROM ZATTRACTION WHERE ZNAME IN ('Old Harbour Lighthouse', 'Netmender''s Table')) ORDER BY ZATTRACTION", null)) {
            assertEquals(2, rows.getCount());
            rows.moveToFirst();
            // A delta of 0 requires the stored rating to equal the given stars exactly.
            assertEquals(4f, rows.getFloat(0), 0f);
            rows.moveToNext();
            assertEquals(2f, rows.getFloat(0), 0f);
        }
        assertEquals(4f, shownRating(home, 1, "Old Harbour Lighthouse"), 0f);
        assertEquals(2f, shownRating(home, 2, "Netmender's Table"), 0f);
    }

    /** Save with no stars and no text stores no review. */
    @Test
    public void anEmptyRatingStoresNoReview() throws Exception {
        GuideActivity home = Screens.home();
        rate(home, 1, "Old Harbour Lighthouse", 0);
        // Counts only reviews with empty text. A zero-star save with no words must have created
        // none of them, although the save still reports RESULT_OK in rate.
        try (Cursor rows = Screens.guideDatabase(home).rawQuery("SELECT COUNT(*) FROM ZREVIEW WHERE ZTEXT = ''", null)) {
            rows.moveToFirst();
            assertEquals(0, rows.getInt(0));
        }
    }

    /**
     * Opens guide subjectId from the home, taps the place's name in the list it starts, and
     * returns the detail screen that tap opens.
     */
    private static AbstractGuideHtmlPoiActivity detail(GuideActivity home, int subjectId, String name) throws Exception {
        GuideLauncher.openGuide(subjectId, home);
        Activity list = Screens.next(home);
        Screens.tap(list, name);
        return Screens.next(list);
    }

    /**
     * Sets the rating bar directly and saves. With stars of 0 this still expects RESULT_OK, which
     * the empty-rating test relies on.
     */
    private static void rate(GuideActivity home, int subjectId, String name, int stars) throws Exception {
        AbstractGuideHtmlPoiActivity detail = detail(home, subjectId, name);
        Screens.tap(detail, "Rate it");
        GuideRateReviewActivity write = Screens.next(detail);
        ((RatingBar) write.findViewById(R.id.ratingRB)).setRating(stars);
        write.findViewById(R.id.saveBtn).performClick();
        Screens.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
    }

    /** The user's stars on the reviews page opened from the place's detail; stars alone are no review, so no review month shows. */
    private static float shownRating(GuideActivity home, int subjectId, String name) throws Exception {
        AbstractGuideHtmlPoiActivity detail = detail(home, subjectId, name);
        Screens.tap(detail, "Read the reviews");
        GuideUsersReviewActivity reviews = Screens.next(detail);
        View own = reviews.findViewById(R.id.onUserAlreadyRateOrReviewLL);
        // An empty posted date shows that stars alone did not create a dated review.
        assertEquals("", ((TextView) own.findViewById(R.id.postedDateTV)).getText().toString());
        // The own block is labelled with the host value from the app settings.
        assertEquals(reviews.getTripDao().getAppSettings().host, ((TextView) own.findViewById(R.id.userNameTV)).getText().toString());
        // The stars are read from a private field named rating on the view's runtime class.
        // getDeclaredField only looks at that class, so the lookup fails if the field is declared
        // on a superclass.
        Field rating = reviews.findViewById(R.id.userRatingBarTV).getClass().getDeclaredField("rating");
        rating.setAccessible(true);
        return rating.getFloat(reviews.findViewById(R.id.userRatingBarTV));
    }
}
