/*
 * Opens the lighthouse's detail page, taps its postcard button and answers the chooser screen it
 * starts. The chooser's result is delivered back to the detail page by hand, as the system would,
 * and the test then checks that a single-send mail intent naming the place was started.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.quito.guide.R;
import com.velbevik.view.postcard.DialogSendPostCardActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A postcard of a place, sent by mail from its detail page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class PostcardTest {
    @Test
    public void postcardByMailSharesThePlace() throws Exception {
        AbstractGuideHtmlPoiActivity detail = PlaceDetail.open(1, "Old Harbour Lighthouse");
        detail.findViewById(R.id.postcardBtn2).performClick();
        // Peeking leaves the request queued rather than removing it, and its intent is kept for
        // the result delivered later.
        ShadowActivity.IntentForResult asked = shadowOf(detail).peekNextStartedActivityForResult();
        // The postcard chooser is started for a result with request code 80.
        assertEquals(80, asked.requestCode);
        DialogSendPostCardActivity chooser = Screens.next(detail);
        String text = Screens.text(chooser);
        assertTrue(text, text.contains("Prepare your postcard by social network or email"));

        chooser.findViewById(R.id.sendByEmailBtn).performClick();
        // Choosing e-mail finishes the chooser with RESULT_OK; that result intent is what the
        // detail page receives.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(detail).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        Screens.settle();

        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail text must contain the place's name.
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Old Harbour Lighthouse"));
    }
}
