package com.velbevik.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import com.velbevik.Navigator;
import com.velbevik.data.StoragePaths;
import com.quito.guide.R;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J30: the Metro Map row appears once the guide names a transport map whose picture is installed, and opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class SubwayMapTest {
    @Test
    public void metroMapRowOpensTheInstalledTransportMap() throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().startMorePanel(home);
        MorePanelListActivity more = Screens.next(home);
        assertFalse(Screens.text(more), Screens.text(more).contains("Metro Map"));

        Context context = home.getApplicationContext();
        GuideDb.exec(context, "INSERT INTO ZGRAPHIC (Z_PK, ZIDMTRIP, ZIMAGEFILENAME) VALUES (1, 1, 'transport_map_lindenport.gif')");
        File picture = new File(StoragePaths.getInstance(context).getGraphicsDirOfCurrent(context) + "/graphics/transport_map_lindenport.gnp");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Navigator.getInstance().startMorePanel(more);
        more = Screens.next(more);
        Screens.tap(more, "Metro Map");
        GuideMoreSubwayActivity map = Screens.next(more);
        assertTrue(Screens.text(map), Screens.text(map).contains("Metro Map"));
        assertNotNull(((ImageView) map.findViewById(R.id.image)).getDrawable());
    }
}
