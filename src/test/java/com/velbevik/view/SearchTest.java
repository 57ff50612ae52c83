/*
 * Checks search by place name from the home's Search button. Typing "museum" into the first
 * visible edit field must list two museums, must not list the lighthouse, and must open the search
 * variant of the detail page with the chosen place's name and address.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Search the guide's places by name from the home's "Search" button and open a result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class SearchTest {
    @Test
    public void typedNameFindsThePlaceAndOpensIt() throws Exception {
        GuideActivity home = Screens.home();
        Screens.tap(home, "Search");
        Activity search = Screens.next(home);

        // The exact class is checked, so a different list screen started from the button fails
        // here.
        assertEquals(MoreSearchPoiListActivity.class, search.getClass());
        // The results update as the text changes, without a submit, so only settle is needed
        // before reading them.
        firstEditText(search.getWindow().getDecorView()).setText("museum");
        Screens.settle();
        String results = Screens.text(search);
        // Each name is followed by a line break in the text dump, so the match covers the whole
        // line and not a prefix of a longer name.
        assertTrue("results:\n" + results, results.contains("Lindenport Maritime Museum\n") && results.contains("Museum of Tin Toys\n"));
        assertFalse("results:\n" + results, results.contains("Old Harbour Lighthouse"));

        Screens.tap(search, "Museum of Tin Toys");
        AbstractGuideHtmlPoiActivity detail = Screens.next(search);
        // A detail opened from search is the search variant of the detail activity.
        assertEquals(GuideHtmlPoiSearchActivity.class, detail.getClass());
        String page = AppRunner.text(((Fragment) detail.getCurrentFragment()).getView());
        assertTrue("page:\n" + page, page.contains("Museum of Tin Toys\n") && page.contains("22 Linden Row\n"));
    }

    /**
     * Depth-first search for the first visible EditText. Visibility is checked only on the
     * EditText itself, so the search still descends into hidden parents, unlike Screens.find.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
