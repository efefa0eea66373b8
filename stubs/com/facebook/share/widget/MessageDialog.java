/* Stand-in for the Facebook SDK's MessageDialog (the real SDK needs Facebook's servers, sign-in and
   the Messenger app): showing hands the link and description to the system share sheet and reports
   success at once. */
package com.facebook.share.widget;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {

    private final Activity activity;
    private final Fragment fragment;
    private FacebookCallback<Sharer.Result> callback;

    public MessageDialog(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public MessageDialog(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        if (fragment != null) {
            fragment.startActivity(ShareDialog.shareIntent(content));
        } else {
            activity.startActivity(ShareDialog.shareIntent(content));
        }
        if (callback != null) {
            callback.onSuccess(new Sharer.Result());
        }
    }
}
