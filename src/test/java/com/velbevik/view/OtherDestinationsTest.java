/*
 * Opens the other-destinations screen with one HTML link to a store page and digs its WebView out
 * of the window's view tree. Link handling is then driven through the view's WebViewClient: a
 * store link is passed to the system as a view intent, and any other link opens this guide's trip
 * screen. Each check reads the intent queued on the page after one call.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.velbevik.Navigator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The other-destinations page opens the store page of a guide not installed, and this guide's trip for its own link. */
@RunWith(RobolectricTestRunner.class)
public class OtherDestinationsTest {
    /**
     * Depth-first search from the given view: it returns the first WebView met in child order, or
     * null when the subtree holds none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void guideLinksOpenTheStoreOrThisGuide() throws Exception {
        GuideActivity home = Screens.home();
        // The first argument is the page's HTML body and the second its title.
        Navigator.getInstance().startOtherDestinations(home, "<p><a href=\"https://store.example/details?id=com.example.harbourguide\">Harbour guide</a></p>",
                "Other destinations");
        GuideOthersDestinationsActivity page = Screens.next(home);
        WebView web = webView(page.getWindow().getDecorView());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // shouldOverrideUrlLoading is called directly, as the WebView would on a link tap, and the
        // test then reads the intent the page started.
        client.shouldOverrideUrlLoading(web, "https://store.example/details?id=com.example.harbourguide");
        Intent store = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is handed on unchanged as ACTION_VIEW data.
        assertEquals("https://store.example/details?id=com.example.harbourguide", store.getDataString());

        client.shouldOverrideUrlLoading(web, "https://guides.example/lindenport");
        Intent trip = shadowOf(page).getNextStartedActivity();
        // A link that is not a store page opens MyTripActivity instead of leaving the app.
        assertEquals(MyTripActivity.class.getName(), trip.getComponent().getClassName());
    }
}
