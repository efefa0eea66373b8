/*
 * Signs a user in: init wires the sign-up, forgot-password and sign-in controls, isDataValid gates
 * the sign-in tap, and sendSignInRequestToServer posts the credentials through WebRequest, which
 * answers via processFinish or processError. parseResponse turns a success reply into stored
 * preferences, a list of Game objects and a jump to MainActivity, and writes the logged_in flag
 * only after every field has parsed. onStart asks Branch for deep-link data and keeps any referral
 * id and game id in fields that the sign-up tap forwards. A layout listener hides the bottom image
 * while the keyboard shrinks the container, and onDestroy detaches it.
 */
package com.caltara.loothub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.caltara.loothub.models.Game;
import com.caltara.loothub.utilities.AppConstants;
import com.caltara.loothub.utilities.Utils;
import com.caltara.loothub.web.AsyncResponse;
import com.caltara.loothub.web.WebRequest;
import com.pushwoosh.PushManager;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends Activity implements View.OnClickListener, AsyncResponse {

    EditText userName;
    EditText password;
    ImageView bottomView;
    /**
     * Referral id from a Branch deep link, set in onStart; it stays null when no link carried a
     * referral, and is passed to SignUpActivity as the iMatrix extra.
     */
    String imatrixId;
    /**
     * Game id from the same deep link; it is set only when the referral key exists and a game_id
     * key is also present.
     */
    String gameId;
    TextView termsAndCondition;
    View activityRootView;
    /**
     * Opened by the "Terms." link built in customTextView.
     */
    public static final String TERMS_URL = "https://www.playvendor.example/mob_webview";
    /**
     * Opened by the "Privacy Policy" link built in customTextView.
     */
    public static final String TERMS_AND_CONDITION_URL = "https://www.playvendor.example/en/privpolicy.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init looks up views, or findViewById returns null.
        setContentView(R.layout.activity_login);
        // Logged on every creation, including when a configuration change recreates the activity.
        FlurryAgent.logEvent("LOOTHUB_SIGN_IN");
        init();
    }

    public void init() {
        bottomView = (ImageView) findViewById(R.id.bottom_view);
        userName = (EditText) findViewById(R.id.et_user_name);
        password = (EditText) findViewById(R.id.et_password);
        termsAndCondition = (TextView) findViewById(R.id.termsAndCondition);
        TextView signUp = (TextView) findViewById(R.id.txt_sign_up);
        TextView forgotPassword = (TextView) findViewById(R.id.forgot_pwd_str);
        Button signIn = (Button) findViewById(R.id.btn_sign_in);
        signUp.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);
        signIn.setOnClickListener(this);
        customTextView(termsAndCondition);
        activityRootView = findViewById(R.id.parent_container);
        // The callback reads activityRootView and bottomView, so both must be assigned before it
        // is registered; onDestroy removes it again.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font settings to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    // Hides the bottom view while the soft keyboard takes up screen height
    ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // The container shrinks by the keyboard height when the window resizes for it; e.g.
            // root 1920 and container 1100 give 820, which is over the 100-pixel threshold, so the
            // bottom image is hidden.
            int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
            if (heightDiff > 100) {
                bottomView.setVisibility(View.GONE);
            } else {
                bottomView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The keyboard is closed for every tap handled here, including taps that then leave the
        // screen.
        Utils.hideKeyboard(this);
        switch (v.getId()) {
            case R.id.txt_sign_up:
                Intent intent = new Intent(this, SignUpActivity.class);
                // Forwards referral data captured in onStart; both extras are null when the
                // activity was not opened from a referral link.
                intent.putExtra("iMatrix", imatrixId);
                intent.putExtra("gameId", gameId);
                startActivity(intent);
                // Finishing here means Back from the next screen does not return to sign-in.
                finish();
                break;
            case R.id.forgot_pwd_str:
                Intent intent1 = new Intent(this, ForgotPasswordActivity.class);
                startActivity(intent1);
                finish();
                break;

            case R.id.btn_sign_in:
                // The request is sent only when the connection and both fields pass isDataValid.
                if (isDataValid()) {
                    Utils.showLoadingDialog(this);
                    sendSignInRequestToServer();
                }
                break;

        }
    }

    private void sendSignInRequestToServer() {

        String url = "https://playvendor.example/loot_hub/functions/api/page.php";
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("method", "userLogin"));
        // The user name field is sent under the email key.
        nameValuePairs.add(new BasicNameValuePair("email", userName.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("password", password.getText().toString()));
        // This activity is passed as the AsyncResponse, so the reply arrives in processFinish or
        // processError.
        WebRequest webService = new WebRequest(this, this,
                url, AppConstants.RequestType.POST,
                "userLogin", nameValuePairs);

        // The connection is checked again here; when offline, the dialog from Utils.buildDialog is
        // shown instead of sending.
        if (!Utils.isInternetConnected(this)) {
            Utils.buildDialog(this).show();
        } else {
            Utils.showLoadingDialog(this);
            webService.execute();
        }
    }


    /**
     * Success needs both flag 1 and a message of exactly "success"; otherwise the server's message
     * is shown as a toast. A non-JSON reply or any missing key throws into the catch, which shows
     * the generic call_fail_error text, and preferences written before the throw stay written.
     */
    private void parseResponse(String response) {

        try {
            JSONObject resultJson = new JSONObject(response);
            int flag = resultJson.getInt("flag");
            String message = resultJson.getString("message");
            if (flag == 1 && message.equals("success")) {
                JSONObject userJson = resultJson.getJSONObject("user_data");
                String id = userJson.getString("id");
                String email = userJson.getString("email");
                String firstName = userJson.getString("first_name");
                String lastName = userJson.getString("last_name");
                // This local shadows the imatrixId field, so the field keeps its deep-link value.
                String imatrixId = userJson.getString("imatrix_id");
                // This local shadows the userName EditText field for the rest of the block.
                String userName = userJson.getString("user_name");
                String totalTokens = userJson.getString("imatrix_total_tokens");
                String usedTokens = userJson.getString("imatrix_used_tokens");
                String referrer_user_name = userJson.getString("referrer_user_name");
                String referrer_id = userJson.getString("referrer_id");
                String referrer_email = userJson.getString("referrer_email");
                String userType = userJson.getString("user_type");
                String phone = userJson.getString("phone");
                Utils.saveDataInPreferences("email_id", email, this);
                Utils.saveDataInPreferences("user_id", id, this);
                Utils.saveDataInPreferences("first_name", firstName, this);
                Utils.saveDataInPreferences("last_name", lastName, this);
                Utils.saveDataInPreferences("imatrix_id", imatrixId, this);
                Utils.saveDataInPreferences("user_name", userName, this);
                Utils.saveDataInPreferences("total_tokens", totalTokens, this);
                Utils.saveDataInPreferences("used_tokens", usedTokens, this);
                Utils.saveDataInPreferences("referrer_user_name", referrer_user_name, this);
                Utils.saveDataInPreferences("referrer_id", referrer_id, this);
                Utils.saveDataInPreferences("referrer_email", referrer_email, this);
                Utils.saveDataInPreferences("user_type", userType, this);
                Utils.saveDataInPreferences("phone", phone, this);

                // Every game entry must carry all of these keys plus a screen_shots array; one
                // missing key aborts the whole login through the catch.
                JSONArray gameDataJson = resultJson.getJSONArray("games_data");
                ArrayList<Game> gamesList = new ArrayList<Game>();
                // k counts only games with a non-empty banner, so the keys stay consecutive: games
                // with a banner, without one, and with one again give array_0 and array_1.
                int k = 0;
                for (int i = 0; i < gameDataJson.length(); i++) {

                    JSONObject gameObject = gameDataJson.getJSONObject(i);
                    String gameId = gameObject.getString("game_id");
                    String glnGameId = gameObject.getString("gln_game_id");
                    String categoryId = gameObject.getString("category_id");
                    String gameName = gameObject.getString("game_name");
                    String isFeatured = gameObject.getString("is_featured");
                    String createdDate = gameObject.getString("created_date");
                    String categoryName = gameObject.getString("category_name");
                    String gameIcon = gameObject.getString("game_icon");
                    String description = gameObject.getString("description");
                    String iosDownloadLink = gameObject.getString("ios_download_link");
                    String deepLink = gameObject.getString("deep_link");
                    String featuredGraphicLink = gameObject.getString("featured_graphic_link");
                    String gameVideoLink = gameObject.getString("game_video_link");
                    String videoThumbnailLink = gameObject.getString("video_thumbnail_link");
                    String referrerDeepLink = gameObject.getString("referral_deep_link");
                    String gameBannerLink = gameObject.getString("game_banner_link");
                    ArrayList<String> screenshotList = new ArrayList<String>();

                    JSONArray screenshotsJson = gameObject.getJSONArray("screen_shots");
                    for (int j = 0; j < screenshotsJson.length(); j++) {
                        JSONObject screen_shot_link = screenshotsJson.getJSONObject(j);
                        screenshotList.add(screen_shot_link.getString("screen_shot_link"));
                    }
                    // Banners are stored as indexed "array_<n>" entries of "glnGameId;bannerLink"
                    if (gameBannerLink != null && !gameBannerLink.equals("")) {
                        // For gln id 7 and link b.png the stored value is "7;b.png".
                        Utils.saveDataInPreferences("array_" + k, glnGameId + ";" + gameBannerLink, this);
                        k++;
                    }
                    Game game = new Game(gameId, glnGameId, categoryId, gameName, isFeatured, createdDate, categoryName, gameIcon, description, iosDownloadLink, deepLink, featuredGraphicLink, gameVideoLink, videoThumbnailLink, screenshotList, referrerDeepLink, gameBannerLink);
                    gamesList.add(game);
                }

                // Must come after imatrix_id is saved above, because sendPushWooshTag reads it
                // back from preferences.
                sendPushWooshTag();

                // Set only after all parsing has succeeded, so a parse that throws never writes
                // this flag.
                Utils.saveDataInPreferences("logged_in", "1", this);
                Intent intent = new Intent(this, MainActivity.class);
                // An ArrayList resolves to the Serializable putExtra overload, so each Game is
                // serialized into the intent.
                intent.putExtra("gameList", gamesList);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.call_fail_error), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Checks run in a fixed order and only the first failure is toasted; fields are compared to
     * the empty string as typed, so an entry of spaces passes.
     */
    private boolean isDataValid() {
        boolean isDataValid = false;
        if (!Utils.isInternetConnected(this)) {
            Toast.makeText(this, "Internet Not Connected", Toast.LENGTH_SHORT).show();
        } else if (userName.getText().toString().equals("")) {
            Toast.makeText(this, "Enter User Name", Toast.LENGTH_SHORT).show();
        } else if (password.getText().toString().equals("")) {
            Toast.makeText(this, "Enter Password", Toast.LENGTH_SHORT).show();
        } else {
            isDataValid = true;
        }

        return isDataValid;
    }

    @Override
    public void processFinish(String method, String output) {
        Utils.dismissLoadingDialog();
        parseResponse(output);
    }

    @Override
    public void processError() {
        Utils.dismissLoadingDialog();
        Utils.showErrorDialog(this, "Error", "Something went wrong, Try Again Later!");
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen re-reads deep-link data from the current
        // intent, which onNewIntent keeps up to date.
        Branch branch = Branch.getInstance(this);
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referralData, BranchError error) {
                if (error == null) {
                    Log.i("check", "deep link data: " + referralData.toString());
                    try {
                        // An empty JSON object means the session carried no link parameters.
                        if (!referralData.toString().equals("{}")) {
                            JSONObject json = new JSONObject(referralData.toString());
                            if (json.has("referral")) {
                                String tempId = json.getString("referral");
                                // Only the part before the first underscore is kept, so 12345_abc
                                // gives 12345. StringTokenizer skips leading delimiters, so _abc
                                // gives abc, and a lone underscore throws NoSuchElementException
                                // into the catch.
                                if (tempId.contains("_")) {
                                    StringTokenizer stringTokenizer = new StringTokenizer(tempId, "_");
                                    imatrixId = stringTokenizer.nextToken();
                                } else {
                                    imatrixId = tempId;
                                }
                                // Read after imatrixId is assigned, so a link with a referral but
                                // no game_id keeps the referral id while the exception is caught.
                                gameId = json.getString("game_id");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, getIntent().getData(), this);

    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replacing the stored intent lets the next onStart hand the newest link URI to Branch
        // instead of the launch intent's URI.
        this.setIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activityRootView != null) {
            // Before API 16 only the older method name exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);

            } else {
                activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);

            }
            // Drops the view reference once the listener is detached.
            activityRootView = null;
        }

    }

    private void sendPushWooshTag() {
        // Reads back the id that parseResponse has just saved; if no id is stored, no tag is sent.
        String imatrixId = Utils.getDataFromPreferences("imatrix_id", null, this);
        PushManager pushManager = PushManager.getInstance(this);

        if (imatrixId != null && pushManager != null) {
            Map<String, Object> tags = new HashMap<>();
            tags.put("imatrix_id", imatrixId);
            // Sent through the static sendTags with a null callback, so the result is not observed
            // here.
            PushManager.sendTags(this, tags, null);
        }
    }


    /**
     * Builds the agreement sentence with two tappable links; each link span covers the text just
     * appended, found by subtracting that text's length from the builder's current length.
     */
    private void customTextView(TextView view) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(
                "By using Loot Hub, you agree to Playvendor's ");
        spanTxt.append("Privacy Policy");
        // For "Privacy Policy" the range runs from the length minus 14 to the length, covering
        // exactly that phrase.
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(TERMS_AND_CONDITION_URL));
                startActivity(intent);
            }
        }, spanTxt.length() - "Privacy Policy".length(), spanTxt.length(), 0);
        spanTxt.append(" and ");
        spanTxt.append("Terms.");
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(TERMS_URL));
                startActivity(intent);
            }
        }, spanTxt.length() - "Terms.".length(), spanTxt.length(), 0);
        spanTxt.append(" We protect your data and keep it highly confidential.");
        // Index 32 is the first character after "agree to ", so the opening words keep the view's
        // own color and everything after them turns white.
        spanTxt.setSpan(new ForegroundColorSpan(Color.WHITE), 32, spanTxt.length(), 0);
        AlignmentSpan.Standard as = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
        // Centers the whole text; the inclusive flags also stretch the span over text inserted at
        // either end.
        spanTxt.setSpan(as, 0, spanTxt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the clickable spans do not respond to taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

}
