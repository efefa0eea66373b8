/*
 * Exercises the game rows of the home tabs and the game detail screen. Install and share buttons
 * start intents whose links are compared with HomeTest.link, built from the server's member data.
 * A link the app does not hold yet is requested first, so clickAndAwaitLink checks that nothing
 * starts before idle() delivers the reply. A later tap on the same game then opens the kept link
 * at once. Positions follow the seeded lists: tab 0 holds two active games and tab 1 holds one
 * coming-soon game.
 */
package com.caltara.loothub;

import static com.caltara.loothub.HomeTest.gameList;
import static com.caltara.loothub.HomeTest.link;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.appl.library.CoverFlowCarousel;

import org.junit.Test;

public class GameTest extends AppTestBase {

    /** Taps row {@code position} of the tab's list and returns the detail screen it opens. */
    private static View openDetail(MainActivity main, int tab, int position) {
        ListView list = gameList(main, tab);
        // Passing the row's own child view to performItemClick fires the list's item listener as a
        // tap would. The idle() call lets the fragment transaction that adds the detail screen run
        // before it is looked up by its tag.
        list.performItemClick(list.getChildAt(position), position, 0);
        idle();
        Fragment detail = main.getSupportFragmentManager().findFragmentByTag("tag_game_detail");
        return detail.getView();
    }

    private static Intent started(MainActivity main, String action) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(action, intent.getAction());
        return intent;
    }

    /** Clicks a view whose link has to be requested first: nothing starts before the reply. */
    private static void clickAndAwaitLink(MainActivity main, View view) {
        view.performClick();
        // A null here shows that the click only sent a request. The intent is started from the
        // reply, which the following idle() delivers.
        assertNull(shadowOf(main).getNextStartedActivity());
        idle();
    }

    @Test
    public void rowTapShowsTheGameDetailAndTheArrowsStayWithinTheScreenshots() {
        MainActivity main = signIn("freddie", "free123");
        View detail = openDetail(main, 0, 0);
        assertEquals("Loot Hub", ((TextView) detail.findViewById(R.id.game_name)).getText().toString());
        assertEquals("Collect loot, invite friends and power up your rewards.",
                ((TextView) detail.findViewById(R.id.description)).getText().toString());

        CoverFlowCarousel carousel = detail.findViewById(R.id.carousel);
        assertEquals(2, carousel.getChildCount());   // the two screenshots
        // Each arrow moves the selection by one and stops at the ends of the two screenshots. From
        // 0, left stays at 0, right gives 1, right again stays at 1, left gives 0 and left again
        // stays at 0.
        int[] expected = {0, 1, 1, 0, 0};
        int[] arrows = {R.id.left_arrow, R.id.right_arrow, R.id.right_arrow, R.id.left_arrow,
                R.id.left_arrow};
        for (int i = 0; i < arrows.length; i++) {
            detail.findViewById(arrows[i]).performClick();
            assertEquals(expected[i], carousel.getSelection());
        }
    }

    private static void assertOpened(MainActivity main, String url) {
        assertEquals(url, started(main, Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void installOpensTheReferrerLinkOrRequestsItAndKeepsIt() {
        MainActivity main = signIn("freddie", "free123");
        ListView active = gameList(main, 0);

        // This link opens without an idle(), so this game's install needs no request. The link
        // carries the referrer's name, not the signed-in member's.
        active.getChildAt(1).findViewById(R.id.btn_install).performClick();   // Dragon Quarry
        assertOpened(main, link("loothub_hq", "12"));

        View lootHubInstall = active.getChildAt(0).findViewById(R.id.btn_install);
        // The first tap only requests the link. The second tap opens the same URL with no idle(),
        // which shows the link was kept on the game.
        clickAndAwaitLink(main, lootHubInstall);
        assertOpened(main, link("loothub_hq", "5"));
        lootHubInstall.performClick();
        assertOpened(main, link("loothub_hq", "5"));

        View detail = openDetail(main, 1, 0);                                  // Star Courier
        // The coming-soon game's detail screen requests its install link the same way.
        clickAndAwaitLink(main, detail.findViewById(R.id.btn_install));
        assertOpened(main, link("loothub_hq", "17"));
    }

    /** After a Facebook share of {@code link}: Twitter and email share the kept link at once. */
    private static void assertShared(MainActivity main, String link, View twitter, View mail) {
        // The Facebook share puts the link in the plain-text extra. The Twitter button then opens
        // a twitter.com URL with the link in its text parameter, and the mail button starts a
        // mailto: intent with the link as text. Neither needs another request.
        assertEquals(link, started(main, Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT));
        twitter.performClick();
        Intent tweet = started(main, Intent.ACTION_VIEW);
        assertEquals("twitter.com", tweet.getData().getHost());
        assertEquals(link, tweet.getData().getQueryParameter("text"));
        mail.performClick();
        Intent mailTo = started(main, Intent.ACTION_SENDTO);
        assertEquals("mailto:", mailTo.getDataString());
        assertEquals(link, mailTo.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareRequestsTheMembersDeepLinkOnceAndKeepsItOnTheGame() {
        MainActivity main = signIn("freddie", "free123");
        View row = gameList(main, 0).getChildAt(0);                            // Loot Hub
        // The share button shows the overlay with the three share icons. Of these, the Facebook
        // icon is the one that triggers the request.
        row.findViewById(R.id.btn_share).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.overlay_container).getVisibility());
        clickAndAwaitLink(main, row.findViewById(R.id.img_fb_share));
        assertShared(main, link("freddie", "5"), row.findViewById(R.id.img_twitter_share),
                row.findViewById(R.id.img_mail_share));

        // Row 1 gets its own request from the detail screen. Unlike the install links, a share
        // link carries the signed-in member's name.
        View detail = openDetail(main, 0, 1);                                  // Dragon Quarry
        clickAndAwaitLink(main, detail.findViewById(R.id.img_fb_share));
        assertShared(main, link("freddie", "12"), detail.findViewById(R.id.img_twitter_share),
                detail.findViewById(R.id.img_mail_share));
    }
}
