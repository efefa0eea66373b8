/*
 * Checks the home screen built after sign-in: two tabs listing the games, and a two-page banner
 * slider that advances every three seconds and opens a game's referral link on a tap. gameList and
 * link are also used by GameTest. The looper is advanced with idleFor, so the banner timer moves
 * without any wait in real time.
 */
package com.caltara.loothub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caltara.loothub.models.Game;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTestBase {

    /** The list_featured of tab 0 (active games) or tab 1 (coming soon). */
    static ListView gameList(MainActivity main, int tab) {
        ViewPager pager = main.findViewById(R.id.pager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        return page.getView().findViewById(R.id.list_featured);
    }

    static String link(String userName, String gln) {
        // For game 5 this gives <server>/link/<member>/5?referral=<imatrix_id>_5&game_id=5, with
        // the member's imatrix_id read from the server's seed data.
        return server.url() + "/link/" + userName + "/" + gln + "?referral="
                + server.member(userName).optString("imatrix_id") + "_" + gln + "&game_id=" + gln;
    }

    private static void assertGames(ListView list, String... names) {
        ListAdapter adapter = list.getAdapter();
        // The count is checked first, so a list that is too long or too short fails before the
        // name loop runs.
        assertEquals(names.length, adapter.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((Game) adapter.getItem(i)).getGameName());
        }
    }

    @Test
    public void homeShowsBothTabsAndCyclesTheSavedBannersEveryThreeSeconds() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(submitSignIn("freddie", "free123")).getNextStartedActivity()).setup();
        MainActivity main = home.get();
        ViewGroup tabs = main.findViewById(R.id.indicator);
        assertEquals(2, tabs.getChildCount());
        assertEquals("ACTIVE GAMES", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("COMING SOON", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertGames(gameList(main, 0), "Loot Hub", "Dragon Quarry");
        assertGames(gameList(main, 1), "Star Courier");

        ViewPager slider = main.findViewById(R.id.slider);
        assertEquals(2, slider.getAdapter().getCount());
        int first = slider.getCurrentItem();
        // 2900 ms is just short of the 3 s period, so the banner must not have moved yet. The next
        // 100 ms reaches the period and flips the two-page slider to 1 - first. A further 3000 ms
        // flips it back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(first, slider.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1 - first, slider.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(first, slider.getCurrentItem());

        // paused and resumed without a stop, as under a dialog-style screen: still one step each 3 s
        home.pause().resume();
        int shown = slider.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Only one step is allowed here. Two steps within the same 3 s would bring the two-page
        // slider back to shown and fail this check.
        assertEquals(1 - shown, slider.getCurrentItem());
    }

    @Test
    public void homeStartedWithoutAListFetchesTheGamesAndABannerOpensTheirReferralLink() {
        // Sign-in is only used to store the member. Home is then built from a plain intent with no
        // game list, so it has to fetch the games, and the idle() below delivers that fetch.
        submitSignIn("freddie", "free123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertGames(gameList(main, 0), "Loot Hub", "Dragon Quarry");
        assertGames(gameList(main, 1), "Star Courier");

        banner(main, 1).performClick();             // "12;...": the fetched list holds loothub_hq's link
        assertOpened(main, link("loothub_hq", "12"));
    }

    private static View banner(MainActivity main, int position) {
        // The slider's children are searched for the image tagged with the page position rather
        // than indexed by it. The tag is compared with equals against an autoboxed Integer, so it
        // must be stored as an Integer to match.
        ViewGroup slider = main.findViewById(R.id.slider);
        for (int i = 0; i < slider.getChildCount(); i++) {
            View image = slider.getChildAt(i).findViewById(R.id.highlights_image);
            if (image.getTag().equals(position)) {
                return image;
            }
        }
        throw new AssertionError("no banner page " + position);
    }

    private static void assertOpened(MainActivity main, String url) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void bannerTapAfterSignInRequestsTheReferrersLinkAndOpensIt() {
        MainActivity main = signIn("freddie", "free123");

        banner(main, 0).performClick();             // "5;...": loothub_hq's link for game 5
        // This banner's link must be requested first, so nothing starts until idle() delivers the
        // reply.
        assertNull(shadowOf(main).getNextStartedActivity());
        idle();
        assertOpened(main, link("loothub_hq", "5"));
    }
}
