/*
 * Shares a deep link through Twitter, the Facebook share dialog or email. A click uses the link
 * cached in preferences under shareDeepLink. With no cached link, it posts a generateDeepLinks
 * request and remembers the chosen target in shareType. processFinish then caches the returned
 * link and sends it to that target, so later clicks skip the server. Activity results go to the
 * Facebook callback manager.
 */
package com.caltara.loothub.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.caltara.loothub.R;
import com.caltara.loothub.utilities.AppConstants;
import com.caltara.loothub.utilities.Utils;
import com.caltara.loothub.web.AsyncResponse;
import com.caltara.loothub.web.WebRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ShareFragment extends Fragment implements View.OnClickListener, AsyncResponse
{
    /**
     * Receives the Facebook share dialog results through onActivityResult. It is created in init
     * and cleared in onDestroy.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    Activity mActivity;
    /**
     * shareType is the target waiting on a server link. sendDeepLinkRequest sets it, and
     * processFinish reads it and resets it to empty.
     */
    String deepLinkShare,shareType;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_share, container, false);
        init(rootView);
        return rootView;
    }

    private void init(View rootView) 
    {
        callbackManager = CallbackManager.Factory.create();
        // The dialog is built on this fragment, so its results come back through this fragment's
        // onActivityResult.
        shareDialog = new ShareDialog(this);
        ImageView twitterShare = (ImageView)rootView.findViewById(R.id.img_twitter_share);
        ImageView fbShare = (ImageView)rootView.findViewById(R.id.img_fb_share);
        ImageView mailShare = (ImageView)rootView.findViewById(R.id.img_mail_share);
        twitterShare.setOnClickListener(this);
        fbShare.setOnClickListener(this);
        mailShare.setOnClickListener(this);

        // Every callback is empty, so success, cancel and error outcomes are ignored.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>()
        {
            @Override
            public void onSuccess(Sharer.Result result) {}

            @Override
            public void onCancel() {}

            @Override
            public void onError(FacebookException error) {}
        });
    }
    
    @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() 
    {
        super.onDetach();
    }
    
    /**
     * Releases the share objects, the cached link field and the activity reference.
     */
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        callbackManager = null;
        deepLinkShare = null;
        shareDialog = null;
        mActivity = null;
    }
    
    private void showFBShareDialog(String sharedLink)
    {
        // When the dialog cannot show link content, nothing is shown and no message is given.
        if (ShareDialog.canShow(ShareLinkContent.class))
        {
            ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(sharedLink)).build();
            shareDialog.show(content);
        }
    }
    
    @Override
    public void onClick(View view) 
    {
        // The cached link is read from key shareDeepLink, where processFinish stores it. A null
        // value means a server request is made before sharing.
        String deepLink = Utils.getDataFromPreferences("shareDeepLink",null, mActivity);
        switch (view.getId())
        {
            case R.id.img_twitter_share:
                if(deepLink==null) 
                    sendDeepLinkRequest("shareTwitter");
                else
                    Utils.shareOnTwitter(mActivity, deepLink);
                break;
            case R.id.img_fb_share:
                if(deepLink==null)
                    sendDeepLinkRequest("shareFB"); 
                else
                    showFBShareDialog(deepLink);
                break;
            case R.id.img_mail_share:
                if(deepLink==null)
                    sendDeepLinkRequest("shareEmail");
                else
                    Utils.shareOnEmail(mActivity, deepLink);
                break;
        }
    }
    
    /**
     * Posts generateDeepLinks with the stored user name and a fixed game id of "5". The request
     * carries the tag shareDeepLink, which processFinish checks. When offline it shows a dialog
     * and sends nothing, but shareType is still set.
     */
    public void sendDeepLinkRequest(String type)
    {
        shareType = type;
        String url = "https://backend.example/loot_hub/functions/api/page.php";
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("method", "generateDeepLinks"));
        nameValuePairs.add(new BasicNameValuePair("user_name", Utils.getDataFromPreferences("user_name","", mActivity)));
        nameValuePairs.add(new BasicNameValuePair("gln_game_id","5"));

        WebRequest webService = new WebRequest(mActivity, this, url, AppConstants.RequestType.POST, "shareDeepLink", nameValuePairs);
        if(!Utils.isInternetConnected(mActivity))
            Utils.buildDialog(mActivity).show();
        else
        {
            Utils.showLoadingDialog(mActivity);
            webService.execute();
        }
    }
    
    @Override
    public void processFinish(String method, String output)
    {
        Utils.dismissLoadingDialog();
        try
        {
            JSONObject resultJson = new JSONObject(output);
            int flag = resultJson.getInt("flag");
            if(flag==1)
            {
                String deep_link = "";
                // The link is read and cached only for the shareDeepLink tag. For any other tag it
                // stays empty before dispatch.
                if(method.equals("shareDeepLink"))
                {
                    deep_link = resultJson.getString("deep_link");
                    deepLinkShare = deep_link;
                    Utils.saveDataInPreferences("shareDeepLink",deep_link, mActivity);
                }

                // Sends the link to the target named by shareType. An unknown type leaves the link
                // unused.
                if(shareType.equals("shareFB"))
                    showFBShareDialog(deep_link);
                else if(shareType.equals("shareTwitter"))
                    Utils.shareOnTwitter(mActivity, deep_link);
                else if(shareType.equals("shareEmail"))
                    Utils.shareOnEmail(mActivity, deep_link);
                else if(shareType.equals("InstallDeepLink"))
                    Utils.openBrowserForInstall(mActivity, deep_link);

                // Cleared so a later response is not sent to this target again.
                shareType = "";
            }
            else
                Toast.makeText(mActivity, resultJson.getString("message"), Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(mActivity, R.string.call_fail_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void processError()
    {
        // Closes the loading dialog from sendDeepLinkRequest before showing the generic error.
        Utils.dismissLoadingDialog();
        Utils.showErrorDialog(mActivity, "Error", "Something went wrong, Try Again Later!");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results to the Facebook callback manager, which is set only between init and
        // onDestroy.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
