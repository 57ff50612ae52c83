/*
 * Checks the error-report path of a place's detail page. The report button opens a sections dialog
 * in the current page fragment's child fragment manager. Choosing the Opening Hours row opens a
 * form prefilled with the current hours. Saving an edit must show a thank-you toast and leave one
 * stored correction under the place's guide id.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;
import com.quito.guide.R;
import com.velbevik.model.PoiDetails;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A correction of a place's opening hours, kept for the next upload under the place's guide id. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class ReportErrorTest {
    @Test
    public void openingHoursCorrectionIsStoredForThePlace() throws Exception {
        AbstractGuideHtmlPoiActivity detail = PlaceDetail.open(1, "Old Harbour Lighthouse");
        detail.findViewById(R.id.reportErrorBtn).performClick();
        Screens.settle();
        // The sections dialog belongs to the current page fragment, not to the activity, so it is
        // looked up through that fragment's child fragment manager.
        Fragment page = (Fragment) detail.getCurrentFragment();
        Fragment sections = page.getChildFragmentManager().findFragmentByTag(PoiSectionsDialog.class.toString());
        ListView list = (ListView) sections.getView().findViewById(R.id.listView);
        assertTrue(AppRunner.text(list), AppRunner.text(list).contains("Opening Hours"));
        // Row 3 is taken to be Opening Hours; the assertion above only proves the label is
        // somewhere in the list, so a different section order would pick another row.
        int row = 3;
        // A null view is enough for the item click; the id comes from the adapter so the listener
        // sees the row's real id.
        list.performItemClick(null, row, list.getAdapter().getItemId(row));

        SubmitChangeActivity form = Screens.next(detail);
        TextView text = (TextView) form.findViewById(R.id.submitChangeEditText);
        // The form starts with the place's stored hours, which contain "10:00"; the check confirms
        // the right section was opened.
        assertTrue(text.getText().toString(), text.getText().toString().contains("10:00"));
        text.setText("Closed on Mondays in winter");
        form.findViewById(R.id.saveBtn).performClick();
        Screens.settle();

        assertEquals(form.getString(R.string.Thank_You), ShadowToast.getTextOfLatestToast());
        List<PoiDetails> corrections = form.getTripDao().getPoiCorrections();
        assertEquals(1, corrections.size());
        // The correction is keyed by 1001, not by the 1 the detail was opened with, so the test
        // checks which id the form stores.
        assertEquals(1001, corrections.get(0).mtripId);
        assertEquals("Closed on Mondays in winter", corrections.get(0).openingHours);
    }
}
