/*
 * Checks that the share screen's first share asks the test backend for amber's app link, saves it
 * under shareDeepLink and passes it to the mail app. It also checks that the later Twitter and
 * Facebook shares reuse that saved link and open no new dialog. The backend and the signIn and
 * idle helpers come from AppTestBase.
 */
package com.caltara.loothub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.caltara.loothub.utilities.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ShareAppTest extends AppTestBase {

    @Test
    public void firstShareRequestsTheAppLinkAndLaterSharesReuseIt() throws Exception {
        MainActivity main = signIn("amber", "amber123");
        main.findViewById(R.id.share_container).performClick();
        idle();

        main.findViewById(R.id.img_mail_share).performClick();
        idle();
        String link = HomeTest.link("amber", "5");
        assertEquals(link, Utils.getDataFromPreferences("shareDeepLink", null, main));
        assertTrue(server.member("amber").getJSONArray("links").toString().contains("\"5\""));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(link, mail.getStringExtra(Intent.EXTRA_TEXT));
        // The dialog shown by the first share is kept here. If a later share opened a dialog of
        // its own, the assertSame at the end would fail, so that check is what shows the link is
        // reused rather than fetched again.
        Dialog loading = ShadowDialog.getLatestDialog();

        main.findViewById(R.id.img_twitter_share).performClick();
        idle();
        Intent tweet = shadowOf(main).getNextStartedActivity();
        // The tweet intent carries the text as a query parameter of its data URI, not as an extra.
        assertEquals(link, Uri.parse(tweet.getDataString()).getQueryParameter("text"));
        main.findViewById(R.id.img_fb_share).performClick();
        idle();
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        assertEquals(link, facebook.getStringExtra(Intent.EXTRA_TEXT));
        assertSame(loading, ShadowDialog.getLatestDialog());
    }
}
