/*
 * Covers the profile screen and push handling for a signed-in premium member. The first test reads
 * the seeded member's fields from the screen and from preferences, then flips the notification
 * toggle twice. The second test sends push broadcasts and uses the latest toast to tell whether
 * the home screen handled them.
 */
package com.caltara.loothub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caltara.loothub.fragments.ProfileFragment;
import com.caltara.loothub.utilities.Utils;

import org.junit.Test;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestBase {

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsAndSavesTheMemberAndTheToggleSwitchesPush() {
        MainActivity main = signIn("amber", "amber123");
        main.findViewById(R.id.profile_container).performClick();
        idle();

        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.frame_container);
        View screen = profile.getView();
        assertEquals("User Name : amber", text(screen, R.id.txt_full_name));
        assertEquals("ID : 2000007", text(screen, R.id.txt_user_name));
        assertEquals("900", text(screen, R.id.txt_balance_amount));
        assertEquals("5550107", text(screen, R.id.txt_phone));
        assertEquals("GBR", text(screen, R.id.txt_country));
        assertEquals("loothub_hq", text(screen, R.id.txt_referral));
        // Loading the profile also writes the country and phone into preferences, where other
        // screens can read them.
        assertEquals("GBR", Utils.getDataFromPreferences("country", null, main));
        assertEquals("5550107", Utils.getDataFromPreferences("phone", null, main));

        View toggle = screen.findViewById(R.id.notificationToggle);
        // Each tap stores the new setting as the string "true" or "false". Once idle() delivers
        // the reply, it shows a toast naming the action: turning it off shows unregister and
        // turning it on shows register.
        toggle.performClick();
        idle();
        assertEquals("false", Utils.getDataFromPreferences("allow_notifications", null, main));
        assertEquals("unregister", ShadowToast.getTextOfLatestToast());
        toggle.performClick();
        idle();
        assertEquals("true", Utils.getDataFromPreferences("allow_notifications", null, main));
        assertEquals("register", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushIsShownOnlyWhileHomeIsInFront() {
        MainActivity main = signIn("amber", "amber123");
        // Toasts are reset before each push, so a null latest toast afterwards means this push
        // showed none.
        ShadowToast.reset();
        push(main, "{\"title\":\"hi\"}");
        assertEquals("push message is {\"title\":\"hi\"}", ShadowToast.getTextOfLatestToast());

        // Only onPause is called, with no onStop. The check is that being paused alone stops the
        // home screen from showing pushes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        ShadowToast.reset();
        push(main, "later");
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private static void push(MainActivity main, String json) {
        // The action and the receiver permission are both built from the package name. Only
        // receivers holding the package's C2D_MESSAGE permission get the broadcast. The payload
        // travels in the pw_data_json_string extra, and the first test expects it echoed back in
        // the toast.
        Intent push = new Intent(main.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE")
                .putExtra("pw_data_json_string", json);
        main.getApplication().sendBroadcast(push, main.getPackageName() + ".permission.C2D_MESSAGE");
        idle();
    }
}
