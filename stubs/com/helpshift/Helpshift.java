/* Stand-in for the Helpshift SDK (the real SDK loads FAQs from Helpshift's servers):
   showFAQs shows a plain help dialog with a short built-in FAQ. */
package com.helpshift;

import android.app.Activity;
import android.app.AlertDialog;

public final class Helpshift {

    private static final String FAQ_TEXT =
            "How do I earn tokens?\nInvite friends through 10 to Win and Power Up, or buy tokens in the Store.\n\n"
            + "Where do I see my tokens?\nOpen Rewards from the menu: it shows your total and spent tokens.";

    private Helpshift() {
    }

    public static void showFAQs(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Help")
                .setMessage(FAQ_TEXT)
                .setPositiveButton("OK", null)
                .show();
    }
}
