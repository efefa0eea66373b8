/* Stand-in for the Facebook SDK's CallbackManager (the real SDK needs Facebook's servers and
   sign-in): the stand-in dialogs report their outcome at once, so no activity result is ever
   handled here. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
