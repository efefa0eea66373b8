/*
 * Tests the 10 to Win part of MainActivity against the test backend. It covers the screen a free
 * member gets instead, the invite counts and the midnight countdown, invitations sent by SMS or
 * Twitter, the winner's coin animation, and what happens when the countdown reaches zero. Time is
 * moved with idleFor on the main looper's shadow. Expected countdown values come from
 * LocalTime.now, so those checks allow a margin. drain empties the queue of started activities, so
 * the next getNextStartedActivity returns what the step under test started.
 */
package com.caltara.loothub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caltara.loothub.fragments.BlankFragment;
import com.caltara.loothub.fragments.WinFragment;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class WinTest extends AppTestBase {

    @Test
    public void freeMemberGetsTheBlankScreenWhoseLearnMoreOpensTheirSite() {
        MainActivity main = signIn("freddie", "free123");
        main.findViewById(R.id.rewards_icon).performClick();
        idle();
        assertTrue(screen(main) instanceof BlankFragment);
        // Anything already started when the screen opened is cleared first, so the next started
        // intent is the one learn more opens.
        drain(main);

        main.findViewById(R.id.btn_learn_more).performClick();
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(server.url() + "/site/freddie", site.getDataString());
    }

    @Test
    public void winScreenShowsTheInvitesAndCountsDownToMidnight() throws Exception {
        MainActivity main = signIn("penny", "penny123");
        main.findViewById(R.id.win_container).performClick();
        idle();
        assertTrue(screen(main) instanceof WinFragment);

        JSONArray invites = server.member("penny").getJSONArray("invites");
        // Three of penny's invites are counted as accepted, and every other entry as live.
        assertEquals("You have 3 accepted invitations!", text(main, R.id.lbl_accepted_invitation));
        assertEquals("You have " + (invites.length() - 3) + " live invitations",
                text(main, R.id.lbl_invitation_count));
        // A tag of 1 on the third slot and 0 on the fourth match the three accepted invitations.
        assertEquals("1", main.findViewById(R.id.mail_icon3).getTag());
        assertEquals("0", main.findViewById(R.id.mail_icon4).getTag());
        // After 3 s the timer should show the seconds left to midnight by the wall clock, within a
        // minute; at 23:00:00 that is 86400 - 82800 = 3600. Two more seconds of idling take
        // exactly 2 off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int shown = seconds(text(main, R.id.timer_counter));
        assertTrue(Math.abs(shown - (86400 - LocalTime.now().toSecondOfDay())) < 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown - 2, seconds(text(main, R.id.timer_counter)));
    }

    /** penny's 10 to Win: Send invitation, the given choice; returns the screen the app started. */
    private static Intent sendInvitation(MainActivity main, int choice, Class<?> screen) throws Exception {
        main.findViewById(R.id.win_container).performClick();
        idle();
        drain(main);
        // This is the count before sending, so the new invite lands at index sent.
        int sent = server.member("penny").getJSONArray("invites").length();

        main.findViewById(R.id.btn_send_invitation).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        idle();
        JSONArray invites = server.member("penny").getJSONArray("invites");
        assertEquals(sent + 1, invites.length());
        // Its invite_url is the link that the started screen's text must end with.
        String url = invites.getJSONObject(sent).getString("invite_url");

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals("Penny invites you to Loot Hub! " + url, started.getStringExtra("invite_url"));
        return started;
    }

    /** Hands the screen's result back to 10 to Win, which refreshes its list. */
    private static void assertResultRefreshesTheList(MainActivity main, Intent started, Activity screen)
            throws Exception {
        // The screen must finish with RESULT_OK and result true. Its result intent is then
        // delivered to home as the answer to the started request, and after idling the label must
        // match the backend's new live count.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("result", false));
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        idle();
        int live = server.member("penny").getJSONArray("invites").length() - 3;
        assertEquals("You have " + live + " live invitations", text(main, R.id.lbl_invitation_count));
    }

    @Test
    public void smsInvitationIsSentThroughTheMessagingAppAndRefreshesTheList() throws Exception {
        MainActivity main = signIn("penny", "penny123");
        Intent contacts = sendInvitation(main, R.id.btn_invitation_sms, ContactsActivity.class);

        ContactsActivity sms = Robolectric.buildActivity(ContactsActivity.class, contacts).setup().get();
        Intent messaging = shadowOf(sms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, messaging.getAction());
        // The empty smsto: address leaves the recipient to the messaging app, while the body
        // carries the same invitation text.
        assertEquals("smsto:", messaging.getDataString());
        assertEquals(contacts.getStringExtra("invite_url"), messaging.getStringExtra("sms_body"));
        assertResultRefreshesTheList(main, contacts, sms);
    }

    @Test
    public void twitterInvitationSendsADirectMessageAndRefreshesTheList() throws Exception {
        MainActivity main = signIn("penny", "penny123");
        Intent start = sendInvitation(main, R.id.btn_invitation_twitter, TwitterInviteActivity.class);
        String text = start.getStringExtra("invite_url");
        TwitterInviteActivity twitter = openTwitter(start);
        // Backing out before inviting anyone gives RESULT_CANCELED.
        twitter.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(twitter).getResultCode());

        twitter = openTwitter(start);
        ListView list = twitter.findViewById(R.id.list_followers);
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is the second follower. Its invite button sends a direct message, which the
        // backend records as 2002, a colon and the invitation text.
        View row = list.getChildAt(1);
        assertEquals("Ben Torres", ((TextView) row.findViewById(R.id.name)).getText().toString());
        Button invite = row.findViewById(R.id.invite);
        invite.performClick();
        idle();
        assertEquals("Invited", invite.getText().toString());
        assertTrue(server.directMessages().contains("2002:" + text));
        twitter.onBackPressed();
        assertResultRefreshesTheList(main, start, twitter);
    }

    @Test
    public void winnerSeesTwentyCoinsTakenOffAndFloatBackToTheStoredTotal() {
        List<MediaPlayer> sounds = new ArrayList<>();
        // Every MediaPlayer created during the test is collected, so each one can be checked for
        // release at the end.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        MainActivity main = signIn("winnie", "winnie123");
        main.findViewById(R.id.win_container).performClick();
        idle();
        // These are the seconds to midnight when the screen opens, kept to check the countdown
        // after the animation.
        int due = 86400 - LocalTime.now().toSecondOfDay();
        // winnie's balance first shows 130, which is 20 below the stored total the coins float
        // back up to.
        assertEquals("130", text(main, R.id.cashable_points));

        // 3000 + 2500 + 20 × 350 + 1500 = 14000 ms, long enough for all 20 coins to land.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000 + 2500 + 20 * 350 + 1500));
        assertEquals("150", text(main, R.id.cashable_points));
        // the countdown the screen returns to has gone on while the coins flew (about 14 s)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 14 s of animation plus 1 s more gives due minus 15, with 2 s allowed for the wall clock
        // moving on.
        assertTrue(Math.abs(seconds(text(main, R.id.timer_counter)) - (due - 15)) <= 2);
        // each sound's player is released once it has played
        assertTrue(sounds.size() > 20);
        for (MediaPlayer sound : sounds) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
        }
    }

    @Test
    public void leavingWithinTheWinnersFirstThreeSecondsIsSafe() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(submitSignIn("winnie", "winnie123")).getNextStartedActivity()).setup();
        home.get().findViewById(R.id.win_container).performClick();
        idle();
        // The activity is torn down before the 3 s mark; the test passes if idling past that mark
        // throws nothing.
        home.pause().stop().destroy();
        // the coin animation due at 3 s finds the screen gone and does nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void aCountdownThatRunsOutPlaysTheInBetweenOnceThenCountsToTheNextMidnight() {
        MainActivity main = signIn("paula", "paula123");
        main.findViewById(R.id.win_container).performClick();
        idle();
        // the server's reply a second before midnight, with no coins to float
        ((WinFragment) screen(main)).processFinish("ListInvites", "{\"flag\":1,\"winner\":0,\"total_record\":0,"
                + "\"message\":\"success\",\"data\":[],\"user_site\":\"x\",\"server_time\":{\"am_pm_timestamp\":"
                + "\"2026-12-17 23:59:59\",\"remaining_hours\":\"0\",\"remaining_minutes\":\"0\",\"remaining_seconds\":\"1\"}}");
        // The reply's one remaining second sets the countdown, so after 1.5 s it has run out and
        // the timer is hidden.
        View timer = main.findViewById(R.id.timer_counter);
        View between = main.findViewById(R.id.img_coin_win_inbetween);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, timer.getVisibility());
        // Robolectric plays an endless animation's first turn only; on a phone the circle turns on
        View circle = main.findViewById(R.id.green_circle);
        circle.startAnimation(circle.getAnimation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, between.getVisibility());
        // back to the timer, which now runs a whole day: the in-between does not come again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // For three more seconds, checked every 100 ms, the in-between stays hidden and the timer
        // stays shown.
        for (int i = 0; i < 30; i++) {
            assertEquals(View.INVISIBLE, between.getVisibility());
            assertEquals(View.VISIBLE, timer.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Builds the Twitter screen from the start intent and idles, so its follower list has loaded
     * before the test reads it.
     */
    private static TwitterInviteActivity openTwitter(Intent start) {
        TwitterInviteActivity twitter = Robolectric.buildActivity(TwitterInviteActivity.class, start).setup().get();
        idle();
        return twitter;
    }

    private static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Parses h:m:s into seconds, for example 01:00:05 gives 3600 + 0 + 5 = 3605; any other shape
     * fails the test.
     */
    private static int seconds(String hhmmss) {
        String[] parts = hhmmss.split(":");
        assertEquals(3, parts.length);
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    /**
     * Pops started intents until none are left, so the next one read is new.
     */
    private static void drain(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }
}
