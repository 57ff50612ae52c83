/*
 * Opens the lighthouse's detail page, taps its picture into the gallery, then sends the photo as a
 * postcard by mail. The route goes share, then postcard, then mail, and two steps are screens
 * started for a result. The answer helper hands each result back to the gallery in the order the
 * screens were opened, before the next step can be reached. The test checks the gallery's caption,
 * counter and date, that the picture is drawn inside its view, and that the mail carries one
 * stream matching the shown picture by size and stored title.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import com.quito.guide.R;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The photo gallery of a place, opened from its picture, shows it with its caption and the day it was taken, and sends it as a postcard by mail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PoiPhotoGalleryTest {
    @Test
    public void galleryPostcardByMailAttachesThePicture() throws Exception {
        AbstractGuideHtmlPoiActivity detail = PlaceDetail.open(1, "Old Harbour Lighthouse");
        ((Fragment) detail.getCurrentFragment()).getView().findViewById(R.id.pictureAttractionDescription).performClick();
        GuidePoiPhotoActivityNew gallery = Screens.next(detail);
        String text = Screens.text(gallery);
        // 1/1 is the counter: the place has one photo and this is it.
        assertTrue(text, text.contains("Old Harbour Lighthouse") && text.contains("1/1") && text.contains("Saturday Jun. 14"));
        // the decoded picture is drawn inside its view, not pushed off it
        View photo = gallery.findViewById(R.id.photoImageView);
        // The drawable's bounds are mapped through the view's image matrix into view coordinates.
        // The result must be non-empty and lie inside the view's own rectangle, so it is neither
        // zero-sized nor shifted out of view.
        RectF drawn = new RectF(((ImageView) photo).getDrawable().getBounds());
        ((ImageView) photo).getImageMatrix().mapRect(drawn);
        assertTrue(drawn + " in " + photo.getWidth() + "x" + photo.getHeight(), drawn.width() > 0 && new RectF(0, 0, photo.getWidth(), photo.getHeight()).contains(drawn));

        gallery.findViewById(R.id.shareIV).performClick();
        Activity choices = Screens.next(gallery);
        choices.findViewById(R.id.sendPostCardBtn).performClick();
        // The share screen answered with a result, which must reach the gallery before it can
        // start the postcard screen.
        answer(gallery, choices);
        Activity postcard = Screens.next(gallery);
        postcard.findViewById(R.id.sendByEmailBtn).performClick();
        answer(gallery, postcard);

        Intent mail = shadowOf(gallery).getNextStartedActivity();
        // The mail is a multiple send whose EXTRA_STREAM list holds exactly one Uri.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> pictures = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, pictures.size());
        // the stream holds the place's own picture, as the gallery shows it
        Bitmap sent = BitmapFactory.decodeStream(gallery.getContentResolver().openInputStream(pictures.get(0)));
        Bitmap shown = gallery.getSettingsDao().getBitmap("lp_lighthouse.jpg");
        // Width and height of the sent stream must equal those of the bitmap loaded for the
        // gallery.
        assertEquals(shown.getWidth() + "x" + shown.getHeight(), sent.getWidth() + "x" + sent.getHeight());
        Cursor stored = gallery.getContentResolver().query(pictures.get(0), new String[] {MediaStore.Images.Media.TITLE}, null, null, null);
        assertTrue(stored.moveToFirst());
        // The Uri resolves to a stored image whose title is the place's file name.
        assertEquals("lp_lighthouse.jpg", stored.getString(0));
        stored.close();
    }

    /** Hands the screen's answer back to the gallery, as the system does. */
    private static void answer(GuidePoiPhotoActivityNew gallery, Activity screen) {
        // The pending request is taken from the gallery's queue and removed from it, so each call
        // consumes one request. The screen must already have set RESULT_OK, and the request's
        // intent and the screen's result intent are then delivered back to the gallery.
        ShadowActivity.IntentForResult asked = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(gallery).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        Screens.settle();
    }
}
