/* Stand-in for the Pushwoosh SDK's PushManager (the real SDK registers with Google's push
   service and Pushwoosh's servers): registering and unregistering answer at once with the
   registration broadcast the app listens for; tags are only logged. */
package com.pushwoosh;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class PushManager {

    private static final String TAG = "PushManager";
    static final String REGISTRATION_ID = "stand-in-registration-id";

    private static PushManager instance;

    private Context context;

    private PushManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager(context);
        }
        return instance;
    }

    public void onStartup(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerForPushNotifications() {
        sendRegisterBroadcast("REGISTER_EVENT");
    }

    public void unregisterForPushNotifications() {
        sendRegisterBroadcast("UNREGISTER_EVENT");
    }

    public static void sendTags(Context context, Map<String, Object> tags, SendTagsListener listener) {
        Log.i(TAG, "tags: " + tags);
        if (listener != null) {
            listener.onTagsSent(tags);
        }
    }

    private void sendRegisterBroadcast(String event) {
        Intent intent = new Intent(context.getPackageName() + ".com.pushwoosh.REGISTER_BROAD_CAST_ACTION");
        intent.putExtra(event, REGISTRATION_ID);
        context.sendBroadcast(intent);
    }
}
