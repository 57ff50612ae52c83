package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velbevik.Navigator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J27: More > Help opens the guide's help article, its only one, straight away. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class HelpTest {
    @Test
    public void helpOpensTheHelpArticle() throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().startMorePanel(home);
        MorePanelListActivity more = Screens.next(home);
        Screens.tap(more, "Help");
        MorePanelHelpListActivity help = Screens.next(more);
        WebViewActivity article = Screens.next(help);
        assertEquals("Using this guide", article.getIntent().getStringExtra("title_key"));
        assertTrue(article.getIntent().getStringExtra("data_web_view_key").contains("Pick a subject on the guide home"));
        assertTrue(Screens.text(article), Screens.text(article).contains("Using this guide"));
    }
}
