/*
 * Tests the Power Up screen opened from the home menu. A free member is refused with a dialog. A
 * premium member sees one lit icon per premium gamer invited and, from ten gamers on, a
 * celebration that credits tokens. Tokens are read from the total_tokens preference. The
 * celebration updates it on a java.util.Timer thread, so the tests poll it in real time up to a
 * deadline as well as idling the looper. openPowerUp signs in, drains the activities sign-in
 * started, builds the screen and idles once so the server's reply has been handled.
 */
package com.caltara.loothub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.caltara.loothub.utilities.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class PowerUpTest extends AppTestBase {

    @Test
    public void freeMemberIsToldToGoPremiumAndTheScreenCloses() {
        PowerUpActivity powerUp = openPowerUp("freddie", "free123").get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need to be a premium gamer to be able to unlock Power Up",
                shadowOf(dialog).getMessage().toString());
        // The dialog's positive button closes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(powerUp.isFinishing());
    }

    @Test
    public void iconsLightPerPremiumGamerAndTenOrMoreCreditTheCelebrationTokens() throws Exception {
        String[][] table = {
            // member, password, premium gamers, tokens credited (500 in the 5 days after the 30)
            {"penny", "penny123", "11", "1000"},
            {"oscar", "oscar123", "10", "500"},
            {"paula", "paula123", "4", "0"}};
        List<MediaPlayer> sounds = new ArrayList<>();
        // Every MediaPlayer created during the loop is recorded, so the final check covers each
        // sound the celebrations played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        for (String[] row : table) {
            PowerUpActivity powerUp = openPowerUp(row[0], row[1]).get();
            int gamers = Integer.parseInt(row[2]);
            // The baseline is read before the looper advances, so expected is the balance before
            // any credit plus the amount in the table row.
            int expected = tokens(powerUp) + Integer.parseInt(row[3]);
            // Fifteen seconds of looper time let the celebration's posted steps run. The count may
            // still be rising on the timer thread, which the loop below waits for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            // the celebration counts the tokens up on a java.util.Timer thread, in real time
            long deadline = System.currentTimeMillis() + 15000;
            while (tokens(powerUp) != expected && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
            assertEquals(row[0], expected, tokens(powerUp));
            // With 11 gamers, min caps the check at icon 10 and the next-icon check is skipped.
            // With 4 gamers, icon 4 must be lit and icon 5 must not.
            assertTrue(row[0], lit(powerUp, Math.min(gamers, 10)) && (gamers >= 10 || !lit(powerUp, gamers + 1)));
            powerUp.finish();
        }
        // each sound's player is released once it has played
        idle();
        for (MediaPlayer sound : sounds) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
        }
    }

    @Test
    public void leavingDuringTheCelebrationStopsItWithoutACrash() throws Exception {
        // left as the confetti starts, while the rocket flies and while the token coins show (ms
        // after the confetti); from the rocket on, the tokens are still counted in
        for (int after : new int[] {0, 700, 2600}) {
            ActivityController<PowerUpActivity> screen = openPowerUp("paula", "paula123");
            PowerUpActivity powerUp = screen.get();
            int expected = tokens(powerUp) + 1000;
            // processFinish is fed a reply granting ten premium members directly, which starts the
            // celebration for a member whose seeded data would not. The rise expected from it is
            // the 1000 added above.
            powerUp.processFinish("PowerUp", "{\"flag\":1,\"premium_members\":\"10\",\"days_pass\":\"30\","
                    + "\"additional_days\":\"false\",\"animation1\":\"true\"}");
            View gif = powerUp.findViewById(R.id.gifImageView);
            // The looper is advanced in 100 ms steps, up to 20 s, until the confetti gif shows, so
            // the delay in after is measured from its start.
            for (int i = 0; i < 200 && gif.getVisibility() != View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals(View.VISIBLE, gif.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(after));
            // After the full teardown, 5 s more of looper time let callbacks posted before
            // destruction run against the destroyed screen; the test passes only if none of them
            // throws.
            screen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            long deadline = System.currentTimeMillis() + 15000;
            // When the screen is left at 0 ms the tokens are not checked, since the counting
            // starts only with the rocket.
            while (after > 0 && tokens(powerUp) != expected && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
            if (after > 0) {
                assertEquals(expected, tokens(powerUp));
            }
        }
    }

    @Test
    public void invitationLinkIsRequestedOnceAndSentBySms() {
        PowerUpActivity powerUp = openPowerUp("paula", "paula123").get();
        powerUp.findViewById(R.id.btn_send_invitation).performClick();
        idle();
        String link = HomeTest.link("paula", "5");
        assertEquals(link, Utils.getDataFromPreferences("shareDeepLink", null, powerUp));
        // Once the reply has been delivered, the link is stored in the shareDeepLink preference,
        // and the invitation dialog's SMS button passes it inside the invite text to the contacts
        // screen.
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.btn_invitation_sms).performClick();
        Intent sms = shadowOf(powerUp).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("Join Questara as Premium Gamer and get yourself Power Up! " + link,
                sms.getStringExtra("invite_url"));

        // with the server gone, a second request would fail: the stored link is used instead
        System.setProperty("loothub.server", "http://127.0.0.1:1");
        powerUp.findViewById(R.id.btn_send_invitation).performClick();
        idle();
        Dialog second = ShadowDialog.getLatestDialog();
        // Each tap on the send button shows a new dialog, so the second SMS check runs on the
        // second dialog built from the stored link.
        assertNotSame(first, second);
        second.findViewById(R.id.btn_invitation_sms).performClick();
        assertEquals(sms.getStringExtra("invite_url"),
                shadowOf(powerUp).getNextStartedActivity().getStringExtra("invite_url"));
    }

    private static ActivityController<PowerUpActivity> openPowerUp(String userName, String password) {
        MainActivity main = signIn(userName, password);
        // Empties the queue of activities started during sign-in, so the next read returns the
        // Power Up intent.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.power_container).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<PowerUpActivity> powerUp = Robolectric.buildActivity(PowerUpActivity.class, intent).setup();
        idle();
        return powerUp;
    }

    private static int tokens(PowerUpActivity powerUp) {
        return Integer.parseInt(Utils.getDataFromPreferences("total_tokens", "0", powerUp));
    }

    private static boolean lit(PowerUpActivity powerUp, int icon) {
        // Icon n is looked up by its id name, mail_icon followed by n. It counts as lit only if
        // its drawable was created from gamer_active.
        int id = powerUp.getResources().getIdentifier("mail_icon" + icon, "id", powerUp.getPackageName());
        ImageView view = powerUp.findViewById(id);
        return view.getDrawable() != null
                && shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.gamer_active;
    }
}
