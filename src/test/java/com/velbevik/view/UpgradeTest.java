/*
 * Checks in-app buying against the InAppStore class. Pressing upgrade in the UpgradeDialog must
 * show a message containing "missing" and start nothing. The inventory reports the app's package
 * as not purchased until InAppStore.setPurchased marks it. forgetPurchases runs after each test
 * and clears that mark, because it is set through a static call and would otherwise carry into
 * other tests.
 */
package com.velbevik.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.vending.billing.InAppStore;
import com.velbevik.Navigator;
import com.velbevik.util.AppConfig;
import com.velbevik.view.fragment.UpgradeDialog;
import com.quito.guide.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The upgrade buys nothing here (no store services), and the restore finds only what the store sold. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    @After
    public void forgetPurchases() {
        InAppStore.setPurchased(AppConfig.getAppPackage(org.robolectric.RuntimeEnvironment.getApplication()), false);
    }

    @Test
    public void upgradeButtonLeavesTheGuideUnpaid() throws Exception {
        GuideActivity home = Screens.home();
        Navigator.getInstance().startMorePanel(home);
        MorePanelListActivity more = Screens.next(home);
        // The dialog is found below under the tag "loading"; 2222 and the empty strings are passed
        // as they stand.
        UpgradeDialog.showUpgradeDialog(more.getSupportFragmentManager(), "", "Upgrade", "Get the full guide", 2222, "");
        Screens.settle();
        ((UpgradeDialog) more.getSupportFragmentManager().findFragmentByTag("loading")).getView()
                .findViewById(R.id.upgradeBtn).performClick();
        Screens.settle();
        assertTrue(Dialogs.latestText(), Dialogs.latestText().contains("missing"));
        assertNull(shadowOf(more).getNextStartedActivity());
    }

    @Test
    public void restoreFindsOnlyWhatTheStoreSold() throws Exception {
        GuideActivity home = Screens.home();
        // The app's package name is the product id the inventory is queried with.
        String sku = AppConfig.getAppPackage(home);
        assertEquals(InAppStore.STATE_NOT_PURCHASED, home.queryInventory().fetchRoute(sku).getStatus());
        InAppStore.setPurchased(sku, true);
        assertEquals(InAppStore.STATE_PURCHASED, home.queryInventory().fetchRoute(sku).getStatus());
    }
}
