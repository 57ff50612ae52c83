package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import com.quito.guide.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** J22: a place of the guide edited from its detail page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp-xhdpi")
public class EditPlaceTest {
    @Test
    public void editedPhoneIsSavedAndAnEmptyNameIsRefused() throws Exception {
        AbstractGuideHtmlPoiActivity detail = PlaceDetail.open(1, "Old Harbour Lighthouse");
        detail.findViewById(R.id.editPoiBtn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(detail).peekNextStartedActivityForResult();
        assertEquals(114, asked.requestCode);
        AddAPoiEditActivity form = Screens.next(detail);
        TextView name = (TextView) form.findViewById(R.id.nameET);
        assertEquals("Old Harbour Lighthouse", name.getText().toString());
        assertEquals("Quay Street", ((TextView) form.findViewById(R.id.streetET)).getText().toString());

        name.setText("");
        form.findViewById(R.id.addAPoiBtn).performClick();
        Screens.settle();
        assertFalse(form.isFinishing());

        name.setText("Old Harbour Lighthouse");
        ((TextView) form.findViewById(R.id.telephoneET)).setText("+00 100 0099");
        form.findViewById(R.id.addAPoiBtn).performClick();
        Screens.settle();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("+00 100 0099", form.getTripDao().loadAttractionDetails(1).phone);
    }
}
