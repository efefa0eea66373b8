/*
 * Shows the user's progress toward ten invitations. It fetches the invite list from the server,
 * marks up to ten mail icons, counts live and accepted invitations, and counts down from the
 * server's time of day to the next midnight. init binds the views, starts the idle coin fade and
 * green circle rotation, and calls listInvites. The reply reaches parseResponse through
 * processFinish, which either starts populateUI's countdown or, for a winner, jumps after 3 s to
 * showInBetweenAnim; a finished countdown also leads there, then through endInBetweenAnim and the
 * coin flip and floating coins to resetDataAfterWinner, which restarts the idle state and
 * countdown. Most delayed callbacks check isFragmentRunning, which onDestroyView clears before it
 * sets the views to null.
 */
package com.caltara.loothub.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.flurry.android.FlurryAgent;
import com.caltara.loothub.ContactsActivity;
import com.caltara.loothub.R;
import com.caltara.loothub.TwitterInviteActivity;
import com.caltara.loothub.models.WinTo10;
import com.caltara.loothub.utilities.AppConstants;
import com.caltara.loothub.utilities.Utils;
import com.caltara.loothub.web.AsyncResponse;
import com.caltara.loothub.web.WebRequest;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class WinFragment extends Fragment implements View.OnClickListener, AsyncResponse {

	/**
	 * Host activity, set in onAttach and cleared in onDestroy; used as the context for requests,
	 * dialogs, sounds and frame lookups by name.
	 */
	Activity mActivity;

	/**
	 * Background thread started in init that loads the in-between animation drawable; an
	 * OutOfMemoryError there sets isOutOfMemory, and onDestroyView interrupts the thread.
	 */
	Thread thread;
	/**
	 * The server's "am_pm_timestamp" text; populateUI takes its second space-separated token and
	 * reads hour, minute and second from it, split on colons.
	 */
	String serverTime = "";
	/**
	 * SystemClock.elapsedRealtime() at the moment serverTime was parsed, so populateUI can take
	 * off the time that has passed since the reply.
	 */
	long serverTimeAt;
	/**
	 * Rebuilt from scratch on each parseResponse, with one WinTo10 per entry in the reply's data
	 * array.
	 */
	ArrayList<WinTo10> invitesData;

	/**
	 * Invite channel picked in the dialog: 1 share dialog, 2 TwitterInviteActivity, 3
	 * ContactsActivity; with 0 a successful SendInvite reply launches nothing.
	 */
	int type = 0;
	/**
	 * Set when the countdown ends while the green circle is still turning; the rotation's
	 * onAnimationRepeat clears it and starts the in-between animation, so that animation begins at
	 * the end of a full turn.
	 */
	boolean isTimerCompleted = false;
	/**
	 * Number of entries whose is_active is "1", capped at 10 and shown as live invitations.
	 */
	int floatingCoins = 0;
	/**
	 * Number of entries whose is_accepted is "1", capped at 10.
	 */
	int acceptedInvitationCount = 0;
	int activeInvitationCount;
	/**
	 * Balance shown in the balance label: read from the "total_tokens" preference in init, lowered
	 * by 20 for a winner and raised by one as each floating coin lands.
	 */
	int totalTokensInt = 0;
	/**
	 * True from onAttach or onResume until onDestroyView; delayed callbacks test it before
	 * touching views, which onDestroyView sets to null.
	 */
	boolean isFragmentRunning = false;

	// Views
	ImageView mailIcon1, mailIcon2, mailIcon3, mailIcon4, mailIcon5,
			mailIcon6, mailIcon7, mailIcon8, mailIcon9, mailIcon10;
	ImageView timerPointer, coinImage;
	ImageView greenCircle, coinImageInBetween;
	/**
	 * The twenty floating coin views, animated in order 1 to 20 by addFloatingCoinsFromLayout.
	 */
	View coin1, coin2, coin3, coin4, coin5, coin6, coin7, coin8, coin9, coin10;
	View coin11, coin12, coin13, coin14, coin15, coin16, coin17, coin18, coin19,
			coin20;
	RelativeLayout floatingContainer;
	LinearLayout mailContainerTop;
	View mailContainer;
	TextView timerCounter;
	TextView acceptedInvitationLabel;
	TextView liveInvitationLabel, balance;
	ViewGroup parentLayout;
	/**
	 * Decides whether the in-between animation is followed by floating coins; true when any
	 * invitation is accepted or exactly ten are active.
	 */
	boolean shouldFloatCoins = false;
	int hour, minute, second;

	/**
	 * Receives share dialog results; onActivityResult forwards activity results to it.
	 */
	CallbackManager callbackManager;
	MessageDialog messageDialog;
	/**
	 * Taken from the reply's "user_site"; opened when the dialog's link label is tapped.
	 */
	String userSite = null;

	/**
	 * Animations
	 */
	Animation alphaAnim;
	Animation rotationAnimation;
	AlphaAnimation blinkAnim;
	AnimationSet timerAnimSet;
	Handler flipHandler;
	AnimationDrawable flipAnimation, glowInBetween;
	/**
	 * The reply's "winner" value; 1 takes 20 tokens, starts the in-between animation after 3 s
	 * without waiting for the countdown, and makes the last floating coin call
	 * resetDataAfterWinner.
	 */
	int isWinner = 0;

	CountDownTimer countDownTimer;

	/**
	 * Set by the init thread when loading the in-between drawable runs out of memory;
	 * showInBetweenAnim then plays the frames one by one with a Handler.
	 */
	boolean isOutOfMemory = false;

	/**
	 * Keeps the activity for later use and marks the fragment running before init posts any
	 * callbacks.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		isFragmentRunning = true;
	}

	/**
	 * Sets the flag again on resume; only onDestroyView sets it to false.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isFragmentRunning = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs a screen-view analytics event once per fragment creation.
		FlurryAgent.logEvent("LOOTHUB_10_TO_WIN_SCREEN");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_10_to_win, container,
				false);
		init(rootView);
		return rootView;
	}

	/**
	 * Binds every view, starts the idle animations, registers the share callback and sends the
	 * invite list request last; its reply in parseResponse writes to the labels, mail icons and
	 * balance bound here.
	 */
	private void init(View rootView) {

		parentLayout = (ViewGroup) rootView.findViewById(R.id.parent_container);

		TextView userName = (TextView) rootView.findViewById(R.id.txt_user_name);
		TextView id = (TextView) rootView.findViewById(R.id.txt_id);
		balance = (TextView) rootView.findViewById(R.id.cashable_points);

		userName.setText("User Name : "
				+ Utils.getDataFromPreferences("user_name", "",
						getActivity()));
		id.setText("ID : "
				+ Utils.getDataFromPreferences("imatrix_id", "",
						getActivity()));

		// A missing preference yields "0", so the balance starts at 0; a stored value that is not
		// an integer makes parseInt throw here.
		totalTokensInt = Integer
				.parseInt(Utils.getDataFromPreferences(
						"total_tokens", "0", getActivity()));

		// Both must exist before any share dialog is shown; onActivityResult passes results on to
		// this manager.
		callbackManager = CallbackManager.Factory.create();
		messageDialog = new MessageDialog(this);

		mailContainer = rootView.findViewById(R.id.mail_container);
		mailIcon1 = (ImageView) rootView.findViewById(R.id.mail_icon1);
		mailIcon2 = (ImageView) rootView.findViewById(R.id.mail_icon2);
		mailIcon3 = (ImageView) rootView.findViewById(R.id.mail_icon3);
		mailIcon4 = (ImageView) rootView.findViewById(R.id.mail_icon4);
		mailIcon5 = (ImageView) rootView.findViewById(R.id.mail_icon5);
		mailIcon6 = (ImageView) rootView.findViewById(R.id.mail_icon6);
		mailIcon7 = (ImageView) rootView.findViewById(R.id.mail_icon7);
		mailIcon8 = (ImageView) rootView.findViewById(R.id.mail_icon8);
		mailIcon9 = (ImageView) rootView.findViewById(R.id.mail_icon9);
		mailIcon10 = (ImageView) rootView.findViewById(R.id.mail_icon10);

		timerPointer = (ImageView) rootView.findViewById(R.id.timer_pointer);
		coinImage = (ImageView) rootView.findViewById(R.id.img_coin_win);
		timerCounter = (TextView) rootView.findViewById(R.id.timer_counter);
		acceptedInvitationLabel = (TextView) rootView
				.findViewById(R.id.lbl_accepted_invitation);
		liveInvitationLabel = (TextView) rootView
				.findViewById(R.id.lbl_invitation_count);

		greenCircle = (ImageView) rootView.findViewById(R.id.green_circle);

		floatingContainer = (RelativeLayout) rootView
				.findViewById(R.id.floating_container);
		coinImageInBetween = (ImageView) rootView
				.findViewById(R.id.img_coin_win_inbetween);
		mailContainerTop = (LinearLayout) rootView
				.findViewById(R.id.mail_container_top);

		coin1 = rootView.findViewById(R.id.layout_floating_coin_1);
		coin2 = rootView.findViewById(R.id.layout_floating_coin_2);
		coin3 = rootView.findViewById(R.id.layout_floating_coin_3);
		coin4 = rootView.findViewById(R.id.layout_floating_coin_4);
		coin5 = rootView.findViewById(R.id.layout_floating_coin_5);
		coin6 = rootView.findViewById(R.id.layout_floating_coin_6);
		coin7 = rootView.findViewById(R.id.layout_floating_coin_7);
		coin8 = rootView.findViewById(R.id.layout_floating_coin_8);
		coin9 = rootView.findViewById(R.id.layout_floating_coin_9);
		coin10 = rootView.findViewById(R.id.layout_floating_coin_10);

		coin11 = rootView.findViewById(R.id.layout_floating_coin_11);
		coin12 = rootView.findViewById(R.id.layout_floating_coin_12);
		coin13 = rootView.findViewById(R.id.layout_floating_coin_13);
		coin14 = rootView.findViewById(R.id.layout_floating_coin_14);
		coin15 = rootView.findViewById(R.id.layout_floating_coin_15);
		coin16 = rootView.findViewById(R.id.layout_floating_coin_16);
		coin17 = rootView.findViewById(R.id.layout_floating_coin_17);
		coin18 = rootView.findViewById(R.id.layout_floating_coin_18);
		coin19 = rootView.findViewById(R.id.layout_floating_coin_19);
		coin20 = rootView.findViewById(R.id.layout_floating_coin_20);

		ImageView sendInvitation = (ImageView) rootView
				.findViewById(R.id.btn_send_invitation);
		sendInvitation.setOnClickListener(this);

		// Runs on its own thread, so init continues without waiting for the drawable;
		// showInBetweenAnim falls back to frame-by-frame playback when this failed or has not yet
		// set an AnimationDrawable.
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (coinImageInBetween != null)
						coinImageInBetween
								.setBackgroundResource(R.anim.in_between_parrot);
				} catch (OutOfMemoryError e) {
					isOutOfMemory = true;
				}
			}
		});
		thread.start();

		// Labels blink, the pointer stays hidden, the green circle turns and the coin fades; these
		// run until the countdown or the winner path stops them.
		blinkAnimation();
		timerPointer.setVisibility(View.GONE);
		rotateAnimationWhole();
		startAlphaAnimOnCoin();

		// Share dialog results are only logged.
		messageDialog.registerCallback(callbackManager,
				new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						Log.i("LH", "In On success");
					}

					@Override
					public void onCancel() {
						Log.i("LH", "On Cancel");
					}

					@Override
					public void onError(FacebookException error) {
						Log.i("LH", error.getMessage());
					}
				});

		// The name "ListInvites" selects the full sequence in parseResponse: mail slide, ticks,
		// then countdown or winner animation.
		listInvites("ListInvites");

	}

	/**
	 * Decodes an image file reduced by the largest power of two that keeps both sides at or above
	 * WIDTH and HEIGHT, or unreduced when it is already smaller. The first pass reads only the
	 * bounds. For a 1000x800 file and 200x200, scale 2 still gives 250 and 200, so scale becomes
	 * 4; at 4 half is 125, so it stops and decodes about 250x200. Any exception returns null.
	 */
	public static Bitmap decodeImageFile(File f, int WIDTH, int HEIGHT) {

		Bitmap bitmap = null;
		try {

			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			// The new size we want to scale to
			final int REQUIRED_WIDTH = WIDTH;
			final int REQUIRED_HEIGHT = HEIGHT;

			// Find the correct scale value. It should be the power of 2.
			int scale = 1;
			while (o.outWidth / scale / 2 >= REQUIRED_WIDTH
					&& o.outHeight / scale / 2 >= REQUIRED_HEIGHT)
				scale *= 2;

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(in, null, o2);
			in.close();

		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Puts the static coin image back and attaches the fading alpha animation; showInBetweenAnim
	 * and the winner path clear it again.
	 */
	private void startAlphaAnimOnCoin() {

		coinImage.setBackgroundResource(R.drawable.coin_win);

		alphaAnim = AnimationUtils.loadAnimation(mActivity, R.anim.alpha);
		coinImage.setAnimation(alphaAnim);
	}

	/**
	 * Shows the top mail row, plays the mail sound and slides the mail container; accepted icons
	 * are ticked only after the slide ends.
	 */
	private void slideRight() {

		mailContainerTop.setVisibility(View.VISIBLE);
		startSoundEffect(R.raw.sound_mail_anim);

		final Animation rightSlide = AnimationUtils.loadAnimation(mActivity,
				R.anim.translate_left);
		mailContainer.startAnimation(rightSlide);

		rightSlide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setAcceptedImages();
				rightSlide.cancel();
				rightSlide.reset();
				mailContainer.clearAnimation();
			}
		});
	}

	/**
	 * Ticks each icon whose tag is "1", as set by setMailImages for accepted invitations, one
	 * after another: the first at 300 ms and each next 200 ms later. With three accepted icons the
	 * ticks fall at 300, 500 and 700 ms, delayTime ends at 900 and the closing sound plays at 1000
	 * ms; with none it plays at 400 ms.
	 */
	private void setAcceptedImages() {

		int delayTime = 300;
		for (int i = 0; i < 10; i++) {
			ImageView mailIcon = getMailIconImageView(i);

			Object object = mailIcon.getTag();
			if (object != null) {
				String tag = object.toString();
				if (tag != null && tag.equals("1")) {
					setHandler(mailIcon, delayTime);
					delayTime = delayTime + 200;
				}
			}
		}

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isFragmentRunning) {
					startSoundEffect(R.raw.sound_after_mail);
				}
			}
		}, delayTime + 100);
	}

	/**
	 * Posts one delayed tick, a sound plus the check icon, skipped once the fragment has stopped
	 * running.
	 */
	private void setHandler(final ImageView mailIcon, int delayTime) {

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isFragmentRunning) {
					startSoundEffect(R.raw.mail_icon_tick);
					mailIcon.setImageResource(R.drawable.mail_icon_check_win);
				}
			}
		}, delayTime);
	}

	/**
	 * Turns the green circle once every 2000 ms without end; since it never ends by itself, a
	 * finished countdown is picked up in onAnimationRepeat through isTimerCompleted.
	 */
	private void rotateAnimationWhole() {
		greenCircle.setVisibility(View.VISIBLE);

		greenCircle
				.setImageResource(R.drawable.timer_base23);
		rotationAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.rotate_whole);

		rotationAnimation.setDuration(2000);
		rotationAnimation.setRepeatCount(Animation.INFINITE);
		greenCircle.startAnimation(rotationAnimation);
		rotationAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// Stopping here and setting rotationAnimation to null hands control to
				// showInBetweenAnim; resetDataAfterWinner later builds a new rotation.
				if (isTimerCompleted) {
					isTimerCompleted = false;
					rotationAnimation.reset();
					timerPointer.clearAnimation();
					greenCircle.clearAnimation();
					rotationAnimation = null;
					showInBetweenAnim();
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

	}

	/**
	 * Maps positions 0 to 9 to the ten mail icons; any other position returns null.
	 */
	private ImageView getMailIconImageView(int position) {

		ImageView mailIcon = null;
		switch (position) {
		case 0:
			mailIcon = mailIcon1;
			break;
		case 1:
			mailIcon = mailIcon2;
			break;
		case 2:
			mailIcon = mailIcon3;
			break;
		case 3:
			mailIcon = mailIcon4;
			break;
		case 4:
			mailIcon = mailIcon5;
			break;
		case 5:
			mailIcon = mailIcon6;
			break;
		case 6:
			mailIcon = mailIcon7;
			break;
		case 7:
			mailIcon = mailIcon8;
			break;
		case 8:
			mailIcon = mailIcon9;
			break;
		case 9:
			mailIcon = mailIcon10;
			break;
		}

		return mailIcon;
	}

	/**
	 * Only the send-invitation button is registered with this listener, in init.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.btn_send_invitation:
			showMessageDialog();
			break;
		}
	}

	/**
	 * Starts the coin flip from the animation-list background; if loading it runs out of memory,
	 * startInFlipAnimWithHandler shows the frames one by one through flipTask instead. The start
	 * is posted to the coin view so it runs from the main loop after the background is set, and
	 * the in-between view gets a fixed drawable.
	 */
	private void flipAnimation() {

		try {
			coinImage
					.setBackgroundResource(R.anim.rotating_parrot_anim);
		} catch (OutOfMemoryError e) {
			startInFlipAnimWithHandler();
			return;
		}

		flipAnimation = (AnimationDrawable) coinImage.getBackground();
		coinImage.post(new Runnable() {

			@Override
			public void run() {
				if (flipAnimation != null) {
					flipAnimation.start();
				}

				coinImage.setVisibility(View.VISIBLE);
				coinImageInBetween
						.setBackgroundResource(R.drawable.parrot_inbetween49);
			}
		});
	}

	/**
	 * Picks the coin view for num and, 350 ms later, animates it and calls itself with num + 1
	 * until total, so the coins leave one by one. With total 20, coin 1 starts at 350 ms and coin
	 * 20 at 7000 ms, each shrinking for 1000 ms. A num above total does nothing.
	 */
	private void addFloatingCoinsFromLayout(final int num, final int total) {

		View toAnimate = null;
		if (num <= total) {

			switch (num) {

			case 1:
				toAnimate = coin1;
				break;
			case 2:
				toAnimate = coin2;
				break;
			case 3:
				toAnimate = coin3;
				break;
			case 4:
				toAnimate = coin4;
				break;
			case 5:
				toAnimate = coin5;
				break;
			case 6:
				toAnimate = coin6;
				break;
			case 7:
				toAnimate = coin7;
				break;
			case 8:
				toAnimate = coin8;
				break;
			case 9:
				toAnimate = coin9;
				break;
			case 10:
				toAnimate = coin10;
				break;
			case 11:
				toAnimate = coin11;
				break;
			case 12:
				toAnimate = coin12;
				break;
			case 13:
				toAnimate = coin13;
				break;
			case 14:
				toAnimate = coin14;
				break;
			case 15:
				toAnimate = coin15;
				break;
			case 16:
				toAnimate = coin16;
				break;
			case 17:
				toAnimate = coin17;
				break;
			case 18:
				toAnimate = coin18;
				break;
			case 19:
				toAnimate = coin19;
				break;
			case 20:
				toAnimate = coin20;
				break;
			}

			final View finalToAnimate = toAnimate;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					int newNum = num + 1;
					animateDiagonalPan(finalToAnimate, num, total);

					// The next coin is scheduled only while the fragment runs, which ends the
					// chain after onDestroyView.
					if (num + 1 <= total && isFragmentRunning) {
						Log.i("LH", newNum + " : " + total);
						addFloatingCoinsFromLayout(num + 1, total);
					}
				}
			}, 350);
		}
	}

	/**
	 * Shrinks a coin to nothing over 1000 ms around a pivot given relative to the parent, so the
	 * coin moves toward that point as it shrinks; setFillAfter keeps it at zero size afterwards.
	 */
	private void animateDiagonalPan(View floatingCoin, final int num,
			final int total) {

		floatingCoin.setVisibility(View.VISIBLE);
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.35f, Animation.RELATIVE_TO_PARENT,
				-1f);
		scaleAnim.setDuration(1000);

		scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		scaleAnim.setFillAfter(true);
		floatingCoin.startAnimation(scaleAnim);

		scaleAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// Each landing coin adds one token. A winner lost 20 tokens in parseResponse, so when
			// 20 coins float a balance of 100 drops to 80 and climbs back to 100; the coin whose
			// num equals total stops flipTask and, for a winner, restarts the idle state.
			@Override
			public void onAnimationEnd(Animation animation) {
				if (isFragmentRunning) {
					startSoundEffect(R.raw.coin_collect);
					totalTokensInt++;
					balance.setText(String.valueOf(totalTokensInt));

					if (num == total) {
						if (flipHandler != null) {
							flipHandler.removeCallbacks(flipTask);
						}

						if (isWinner == 1) {
							resetDataAfterWinner();
						}
					}
				}
			}

		});
	}

	/**
	 * One shared infinite fade for both invitation labels: alpha 0 to 1 in 500 ms, then reversed.
	 */
	private void blinkAnimation() {

		blinkAnim = new AlphaAnimation(0.0f, 1.0f);
		blinkAnim.setDuration(500);
		blinkAnim.setStartOffset(20);
		blinkAnim.setRepeatMode(Animation.REVERSE);
		blinkAnim.setRepeatCount(Animation.INFINITE);

		acceptedInvitationLabel.startAnimation(blinkAnim);
		liveInvitationLabel.startAnimation(blinkAnim);
	}

	/**
	 * Posts the ListInvites method with the stored user id; methodName is not sent but comes back
	 * in processFinish, where "ListInvites" runs the full sequence and "populateEn" only refreshes
	 * icons and labels. Without a connection only a dialog is shown and no request is made;
	 * otherwise a loading dialog stays up until the reply is handled.
	 */
	public void listInvites(String methodName) {

		String url = "https://backend.example/loot_hub/functions/api/page.php";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String iMatrixId = Utils.getDataFromPreferences(
				"imatrix_id", "", mActivity);

		nameValuePairs.add(new BasicNameValuePair("method", "ListInvites"));
		nameValuePairs.add(new BasicNameValuePair("imatrix_id", iMatrixId));

		WebRequest webService = new WebRequest(mActivity, this, url,
				AppConstants.RequestType.POST, methodName, nameValuePairs);

		if (!Utils.isInternetConnected(mActivity)) {
			Utils.buildDialog(mActivity).show();
		} else {
			Utils.showLoadingDialog(mActivity);
			webService.execute();
		}
	}

	/**
	 * Asks the server for an invite link; parseResponseForSendInvites handles the reply and reads
	 * type to choose the channel.
	 */
	public void sendInvites() {

		String url = "https://backend.example/loot_hub/functions/api/page.php";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("method", "SendInvite"));
		nameValuePairs.add(new BasicNameValuePair("imatrix_id", Utils
				.getDataFromPreferences("imatrix_id", "",
						mActivity)));

		WebRequest webService = new WebRequest(mActivity, this, url,
				AppConstants.RequestType.POST, "SendInvite", nameValuePairs);

		if (!Utils.isInternetConnected(mActivity)) {
			Utils.buildDialog(mActivity).show();
		} else {
			Utils.showLoadingDialog(mActivity);
			webService.execute();
		}

	}

	/**
	 * The two list method names go to parseResponse, which dismisses the loading dialog itself;
	 * any other name is treated as the SendInvite reply.
	 */
	@Override
	public void processFinish(String method, String output) {

		if (method.equals("ListInvites") || method.equals("populateEn")) {
			parseResponse(output, method);
		} else {
			Utils.dismissLoadingDialog();
			parseResponseForSendInvites(output);
		}
	}

	/**
	 * On flag 1, stores invite_url in preferences and builds the message as invite_url_message, a
	 * space, and the URL. Types 2 and 3 start activities with request code 1, answered in
	 * onActivityResult. Any other flag, a JSON error or an unmatched type launches nothing.
	 */
	private void parseResponseForSendInvites(String output) {

		try {

			JSONObject resultJson = new JSONObject(output);
			int flag = resultJson.getInt("flag");

			if (flag == 1) {

				String inviteUrl = resultJson.getString("invite_url");

				Utils.saveDataInPreferences("invite_url",
						inviteUrl, mActivity);
				String inviteDetailString = resultJson
						.getString("invite_url_message");

				if (type == 1) {
					sendMessageToFBFriends(inviteUrl, inviteDetailString + " "
							+ inviteUrl);
				} else if (type == 2) {
					Intent intent = new Intent(mActivity,
							TwitterInviteActivity.class);
					intent.putExtra("invite_url", inviteDetailString + " "
							+ inviteUrl);
					startActivityForResult(intent, 1);
				} else if (type == 3) {
					Intent intent = new Intent(mActivity,
							ContactsActivity.class);
					intent.putExtra("invite_url", inviteDetailString + " "
							+ inviteUrl);
					startActivityForResult(intent, 1);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counters are reset before parsing, so a "populateEn" refresh counts again from zero instead
	 * of adding to the previous reply.
	 */
	private void parseResponse(String response, String method) {

		invitesData = new ArrayList<WinTo10>();
		floatingCoins = 0;
		acceptedInvitationCount = 0;
		shouldFloatCoins = false;

		try {

			JSONObject resultJson = new JSONObject(response);

			int flag = resultJson.getInt("flag");

			// flag 0 shows the server's message as a toast and changes nothing else on screen.
			if (flag == 0) {
				Toast.makeText(mActivity, resultJson.getString("message"),
						Toast.LENGTH_SHORT).show();
			} else if (flag == 1) {

				isWinner = resultJson.getInt("winner");
				// These values are not kept, but getInt and getString still throw when a key is
				// missing, which ends parsing in the catch below.
				resultJson.getInt("total_record");
				resultJson.getString("message");
				JSONArray data = resultJson.getJSONArray("data");

				JSONObject serverTimeObj = resultJson
						.getJSONObject("server_time");

				serverTime = serverTimeObj.getString("am_pm_timestamp");
				// Recorded next to serverTime so populateUI can later subtract the time that has
				// passed since this reply.
				serverTimeAt = SystemClock.elapsedRealtime();
				userSite = resultJson.getString("user_site");
				hour = Integer.parseInt(serverTimeObj
						.getString("remaining_hours"));
				minute = Integer.parseInt(serverTimeObj
						.getString("remaining_minutes"));
				second = Integer.parseInt(serverTimeObj
						.getString("remaining_seconds"));

				for (int i = 0; i < data.length(); i++) {

					JSONObject jsonObject = data.getJSONObject(i);
					String iMatrix = jsonObject.getString("imatrix_id");
					String dataTime = jsonObject.getString("datetime");
					String isActive = jsonObject.getString("is_active");
					String isAccepted = jsonObject.getString("is_accepted");
					String inviteUrl = jsonObject.getString("invite_url");
					int expired = 0;

					if (jsonObject.has("expired")) {
						expired = jsonObject.getInt("expired");
					}
					// Only the exact string "1" counts as active or accepted.
					if (isActive != null && isActive.equals("1")) {
						floatingCoins++;
					}
					if (isAccepted != null && isAccepted.equals("1")) {
						shouldFloatCoins = true;
					}

					if (isAccepted != null && isAccepted.equals("1")) {
						acceptedInvitationCount++;
					}

					// Icon i is set from this entry, and its tag keeps is_accepted for
					// setAcceptedImages.
					setMailImages(i, Integer.parseInt(isActive), expired,
							isAccepted, method);

					invitesData
							.add(new WinTo10(iMatrix, dataTime, isActive,
									isAccepted, inviteUrl, expired));
				}

				// Ten active invitations also lead to floating coins when none is accepted; the
				// check runs before the cap, so it needs exactly ten.
				if (!(shouldFloatCoins) && floatingCoins == 10) {
					shouldFloatCoins = true;
				}

				if (floatingCoins > 10) {
					floatingCoins = 10;
				}

				if (acceptedInvitationCount > 10) {
					acceptedInvitationCount = 10;
				}

				acceptedInvitationLabel.setText("You have "
						+ acceptedInvitationCount + " accepted invitations!");
				liveInvitationLabel.setText("You have " + floatingCoins
						+ " live invitations");

				// Only the initial list runs the animations: the mail slide, then either the
				// winner path or the countdown. A "populateEn" refresh has already set check icons
				// in setMailImages and only closes the loading dialog.
				if (method.equals("ListInvites")) {

					slideRight();
					if (isWinner == 1) {

						// The 20 tokens come back one per floating coin in animateDiagonalPan.
						totalTokensInt = totalTokensInt - 20;
						balance.setText(String.valueOf(totalTokensInt));

						// After 3000 ms, while the loading dialog stays open, the idle coin fade
						// and circle rotation are stopped and the in-between animation starts
						// without the countdown.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								Utils.dismissLoadingDialog();
								if (!isFragmentRunning)
									return;
								alphaAnim.cancel();
								alphaAnim.reset();
								coinImage.clearAnimation();
								alphaAnim = null;
								rotationAnimation.cancel();
								rotationAnimation.reset();
								rotationAnimation = null;
								greenCircle.clearAnimation();
								greenCircle.setVisibility(View.GONE);
								showInBetweenAnim();
							}
						}, 3000);
					} else {

						balance.setText(String.valueOf(totalTokensInt));
						Utils.dismissLoadingDialog();
						populateUI();
					}
				} else {
					Utils.dismissLoadingDialog();
				}
			}
		} catch (Exception e) {
			Utils.dismissLoadingDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Active invitations get the active icon, the rest the plain one. On a "populateEn" refresh
	 * accepted invitations get the check icon at once, while for "ListInvites" the tag lets
	 * setAcceptedImages add it after the slide.
	 */
	private void setMailImages(int index, int isActive, int isExpired,
			String isAccepted, String method) {

		ImageView mailIcon = getMailIconImageView(index);

		if (isExpired == 1) {
			mailIcon.setImageResource(R.drawable.mail_icon_win);
		}

		if (isActive == 1) {
			mailIcon.setImageResource(R.drawable.mail_icon_active_win);
		} else {
			mailIcon.setImageResource(R.drawable.mail_icon_win);
		}

		if (method.equals("populateEn") && isAccepted.equals("1")) {
			mailIcon.setImageResource(R.drawable.mail_icon_check_win);
		}

		mailIcon.setTag(isAccepted);
	}

	/**
	 * Computes the time from the server's clock to the next midnight and starts the countdown with
	 * it. datetime is today at the server's hour, minute and second; calendar is 12 AM on the next
	 * day, and Calendar's lenient fields roll a day past month end into the next month. Any
	 * parsing failure is printed and no countdown starts.
	 */
	private void populateUI() {

		try {
			// The first space-separated token is not used; the second must be the time as
			// hour:minute:second.
			StringTokenizer stringTokenizer = new StringTokenizer(serverTime,
					" ");
			String dateTime = stringTokenizer.nextToken();
			String timePart = stringTokenizer.nextToken();

			StringTokenizer stringTokenizer1 = new StringTokenizer(timePart, " ");
			String time = stringTokenizer1.nextToken();

			StringTokenizer stringTokenizer2 = new StringTokenizer(time, ":");

			int serverHour = Integer.parseInt(stringTokenizer2.nextToken());
			int serverMinute = Integer.parseInt(stringTokenizer2.nextToken());
			int serverSecond = Integer.parseInt(stringTokenizer2.nextToken());

			Calendar datetime = Calendar.getInstance();
			datetime.set(Calendar.HOUR_OF_DAY, serverHour);
			datetime.set(Calendar.MINUTE, serverMinute);
			datetime.set(Calendar.SECOND, serverSecond);

			/* Next day time */
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.DATE, datetime.get(Calendar.DAY_OF_MONTH) + 1);
			calendar.set(Calendar.HOUR, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.AM_PM, Calendar.AM);

			long nextDayTimeValue = calendar.getTimeInMillis();
			long currentTimeValue = datetime.getTimeInMillis();
			// With a server time of 09:30:00, midnight is 14.5 hours away, 52,200,000 ms; if the
			// reply came 10 minutes ago, 600,000 ms is taken off below and the countdown starts at
			// 51,600,000 ms, shown as 14:20:00.
			long timer = Math.abs(nextDayTimeValue - currentTimeValue);
			// The time since the server's reply counts off, so a reset after a countdown or an
			// animation runs to the next midnight and does not repeat the first duration.
			long day = TimeUnit.DAYS.toMillis(1);
			timer = timer - (SystemClock.elapsedRealtime() - serverTimeAt) % day;
			// If more than that span has passed, a day is added so the countdown stays positive
			// and aims at the following midnight.
			if (timer <= 0)
				timer = timer + day;

			startCountDownTimer(timer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts down in one-second ticks, writing the remainder as hours, minutes and seconds;
	 * 51,600,000 ms shows 14:20:00 and 3,725,000 ms shows 01:02:05.
	 */
	private void startCountDownTimer(long timer) {

		timerCounter.setVisibility(View.VISIBLE);

		countDownTimer = new CountDownTimer(timer, 1000) {

			@Override
			public void onTick(long millis) {

				if (!isFragmentRunning || timerCounter == null)
					return;
				timerCounter.setText(String.format(
						"%02d:%02d:%02d",
						TimeUnit.MILLISECONDS.toHours(millis),
						TimeUnit.MILLISECONDS.toMinutes(millis)
								- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
										.toHours(millis)),
						TimeUnit.MILLISECONDS.toSeconds(millis)
								- TimeUnit.MINUTES
										.toSeconds(TimeUnit.MILLISECONDS
												.toMinutes(millis))));
			}

			@Override
			public void onFinish() {

				Log.i("check", "In on Finish,,,");

				// Skipped when the fragment has stopped or the timer view is already hidden.
				if (timerCounter.getVisibility() == View.VISIBLE
						&& isFragmentRunning) {

					timerCounter.setText("00:00:00");
					timerCounter.setVisibility(View.GONE);
					timerPointer.setVisibility(View.GONE);

					// If the circle has already stopped, the in-between animation starts now;
					// while it still turns, isTimerCompleted defers the start to its next repeat.
					if (rotationAnimation != null
							&& rotationAnimation.hasEnded()) {
						isTimerCompleted = false;
						showInBetweenAnim();
					} else {
						isTimerCompleted = true;
					}
				}
			}
		};

		countDownTimer.start();
	}

	/**
	 * A failed request closes the loading dialog and shows a general error dialog.
	 */
	@Override
	public void processError() {

		Utils.dismissLoadingDialog();
		Utils.showErrorDialog(mActivity, "Error",
				"Something went wrong, Try Again Later!");

	}

	/**
	 * Dialog with three invite channels plus cancel. Each channel button closes the dialog and
	 * stores type before sendInvites, because the channel is read only when the server's reply
	 * arrives.
	 */
	public void showMessageDialog() {

		FlurryAgent.logEvent("LOOTHUB_10_TO_WIN_INVITATION");
		final Dialog dialog = new Dialog(mActivity, R.style.DialogTheme);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.send_invitation_layout);

		TextView invitationExplanation = (TextView) dialog
				.findViewById(R.id.lbl_invitation_explanation);
		TextView link = (TextView) dialog.findViewById(R.id.lbl_link);
		Button fbInvitation = (Button) dialog
				.findViewById(R.id.btn_invitation_fb);
		Button twitterInvitation = (Button) dialog
				.findViewById(R.id.btn_invitation_twitter);
		Button smsInvitation = (Button) dialog
				.findViewById(R.id.btn_invitation_sms);
		Button cancelInvitation = (Button) dialog
				.findViewById(R.id.btn_invitation_cancel);

		invitationExplanation
				.setText("IMPORTANT: To prevent spam, you will only be allowed to send one invite at a time.");
		// The link label is hidden, though its tap handler is still set below.
		link.setVisibility(View.GONE);

		link.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Utils.openBrowserForInstall(mActivity, userSite);
			}
		});

		fbInvitation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				type = 1;
				sendInvites();
			}
		});

		twitterInvitation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				type = 2;
				sendInvites();
			}
		});

		smsInvitation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				type = 3;
				sendInvites();
			}
		});

		cancelInvitation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Ends the idle state and plays the in-between animation. If the background thread failed or
	 * has not yet set an AnimationDrawable, the frames come from startInBetweenAnimWithHandler,
	 * which ends with endInBetweenTask; otherwise the drawable starts on the view's next message
	 * with a sound, and endInBetweenAnim runs 2500 ms later.
	 */
	private void showInBetweenAnim() {

		timerCounter.setVisibility(View.GONE);
		timerPointer.setVisibility(View.GONE);
		greenCircle.setVisibility(View.GONE);

		if (alphaAnim != null) {
			alphaAnim.reset();
			if (coinImage.getAnimation() != null) {
				coinImage.getAnimation().reset();
			}
			coinImage.clearAnimation();
			alphaAnim = null;
		}

		coinImageInBetween.setVisibility(View.VISIBLE);

		if (isOutOfMemory) {
			startInBetweenAnimWithHandler();
		} else {

			if (!(coinImageInBetween.getBackground() instanceof AnimationDrawable)) {
				startInBetweenAnimWithHandler();
				return;
			}

			glowInBetween = (AnimationDrawable) coinImageInBetween
					.getBackground();
			coinImageInBetween.post(new Runnable() {

				@Override
				public void run() {
					coinImage.setVisibility(View.GONE);
					if (glowInBetween != null) {
						startSoundEffect(R.raw.timer_completed);
						glowInBetween.start();
					}
				}
			});

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					endInBetweenAnim();
				}
			}, 2500);
		}
	}

	/**
	 * Continues after the in-between animation: the coin flip starts, then either coins float, or
	 * flipTask is stopped and the idle state and countdown restart at once.
	 */
	private void endInBetweenAnim() {

		if (isFragmentRunning) {

			flipAnimation();
			if (shouldFloatCoins) {
				// Always twenty coins, whatever the invitation counts.
				addFloatingCoinsFromLayout(1, 20);
			} else {
				if (flipHandler != null) {
					flipHandler.removeCallbacks(flipTask);
				}
				resetDataAfterWinner();
			}
		}
	}

	/**
	 * Kept as a field so the frame-by-frame path can post it after its last frame; onDestroyView
	 * sets it to null.
	 */
	Runnable endInBetweenTask = new Runnable() {

		@Override
		public void run() {

			endInBetweenAnim();
		}
	};

	/**
	 * Frame-by-frame replacement for the in-between AnimationDrawable: parrot_inbetween00 to
	 * parrot_inbetween48 at 50 ms each, about 2.45 s. The endInBetweenTask field then ends the
	 * sequence, matching the 2500 ms delay on the drawable path.
	 */
	private void startInBetweenAnimWithHandler() {

		Handler handler = new Handler();
		Runnable inBetweenTask = new Runnable() {

			private static final int DELAY = 50;
			private final static int MAX = 49;
			private int current = 0;

			@Override
			public void run() {

				if (isFragmentRunning) {

					Resources resources = mActivity.getResources();
					Log.i("LH",
							"parrot_inbetween"
									+ String.format("%02d", current));
					// getIdentifier finds the frame by name at run time; for current 7 the name is
					// parrot_inbetween07. Resources.getDrawable throws if no such drawable exists.
					final int id = resources.getIdentifier(
							"parrot_inbetween"
									+ String.format("%02d", current),
							"drawable", mActivity.getPackageName());
					Drawable drawable = resources.getDrawable(id);
					coinImageInBetween.setBackgroundDrawable(drawable);

					// After frame 48 the next post is endInBetweenTask, not this one, so the
					// sequence plays once.
					if ((current + 1) < MAX) {
						handler.postDelayed(this, DELAY);
					} else {
						handler.postDelayed(endInBetweenTask, DELAY);
					}

					current = (current + 1) % MAX;
				}
			}
		};

		handler.post(inBetweenTask);
	}

	/**
	 * Frame loop for the coin flip when the animation-list could not be loaded: it shows
	 * rotating_parrot052 to rotating_parrot072 every 90 ms and repeats them, about 1.9 s per
	 * cycle. At 72 the check sets current to 51 and the increment makes it 52 again. It reposts
	 * itself until flipHandler.removeCallbacks runs, from the last coin, endInBetweenAnim or
	 * onDestroyView.
	 */
	Runnable flipTask = new Runnable() {

		private static final int DELAY = 90;
		private final static int MAX = 73;
		private int current = 52;

		@Override
		public void run() {

			if (isFragmentRunning) {

				final Resources resources = mActivity.getResources();
				Log.i("ROtating parrot", "rotating_parrot0" + current);
				final int id = resources.getIdentifier("rotating_parrot0"
						+ current, "drawable", mActivity.getPackageName());
				Drawable drawable = resources.getDrawable(id);
				coinImage.setBackgroundDrawable(drawable);

				if ((current + 1) >= MAX) {
					Log.i("ROtating\u00a0parrot", "Limit Reached........");
					current = 51;
				}

				flipHandler.postDelayed(this, DELAY);
				current = (current + 1) % MAX;
			}
		}
	};

	/**
	 * Fallback for flipAnimation: shows the coin, fixes the in-between image and starts flipTask
	 * on a new Handler, kept in flipHandler so the removal code can stop it.
	 */
	private void startInFlipAnimWithHandler() {

		coinImage.setVisibility(View.VISIBLE);
		coinImageInBetween
				.setBackgroundResource(R.drawable.parrot_inbetween49);
		flipHandler = new Handler();
		flipHandler.post(flipTask);
	}

	/**
	 * Returns to the idle state: hides the in-between view, stops the flip drawable, restarts the
	 * coin fade and circle rotation, and starts a new countdown from the saved server time.
	 */
	private void resetDataAfterWinner() {

		coinImageInBetween.setVisibility(View.INVISIBLE);
		if (flipAnimation != null) {
			flipAnimation.stop();
		}
		coinImage.clearAnimation();

		startAlphaAnimOnCoin();
		rotateAnimationWhole();
		populateUI();
	}

	/**
	 * Shares the invite as a link with the message as its description; the result reaches the
	 * callback registered in init through callbackManager.
	 */
	private void sendMessageToFBFriends(String inviteUrl,
			String inviteDetailString) {

		ShareLinkContent linkContent = new ShareLinkContent.Builder()
				.setContentDescription(inviteDetailString)
				.setContentUrl(Uri.parse(inviteUrl)).build();

		messageDialog.show(linkContent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 belongs to the Twitter and contacts activities; on RESULT_OK with a
		// "result" extra that is true or absent, the list is fetched again as "populateEn" to show
		// new check icons.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			boolean result = data.getBooleanExtra("result", true);
			if (result) {
				listInvites("populateEn");
			}
		}

		// Share dialog results also arrive here and are passed on to the callback manager.
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Plays a sound on a new MediaPlayer each call, released when playback completes, so
	 * overlapping calls play together.
	 */
	private void startSoundEffect(int sound) {

		try {
			MediaPlayer player = MediaPlayer.create(mActivity, sound);
			player.setLooping(false);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * The flag is cleared first so pending Runnables skip their view work; then animations,
	 * flipTask and the countdown are cancelled and the view fields set to null.
	 */
	@Override
	public void onDestroyView() {

		super.onDestroyView();
		Log.i("LH", "On destroy");

		if (thread != null) {
			thread.interrupt();
		}
		thread = null;

		isFragmentRunning = false;

		if (blinkAnim != null) {
			blinkAnim.cancel();
		}

		blinkAnim = null;

		if (timerAnimSet != null) {
			timerAnimSet.cancel();
		}

		timerAnimSet = null;

		if (alphaAnim != null) {
			alphaAnim.cancel();
		}

		alphaAnim = null;

		if (rotationAnimation != null) {
			rotationAnimation.cancel();
		}

		rotationAnimation = null;

		if (invitesData != null) {
			invitesData.clear();
		}

		if (flipHandler != null) {
			// removeCallbacks needs the same flipTask instance, so it runs before flipTask is set
			// to null.
			flipHandler.removeCallbacks(flipTask);
		}

		flipHandler = null;
		flipTask = null;
		invitesData = null;
		mailIcon1 = null;
		mailIcon2 = null;
		mailIcon3 = null;
		mailIcon4 = null;
		mailIcon5 = null;
		mailIcon6 = null;
		mailIcon7 = null;
		mailIcon8 = null;
		mailIcon9 = null;
		mailIcon10 = null;
		coin1 = null;
		coin2 = null;
		coin3 = null;
		coin4 = null;
		coin5 = null;
		coin6 = null;
		coin7 = null;
		coin8 = null;
		coin9 = null;
		coin10 = null;
		coin11 = null;
		coin12 = null;
		coin13 = null;
		coin14 = null;
		coin15 = null;
		coin16 = null;
		coin17 = null;
		coin18 = null;
		coin19 = null;
		coin20 = null;
		mailContainerTop = null;
		mailContainer = null;
		greenCircle = null;
		coinImageInBetween = null;
		coinImage = null;
		acceptedInvitationLabel = null;
		liveInvitationLabel = null;
		timerCounter = null;
		callbackManager = null;
		messageDialog = null;

		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

		countDownTimer = null;
		endInBetweenTask = null;
	}

	/**
	 * parentLayout is kept past onDestroyView so Utils.unbindDrawables can release its drawables
	 * here, after which a garbage collection is requested.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity = null;
		Utils.unbindDrawables(parentLayout);
		parentLayout = null;
		System.gc();
	}
}
