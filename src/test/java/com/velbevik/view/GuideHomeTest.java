/*
 * Reads the guide home's text and checks that each section name appears on a line of its own. It
 * then taps Restaurants and checks both the class of the list screen that opens and the places it
 * lists.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The guide home lists the guide's sections; tapping one opens the list of its places. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GuideHomeTest {
    @Test
    public void homeListsTheSectionsAndOpensTheOneTapped() throws Exception {
        GuideActivity home = Screens.home();
        String text = Screens.text(home);
        for (String section : new String[] {"LINDENPORT", "Sights", "Restaurants", "Hotels", "Shopping", "Discover Lindenport"}) {
            // Appending a newline requires the name to end a line, so a longer label that merely
            // starts with the name does not count.
            assertTrue(section + " on the home:\n" + text, text.contains(section + "\n"));
        }

        Screens.tap(home, "Restaurants");
        Activity list = Screens.next(home);

        assertEquals(GuideBrowserListActivity.class, list.getClass());
        String places = Screens.text(list);
        for (String place : new String[] {"The Brass Kettle Café", "Netmender's Table", "Saltmarsh Oyster Bar"}) {
            assertTrue(place + " in the list:\n" + places, places.contains(place + "\n"));
        }
        // A sight missing from the restaurant list shows the list is filtered to the tapped
        // section.
        assertFalse("a sight among the restaurants:\n" + places, places.contains("Old Harbour Lighthouse"));
    }
}
