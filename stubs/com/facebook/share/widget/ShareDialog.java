/* Stand-in for the Facebook SDK's ShareDialog (the real SDK needs Facebook's servers and sign-in):
   show hands the link and description to the system share sheet and reports success at once. */
package com.facebook.share.widget;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private final Fragment fragment;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        fragment.startActivity(shareIntent(content));
        if (callback != null) {
            callback.onSuccess(new Sharer.Result());
        }
    }

    /* The ACTION_SEND intent both stand-in dialogs start. */
    static Intent shareIntent(ShareLinkContent content) {
        String text = content.getContentUrl().toString();
        if (content.getContentDescription() != null) {
            text = content.getContentDescription() + " " + text;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }
}
