/* Stand-in for the Helpshift SDK (the real SDK loads FAQs from Helpshift's servers):
   showFAQs shows a plain help dialog with a short built-in FAQ. */
package com.helpshift;

import android.app.Activity;
import android.app.AlertDialog;

public final class Helpshift {

    private static final String FAQ_TEXT =
            "How do I earn tokens?\nPlay the featured games and share them with friends.\n\n"
            + "How do I redeem rewards?\nOpen Rewards from the menu and pick a reward.";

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
