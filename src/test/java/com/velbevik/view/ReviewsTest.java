package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import com.quito.guide.R;
import com.velbevik.Navigator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J21: the reviews of a place, and a review of one's own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class ReviewsTest {
    @Test
    public void reviewsListTheGuidesReviewsAndTheUsersOwn() throws Exception {
        AbstractGuideHtmlPoiActivity detail = PlaceDetail.open(1, "Old Harbour Lighthouse");
        detail.findViewById(R.id.numberOfVotesTV).performClick();
        GuideUsersReviewActivity reviews = Screens.next(detail);
        String text = Screens.text(reviews);
        assertTrue(text, text.contains("Old Harbour Lighthouse") && text.contains("Worth the climb, the view over the bay is wonderful."));

        Navigator.startRateReview(reviews, 1, false, true);
        GuideRateReviewActivity write = Screens.next(reviews);
        assertTrue(Screens.text(write), Screens.text(write).contains("Old Harbour Lighthouse"));
        ((TextView) write.findViewById(R.id.reviewET)).setText("Windy at the top, bring a coat.");
        write.findViewById(R.id.saveBtn).performClick();
        Screens.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());

        Navigator.getInstance().startUsersReview(write, 1, null);
        GuideUsersReviewActivity again = Screens.next(write);
        text = Screens.text(again);
        assertTrue(text, text.contains("Windy at the top, bring a coat."));
    }
}
