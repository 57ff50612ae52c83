/*
 * Robolectric test of AlertDialogValidationActivity, opened for a result by
 * Navigator.showValidationAlert. The request code goes to the screen and comes back on Yes in the
 * "facebook-session" extra with RESULT_OK. The cancel button gives RESULT_CANCELED and finishes
 * the screen.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.velbevik.Navigator;
import com.quito.guide.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The alert screen shows its title, message and buttons and answers which button was pressed. */
@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {
    @Test
    public void alertScreenAnswersWithTheButtonPressed() throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().showValidationAlert(home, "Account", "Send the link again?", "No", "Yes", 77);
        ShadowActivity.IntentForResult asked = shadowOf(home).peekNextStartedActivityForResult();
        assertEquals(77, asked.requestCode);
        AlertDialogValidationActivity alert = Screens.next(home);
        String text = Screens.text(alert);
        // Title and message appear as consecutive lines of the screen text, each followed by a
        // newline.
        assertTrue(text, text.contains("Account\nSend the link again?\n"));

        Screens.tap(alert, "Yes");
        assertEquals(Activity.RESULT_OK, shadowOf(alert).getResultCode());
        assertEquals(77, shadowOf(alert).getResultIntent().getIntExtra("facebook-session", -1));

        // A new alert is opened for the cancel path rather than reusing the first one.
        Navigator.getInstance().showValidationAlert(home, "Account", "Send the link again?", "No", "Yes", 77);
        alert = Screens.next(home);
        alert.findViewById(R.id.cancelBtn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(alert).getResultCode());
        assertTrue(alert.isFinishing());
    }
}
