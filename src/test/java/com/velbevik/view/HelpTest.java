/*
 * Each test opens the More panel from the home through Navigator, then follows one entry. Help
 * passes through the help list, which opens its one article by itself. About opens the about web
 * screen. Back from More starts the general information list, where Money opens its article. The
 * screens are checked through their title_key and data_web_view_key intent extras and through
 * their visible text.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velbevik.Navigator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** More > Help opens the guide's help article, its only one, straight away; More > About shows the guide's about text; back from More, signed out, lists the general information. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class HelpTest {
    @Test
    public void helpOpensTheHelpArticle() throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().startMorePanel(home);
        MorePanelListActivity more = Screens.next(home);
        Screens.tap(more, "Help");
        MorePanelHelpListActivity help = Screens.next(more);
        // No tap comes between these two steps: the help list starts the article on its own.
        WebViewActivity article = Screens.next(help);
        assertEquals("Using this guide", article.getIntent().getStringExtra("title_key"));
        assertTrue(article.getIntent().getStringExtra("data_web_view_key").contains("Pick a subject on the guide home"));
        // The title must show on the screen, not only in the intent.
        assertTrue(Screens.text(article), Screens.text(article).contains("Using this guide"));
    }

    @Test
    public void aboutShowsTheGuidesAboutText() throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().startMorePanel(home);
        MorePanelListActivity more = Screens.next(home);
        Screens.tap(more, "About");
        GuideAboutWebViewActivity about = Screens.next(more);
        assertTrue(about.getIntent().getStringExtra("data_web_view_key").contains("Lindenport is a made-up town"));
        assertTrue(Screens.text(about), Screens.text(about).contains("About"));
    }

    @Test
    public void backFromMoreListsTheGeneralInformation() throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().startMorePanel(home);
        MorePanelListActivity more = Screens.next(home);
        // Back from More starts a new screen, the general information list, rather than only
        // closing the panel.
        more.onBackPressed();
        GuideGeneralInfoListActivity info = Screens.next(more);
        String text = Screens.text(info);
        assertTrue(text, text.contains("Emergencies") && text.contains("Money"));
        Screens.tap(info, "Money");
        WebViewActivity article = Screens.next(info);
        assertEquals("Money", article.getIntent().getStringExtra("title_key"));
        assertTrue(article.getIntent().getStringExtra("data_web_view_key").contains("cash only"));
    }
}
