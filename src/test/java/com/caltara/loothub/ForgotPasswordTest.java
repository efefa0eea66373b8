/*
 * Drives the forgot-password screen, opened through the sign-in screen's link, against the backend
 * server that AppTestBase starts for this class. The tests rely on server.mails() recording the
 * address of each reset mail sent, and on idle() delivering the server's reply before toasts and
 * started activities are checked.
 */
package com.caltara.loothub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordTest extends AppTestBase {

    @Test
    public void forgotPasswordMailsAResetAndReturnsToSignIn() {
        ForgotPasswordActivity forgot = openForgotPassword();
        // The count is taken first because every test in this class shares one server, so earlier
        // mails may already be recorded. The check is therefore on a rise of exactly one and on
        // the newest entry.
        int mailsBefore = server.mails().size();
        type(forgot, R.id.et_email, "hector@example.com");
        forgot.findViewById(R.id.btn_submit).performClick();
        idle();

        List<String> mails = server.mails();
        assertEquals(mailsBefore + 1, mails.size());
        assertEquals("hector@example.com", mails.get(mails.size() - 1));
        assertEquals("A reset link has been sent to hector@example.com", ShadowToast.getTextOfLatestToast());
        assertStartedLoginAndFinished(forgot);
    }

    @Test
    public void forgotPasswordRefusesEmptyBadAndUnknownEmailsAndBackReturnsToSignIn() {
        ForgotPasswordActivity forgot = openForgotPassword();
        // The submits go from the local field checks to the server lookup: empty, then malformed,
        // then well-formed but unknown to the server. Only the last of these needs the reply that
        // idle() delivers.
        assertToastOnSubmit(forgot, "Enter Email");
        type(forgot, R.id.et_email, "not-an-email");
        assertToastOnSubmit(forgot, "Enter Valid Email Address");
        type(forgot, R.id.et_email, "nobody@example.com");
        assertToastOnSubmit(forgot, "Email not found");
        // No failed submit starts a screen or closes this one.
        assertNull(shadowOf(forgot).getNextStartedActivity());
        assertFalse(forgot.isFinishing());

        forgot.onBackPressed();
        assertStartedLoginAndFinished(forgot);
    }

    private static ForgotPasswordActivity openForgotPassword() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.forgot_pwd_str).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
    }

    private static void assertToastOnSubmit(ForgotPasswordActivity forgot, String message) {
        forgot.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static void assertStartedLoginAndFinished(ForgotPasswordActivity forgot) {
        // Reading the next started activity removes it from the shadow's queue. Each check
        // therefore sees only what the screen started since the previous read.
        Intent next = shadowOf(forgot).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(forgot.isFinishing());
    }
}
