/*
 * Lists games taken from MainActivity's game list, keeping those whose isFeatured value is "1" or
 * "0" depending on the flag given to getInstance, and lets the user open a game, share it or
 * install it through a deep link. The adapter calls back into sendDeepLinkRequest with the row
 * position and the wanted action. The request's methodType returns as the method of processFinish,
 * which stores the link on that adapter row and then dispatches on shareType to Facebook, Twitter,
 * email or the browser. positionClicked and shareType carry a click across this asynchronous round
 * trip.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.caltara.loothub.MainActivity;
import com.caltara.loothub.R;
import com.caltara.loothub.adapters.FeaturedAdapter;
import com.caltara.loothub.models.Game;
import com.caltara.loothub.utilities.AppConstants;
import com.caltara.loothub.utilities.Utils;
import com.caltara.loothub.web.AsyncResponse;
import com.caltara.loothub.web.WebRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FeaturedFragment extends Fragment implements AsyncResponse {

    /**
     * Filtered copies of the activity's games; list view positions index directly into this list.
     */
    ArrayList<Game> gamesList;
    Activity mActivity;
    ListView featuredListView;
    FeaturedAdapter featuredAdapter;
    /**
     * Set through getInstance rather than through fragment arguments; defaults to the non-featured
     * list.
     */
    boolean isFeatured = false;
    ShareDialog shareDialog;
    CallbackManager callbackManager;
    String deepLink;
    /**
     * Row whose deep link is being fetched, or -1 when none; set by sendDeepLinkRequest and reset
     * once the link is stored on the adapter.
     */
    int positionClicked = -1;
    /**
     * Action to run once the deep link arrives: shareFB, shareTwitter, shareEmail or
     * InstallDeepLink; any other value only stores the link.
     */
    String shareType = "";

    /**
     * Factory that sets isFeatured directly on the new instance before it is attached.
     */
    public static FeaturedFragment getInstance(boolean isFeatured){
        FeaturedFragment featuredFragment = new FeaturedFragment();
        featuredFragment.isFeatured = isFeatured;
        return featuredFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_featured, container, false);
        init(rootView);
        return rootView;
    }

    private void init(View rootView) {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        gamesList = new ArrayList<Game>();
        // Casts the host to MainActivity, so this fragment works only inside it; a null list
        // leaves gamesList empty.
        ArrayList<Game> gameDetails = ((MainActivity) getActivity()).getGamesList();

        if(gameDetails != null) {
            for (Game game : gameDetails) {
                // Example: with isFeatured true, a game whose value is "1" is copied in, while "0"
                // or any other value is skipped; with false only "0" is kept.
                if ((isFeatured && game.getIsFeatured().equals("1")) || (!isFeatured && game.getIsFeatured().equals("0"))) {
                    gamesList.add(new Game(game));
                }
            }
        }
        featuredListView = (ListView)rootView.findViewById(R.id.list_featured);
        // mActivity comes from onAttach; when it is null the list gets no adapter or item click
        // handling and the share dialog gets no callback.
        if(mActivity != null) {
            featuredAdapter = new FeaturedAdapter(mActivity, gamesList, this);
            featuredListView.setAdapter(featuredAdapter);
            featuredListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // The Game is passed serialized under gameObject, the key GameDetailFragment
                    // reads from its arguments.
                    bundle.putSerializable("gameObject", gamesList.get(position));
                    // 11 opens the game detail screen
                    ((MainActivity) mActivity).loadFragment(11, bundle);
                }
            });

            // The callbacks are empty, so share success, cancel and error all leave the screen
            // unchanged.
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

    /**
     * Appends matching games to whatever gamesList already holds, then builds a new adapter;
     * featuredListView must already exist, so this only works after onCreateView.
     */
    public void loadData(ArrayList<Game> gameDetails){
        if(gamesList == null)
            gamesList = new ArrayList<Game>();
        if(gameDetails != null) {
            for (int i = 0; i < gameDetails.size(); i++) {
                Game game = gameDetails.get(i);
                if ((isFeatured && game.getIsFeatured().equals("1")) || (!isFeatured && game.getIsFeatured().equals("0"))) {
                    gamesList.add(new Game(game));
                }
            }
        }
        if(mActivity != null) {
            featuredAdapter = new FeaturedAdapter(mActivity, gamesList, this);
            featuredListView.setAdapter(featuredAdapter);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void sendDeepLinkRequest(int positionClicked, String glnGameId, String methodType, String shareType) {
        this.positionClicked = positionClicked;
        this.shareType = shareType;

        String url = "https://api.example/loot_hub/functions/api/page.php";

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("method", "generateDeepLinks"));
        // The install link is generated for the stored referrer_user_name and the share link for
        // the user's own user_name; any other methodType sends no user_name at all.
        if(methodType.equals("InstallDeepLink")){
            nameValuePairs.add(new BasicNameValuePair("user_name", Utils.getDataFromPreferences("referrer_user_name", "", mActivity)));
        }else if(methodType.equals("shareDeepLink")){
            nameValuePairs.add(new BasicNameValuePair("user_name", Utils.getDataFromPreferences("user_name", "", mActivity)));
        }
        nameValuePairs.add(new BasicNameValuePair("gln_game_id", glnGameId));

        // methodType is handed back as processFinish's method and decides which adapter setter
        // receives the link; the server method is always generateDeepLinks.
        WebRequest webService = new WebRequest(mActivity, this, url, AppConstants.RequestType.POST, methodType, nameValuePairs);

        // Offline, the connection dialog is shown and nothing is sent, but positionClicked and
        // shareType keep the values set above.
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

            // Example: an install tap arrives as method InstallDeepLink with shareType
            // InstallDeepLink, so the link is stored on row positionClicked and then opened in the
            // browser.
            if (flag ==1) {
                String deep_link = "";
                if(method.equals("InstallDeepLink")){
                    deep_link = resultJson.getString("deep_link");
                    featuredAdapter.setInstallDeepLink(deep_link, positionClicked);
                    positionClicked = -1;
                }else if(method.equals("shareDeepLink")){
                    deep_link = resultJson.getString("deep_link");
                    featuredAdapter.setShareDeepLink(deep_link, positionClicked);
                    positionClicked = -1;
                }
                // The action runs after the link is stored on the adapter row.
                if(shareType.equals("shareFB")){
                    showFBShareDialog(deep_link);
                }else if(shareType.equals("shareTwitter")){
                    Utils.shareOnTwitter(mActivity, deep_link);
                }else if(shareType.equals("shareEmail")){
                    Utils.shareOnEmail(mActivity,deep_link);
                }else if (shareType.equals("InstallDeepLink")){
                    Utils.openBrowserForInstall(mActivity, deep_link );
                }

            } else {
                Toast.makeText(mActivity, resultJson.getString("message"), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            // A JSON parse failure, a missing key, or any exception from the adapter or share
            // calls shows the generic failure toast.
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
        // Forwarding lets the Facebook SDK finish the share dialog flow and report to the callback
        // registered in init.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the references to views, adapter, game list and host once the fragment is
        // destroyed.
        callbackManager = null;
        deepLink = null;
        featuredAdapter = null;
        featuredListView = null;
        if(gamesList != null){
            gamesList.clear();
        }
        gamesList = null;
        mActivity = null;
    }
}
