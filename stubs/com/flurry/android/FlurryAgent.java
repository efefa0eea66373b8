/* Stand-in for the Flurry Analytics SDK's FlurryAgent (the real SDK sends events to Flurry's servers):
   events are only written to the log. */
package com.flurry.android;

import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "event: " + eventId);
    }
}
