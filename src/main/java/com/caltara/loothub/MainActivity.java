/*
 * Hosts the main screen: a ResideMenu side drawer whose entries reach onClick, which calls
 * loadFragment with a numeric screen code; loadFragment swaps the fragment in frame_container and
 * pushes it on the back stack under its tag. The back-stack entry names are those same tags, so
 * onBackPressed maps the uncovered entry through getPositionByTag and setTitleByPosition to
 * restore the header title or logo. The game list comes from the launching intent or a POST
 * request; processFinish parses it into gamesList and gameBanners, which fragments read through
 * the getters. Push receivers are registered in onResume and unregistered in onPause, and
 * shouldCloseApp decides whether onDestroy clears shared data.
 */
package com.caltara.loothub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.caltara.loothub.fragments.BlankFragment;
import com.caltara.loothub.fragments.GameDetailFragment;
import com.caltara.loothub.fragments.HomeFragment;
import com.caltara.loothub.fragments.ProfileFragment;
import com.caltara.loothub.fragments.RewardsFragment;
import com.caltara.loothub.fragments.ShareFragment;
import com.caltara.loothub.fragments.StoreFragment;
import com.caltara.loothub.fragments.UpgradeScreenOneFragment;
import com.caltara.loothub.fragments.UpgradeScreenThreeFragment;
import com.caltara.loothub.fragments.UpgradeScreenTwoAFragment;
import com.caltara.loothub.fragments.UpgradeScreenTwoPFragment;
import com.caltara.loothub.fragments.WinFragment;
import com.caltara.loothub.models.Game;
import com.caltara.loothub.utilities.AppConstants;
import com.caltara.loothub.utilities.Utils;
import com.caltara.loothub.web.AsyncResponse;
import com.caltara.loothub.web.WebRequest;
import com.helpshift.Helpshift;
import com.pushwoosh.BasePushMessageReceiver;
import com.pushwoosh.BaseRegistrationReceiver;
import com.pushwoosh.PushManager;
import com.special.ResideMenu.ResideMenu;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends FragmentActivity implements AsyncResponse, View.OnClickListener {

	/**
	 * Returns null until parseResponse has run at least once, since gameBanners is only created
	 * there.
	 */
	public ArrayList<String> getBannerArray() {

		return gameBanners;
	}

	ResideMenu resideMenu;
	ArrayList<Game> gamesList;
	View headerLayout;
	TextView titleTv;
	ImageView titleLogo;

	TextView balance;

	ArrayList<String> gameBanners;
	/**
	 * Stays true unless logout or restartApp sets it false; onDestroy calls Utils.clearData only
	 * while it is true.
	 */
	boolean shouldCloseApp = true;

	/**
	 * Pushwoosh registration broadcasts are routed to checkMessage, which toasts the event kind.
	 */
	BroadcastReceiver mBroadcastReceiver = new BaseRegistrationReceiver() {
		public void onRegisterActionReceive(Context context, Intent intent) {
			checkMessage(intent);
		}
	};

	/**
	 * Shows the JSON payload of each received push as a long toast while the activity is resumed.
	 */
	private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {

		@Override
		protected void onMessageReceive(Intent intent) {
			showMessage("push message is " + intent.getExtras().getString("pw_data_json_string"));
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView because it only reads preferences and starts the push
		// manager, and needs no views.
		handlePushWoosh();
		setContentView(R.layout.activity_main);
		init();
		// The home fragment is committed without addToBackStack, so a back press on home finds an
		// empty stack and leaves the activity.
		Fragment fragment = new HomeFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_container, fragment, "tag_home").commit();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes the header balance from preferences on every resume, so a token total saved
		// while paused is shown; the null check covers a resume before init has run.
		if (balance != null) {
			String bal = Utils.getDataFromPreferences("total_tokens", "0", this);
			balance.setText(bal);
		}
		// Paired with unregisterReceivers in onPause, so each receiver is registered at most once
		// per resume.
		registerReceivers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Receivers are dropped while paused, so push toasts only appear while this screen is in
		// front.
		unregisterReceivers();
	}

	/**
	 * Must run after setContentView, since every findViewById here needs the inflated
	 * activity_main layout.
	 */
	public void init() {
		headerLayout = findViewById(R.id.header);
		titleLogo = (ImageView) findViewById(R.id.img_logo);
		titleTv = (TextView) findViewById(R.id.txt_title);
		ImageView drawerIcon = (ImageView) findViewById(R.id.img_drawer);
		View navView = LayoutInflater.from(this).inflate(R.layout.layout_navigation, null, false);
		resideMenu = new ResideMenu(this);
		resideMenu.addView(navView);
		resideMenu.attachToActivity(this);
		resideMenu.setScaleValue(0.5f);
		// Right swipes are disabled, so the drawer opens only from the left, by swipe or by the
		// drawer icon.
		resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
		drawerIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
			}
		});
		// Guards against a second request: without extras the list is fetched here, and the check
		// below must not fetch it again.
		boolean isRequestAlreadySent = false;

		// With extras, the list comes from the "gameList" serializable extra; if that is missing
		// or empty, the check below fetches it. Without extras, one request is sent and the flag
		// blocks the second.
		if (getIntent().getExtras() != null) {
			gamesList = (ArrayList<Game>) getIntent().getSerializableExtra("gameList");

		} else {
			isRequestAlreadySent = true;
			getGameDataFromServer();
		}
		if ((gamesList == null || (gamesList != null && gamesList.size() == 0))
				&& isRequestAlreadySent == false) {
			getGameDataFromServer();

		}
		Utils.getHashKey(this);
		View homeContainer = navView.findViewById(R.id.home_container);
		View profileContainer = navView.findViewById(R.id.profile_container);
		View upgradeContainer = navView.findViewById(R.id.upgrades_container);
		View shopContainer = navView.findViewById(R.id.shop_container);
		View shareContainer = navView.findViewById(R.id.share_container);
		View winContainer = navView.findViewById(R.id.win_container);
		View powerContainer = navView.findViewById(R.id.power_container);
		View rewardsContainer = navView.findViewById(R.id.rewards_container);
		View helpContainer = navView.findViewById(R.id.help_container);
		View logoutContainer = navView.findViewById(R.id.logout_btn);

		homeContainer.setOnClickListener(this);
		profileContainer.setOnClickListener(this);
		upgradeContainer.setOnClickListener(this);
		shopContainer.setOnClickListener(this);
		shareContainer.setOnClickListener(this);
		winContainer.setOnClickListener(this);
		powerContainer.setOnClickListener(this);
		rewardsContainer.setOnClickListener(this);
		helpContainer.setOnClickListener(this);
		logoutContainer.setOnClickListener(this);

		TextView fullName = (TextView) findViewById(R.id.txt_full_name);
		TextView ID = (TextView) findViewById(R.id.txt_user_name);
		balance = (TextView) findViewById(R.id.txt_balance_amount);

		// The header shows stored values; a missing name or id shows as an empty value after the
		// label, and a missing balance shows "0".
		String userID = Utils.getDataFromPreferences("imatrix_id", "", this);
		String userName = Utils.getDataFromPreferences("user_name", "", this);
		String bal = Utils.getDataFromPreferences("total_tokens", "0", this);
		fullName.setText("User Name : " + userName);
		ID.setText("ID : " + userID);
		balance.setText(bal);
		ImageView rewards = (ImageView) findViewById(R.id.rewards_icon);

		// Member rank "f" gets the inactive rewards icon, any other stored value the active one;
		// the same "f" check picks BlankFragment over WinFragment in loadFragment.
		String userType = Utils.getDataFromPreferences("user_type", "", this);
		if (userType.equals("f")) {
			rewards.setImageResource(R.drawable.tow10in_icon);
		} else {
			rewards.setImageResource(R.drawable.tow10in_icon_active);
		}

		rewards.setOnClickListener(this);
	}

	/**
	 * With an empty stack the title falls back to position 1, the logo; otherwise the top entry's
	 * name, a fragment tag, chooses the title.
	 */
	private void setTitleOnBackPress() {
		int count = getSupportFragmentManager().getBackStackEntryCount();
		System.out.println("count" + count);
		int position = 1;
		if (count > 0) {
			position = getPositionByTag(getSupportFragmentManager().getBackStackEntryAt(count - 1)
					.getName());
			setTitleByPosition(position);
		} else {
			position = 1;
			setTitleByPosition(position);
		}

	}

	/**
	 * Pops at most one entry per press. popBackStackImmediate runs the pop before returning, so
	 * the fragment check and the title lookup below already see the uncovered screen. With an
	 * empty stack the activity handles back itself.
	 */
	public void onBackPressed() {

		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStackImmediate();
		} else {
			super.onBackPressed();
		}
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.frame_container);
		// A WinFragment uncovered by back is popped as well, so back always steps past that
		// screen, and the title is that of the screen finally shown.
		if (f != null && f instanceof WinFragment)
			getSupportFragmentManager().popBackStackImmediate();
		setTitleOnBackPress();
	}

	/**
	 * Screen codes: 1 home, 2 profile, 3 upgrades, 12/13/14 further upgrade screens, 4 store, 5
	 * share, 6 win, 7 PowerUpActivity, 8 rewards, 9 help, 10 logout, 11 game detail. Codes 1, 7, 9
	 * and 10 return early; the rest share the replace-and-push code at the end.
	 */
	public void loadFragment(int frag, Bundle bundle) {
		Fragment fragment = null;
		String tag = null;
		String titleString = null;
		switch (frag) {

		case 1:
			tag = null;
			titleString = "";
			updateTitle(titleString);
			FragmentManager fm = getSupportFragmentManager();
			// popBackStack is asynchronous, so the count stays fixed during this loop and one pop
			// is queued per entry, emptying the stack before home is shown again.
			for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
				try {
					fm.popBackStack();
				} catch (java.lang.IllegalStateException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Home is committed with a null tag and no back-stack entry, so after this a back
			// press leaves the activity.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.frame_container, new HomeFragment(), tag);
			transaction.commit();

			return;
		case 2:
			tag = "tag_profile";
			// Two spaces count as a non-empty title, so updateTitle hides the logo and shows an
			// apparently blank text title.
			titleString = "  ";
			fragment = getSupportFragmentManager().findFragmentByTag(tag);
			// Nothing to do when this screen is already showing
			if (fragment == null || (fragment != null && fragment.isVisible())) {
				if (fragment != null && fragment.isVisible())
					return;
				// An existing but hidden fragment under this tag is reused as is, and the bundle
				// is applied only to a newly created one.
				if (fragment == null) {
					fragment = new ProfileFragment();
					if (bundle != null)
						fragment.setArguments(bundle);
				}

			}
			break;
		case 3:
			tag = "tag_upgrade_1";
			titleString = "Upgrades";
			fragment = getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment == null || (fragment != null && fragment.isVisible())) {
				if (fragment != null && fragment.isVisible())
					return;
				if (fragment == null) {
					fragment = new UpgradeScreenOneFragment();
					if (bundle != null)
						fragment.setArguments(bundle);
				}

			}
			break;
		case 12:
			tag = "tag_upgrade_a";
			titleString = "Upgrades";
			fragment = getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment == null || (fragment != null && fragment.isVisible())) {
				if (fragment != null && fragment.isVisible())
					return;
				if (fragment == null) {
					fragment = new UpgradeScreenTwoAFragment();
					if (bundle != null)
						fragment.setArguments(bundle);
				}

			}
			break;
		case 13:
			tag = "tag_upgrade_p";
			titleString = "Upgrade";
			fragment = getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment == null || (fragment != null && fragment.isVisible())) {
				if (fragment != null && fragment.isVisible())
					return;
				if (fragment == null) {
					fragment = new UpgradeScreenTwoPFragment();
					if (bundle != null)
						fragment.setArguments(bundle);
				}

			}
			break;
		case 14:
			tag = "tag_upgrade_3";
			titleString = "Upgrade";
			fragment = getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment == null || (fragment != null && fragment.isVisible())) {
				if (fragment != null && fragment.isVisible())
					return;
				if (fragment == null) {
					fragment = new UpgradeScreenThreeFragment();
					if (bundle != null)
						fragment.setArguments(bundle);
				}

			}
			break;
		case 4:
			tag = "tag_store";
			titleString = "Store";
			fragment = getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment == null || (fragment != null && fragment.isVisible())) {
				if (fragment != null && fragment.isVisible())
					return;
				if (fragment == null) {
					fragment = new StoreFragment();
					if (bundle != null)
						fragment.setArguments(bundle);
				}

			}
			break;
		case 5:
			tag = "tag_share";
			titleString = "Share the App";
			fragment = getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment == null || (fragment != null && fragment.isVisible())) {
				if (fragment != null && fragment.isVisible())
					return;
				if (fragment == null) {
					fragment = new ShareFragment();
					if (bundle != null)
						fragment.setArguments(bundle);
				}

			}
			break;
		case 6:
			tag = "tag_win";
			titleString = "10 to WIN";
			fragment = getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment == null || (fragment != null && fragment.isVisible())) {
				if (fragment != null && fragment.isVisible())
					return;
				if (fragment == null) {
					// Rank "f" gets BlankFragment under the "tag_win" tag instead of WinFragment,
					// so onBackPressed's WinFragment pop does not apply to it.
					String userType = Utils.getDataFromPreferences("user_type", "", this);
					if (userType.equals("f")) {
						fragment = new BlankFragment();
					} else {

						fragment = new WinFragment();
					}
					if (bundle != null)
						fragment.setArguments(bundle);
				}

			}
			break;
		case 7:
			// Opens a separate activity, so nothing is pushed here and the title is left
			// unchanged.
			Intent intent = new Intent(this, PowerUpActivity.class);
			startActivity(intent);
			return;
		case 11:
			tag = "tag_game_detail";
			fragment = getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment == null || (fragment != null && fragment.isVisible())) {
				if (fragment != null && fragment.isVisible())
					return;
				if (fragment == null) {
					fragment = new GameDetailFragment();
					if (bundle != null)
						fragment.setArguments(bundle);
				}

			}
			break;

		case 8:
			tag = "tag_rewards";
			titleString = "";
			fragment = getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment == null || (fragment != null && fragment.isVisible())) {
				if (fragment != null && fragment.isVisible())
					return;
				if (fragment == null) {
					fragment = new RewardsFragment();
					if (bundle != null)
						fragment.setArguments(bundle);
				}

			}
			break;
		case 9:
			FlurryAgent.logEvent("LOOTHUB_HELP_SCREEN");
			Helpshift.showFAQs(MainActivity.this);
			return;
		case 10:

			// Logout clears stored preferences and WebView cookies before returning to the login
			// screen.
			Utils.clearAllPreferences(this);
			CookieManager cookieManager = CookieManager.getInstance();
			// removeAllCookies with a callback exists from API 21; older releases use the
			// deprecated synchronous removeAllCookie.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				cookieManager.removeAllCookies(new ValueCallback<Boolean>() {

					@Override
					public void onReceiveValue(Boolean removed) {
						Log.d("TAG", "Cookie removed: " + removed);
					}
				});
			} else {
				cookieManager.removeAllCookie();
			}
			Intent logoutIntent = new Intent(this, LoginActivity.class);
			// Set before finish so the onDestroy that follows skips Utils.clearData.
			shouldCloseApp = false;
			startActivity(logoutIntent);
			finish();
			return;

		}

		// Code 11 leaves titleString null, which updateTitle treats like "" and shows the logo.
		updateTitle(titleString);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

		fragmentTransaction.replace(R.id.frame_container, fragment, tag);

		// The back-stack entry is named by the tag, which getPositionByTag reads back to restore
		// this title after a later back press.
		fragmentTransaction.addToBackStack(tag);
		// Allows the commit after the activity state has been saved, at the cost of losing the
		// transaction if the activity is later restored from that state.
		fragmentTransaction.commitAllowingStateLoss();

	}

	/**
	 * Starts a fresh MainActivity in a new cleared task; shouldCloseApp is set false first so the
	 * old instance's onDestroy keeps the shared data.
	 */
	private void restartApp() {
		setDoCloseApp(false);
		Intent i = new Intent(this, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
	}

	/**
	 * Null or "" shows the logo and hides the text; any other string, even whitespace, is shown as
	 * text with the logo hidden.
	 */
	private void updateTitle(String titleString) {
		if (titleString != null && !titleString.equals("")) {
			titleTv.setText(titleString);
			titleLogo.setVisibility(View.GONE);
			titleTv.setVisibility(View.VISIBLE);
		} else {
			titleTv.setVisibility(View.GONE);
			titleLogo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Positions with no case here leave the current title as it is.
	 */
	public void setTitleByPosition(int position) {

		switch (position) {
		case 1:
			updateTitle("");
			break;
		case 2:
			updateTitle("  ");
			break;
		case 3:
			updateTitle("Upgrade");
			break;
		case 6:
			updateTitle("10 to WIN");
			break;
		case 12:
			updateTitle("Upgrade");
			break;
		case 13:
			updateTitle("Upgrade");
			break;
		case 14:
			updateTitle("Upgrade");
			break;
		case 4:
			updateTitle("Store");
			break;
		case 5:
			updateTitle("Share the App");
			break;
		case 9:
			updateTitle("Help");
			break;
		case 11:
			updateTitle("");
			break;

		default:
			break;
		}
	}

	/**
	 * A null tag returns 0, which setTitleByPosition ignores. Any tag not listed, including
	 * "tag_rewards", returns 1, which shows the home logo.
	 */
	public int getPositionByTag(String tag) {
		int position = 1;
		if (tag == null)
			return 0;
		// Matching ignores case, so "TAG_STORE" also yields 4.
		if (tag.equalsIgnoreCase("tag_home"))
			position = 1;
		else if (tag.equalsIgnoreCase("tag_game_detail"))
			position = 11;
		else if (tag.equalsIgnoreCase("tag_profile"))
			position = 2;
		else if (tag.equalsIgnoreCase("tag_share"))
			position = 5;
		else if (tag.equalsIgnoreCase("tag_win"))
			position = 6;
		else if (tag.equalsIgnoreCase("tag_store"))
			position = 4;
		else if (tag.equalsIgnoreCase("tag_upgrade_1"))
			position = 3;
		else if (tag.equalsIgnoreCase("tag_upgrade_3"))
			position = 14;
		else if (tag.equalsIgnoreCase("tag_upgrade_p"))
			position = 13;
		else if (tag.equalsIgnoreCase("tag_upgrade_a"))
			position = 12;

		return position;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with Calligraphy so views inflated by this activity get its font
		// handling.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Posts method=getGamesList with the stored user id; the answer arrives in processFinish or
	 * processError, and both dismiss the loading dialog shown here.
	 */
	public void getGameDataFromServer() {

		String url = "https://games-api.example/hub/functions/api/page.php";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("method", "getGamesList"));
		// An unset "imatrix_id" is sent as an empty value.
		nameValuePairs.add(new BasicNameValuePair("Imatrix_id", Utils.getDataFromPreferences(
				"imatrix_id", "", this)));
		WebRequest webService = new WebRequest(MainActivity.this, this, url,
				AppConstants.RequestType.POST, "getGamesList", nameValuePairs);

		// Offline, a dialog is shown and the request built above is never executed, so gamesList
		// keeps its earlier value.
		if (!Utils.isInternetConnected(this)) {
			Utils.buildDialog(this).show();
		} else {
			Utils.showLoadingDialog(this);
			webService.execute();
		}

	}

	/**
	 * Rebuilds gameBanners on every call; gamesList is replaced only when flag is 1, and games
	 * parsed before a failing one stay in the new list.
	 */
	private void parseResponse(String response) {
		gameBanners = new ArrayList<String>();
		try {
			JSONObject resultJson = new JSONObject(response);
			int flag = resultJson.getInt("flag");
			String message = resultJson.getString("message");
			String memberRank = resultJson.getString("member_rank");
			// The member rank is stored before the flag is checked, so it is saved even when the
			// server reports a failure.
			Utils.saveDataInPreferences("user_type", memberRank, this);
			if (flag == 1) {
				JSONArray gameDataJson = resultJson.getJSONArray("games_data");

				gamesList = new ArrayList<Game>();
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
					ArrayList<String> screenshotList = new ArrayList<String>();
					JSONArray screenshotsJson = gameObject.getJSONArray("screen_shots");
					String referrerDeepLink = gameObject.getString("referral_deep_link");
					String gameBannerLink = gameObject.getString("game_banner_link");
					// A non-empty video thumbnail goes first, so the screenshot list starts with
					// it followed by the screen_shots links in server order.
					if (videoThumbnailLink != null && !videoThumbnailLink.equals(""))
						screenshotList.add(videoThumbnailLink);
					for (int j = 0; j < screenshotsJson.length(); j++) {
						JSONObject screen_shot_link = screenshotsJson.getJSONObject(j);
						screenshotList.add(screen_shot_link.getString("screen_shot_link"));
					}
					// Trims only the stored banner link; the Game object below receives the
					// untrimmed value.
					gameBanners.add(gameId + ";" + gameBannerLink.trim());
					Game game = new Game(gameId, glnGameId, categoryId, gameName, isFeatured,
							createdDate, categoryName, gameIcon, description, iosDownloadLink,
							deepLink, featuredGraphicLink, gameVideoLink, videoThumbnailLink,
							screenshotList, referrerDeepLink, gameBannerLink);

					gamesList.add(game);
				}
			} else {
				// Flag other than 1 shows the server's message and leaves gamesList unchanged.
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any missing key or malformed JSON lands here and shows the generic failure toast.
			Toast.makeText(this, R.string.call_fail_error, Toast.LENGTH_LONG).show();
		}
	}

	public ArrayList<Game> getGamesList() {
		return gamesList;
	}

	@Override
	public void processFinish(String method, String output) {
		Utils.dismissLoadingDialog();
		parseResponse(output);
		// Home is asked to reload only when the list is non-empty and the fragment tagged
		// "tag_home" is currently visible.
		if (gamesList != null && gamesList.size() > 0) {
			HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(
					"tag_home");
			if (fragment != null && fragment.isVisible()) {
				fragment.loadData();
			}
		}
	}

	@Override
	public void processError() {
		// Network failure leaves gamesList and gameBanners as they were.
		Utils.dismissLoadingDialog();
		Utils.showErrorDialog(this, "Error", "Something went wrong, Try Again Later!");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to every non-null fragment, since nested screens started the requests; the
		// null check skips empty slots in the list.
		List<Fragment> listOfFragments = getSupportFragmentManager().getFragments();
		for (Fragment aFragment : listOfFragments) {
			if (aFragment != null)
				aFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// Every drawer or icon click resets these purchase flags to "false" before dispatching,
		// whichever entry was tapped.
		Utils.saveDataInPreferences("premium", String.valueOf(false), this);
		Utils.saveDataInPreferences("ambassador", String.valueOf(false), this);
		Utils.saveDataInPreferences("funPack500", String.valueOf(false), this);
		Utils.saveDataInPreferences("funPack1250", String.valueOf(false), this);
		Utils.saveDataInPreferences("funPack2500", String.valueOf(false), this);
		Utils.saveDataInPreferences("funPack50", String.valueOf(false), this);
		Utils.saveDataInPreferences("funPack250", String.valueOf(false), this);
		// View ids map to loadFragment codes; the rewards icon opens the win screen (6), while the
		// rewards entry opens code 8.
		switch (v.getId()) {

		case R.id.rewards_icon:
			loadFragment(6, null);
			break;

		case R.id.logout_btn:
			loadFragment(10, null);
			break;
		case R.id.help_container:
			loadFragment(9, null);
			break;
		case R.id.home_container:
			loadFragment(1, null);
			break;
		case R.id.profile_container:
			loadFragment(2, null);
			break;
		case R.id.upgrades_container:
			loadFragment(3, null);
			break;
		case R.id.shop_container:
			loadFragment(4, null);
			break;
		case R.id.share_container:
			loadFragment(5, null);
			break;
		case R.id.win_container:
			loadFragment(6, null);
			break;
		case R.id.power_container:
			loadFragment(7, null);
			break;
		case R.id.rewards_container:
			loadFragment(8, null);
			break;

		}

		// Closes the drawer after every click, including logout, which has already called finish.
		resideMenu.closeMenu();

	}

	public void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
		// The push receiver only accepts broadcasts from senders holding this package's
		// C2D_MESSAGE permission; the registration receiver has no permission requirement.
		registerReceiver(mReceiver, intentFilter, getPackageName() + ".permission.C2D_MESSAGE", null);
		registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName()
				+ ".com.pushwoosh.REGISTER_BROAD_CAST_ACTION"));
	}

	public void unregisterReceivers() {
		// Each unregister sits in its own try, because unregisterReceiver throws for a receiver
		// that is not registered, and one failure must not skip the other.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first matching extra is toasted, in the order checked here; resetIntentValues then
	 * removes that key from the activity's own intent.
	 */
	private void checkMessage(Intent intent) {
		if (null != intent) {
			if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
				showMessage("push message is " + intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
			} else if (intent.hasExtra("REGISTER_EVENT")) {
				showMessage("register");
			} else if (intent.hasExtra("UNREGISTER_EVENT")) {
				showMessage("unregister");
			} else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
				showMessage("register error");
			} else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
				showMessage("unregister error");
			}

			resetIntentValues();
		}
	}

	/**
	 * Works on getIntent rather than the broadcast intent, removing just the first matching event
	 * key so it is not reported again from that intent.
	 */
	private void resetIntentValues() {
		Intent mainAppIntent = getIntent();

		if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
			mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");

		} else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_EVENT");

		} else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_EVENT");

		} else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");

		} else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
		}

		setIntent(mainAppIntent);
	}

	private void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent current, so resetIntentValues acts on the newest intent.
		setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing before dropping the reference also empties the list for any fragment still
		// holding it through getGamesList.
		if (gamesList != null) {
			gamesList.clear();
		}
		gamesList = null;
		if (shouldCloseApp)
			Utils.clearData();
	}

	public void setDoCloseApp(boolean doClose) {
		shouldCloseApp = doClose;
	}

	/**
	 * True registers this device for pushes, false unregisters it; onStartup must run first in
	 * both cases.
	 */
	public void registerForPushNotifications(boolean decision) {
		PushManager pushManager = PushManager.getInstance(this);
		try {

			// Create and start push manager
			pushManager.onStartup(this);
			if (decision)
				pushManager.registerForPushNotifications();
			else
				pushManager.unregisterForPushNotifications();
		} catch (Exception e) {
			// Push Notifications will not work
			e.printStackTrace();
		}
	}

	/**
	 * With no stored choice, "true" is saved and the device is registered; a stored "false"
	 * unregisters, "true" registers, and any other value does nothing.
	 */
	private void handlePushWoosh() {
		String result = Utils.getDataFromPreferences("allow_notifications", null, this);
		if (result == null) {
			Utils.saveDataInPreferences("allow_notifications", "true", this);
			registerForPushNotifications(true);
		} else if (result.equals("false"))
			registerForPushNotifications(false);
		else if (result.equals("true"))
			registerForPushNotifications(true);

	}

	/**
	 * Adds the view to ResideMenu's ignored views; the null check covers calls made before init
	 * has created the menu.
	 */
	public void addIgnoreView(View view) {
		try {
			if (resideMenu != null) {
				resideMenu.addIgnoredView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
