/*
 * Walks from the guide home through the more panel to the sign-in screen and submits it twice. The
 * first submission is rejected by the screen's own input check. The second is a well-formed e-mail
 * and password that ends on the connection-failure dialog. After it, the form is still usable, no
 * further screen has opened and the stored settings show nobody signed in.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import com.velbevik.Navigator;
import com.velbevik.util.TripSettings;
import com.quito.guide.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing in with e-mail and password; the account server cannot be reached, so the screen says so and nobody is signed in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void signInReportsTheUnreachableAccountServer() throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().startMorePanel(home);
        MorePanelListActivity more = Screens.next(home);
        Navigator.getInstance().startMtripLogin(more, 44);
        GuideMtripLoginActivity login = Screens.next(more);

        EditText email = (EditText) login.findViewById(R.id.nameET);
        EditText password = (EditText) login.findViewById(R.id.couponET);
        // A one-character e-mail with no password must draw the name-or-nickname message, not the
        // connection failure, so this step checks the screen's own validation.
        email.setText("a");
        login.findViewById(R.id.waitingValidationBtn).performClick();
        Screens.settle();
        assertTrue(Dialogs.latestText().contains(login.getString(R.string.You_must_specify_your_name_or_nickname)));

        email.setText("ada@lindenport.example");
        password.setText("harbour");
        login.findViewById(R.id.waitingValidationBtn).performClick();
        Screens.settle();
        assertTrue(Dialogs.latestText().contains(login.getString(R.string.The_connection_to_the_authentication_server_failed)));
        // After the failure the e-mail field is still enabled, no activity has been started, and
        // the shared TripSettings keeps loggedIn false, so a failed sign-in leaves no partial
        // state behind.
        assertTrue(email.isEnabled());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertFalse(TripSettings.getInstance(login.getTripDao()).loggedIn);
    }
}
