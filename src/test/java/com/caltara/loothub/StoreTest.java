/*
 * Tests the token store reached from MainActivity: the intent each buy button starts, and how
 * InappBillingActivity handles an unpaid and a paid purchase. BillingSwitch.setPaid decides
 * whether the purchase completes. It is static, so the @After method sets it back to unpaid after
 * every test.
 */
package com.caltara.loothub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.android.vending.billing.BillingSwitch;
import com.caltara.loothub.utilities.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class StoreTest extends AppTestBase {

    @After
    public void notPaid() {
        BillingSwitch.setPaid(false);
    }

    @Test
    public void eachBuyButtonStartsBillingWithItsPack() {
        MainActivity main = openStore().get();
        int[] buttons = {R.id.btn_buy_1, R.id.btn_buy_2, R.id.btn_buy_3, R.id.btn_buy_4,
                R.id.btn_buy_5, R.id.btn_buy_6};
        // Each row gives the SKU, the token count and the code that the matching button must put
        // in its intent, in button order.
        String[][] packs = {{"token_5_1", "5", "107"}, {"token_25_5", "25", "108"},
                {"token_50_10", "50", "109"}, {"token_100_20", "100", "110"},
                {"token_250_50", "250", "111"}, {"token_500_100", "500", "112"}};
        for (int i = 0; i < buttons.length; i++) {
            Intent buy = buy(main, buttons[i]);
            assertEquals(InappBillingActivity.class.getName(), buy.getComponent().getClassName());
            assertEquals(packs[i][0], buy.getStringExtra("sku"));
            assertEquals(packs[i][1], buy.getStringExtra("tokens"));
            assertEquals(packs[i][2], buy.getStringExtra("imatrixCode"));
        }
    }

    @Test
    public void unpaidPurchaseCreditsNothingAndTellsTheUser() {
        MainActivity main = openStore().get();
        InappBillingActivity billing = Robolectric.buildActivity(InappBillingActivity.class,
                buy(main, R.id.btn_buy_6)).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Purchase not completed", shadowOf(dialog).getTitle().toString());
        // oscar's stored balance stays at 200 while the purchase is unpaid, and the activity waits
        // for the dialog's button before it finishes.
        assertEquals("200", Utils.getDataFromPreferences("total_tokens", null, billing));
        assertFalse(billing.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(billing.isFinishing());
    }

    @Test
    public void paidPurchaseAddsTheTokensAndTheStoreShowsThemOnResume() {
        ActivityController<MainActivity> home = openStore();
        Intent buy = buy(home.get(), R.id.btn_buy_3);
        BillingSwitch.setPaid(true);
        // Home is paused while billing runs, so resuming it afterwards shows the new balance: 200
        // plus the pack's 50 gives the 250 checked first in preferences and then on the balance
        // view.
        home.pause();
        InappBillingActivity billing = Robolectric.buildActivity(InappBillingActivity.class, buy)
                .setup().get();

        assertEquals("250", Utils.getDataFromPreferences("total_tokens", null, billing));
        assertTrue(billing.isFinishing());
        home.resume();
        idle();
        TextView balance = home.get().findViewById(R.id.cashable_points);
        assertEquals("250", balance.getText().toString());
    }

    /**
     * Signs oscar in, builds MainActivity from the intent that sign-in started, and opens the
     * store. The controller is returned so a test can pause and resume home.
     */
    private static ActivityController<MainActivity> openStore() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(submitSignIn("oscar", "oscar123")).getNextStartedActivity()).setup();
        home.get().findViewById(R.id.shop_container).performClick();
        idle();
        return home;
    }

    /**
     * Returns the intent the click started, without running the looper.
     */
    private static Intent buy(MainActivity main, int button) {
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }
}
