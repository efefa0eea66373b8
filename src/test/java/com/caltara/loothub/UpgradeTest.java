/*
 * Drives the membership upgrade flow inside MainActivity against the test backend. The flow has
 * three screens: a choice of premium or ambassador, a choice of pack, and a form with shipping and
 * card fields. Each test that upgrades signs up a fresh free member, named with nanoTime, so no
 * earlier run's member gets in the way. PaymentSwitch is static and is turned off again in a
 * finally block, so a failing click cannot leave later tests paying. The small helpers click and
 * idle, read and set texts, and pick spinner rows by their shown title.
 */
package com.caltara.loothub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltara.loothub.fragments.HomeFragment;
import com.caltara.loothub.fragments.UpgradeScreenOneFragment;
import com.caltara.loothub.fragments.UpgradeScreenThreeFragment;
import com.caltara.loothub.fragments.UpgradeScreenTwoAFragment;
import com.caltara.loothub.fragments.UpgradeScreenTwoPFragment;

import backend.PaymentSwitch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpgradeTest extends AppTestBase {

    @Test
    public void ambassadorUpgradeGoesThroughPackAndFormToConfirmationAndHome() {
        String name = "up_amb" + System.nanoTime();
        MainActivity main = signUp(name);
        openUpgrades(main);
        assertTrue(current(main) instanceof UpgradeScreenOneFragment);
        click(main, R.id.img_game_ambassador);
        click(main, R.id.btn_next);
        // The ambassador choice leads to the pack screen tagged tag_upgrade_a; the premium path
        // uses tag_upgrade_p.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag_upgrade_a")
                instanceof UpgradeScreenTwoAFragment);
        click(main, R.id.img_funpack1250);
        click(main, R.id.btn_back);                 // back to the choice: the pack comes back selected
        click(main, R.id.btn_next);
        // The first next goes from the choice back to the pack screen; the second moves on to the
        // form screen.
        click(main, R.id.btn_next);
        assertTrue(current(main) instanceof UpgradeScreenThreeFragment);
        assertEquals("Fun Pack 1250 $250", text(main, R.id.txt_selected_item_name));

        fillShipping(main);
        type(main, R.id.et_card_holder_name, "Ann Up");
        type(main, R.id.et_card_number, "4111111111111111");
        // Tapping the month field opens a picker dialog; confirming it without changes sets the
        // first month, 01.
        click(main, R.id.et_expiry_month);
        pickerOk();
        assertEquals("01", text(main, R.id.et_expiry_month));
        put(main, R.id.et_expiry_year, "40");
        type(main, R.id.et_card_ccv, "123");
        PaymentSwitch.setPaid(true);                // the backend stand-in completes no payment otherwise
        try {
            click(main, R.id.btn_next);
        } finally {
            PaymentSwitch.setPaid(false);
        }

        // The paid submit has already made the member an ambassador, type a, before the dialog is
        // confirmed.
        assertEquals("a", server.member(name).optString("user_type"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Order Confirmation", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(current(main) instanceof HomeFragment);
    }

    @Test
    public void premiumBankDraftOpensTheServersPaymentPage() {
        String name = "up_pre" + System.nanoTime();
        MainActivity main = signUp(name);
        openUpgrades(main);
        click(main, R.id.img_premimum_gamer);
        click(main, R.id.btn_next);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag_upgrade_p")
                instanceof UpgradeScreenTwoPFragment);
        click(main, R.id.img_funpack50);
        click(main, R.id.btn_back);
        click(main, R.id.btn_next);
        click(main, R.id.btn_next);
        assertEquals("Fun Pack 50 $10", text(main, R.id.txt_selected_item_name));
        // The country count is kept so the test can check that rebuilding the form's view leaves
        // the spinner with the same number of countries, neither doubled nor lost.
        int countries = spinner(main, R.id.spinner_countries).getCount();
        // Opening rewards replaces the form, and going back restores it.
        click(main, R.id.rewards_container);
        main.onBackPressed();                       // the form's view is made again
        assertEquals(countries, spinner(main, R.id.spinner_countries).getCount());

        choose(main, R.id.spinner_countries, "United States");
        choose(main, R.id.spinner_state, "California");
        choose(main, R.id.spinner_countries, "United Kingdom");   // a country with no states
        fillShipping(main);
        // This payment option hides the card fields, so next submits the form without card data.
        click(main, R.id.img_radio_btn4);
        assertEquals(View.GONE, main.findViewById(R.id.card_container).getVisibility());
        click(main, R.id.btn_next);
        idle();

        assertEquals("f", server.member(name).optString("user_type"));   // not paid yet
        // The member is stored with the code GB and an empty state, so the California picked
        // earlier is dropped when the country changes.
        assertEquals("GB", server.member(name).optString("ship_country"));
        assertEquals("", server.member(name).optString("ship_state"));
        // Instead of charging, the app opens the test backend's pay page for this member's
        // imatrix_id in a browser.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url() + "/pay/" + server.member(name).optString("imatrix_id"),
                browser.getDataString());
    }

    @Test
    public void membershipChoiceFollowsTheUserType() {
        String choose = "Choose A Membership Package";
        // Each row gives the user, the password, whether premium is enabled, whether ambassador is
        // enabled, and the expected label. freddie may pick either, penny only ambassador, and
        // amber neither.
        String[][] cases = {{"freddie", "free123", "true", "true", choose},
                {"penny", "penny123", "false", "true", choose},
                {"amber", "amber123", "false", "false", "You are already a Game Ambassador"}};
        for (String[] c : cases) {
            MainActivity main = signIn(c[0], c[1]);
            openUpgrades(main);
            // The user name starts each message, so a failure shows which row broke.
            assertEquals(c[0] + " premium", Boolean.parseBoolean(c[2]),
                    main.findViewById(R.id.img_premimum_gamer).isEnabled());
            assertEquals(c[0] + " ambassador", Boolean.parseBoolean(c[3]),
                    main.findViewById(R.id.img_game_ambassador).isEnabled());
            assertEquals(c[4], text(main, R.id.lbl_choose_membership));
        }
    }

    @Test
    public void formChecksRunInOrderAndARefusedCardShowsTheServersError() {
        String name = "up_bad" + System.nanoTime();
        MainActivity main = signUp(name);
        openUpgrades(main);
        click(main, R.id.img_game_ambassador);
        click(main, R.id.btn_next);
        click(main, R.id.img_funpack500);
        click(main, R.id.btn_next);

        // The names are cleared first, and each message appears only once the checks before it
        // pass, which shows the order of the checks.
        type(main, R.id.et_first_name, "");
        assertToastOnNext(main, "Enter First Name");
        type(main, R.id.et_first_name, "Ann");
        type(main, R.id.et_last_name, "");
        assertToastOnNext(main, "Enter Last Name");
        type(main, R.id.et_last_name, "Up");
        // A tax id of 111 against a retype of 112 trips the mismatch check; once they match, the
        // next failing check is the city.
        type(main, R.id.et_tax_id, "111");
        type(main, R.id.et_retype_ssn, "112");
        assertToastOnNext(main, "Tax Id and Retyped Tax Id is Mismatched");
        type(main, R.id.et_retype_ssn, "111");
        assertToastOnNext(main, "Enter City");
        fillShipping(main);
        assertToastOnNext(main, "Enter Card Holder Name");

        type(main, R.id.et_card_holder_name, "Ann Up");
        // This number differs from the accepted one only in its last digit. The server refuses it,
        // and its own error text becomes the dialog's message.
        type(main, R.id.et_card_number, "4111111111111112");
        put(main, R.id.et_expiry_month, "12");
        put(main, R.id.et_expiry_year, "40");
        type(main, R.id.et_card_ccv, "123");
        click(main, R.id.btn_next);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error in Upgrade", shadowOf(dialog).getTitle().toString());
        assertEquals("Invalid card number", shadowOf(dialog).getMessage().toString());
        assertEquals("f", server.member(name).optString("user_type"));
    }

    /**
     * Registers a new member in Canada through SignUpActivity and builds MainActivity straight
     * from the intent sign-up started, without going through LoginActivity.
     */
    private static MainActivity signUp(String userName) {
        SignUpActivity signUp = Robolectric.setupActivity(SignUpActivity.class);
        type(signUp, R.id.et_email, userName + "@example.com");
        type(signUp, R.id.et_first_name, "Ann");
        type(signUp, R.id.et_last_name, "Up");
        type(signUp, R.id.et_user_name, userName);
        type(signUp, R.id.et_password, "up123");
        type(signUp, R.id.et_phone, "5550199");
        pickCountry(signUp, "Canada");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        idle();
        Intent home = shadowOf(signUp).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, home).setup().get();
    }

    private static void openUpgrades(MainActivity main) {
        main.findViewById(R.id.upgrades_container).performClick();
        idle();
    }

    private static void fillShipping(MainActivity main) {
        type(main, R.id.et_city, "Springfield");
        type(main, R.id.et_zip, "12345");
        type(main, R.id.et_address1, "1 Main St");
    }

    /**
     * click already idles, so the toast from the failed check is in place when it is read.
     */
    private static void assertToastOnNext(MainActivity main, String expected) {
        click(main, R.id.btn_next);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Confirms the latest dialog, the month picker here, through its ok button.
     */
    private static void pickerOk() {
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.ok).performClick();
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private static Spinner spinner(MainActivity main, int id) {
        return (Spinner) main.findViewById(id);
    }

    /** Selects the row showing the given name, as a tap in the dropdown does. */
    private static void choose(MainActivity main, int id, String name) {
        Spinner spinner = spinner(main, id);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Rows are built through the adapter so their shown row_title can be compared. Idling
            // after setSelection lets any posted selection callback run before the next step.
            View row = spinner.getAdapter().getView(i, null, spinner);
            if (name.equals(((TextView) row.findViewById(R.id.row_title)).getText().toString())) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    /**
     * Sets a field's text directly, without a click; it is used for the expiry fields, where
     * clicking the month opens a picker.
     */
    private static void put(MainActivity main, int id, String text) {
        ((TextView) main.findViewById(id)).setText(text);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Returns the fragment now in frame_container, the screen on show.
     */
    private static android.support.v4.app.Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }
}
