/*
 * Robolectric tests that open a place's detail page through PlaceDetail, click a button in the
 * pager's current fragment, and pick up the started screen with Screens.next to check which web
 * address it gets. The first test reads the address a web view actually loaded, which it finds by
 * walking the new screen's view tree. The second reads only the address carried in the starting
 * intent's url_web_view_key extra.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.quito.guide.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A place's web site opens in the app's web page screen; a hotel's booking info button opens its booking page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class BookingWebTest {
    @Test
    public void websiteButtonOpensThePlacesHomePage() throws Exception {
        AbstractGuideHtmlPoiActivity detail = PlaceDetail.open(1, "Old Harbour Lighthouse");
        // The button sits in the current fragment's view, not in the activity's own layout, so the
        // lookup goes through the fragment.
        View website = ((android.support.v4.app.Fragment) detail.getCurrentFragment()).getView().findViewById(R.id.visitWebSiteBtn);
        // The visibility check comes first, because a click on a hidden button would prove
        // nothing.
        assertEquals(View.VISIBLE, website.getVisibility());
        website.performClick();
        GuideBookingWebViewActivity page = Screens.next(detail);
        // The search starts from the decor view so that the web view is found wherever the page
        // places it; find returns the first one it meets.
        WebView web = find(page.getWindow().getDecorView());
        assertNotNull("a web view", web);
        assertEquals("https://lindenport.example/lighthouse", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bookingInfoButtonOpensTheHotelsBookingPage() throws Exception {
        AbstractGuideHtmlPoiActivity detail = PlaceDetail.open(3, "Harbourview Hotel");
        View booking = ((android.support.v4.app.Fragment) detail.getCurrentFragment()).getView().findViewById(R.id.bookInfoBtn);
        assertEquals(View.VISIBLE, booking.getVisibility());
        booking.performClick();
        InternalWebViewPageActivity page = Screens.next(detail);
        assertEquals("https://lindenport.example/harbourview/booking", page.getIntent().getStringExtra("url_web_view_key"));
    }

    /**
     * Depth-first search. It returns the view itself if that is a WebView, otherwise the first
     * match among its children in child order, or null when no WebView lies beneath it.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
