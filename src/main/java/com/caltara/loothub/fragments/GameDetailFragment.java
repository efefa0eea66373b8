/*
 * Shows one game passed in the fragment arguments: its banner, name and description, and a
 * cover-flow carousel of screenshots and video, with buttons for install and for Facebook, Twitter
 * and email sharing. An install or share click uses the link already held on the Game when there
 * is one. Otherwise sendDeepLinkRequest asks the page API to generate it, and processFinish stores
 * the returned link on the Game before running the action remembered in shareType. Flurry events
 * are logged on screen view, install and share. The arguments must hold a Game under gameObject
 * before onCreateView, since init reads it without a null check.
 */
package com.caltara.loothub.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appl.library.CoverFlowCarousel;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.caltara.loothub.R;
import com.caltara.loothub.adapters.CarouselAdapter;
import com.caltara.loothub.models.Game;
import com.caltara.loothub.utilities.AppConstants;
import com.caltara.loothub.utilities.Utils;
import com.caltara.loothub.web.AsyncResponse;
import com.caltara.loothub.web.WebRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class GameDetailFragment extends Fragment implements View.OnClickListener, AsyncResponse {

    /**
     * Game read from the arguments; cleared in onDetach.
     */
    Game gameObject;
    Activity mActivity;
    CarouselAdapter adapter;
    CoverFlowCarousel carousel;
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    /**
     * Action waiting for a deep link: shareFB, shareTwitter, shareEmail or InstallDeepLink; reset
     * to empty after each successful response.
     */
    String shareType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_game_detail, container, false);
        // FeaturedFragment fills these arguments with the selected Game under the gameObject key.
        Bundle bundle = getArguments();
        if(bundle!=null){
            gameObject = (Game)bundle.getSerializable("gameObject");
        }
        init(rootView);
        return rootView;
    }

    private void init(View rootView){
        // The callback manager and share dialog are created before any click can need them;
        // onActivityResult forwards to this manager.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        Button install = (Button)rootView.findViewById(R.id.btn_install);
        ImageView twitterShare = (ImageView)rootView.findViewById(R.id.img_twitter_share);
        ImageView fbShare = (ImageView)rootView.findViewById(R.id.img_fb_share);
        ImageView mailShare = (ImageView)rootView.findViewById(R.id.img_mail_share);
        install.setOnClickListener(this);
        twitterShare.setOnClickListener(this);
        fbShare.setOnClickListener(this);
        mailShare.setOnClickListener(this);

        ImageView leftArrow = (ImageView)rootView.findViewById(R.id.left_arrow);
        ImageView rightArrow = (ImageView)rootView.findViewById(R.id.right_arrow);
        TextView description = (TextView)rootView.findViewById(R.id.description);
        // Leading and trailing whitespace is trimmed from the description before it is shown.
        description.setText(gameObject.getDescription().trim());
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Loading, empty-URI and failed images all show the same placeholder; images are cached in
        // memory and on disk and decoded as RGB_565 to use less memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_image)
                .showImageForEmptyUri(R.drawable.loading_image)
                .showImageOnFail(R.drawable.loading_image).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        ImageView gameBanner = (ImageView)rootView.findViewById(R.id.game_banner);
        imageLoader.displayImage(gameObject.getGameIcon(), gameBanner, options);
        TextView gameName = (TextView)rootView.findViewById(R.id.game_name);
        gameName.setText(gameObject.getGameName());

        // The event name includes the game name, so each game is logged as a separate event.
        FlurryAgent.logEvent("LOOTHUB_DETAIL_SCREEN_" + gameObject.getGameName());


        carousel = (CoverFlowCarousel) rootView.findViewById(R.id.carousel);
        // The carousel is built from the Game's screenshot list plus its video link.
        adapter = new CarouselAdapter(mActivity, gameObject.getScreenshotList(), gameObject.getGameVideoLink());
        carousel.setAdapter(adapter);
        carousel.setSpacing(0.5f);
        // Empty callbacks: the outcome of a Facebook share does not change this screen.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        gameObject = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the carousel, its adapter and the callback manager; onActivityResult checks the
        // manager for null because of this.
        adapter = null;
        carousel = null;
        callbackManager = null;
    }

    @Override
    public void onClick(View v) {
        int currentPos;

        switch (v.getId()) {
            case R.id.btn_install:
                FlurryAgent.logEvent("LOOTHUB_INSTALL_" + gameObject.getGameName());
                // TextUtils.isEmpty treats null and empty alike, so a missing referrer link sends
                // a request with methodType and shareType both InstallDeepLink.
                if(TextUtils.isEmpty(gameObject.getReferrerDeepLink())){
                    sendDeepLinkRequest(gameObject.getGlnGameId(), "InstallDeepLink", "InstallDeepLink");
                }else {
                    Utils.openBrowserForInstall(mActivity, gameObject.getReferrerDeepLink());
                }
                break;
            case R.id.img_fb_share:
                FlurryAgent.logEvent("LOOTHUB_SHARE_" + gameObject.getGameName());
                // All three share buttons check getDeepLink; only the shareType passed along
                // differs, and it picks the action once the link arrives.
                if(TextUtils.isEmpty(gameObject.getDeepLink())){
                    sendDeepLinkRequest(gameObject.getGlnGameId(), "shareDeepLink", "shareFB");
                }else{
                    showFBShareDialog(gameObject.getDeepLink());
                }
                break;
            case R.id.img_twitter_share:
                FlurryAgent.logEvent("LOOTHUB_SHARE_" + gameObject.getGameName());
                if(TextUtils.isEmpty(gameObject.getDeepLink())){
                    sendDeepLinkRequest(gameObject.getGlnGameId(), "shareDeepLink", "shareTwitter");
                }else{
                    Utils.shareOnTwitter(mActivity, gameObject.getDeepLink());
                }
                break;
            case R.id.img_mail_share:
                FlurryAgent.logEvent("LOOTHUB_SHARE_" + gameObject.getGameName());
                if(TextUtils.isEmpty(gameObject.getDeepLink())){
                    sendDeepLinkRequest(gameObject.getGlnGameId(), "shareDeepLink", "shareEmail");
                }else{
                    Utils.shareOnEmail(mActivity, gameObject.getDeepLink());
                }
                break;
            case R.id.left_arrow:
                // Any exception from the carousel is printed and the click is ignored.
                try {
                    // The left arrow moves one step back and stops at position 0.
                    currentPos = carousel.getSelection();
                    if (currentPos > 0) {
                        carousel.setSelection(currentPos - 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.right_arrow:
                try {
                    currentPos = carousel.getSelection();
                    // The right arrow stops at the last item: with 4 items, positions 0 to 2
                    // advance and position 3 stays; a negative selection does not move.
                    if (currentPos >= 0 && currentPos < adapter.getCount() - 1) {
                        carousel.setSelection(currentPos + 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void showFBShareDialog(String deepLink){
        // When the share dialog cannot show link content nothing happens and the user gets no
        // feedback.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(deepLink))
                    .build();
            shareDialog.show(linkContent);
        }
    }

    public void sendDeepLinkRequest( String glnGameId, String methodType, String shareType) {
        this.shareType = shareType;

        String url = "https://api.example/loot_hub/functions/api/page.php";

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("method", "generateDeepLinks"));
        // Install links are generated for the stored referrer_user_name and share links for the
        // user's own user_name.
        if(methodType.equals("InstallDeepLink")){
            nameValuePairs.add(new BasicNameValuePair("user_name", Utils.getDataFromPreferences("referrer_user_name", "", mActivity)));
        }else if(methodType.equals("shareDeepLink")){
            nameValuePairs.add(new BasicNameValuePair("user_name", Utils.getDataFromPreferences("user_name", "", mActivity)));
        }
        nameValuePairs.add(new BasicNameValuePair("gln_game_id", glnGameId));

        // methodType returns as processFinish's method and picks which Game setter stores the
        // link; the server method is always generateDeepLinks.
        WebRequest webService = new WebRequest(mActivity, this, url, AppConstants.RequestType.POST, methodType, nameValuePairs);

        // Offline, only the connection dialog appears, and shareType keeps the pending action.
        if (!Utils.isInternetConnected(mActivity)) {
            Utils.buildDialog(mActivity).show();
        } else {
            Utils.showLoadingDialog(mActivity);
            webService.execute();
        }
    }

    @Override
    public void processFinish(String method, String output) {
        Utils.dismissLoadingDialog();
        try {
            JSONObject resultJson = new JSONObject(output);


            int flag = resultJson.getInt("flag");

            // Example: a Twitter tap with no link sends shareDeepLink, so the response is stored
            // through setDeepLinkShare and then passed to Utils.shareOnTwitter.
            if (flag ==1) {
                String deep_link = "";
                if(method.equals("InstallDeepLink")){
                    deep_link = resultJson.getString("deep_link");
                    gameObject.setDeepLinkInstall(deep_link);
                }else if(method.equals("shareDeepLink")){
                    deep_link = resultJson.getString("deep_link");
                    gameObject.setDeepLinkShare(deep_link);
                }
                if(shareType.equals("shareFB")){
                    showFBShareDialog(deep_link);
                }else if(shareType.equals("shareTwitter")){
                    Utils.shareOnTwitter(mActivity, deep_link);
                }else if(shareType.equals("shareEmail")){
                    Utils.shareOnEmail(mActivity,deep_link);
                }else if (shareType.equals("InstallDeepLink")){
                    Utils.openBrowserForInstall(mActivity, deep_link );
                }

                // Clearing shareType means a later response that no click set up runs no share
                // action.
                shareType = "";

            } else {
                // Any flag other than 1 shows the server's message instead.
                Toast.makeText(mActivity, resultJson.getString("message"), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            // Parse errors, missing keys and exceptions from the share calls all end in the
            // generic failure toast.
            e.printStackTrace();
            Toast.makeText(mActivity, R.string.call_fail_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void processError() {
        Utils.dismissLoadingDialog();
        Utils.showErrorDialog(mActivity, "Error", "Something went wrong, Try Again Later!");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null check covers results that arrive after onDestroy has released the manager.
        if(callbackManager!=null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
