/* Stand-in for the Pushwoosh SDK's BasePushMessageReceiver (the real SDK delivers pushes from
   Pushwoosh's servers): hands each received broadcast to onMessageReceive. */
package com.pushwoosh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BasePushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onMessageReceive(intent);
    }

    protected abstract void onMessageReceive(Intent intent);
}
