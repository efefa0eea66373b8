/*
 * Runs the sign-up screen: it collects account details, checks them, posts them as form fields to
 * a remote API and, on success, stores the returned profile and game list before opening the main
 * screen. A tap on the sign-up button goes through checkValidity and then
 * setSignUpRequestToServer. The WebRequest calls back processFinish or processError, and
 * processFinish hands the body to parseResponse. The country field is filled from a picker dialog
 * that leaves a code in the view's tag, and the request later reads that tag. A layout listener
 * hides a bottom image while the keyboard is up and is removed again in onDestroy.
 */
package com.caltara.loothub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.countrypicker.CountryPicker;
import com.countrypicker.CountryPickerListener;
import com.flurry.android.FlurryAgent;
import com.caltara.loothub.models.Game;
import com.caltara.loothub.utilities.AppConstants;
import com.caltara.loothub.utilities.Utils;
import com.caltara.loothub.web.AsyncResponse;
import com.caltara.loothub.web.WebRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as its own click handler for the buttons and as the AsyncResponse callback target for the
 * sign-up request.
 */
public class SignUpActivity extends FragmentActivity implements View.OnClickListener, AsyncResponse {

    /**
     * Form inputs, bound in init; every field is read as raw text with no trimming.
     */
    EditText email, firstName, lastName, userName, password, phone;
    TextView country;
    ImageView bottomView;
    /**
     * Starts empty, but can become null when the launching intent has extras without an "iMatrix"
     * key, which is why the request code checks for both null and empty.
     */
    String iMatrixId = "";
    View activityRootView;
    TextView termsAndCondition;
    public static final String TERMS_AND_CONDITION_URL = "https://www.appvendor.example/en/privpolicy.php";
    public static final String TERMS_URL = "https://www.appvendor.example/mob_webview";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        FlurryAgent.logEvent("LOOTHUB_SIGN_UP");
        // The referrer id arrives as an optional intent extra; with no extras at all the empty
        // default stays.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            iMatrixId = bundle.getString("iMatrix");
        }
        // Binding views here, after setContentView, is required because every findViewById in init
        // depends on the inflated layout.
        init();

    }

    public void init() {

        bottomView = (ImageView) findViewById(R.id.bottom_view);
        email = (EditText) findViewById(R.id.et_email);
        firstName = (EditText) findViewById(R.id.et_first_name);
        lastName = (EditText) findViewById(R.id.et_last_name);
        userName = (EditText) findViewById(R.id.et_user_name);
        password = (EditText) findViewById(R.id.et_password);
        phone = (EditText) findViewById(R.id.et_phone);
        country = (TextView) findViewById(R.id.txt_country);
        termsAndCondition = (TextView) findViewById(R.id.termsAndCondition);

        Button signUp = (Button) findViewById(R.id.btn_sign_up);
        Button skip = (Button) findViewById(R.id.btn_skip);
        View signInContainer = findViewById(R.id.sign_in_container);
        // Tapping the sign-in area behaves exactly like the skip button: both lead to the login
        // screen.
        signInContainer.setOnClickListener(this);
        signUp.setOnClickListener(this);
        skip.setOnClickListener(this);

        customTextView(termsAndCondition);
        setCountryName();

        // The root container is kept in a field so that the layout listener can measure it and
        // onDestroy can unregister the listener from it.
        activityRootView = findViewById(R.id.parent_container);
        activityRootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(listener);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden on every click before the view id is examined, including ids that
        // reach the default branch.
        Utils.hideKeyboard(this);
        switch (view.getId()) {
            case R.id.btn_sign_up:
                // The request is sent only when every check passes; otherwise checkValidity has
                // already shown a toast.
                if (checkValidity()) {
                    setSignUpRequestToServer();
                }
                break;
            case R.id.btn_skip:
            // Opens the login screen and finishes this activity, so back navigation does not
            // return to sign-up.
            case R.id.sign_in_container:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast is shown per
     * tap. Connectivity comes first, then email presence and format, then the other fields in form
     * order. Apart from the email format, only exact emptiness is rejected, so a field holding
     * just spaces passes.
     */
    private boolean checkValidity() {
        boolean isDataValid = false;
        if (!Utils.isInternetConnected(this)) {
            Toast.makeText(this, "Internet Not Connected", Toast.LENGTH_SHORT).show();
        } else if (email.getText().toString().equals("")) {
            Toast.makeText(this, "Enter Email", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isEmailValid(email.getText().toString())) {
            Toast.makeText(this, "Enter Valid Email Address", Toast.LENGTH_SHORT).show();
        } else if (firstName.getText().toString().equals("")) {
            Toast.makeText(this, "Enter First Name", Toast.LENGTH_SHORT).show();
        } else if (lastName.getText().toString().equals("")) {
            Toast.makeText(this, "Enter Last Name", Toast.LENGTH_SHORT).show();
        } else if (userName.getText().toString().equals("")) {
            Toast.makeText(this, "Enter User Name", Toast.LENGTH_SHORT).show();
        } else if (password.getText().toString().equals("")) {
            Toast.makeText(this, "Enter Password", Toast.LENGTH_SHORT).show();
        } else if (phone.getText().toString().equals("")) {
            Toast.makeText(this, "Enter Phone", Toast.LENGTH_SHORT).show();
        } else if (country.getText().toString().equals("")) {
            Toast.makeText(this, "Select Country", Toast.LENGTH_SHORT).show();
        } else {
            isDataValid = true;
        }
        return isDataValid;
    }

    public void setCountryName() {

        // The picker opens from a touch listener rather than a click listener, and a new picker
        // dialog is built for each touch event this listener receives.
        country.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {

                final CountryPicker mCountryPicker = CountryPicker.newInstance("Country");
                mCountryPicker.setListener(new CountryPickerListener() {
                    @Override
                    @SuppressLint("DefaultLocale")
                    public void onSelectCountry(String name, String code) {

                        String strCountryFlag = "";
                        String strCountryZipCode = "";
                        // Each entry in the CountryCodes array is a comma-separated string: the
                        // second field is matched against the picker's code, and the first is kept
                        // once a match is found.
                        String[] countryCodes = getResources().getStringArray(R.array.CountryCodes);

                        for (String entry : countryCodes) {
                            String[] fields = entry.split(",");
                            // Both sides are trimmed, so spaces after the comma in an array entry
                            // do not stop a match; an entry with fewer than two fields would throw
                            // here.
                            if (fields[1].trim().equals(code.trim())) {
                                strCountryZipCode = fields[0];
                                strCountryFlag = fields[1];
                                break;
                            }
                        }
                        // When no entry matches, the first field is never captured and the tag
                        // falls back to "USA" instead of the unmatched code.
                        if (strCountryZipCode.equalsIgnoreCase("")) {
                            strCountryFlag = "USA";
                        }

                        country.setText(name.trim());
                        // The tag holds the country code that setSignUpRequestToServer sends as
                        // country_code, while the text only shows the name; setting both here is
                        // what keeps them in step.
                        country.setTag(strCountryFlag);

                        // The picker's search box may still hold the keyboard, so it is hidden
                        // through that box's window token before the dialog is dismissed.
                        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mInputMethodManager.hideSoftInputFromWindow(mCountryPicker.getSearchEditText().getWindowToken(), 0);
                        mCountryPicker.dismiss();
                    }
                });
                mCountryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                // Returning false leaves the touch event unconsumed, so the view's normal touch
                // handling still runs.
                return false;
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back is overridden to open the login screen and finish, rather than simply popping this
        // activity.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void setSignUpRequestToServer() {

        String url = "https://api.appvendor.example/loot_hub/functions/api/page.php";
        // Fields go out as form name/value pairs; "method" selects the server operation, and the
        // same name is passed to WebRequest, which returns it in processFinish.
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("method", "userSignup"));
        nameValuePairs.add(new BasicNameValuePair("email", email.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("password", password.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("first_name", firstName.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("last_name", lastName.getText().toString()));
        // When no referrer id came from the intent, a fixed fallback id is sent instead, so the
        // server always receives a referrer_imatrix_id.
        if (iMatrixId != null && !iMatrixId.equals("")) {
            nameValuePairs.add(new BasicNameValuePair("referrer_imatrix_id", iMatrixId));
        } else {
            nameValuePairs.add(new BasicNameValuePair("referrer_imatrix_id", "1586701"));
        }

        nameValuePairs.add(new BasicNameValuePair("user_name", userName.getText().toString()));
        // This reads the tag set by the country picker; checkValidity only requires non-empty
        // country text.
        nameValuePairs.add(new BasicNameValuePair("country_code", country.getTag().toString()));
        nameValuePairs.add(new BasicNameValuePair("phone", phone.getText().toString()));

        WebRequest webService = new WebRequest(this, this, url, AppConstants.RequestType.POST, "userSignup", nameValuePairs);
        // Connectivity is checked again here because time may pass between validation and sending;
        // offline, a dialog is shown and the request object is left unused.
        if (!Utils.isInternetConnected(this)) {
            Utils.buildDialog(this).show();
        } else {
            // The loading dialog opened here is closed in processFinish or processError, whichever
            // the request calls.
            Utils.showLoadingDialog(this);
            webService.execute();
        }
    }

    /**
     * Expects a JSON object with an int "flag" and a "message", and on success also "user_data"
     * and "games_data". A missing key or a type mismatch throws and lands in the catch block, so a
     * partial reply still shows the generic failure toast.
     */
    private void parseResponse(String response) {

        try {
            JSONObject resultJson = new JSONObject(response);
            int flag = resultJson.getInt("flag");
            String message = resultJson.getString("message");

            // Success needs both flag 1 and the exact message "success"; any other combination
            // shows the server's message as a toast.
            if (flag == 1 && message.equals("success")) {

                JSONObject userJson = resultJson.getJSONObject("user_data");
                String id = userJson.getString("id");
                String email = userJson.getString("email");
                String firstName = userJson.getString("first_name");
                String lastName = userJson.getString("last_name");
                String imatrixId = userJson.getString("imatrix_id");
                String userName = userJson.getString("user_name");
                String totalTokens = userJson.getString("imatrix_total_tokens");
                String usedTokens = userJson.getString("imatrix_used_tokens");
                String referrer_user_name = userJson.getString("referrer_user_name");
                String referrer_id = userJson.getString("referrer_id");
                String referrer_email = userJson.getString("referrer_email");
                String userType = userJson.getString("user_type");
                String phone = userJson.getString("phone");


                // Profile values are written to preferences one key at a time, all before the
                // logged_in marker is set further down.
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

                // k counts only games that have a banner, so banner keys stay contiguous: if games
                // 0 and 2 have banners and game 1 does not, they are saved as array_0 and array_1.
                int k = 0;
                JSONArray gameDataJson = resultJson.getJSONArray("games_data");
                ArrayList<Game> gamesList = new ArrayList<>();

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
                    // Each screenshot entry is an object whose screen_shot_link is collected in
                    // order; an empty array gives an empty list.
                    ArrayList<String> screenshotList = new ArrayList<>();
                    JSONArray screenshotsJson = gameObject.getJSONArray("screen_shots");
                    for (int j = 0; j < screenshotsJson.length(); j++) {
                        JSONObject screen_shot_link = screenshotsJson.getJSONObject(j);
                        screenshotList.add(screen_shot_link.getString("screen_shot_link"));
                    }

                    if (gameBannerLink != null && !gameBannerLink.equals("")) {

                        // Each banner entry is stored as the GLN game id and the banner link
                        // joined by a semicolon.
                        Utils.saveDataInPreferences("array_" + k, glnGameId + ";" + gameBannerLink, this);
                        k++;
                    }
                    Game game = new Game(gameId, glnGameId, categoryId, gameName, isFeatured, createdDate, categoryName, gameIcon, description, iosDownloadLink, deepLink, featuredGraphicLink, gameVideoLink, videoThumbnailLink, screenshotList, referrerDeepLink, gameBannerLink);
                    gamesList.add(game);
                }

                // logged_in is set only after the profile and banners have been saved, right
                // before the main screen opens.
                Utils.saveDataInPreferences("logged_in", "1", this);
                Intent intent = new Intent(this, MainActivity.class);
                // The full game list, including games without banners, travels to MainActivity as
                // an intent extra.
                intent.putExtra("gameList", gamesList);
                startActivity(intent);
                finish();

            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any parse failure is logged and reported with the generic call-failure string; the
            // screen stays open so the user can retry.
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.call_fail_error), Toast.LENGTH_LONG).show();
        }
    }

    // Hides the bottom view while the soft keyboard is shown
    ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            // The gap between the root view's height and the container's height grows when the
            // soft keyboard shrinks the window. For example, 1920 minus 1100 gives 820, which is
            // above 100, so the bottom view is hidden.
            int heightDiff = activityRootView.getRootView().getHeight()
                    - activityRootView.getHeight();
            if (heightDiff > 100) {
                bottomView.setVisibility(View.GONE);
            } else {
                bottomView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void processFinish(String method, String output) {

        // The loading dialog is closed before parsing, so it is gone even when parsing fails.
        Utils.dismissLoadingDialog();
        parseResponse(output);
    }

    @Override
    public void processError() {
        // A failed request shows an error dialog and leaves the form filled in for another
        // attempt.
        Utils.dismissLoadingDialog();
        Utils.showErrorDialog(this, "Error", "Something went wrong, Try Again Later!");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener was registered in init and would otherwise stay attached to the view tree;
        // clearing the field afterwards makes a second call skip this block.
        if (activityRootView != null) {
            // Before Jelly Bean only the older method name exists, so the removal call depends on
            // the API level.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                activityRootView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
            } else {
                activityRootView.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(listener);
            }
            activityRootView = null;
        }
    }

    private void customTextView(final TextView textView) {

        // The notice is built piece by piece, and each clickable span covers exactly the text just
        // appended, found by subtracting the label length from the current length.
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(
                "By using Loot Hub, you agree to AppVendor's ");

        /* Privacy Policy*/
        spanTxt.append("Privacy Policy");
        // Tapping "Privacy Policy" opens TERMS_AND_CONDITION_URL in a browsable VIEW intent.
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


        /* Terms */
        spanTxt.append(" and ");
        spanTxt.append("Terms.");

        // The second span covers "Terms." including the full stop and opens TERMS_URL.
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
        // White starts at a fixed character offset and runs to the end, so editing the opening
        // sentence shifts where the colour begins.
        spanTxt.setSpan(new ForegroundColorSpan(Color.WHITE), 32, spanTxt.length(), 0);

        AlignmentSpan.Standard as;
        as = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
        // Centre alignment covers the whole text, from index 0 to the final length.
        spanTxt.setSpan(as, 0, spanTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpans receive taps; without it the links
        // would show but do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }
}
