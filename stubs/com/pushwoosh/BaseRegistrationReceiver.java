/* Stand-in for the Pushwoosh SDK's BaseRegistrationReceiver (the real SDK reports push
   registration with Pushwoosh's servers): hands each received broadcast to onRegisterActionReceive. */
package com.pushwoosh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BaseRegistrationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onRegisterActionReceive(context, intent);
    }

    public abstract void onRegisterActionReceive(Context context, Intent intent);
}
