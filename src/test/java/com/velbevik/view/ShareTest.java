/*
 * Checks sharing in two places. The first test shares a place by mail from its detail page: the
 * detail starts a choices screen for a result, and that result is fed back to it by hand. The
 * detail must then start a send intent with the place name in the text and a subject built from a
 * string resource. The second test shows that a fresh install has no share pop-up on the More
 * panel. After a review is saved, reopening the panel offers a sync dialog counting one unsent
 * item.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.quito.guide.R;
import com.velbevik.Navigator;
import com.velbevik.view.album.DialogShareAlbumActivity;
import com.velbevik.view.fragment.ShareDialogFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A place shared by mail from the share button of its detail page; the share pop-up offers the user's unsent review, none on a fresh install. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class ShareTest {
    @Test
    public void shareByMailSendsThePlace() throws Exception {
        AbstractGuideHtmlPoiActivity detail = PlaceDetail.open(2, "Netmender's Table");
        detail.findViewById(R.id.shareBtn2).performClick();
        // Peeks rather than takes, so the same intent is still there for Screens.next, and request
        // code 80 is checked first.
        ShadowActivity.IntentForResult asked = shadowOf(detail).peekNextStartedActivityForResult();
        assertEquals(80, asked.requestCode);
        DialogShareAlbumActivity choices = Screens.next(detail);
        choices.findViewById(R.id.sendByEmailBtn).performClick();
        // The email button ends the choices screen with RESULT_OK, and its result intent carries
        // the choice.
        assertEquals(Activity.RESULT_OK, shadowOf(choices).getResultCode());

        // The choices screen and the detail are built separately here, so the result is handed to
        // the detail by hand with the original request intent; this drives its result handling.
        shadowOf(detail).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(choices).getResultIntent());
        Screens.settle();
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Netmender's Table"));
        // The subject is the resource string with the city name filled in, so it follows the
        // translated text instead of a fixed string.
        assertEquals(detail.getString(R.string.Check_out_where_I_went_during_my_trip, "Lindenport"),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void sharePopUpOffersTheUsersUnsentReview() throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().startMorePanel(home);
        MorePanelListActivity more = Screens.next(home);
        assertNull(more.getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.class.toString()));

        Navigator.startRateReview(more, 1, false, true);
        GuideRateReviewActivity write = Screens.next(more);
        ((TextView) write.findViewById(R.id.reviewET)).setText("Windy at the top, bring a coat.");
        write.findViewById(R.id.saveBtn).performClick();
        Screens.settle();
        Navigator.getInstance().startMorePanel(write);
        more = Screens.next(write);
        assertNotNull(more.getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.class.toString()));
        // The whole dialog text is compared, including the count of 1 unsent item and the order of
        // the buttons.
        assertEquals("Sync\n1\nDo you want to proceed now?\nNo\nYes\n", Dialogs.latestText());

        Dialogs.tap("Yes");
        // After Yes, no fragment tagged "loading" may remain on the panel.
        assertNull(more.getSupportFragmentManager().findFragmentByTag("loading"));
    }
}
