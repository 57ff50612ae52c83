package com.velbevik.view;

import static org.junit.Assert.assertTrue;

import com.velbevik.Navigator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J18: the photo gallery of a place shows its pictures with their captions and the day they were taken. */
@RunWith(RobolectricTestRunner.class)
public class PoiPhotoGalleryTest {
    @Test
    public void galleryShowsThePlacesPicture() throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().startPhotoGallery(home, 2, home.getIntent());
        GuidePoiPhotoActivityNew gallery = Screens.next(home);
        String text = Screens.text(gallery);
        assertTrue(text, text.contains("Lindenport Maritime Museum") && text.contains("1/1") && text.contains("Saturday Jun. 14"));
    }
}
