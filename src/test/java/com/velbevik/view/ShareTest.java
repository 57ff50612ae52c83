package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.quito.guide.R;
import com.velbevik.view.album.DialogShareAlbumActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** J20: a place shared by mail from the share button of its detail page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class ShareTest {
    @Test
    public void shareByMailSendsThePlace() throws Exception {
        AbstractGuideHtmlPoiActivity detail = PlaceDetail.open(2, "Netmender's Table");
        detail.findViewById(R.id.shareBtn2).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(detail).peekNextStartedActivityForResult();
        assertEquals(80, asked.requestCode);
        DialogShareAlbumActivity choices = Screens.next(detail);
        choices.findViewById(R.id.sendByEmailBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(choices).getResultCode());

        shadowOf(detail).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(choices).getResultIntent());
        Screens.settle();
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Netmender's Table"));
        assertEquals(detail.getString(R.string.Check_out_where_I_went_during_my_trip, "Lindenport"),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
