/*
 * Drives LoginActivity's sign-in form against the test backend from AppTestBase. One test checks
 * what a successful sign-in leaves behind: the home intent with its game list, and the member
 * fields and banner entries written to preferences. The other tests check the order in which the
 * form rejects input, and that a refused password starts nothing and saves no member.
 */
package com.caltara.loothub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.caltara.loothub.models.Game;
import com.caltara.loothub.utilities.Utils;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {

    @Test
    public void signInSavesTheMemberAndBannersAndOpensHomeWithTheGames() {
        LoginActivity login = submitSignIn("freddie", "free123");

        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        ArrayList<Game> games = (ArrayList<Game>) home.getSerializableExtra("gameList");
        assertEquals(3, games.size());
        assertEquals("freddie", Utils.getDataFromPreferences("user_name", null, login));
        assertEquals("2000002", Utils.getDataFromPreferences("imatrix_id", null, login));
        assertEquals("120", Utils.getDataFromPreferences("total_tokens", null, login));
        assertEquals("f", Utils.getDataFromPreferences("user_type", null, login));
        assertNull(Utils.getDataFromPreferences("password", null, login));
        // Each banner entry is a number, a semicolon and the banner's URL on the test server.
        // There are three games but no array_2 entry, so only two banners are expected to be
        // saved.
        assertEquals("5;" + server.url() + "/media/g1_banner.png",
                Utils.getDataFromPreferences("array_0", null, login));
        assertEquals("12;" + server.url() + "/media/g2_banner.png",
                Utils.getDataFromPreferences("array_1", null, login));
        assertNull(Utils.getDataFromPreferences("array_2", null, login));
    }

    @Test
    public void signInChecksConnectionThenUserNameThenPassword() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be put back after the offline check; otherwise
        // every later click would fail on the connection.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertToastOnSignIn(login, "Internet Not Connected");
        shadowOf(cm).setActiveNetworkInfo(network);
        assertToastOnSignIn(login, "Enter User Name");
        type(login, R.id.et_user_name, "freddie");
        assertToastOnSignIn(login, "Enter Password");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysOnSignIn() {
        LoginActivity login = submitSignIn("freddie", "wrong");

        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(Utils.getDataFromPreferences("user_name", null, login));
    }

    /**
     * Clicks sign in, runs the main looper so the posted work finishes, then compares the latest
     * toast with the expected message.
     */
    private static void assertToastOnSignIn(LoginActivity login, String message) {
        login.findViewById(R.id.btn_sign_in).performClick();
        idle();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}
