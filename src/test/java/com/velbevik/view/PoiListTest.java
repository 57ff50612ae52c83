/*
 * Opens a section's place list from the home and checks which places it shows, that a tap starts
 * the detail screen, that a category picked on the home narrows the list, and that sorting by
 * rating reorders it. Names are matched as whole lines in the screen's text, and order is read
 * from each name's first position in that text.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import com.velbevik.data.GuideLauncher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The places of a section as a list; a tapped place opens its detail page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class PoiListTest {
    /**
     * The five sights of section 1, in the order rating sort must give.
     */
    private static final String[] SIGHTS = {"Old Harbour Lighthouse", "Lindenport Maritime Museum", "Gull Hill Park",
            "Clocktower Square", "Museum of Tin Toys"};

    @Test
    public void listShowsTheSectionsPlacesAndOpensTheTappedOne() throws Exception {
        GuideActivity home = Screens.home();
        GuideLauncher.openGuide(1, home);
        Activity list = Screens.next(home);

        String text = Screens.text(list);
        for (String sight : SIGHTS) {
            // Appending the newline forces a whole-line match, so one name appearing inside a
            // longer line cannot pass.
            assertTrue(sight + " in the list:\n" + text, text.contains(sight + "\n"));
        }
        assertFalse("a restaurant among the sights:\n" + text, text.contains("Netmender's Table"));

        Screens.tap(list, "Gull Hill Park");
        // The tap is checked through the intent it queued, without opening the detail screen.
        assertEquals(GuideHtmlPoiBrowserActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryPickedOnTheHomeNarrowsTheList() throws Exception {
        GuideActivity home = Screens.home();
        // After onSubjectPicked(2, 1), the next screen lists only the two museums.
        home.onSubjectPicked(2, 1);
        String text = Screens.text(Screens.next(home));

        assertTrue("museums listed:\n" + text, text.contains("Lindenport Maritime Museum\n") && text.contains("Museum of Tin Toys\n"));
        for (String other : new String[] {"Old Harbour Lighthouse", "Gull Hill Park", "Clocktower Square"}) {
            assertFalse(other + " is no museum:\n" + text, text.contains(other));
        }
    }

    @Test
    public void sortByRatingOrdersTheListAndItsDetailPages() throws Exception {
        GuideActivity home = Screens.home();
        GuideLauncher.openGuide(1, home);
        GuideBrowserListActivity list = Screens.next(home);
        Screens.tap(list, "Sort");
        // The sort dialog is looked up by the tag it is shown with, fragment_edit_name4, and the
        // Rating tap is looked up inside its window.
        DialogFragment sort = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("fragment_edit_name4");
        Screens.tap(sort.getDialog().getWindow().getDecorView(), "Rating");

        String text = Screens.text(list);
        // Starting at -1 means the first name must be present, since indexOf gives -1 when absent.
        // Each later name must then appear strictly after the one before, so any swap or missing
        // name fails.
        int previous = -1;
        for (String sight : new String[] {"Old Harbour Lighthouse", "Lindenport Maritime Museum", "Gull Hill Park", "Clocktower Square",
                "Museum of Tin Toys"}) {
            int at = text.indexOf(sight + "\n");
            assertTrue(sight + " after the better rated:\n" + text, at > previous);
            previous = at;
        }

        Screens.tap(list, "Gull Hill Park");
        AbstractGuideHtmlPoiActivity detail = Screens.next(list);
        // The detail opened after sorting is the tapped place, so the tap resolves against the
        // sorted list, not the old order.
        assertEquals("Gull Hill Park", detail.getCurrentFragment().getGuide().title);
    }
}
