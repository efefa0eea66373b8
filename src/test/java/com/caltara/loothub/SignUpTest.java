/*
 * Exercises SignUpActivity against the test backend in three cases: opened from LoginActivity,
 * opened from a link another member shared, and rejecting form input. The shared link is taken
 * from the mail intent, as in ShareAppTest. It is then replayed as an ACTION_VIEW intent into
 * LoginActivity, so the referrer passes on to sign-up. Fresh user names and emails from unique
 * avoid the "already registered" refusal on repeated runs.
 */
package com.caltara.loothub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.caltara.loothub.utilities.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTestBase {

    @Test
    public void signUpFromLoginCreatesAFreeMemberAndOpensHome() throws Exception {
        String name = unique("su_");
        SignUpActivity signUp = openSignUp(Robolectric.setupActivity(LoginActivity.class));
        fill(signUp, name + "@example.com", name);
        pickCountry(signUp, "Canada");
        TextView country = signUp.findViewById(R.id.txt_country);
        assertEquals("Canada", country.getText().toString());
        // The country row shows the name and keeps the two-letter code as its tag; the code is the
        // value the member record ends up with.
        assertEquals("CA", country.getTag());

        signUp.findViewById(R.id.btn_sign_up).performClick();
        idle();

        JSONObject member = server.member(name);
        assertEquals("f", member.getString("user_type"));
        assertEquals("CA", member.getString("country"));
        // A sign-up with no shared link still sends a referrer, 1586701, rather than leaving it
        // empty.
        assertEquals("1586701", member.getString("referrer_imatrix_id"));
        assertEquals(name, Utils.getDataFromPreferences("user_name", null, signUp));
        assertEquals(member.getString("imatrix_id"), Utils.getDataFromPreferences("imatrix_id", null, signUp));
        assertEquals("1", Utils.getDataFromPreferences("logged_in", null, signUp));
        assertNull(Utils.getDataFromPreferences("password", null, signUp));
        Intent home = shadowOf(signUp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void signUpFromALinkAMemberSharedSendsThatMemberAsReferrer() throws Exception {
        String name = unique("ref_");
        MainActivity member = signIn("amber", "amber123");
        member.findViewById(R.id.share_container).performClick();
        idle();
        member.findViewById(R.id.img_mail_share).performClick();
        idle();
        String shared = shadowOf(member).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(shared));
        // The shared link becomes the data of the intent that starts LoginActivity, as opening it
        // from another app would. Sign-up is then reached from that login screen.
        SignUpActivity signUp = openSignUp(
                Robolectric.buildActivity(LoginActivity.class, link).setup().get());
        fill(signUp, name + "@example.com", name);
        pickCountry(signUp, "Canada");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        idle();

        // The referrer is now 2000007 instead of the default 1586701, so it came from the shared
        // link.
        assertEquals("2000007", server.member(name).getString("referrer_imatrix_id"));
    }

    @Test
    public void signUpChecksTheFormInOrderThenShowsTheServersRefusal() {
        SignUpActivity signUp = Robolectric.setupActivity(SignUpActivity.class);
        int[] fields = {R.id.et_email, R.id.et_first_name, R.id.et_last_name, R.id.et_user_name,
                R.id.et_password, R.id.et_phone};
        String[] messages = {"Enter Email", "Enter First Name", "Enter Last Name", "Enter User Name",
                "Enter Password", "Enter Phone"};
        // Each pass clicks sign up while the field is still empty and expects that field's
        // message, then types x into it. For the email, x is first rejected as invalid before a
        // unique address goes in. The arrays list the fields in the order the form checks them.
        for (int i = 0; i < fields.length; i++) {
            assertToastOnSignUp(signUp, messages[i]);
            type(signUp, fields[i], "x");
            if (i == 0) {
                assertToastOnSignUp(signUp, "Enter Valid Email Address");
                type(signUp, fields[i], unique("su_") + "@example.com");
            }
        }
        assertToastOnSignUp(signUp, "Select Country");

        pickCountry(signUp, "Canada");
        // Once the form is otherwise valid, an email the backend already holds makes the server
        // refuse, and no screen starts.
        type(signUp, R.id.et_email, "freddie@example.com");
        assertToastOnSignUp(signUp, "Email already registered");
        assertNull(shadowOf(signUp).getNextStartedActivity());

        signUp.findViewById(R.id.btn_skip).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signUp.isFinishing());
    }

    /**
     * Appends the current nanosecond time in base 36, for example su_ followed by a dozen or so
     * digits and letters, so each call yields a new name.
     */
    private static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    /**
     * Clicks the sign-up link, checks that it targets SignUpActivity, and builds that activity
     * from the very intent, so whatever the login screen put in it reaches sign-up.
     */
    private static SignUpActivity openSignUp(LoginActivity login) {
        login.findViewById(R.id.txt_sign_up).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
    }

    /**
     * Fills every field except the country with fixed values; the caller supplies the email and
     * user name, so each member is new.
     */
    private static void fill(SignUpActivity signUp, String email, String userName) {
        type(signUp, R.id.et_email, email);
        type(signUp, R.id.et_first_name, "Sam");
        type(signUp, R.id.et_last_name, "Upton");
        type(signUp, R.id.et_user_name, userName);
        type(signUp, R.id.et_password, "secret1");
        type(signUp, R.id.et_phone, "5550199");
    }

    private static void assertToastOnSignUp(SignUpActivity signUp, String message) {
        signUp.findViewById(R.id.btn_sign_up).performClick();
        idle();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}
