/* Stand-in for the Branch SDK's Branch (the real SDK looks up deep link data on Branch's servers):
   initSession answers at once with the query parameters of the Uri the app was opened with. */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch instance;

    private Branch() {
    }

    public static Branch getInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public void initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        Map<String, String> params = new HashMap<String, String>();
        if (data != null) {
            for (String name : data.getQueryParameterNames()) {
                params.put(name, data.getQueryParameter(name));
            }
        }
        callback.onInitFinished(new JSONObject(params), null);
    }
}
