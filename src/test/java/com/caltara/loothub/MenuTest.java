/*
 * Walks the side menu of the home screen. Each item loads a screen into frame_container and sets
 * the title bar, and the tests follow the fragment back stack through back presses. The helpers
 * read the main field, so each test assigns it by signing in before using them. menu() idles so
 * that the fragment transaction has run before screen() or title() looks. title() returns "logo"
 * whenever the text title is hidden.
 */
package com.caltara.loothub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.caltara.loothub.fragments.BlankFragment;
import com.caltara.loothub.fragments.HomeFragment;
import com.caltara.loothub.fragments.ProfileFragment;
import com.caltara.loothub.fragments.RewardsFragment;
import com.caltara.loothub.fragments.ShareFragment;
import com.caltara.loothub.fragments.StoreFragment;
import com.caltara.loothub.fragments.UpgradeScreenOneFragment;
import com.caltara.loothub.utilities.Utils;
import com.special.ResideMenu.ResideMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends AppTestBase {

    private MainActivity main;

    private void menu(int item) {
        main.findViewById(item).performClick();
        idle();
    }

    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private String title() {
        TextView title = (TextView) main.findViewById(R.id.txt_title);
        return title.getVisibility() == View.VISIBLE ? title.getText().toString() : "logo";
    }

    private String text(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void drawerItemsLoadScreensAndTitlesBackStepsThroughThemAndHomeEmptiesTheStack() {
        main = signIn("freddie", "free123");
        View menu = main.findViewById(R.id.home_container);
        // Climbs the view parents from a menu item up to the ResideMenu that holds it, because the
        // test checks that menu's own visibility.
        while (!(menu instanceof ResideMenu)) {
            menu = (View) menu.getParent();
        }
        // The menu starts hidden, is shown by the drawer icon, and is hidden again when an item is
        // chosen.
        assertEquals(View.GONE, menu.getVisibility());
        main.findViewById(R.id.img_drawer).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());

        menu(R.id.upgrades_container);
        assertEquals(View.GONE, menu.getVisibility());
        assertTrue(screen() instanceof UpgradeScreenOneFragment);
        assertEquals("Upgrades", title());
        menu(R.id.shop_container);
        assertTrue(screen() instanceof StoreFragment);
        assertEquals("Store", title());
        menu(R.id.share_container);
        // Tapping the current item a second time adds no entry. Upgrades, Store and Share give the
        // three entries checked below.
        menu(R.id.share_container);
        assertTrue(screen() instanceof ShareFragment);
        assertEquals("Share the App", title());
        assertEquals(3, main.getSupportFragmentManager().getBackStackEntryCount());

        // Back pops one entry and restores that screen's title along with the screen.
        main.onBackPressed();
        assertTrue(screen() instanceof StoreFragment);
        assertEquals("Store", title());

        menu(R.id.profile_container);
        String profileTitle = title();
        // Profile's title is saved rather than written out, and the back press from Upgrades must
        // restore it.
        menu(R.id.upgrades_container);
        main.onBackPressed();
        assertTrue(screen() instanceof ProfileFragment);
        assertEquals(profileTitle, title());
        menu(R.id.win_container);
        assertTrue(screen() instanceof BlankFragment);      // a free member's 10 to Win
        menu(R.id.rewards_container);
        // Back from Rewards returns to this member's win screen, titled "10 to WIN".
        main.onBackPressed();
        assertTrue(screen() instanceof BlankFragment);
        assertEquals("10 to WIN", title());

        menu(R.id.home_container);
        // Home empties the back stack, so the next back press closes the activity instead of
        // stepping back.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(screen() instanceof HomeFragment);
        assertEquals("logo", title());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rewardsShowTheMembersTokensAndBackStepsPastAPremiumWinScreen() {
        main = signIn("amber", "amber123");
        menu(R.id.shop_container);
        // For this premium member, back from Rewards skips the win screen and lands on Store.
        // Rewards also hides the text title.
        menu(R.id.win_container);
        menu(R.id.rewards_container);

        assertTrue(screen() instanceof RewardsFragment);
        assertEquals("User Name : amber", text(R.id.txt_user_name));
        // These values are the member's seeded data on the server.
        assertEquals("ID : 2000007", text(R.id.txt_id));
        assertEquals("900", text(R.id.txt_total_tokens));
        assertEquals("100", text(R.id.txt_used_tokens));
        assertEquals("logo", title());
        main.onBackPressed();
        assertTrue(screen() instanceof StoreFragment);
        assertEquals("Store", title());
    }

    @Test
    public void helpShowsTheHelpDialogOverTheCurrentScreen() {
        main = signIn("amber", "amber123");
        menu(R.id.shop_container);
        menu(R.id.help_container);

        // Help opens a dialog without replacing the screen or the title beneath it.
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        assertTrue(screen() instanceof StoreFragment);
        assertEquals("Store", title());
    }

    @Test
    public void logoutClearsPreferencesAndReturnsToSignIn() {
        main = signIn("amber", "amber123");
        menu(R.id.logout_btn);

        // Both keys read back as the null default after logout.
        assertNull(Utils.getDataFromPreferences("user_name", null, main));
        assertNull(Utils.getDataFromPreferences("imatrix_id", null, main));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
