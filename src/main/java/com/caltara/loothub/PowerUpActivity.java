/*
 * Shows a member's progress towards ten premium gamers, plays a staged reward animation when the
 * server says so, and lets the member share an invitation link. onCreate turns away free users;
 * for others, init binds the views and calls getPowerUpDetails, whose JSON reply reaches
 * processFinish. From the member count and the animation flags in that reply, processFinish picks
 * one of three paths: the full power-up with a token count-up, the half-rocket celebration, or
 * icon lighting only. Each step is chained through Handler delays, Timer tasks and animation or
 * GIF completion listeners, and each one checks isActivityRunning, which onDestroy clears.
 */
package com.caltara.loothub;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.flurry.android.FlurryAgent;
import com.caltara.loothub.utilities.AppConstants;
import com.caltara.loothub.utilities.Utils;
import com.caltara.loothub.web.AsyncResponse;
import com.caltara.loothub.web.WebRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PowerUpActivity extends Activity implements View.OnClickListener,AsyncResponse{

	/**
	 * The ten mail icons are reached by index 0 to 9 through getMailIconImageView, which
	 * setAcceptedImages uses to light one icon per premium gamer.
	 */
	ImageView mailIcon1,mailIcon2,mailIcon3,mailIcon4,mailIcon5,mailIcon6,mailIcon7,mailIcon8,mailIcon9,mailIcon10;
	ImageView imgCoinPower;
	ImageView sendInvitation,backIcon;
	ImageView imgYouPoweredUp,imgBurstingLight;

	GifImageView gifImageView,gifImageViewTokens;
	TextView lblDesc,balanceTV;
	
	View parentContainer,mailContainer,mailContainerTop,blackLayer;
	/**
	 * Frame animations for the spinning coin and the page background, set up in startPowerUpAnim
	 * and stopped and nulled 4620 ms later or in onDestroy.
	 */
	AnimationDrawable powerUpAnim,bgAnim;
	/**
	 * The endless spin of the bursting light; it is kept in a field so the final GIF listeners can
	 * reset and cancel it.
	 */
	Animation rotationAnimation;


	/**
	 * Cleared in onDestroy; every delayed runnable, Timer task and listener checks it, so steps
	 * still pending after the screen closes do nothing or cancel themselves.
	 */
	boolean isActivityRunning=true;
	/**
	 * Only ever increased, so zoomInText1 starts on the first repeat of the rotation and at most
	 * once per screen instance.
	 */
	int counter=0;
	/**
	 * Set by processFinish to 1000 or 500 on the full power-up path; it chooses the coin GIF and
	 * bounds the balance count-up.
	 */
	int tokensToAdd=0;
	/**
	 * The balance read from preferences in init; the count-up adds to it and never changes it.
	 */
	int currentTokensValue=0;
	int counterForTokens=0;
	/**
	 * Counts the tick sounds; the tick Timer cancels itself once this reaches 10.
	 */
	int ticksPlayed=0;
	/**
	 * Set when the server reports ten or more gamers with animation1 "false", so setAcceptedImages
	 * lights the icons but skips the celebration.
	 */
	boolean powerUpDone=false;

	MessageDialog messageDialog;
	/**
	 * Receives activity results from onActivityResult so the Facebook message dialog can report
	 * success, cancel or error.
	 */
	CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_up);

		FlurryAgent.logEvent("LOOTHUB_POWER_UP_SCREEN");

		String uType = Utils.getDataFromPreferences("user_type", "", PowerUpActivity.this);

		if(uType.equals("f")){
			showErrorDialog(PowerUpActivity.this,"Error","You need to be a premium gamer to be able to unlock Power Up");
		}else{
			init();
		}

	}

	private void init(){

		callbackManager = CallbackManager.Factory.create();
	    messageDialog = new MessageDialog(this);

		mailIcon1=(ImageView)findViewById(R.id.mail_icon1);
		mailIcon2=(ImageView)findViewById(R.id.mail_icon2);
		mailIcon3=(ImageView)findViewById(R.id.mail_icon3);
		mailIcon4=(ImageView)findViewById(R.id.mail_icon4);
		mailIcon5=(ImageView)findViewById(R.id.mail_icon5);

		mailIcon6=(ImageView)findViewById(R.id.mail_icon6);
		mailIcon7=(ImageView)findViewById(R.id.mail_icon7);
		mailIcon8=(ImageView)findViewById(R.id.mail_icon8);
		mailIcon9=(ImageView)findViewById(R.id.mail_icon9);
		mailIcon10=(ImageView)findViewById(R.id.mail_icon10);

		imgCoinPower=(ImageView)findViewById(R.id.img_coin_power);

		imgYouPoweredUp=(ImageView)findViewById(R.id.imgYouPoweredUp);
		imgBurstingLight=(ImageView)findViewById(R.id.imgBurstingLight);

		gifImageView=(GifImageView)findViewById(R.id.gifImageView);
		gifImageViewTokens=(GifImageView)findViewById(R.id.gifImageViewTokens);

		TextView userName = (TextView)findViewById(R.id.txt_user_name);
		TextView id = (TextView)findViewById(R.id.txt_id);
		balanceTV = (TextView)findViewById(R.id.cashable_points);

		lblDesc=(TextView)findViewById(R.id.lblDesc);

		sendInvitation=(ImageView)findViewById(R.id.btn_send_invitation);
		backIcon=(ImageView)findViewById(R.id.img_back);

		parentContainer=findViewById(R.id.parent_container);
		mailContainer=findViewById(R.id.mail_container);
		mailContainerTop=findViewById(R.id.mail_container_top);

		blackLayer=findViewById(R.id.blackLayer);

		backIcon.setOnClickListener(this);
		sendInvitation.setOnClickListener(this);

		userName.setText("User Name : "+Utils.getDataFromPreferences("user_name", "", PowerUpActivity.this));
		
		id.setText("ID : "+Utils.getDataFromPreferences("imatrix_id", "", PowerUpActivity.this));

		balanceTV.setText(Utils.getDataFromPreferences("total_tokens", "0", PowerUpActivity.this));

		// The stored total_tokens must hold a whole number; Integer.parseInt throws
		// NumberFormatException on anything else, and "0" is used when the key is missing.
		currentTokensValue=Integer.parseInt(Utils.getDataFromPreferences("total_tokens", "0", PowerUpActivity.this));

		getPowerUpDetails();
		
		// The callback only logs; no screen state changes on success, cancel or error.
		messageDialog.registerCallback(
			    callbackManager,
			    new FacebookCallback<Sharer.Result>() {
			        @Override
			        public void onSuccess(Sharer.Result result) {
						Log.i("LH","In On success");
			        }

			        @Override
			        public void onCancel() {
			        	Log.i("LH","On Cancel");

			        }

			        @Override
			        public void onError(FacebookException e) {
			        	Log.i("LH",e.getMessage());

			        }
			    });
	}

	/**
	 * getPowerUpDetails method fetches data from server to show it on power up page.
	 */
	public void getPowerUpDetails(){
		String iMatrixId = Utils.getDataFromPreferences("imatrix_id", "", PowerUpActivity.this);
		String url = "https://network.example/hub/functions/api/page.php";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("method", "PowerUp"));
		nameValuePairs.add(new BasicNameValuePair("member_id", iMatrixId));
		WebRequest webService = new WebRequest(PowerUpActivity.this, PowerUpActivity.this, url, AppConstants.RequestType.POST, "PowerUp", nameValuePairs);

		if(!Utils.isInternetConnected(PowerUpActivity.this)){
			Utils.buildDialog(PowerUpActivity.this).show();
		}else{
			Utils.showLoadingDialog(PowerUpActivity.this);
			webService.execute();
		}
	}

	/**
	 * Runs the full power-up: coin and background frame animations, ten ticks 420 ms apart, and
	 * the mail row sliding in. At 4620 ms, which is eleven tick periods, it lights the icons and
	 * stops the frame animations, and setAcceptedImages then starts the celebration.
	 */
	private void startPowerUpAnim(final int premiumMemberCount){
		imgCoinPower.setBackgroundResource(R.anim.rotating_powerup_anim);
		parentContainer.setBackgroundResource(R.anim.bg_power_up_anim);

		// The casts need both resources to be animation-lists, because setBackgroundResource turns
		// those into AnimationDrawable backgrounds.
		powerUpAnim=(AnimationDrawable)imgCoinPower.getBackground();
		bgAnim=(AnimationDrawable)parentContainer.getBackground();

		// The start is posted to each view's queue so it runs after the view is attached, not
		// while onCreate-time work is still going on.
		imgCoinPower.post(new Runnable() {
			public void run() {
				if(powerUpAnim!=null)
					powerUpAnim.start();
			}
		});

		parentContainer.post(new Runnable() {
			public void run() {
				if(bgAnim!=null)
					bgAnim.start();
			}
		});

		// Plays the tick sound ten times while the power-up animation runs
		final Timer timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {

				if(isActivityRunning){
					startSoundEffect(R.raw.power_tick);
					ticksPlayed++;
					if(ticksPlayed>=10){
						timer.cancel();
					}
				}else{
					timer.cancel();
				}
			}
		}, 0, 420);

		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if(isActivityRunning){
					setAcceptedImages(premiumMemberCount,false);

					if(powerUpAnim!=null)
						powerUpAnim.stop();
					if(bgAnim!=null)
						bgAnim.stop();
					if(parentContainer!=null)
						parentContainer.clearAnimation();
					if(imgCoinPower!=null)
						imgCoinPower.clearAnimation();


					powerUpAnim=null;
					bgAnim=null;
				}

			}
		},4620 );

		// shouldStartAccepted is false here because the 4620 ms handler above lights the icons;
		// passing true would light them twice.
		animOnMainContainer(premiumMemberCount,false,false);
	}

	/**
	 * Shows the bursting light spinning once a second without end; the spin is the clock that
	 * starts the text zoom on its first repeat.
	 */
	private void rotateAnimationWhole(final boolean halfRocket){

		imgBurstingLight.setVisibility(View.VISIBLE);

		rotationAnimation=AnimationUtils.loadAnimation(this, R.anim.rotate_whole);
		rotationAnimation.setDuration(1000);
		rotationAnimation.setRepeatCount(Animation.INFINITE);
		imgBurstingLight.startAnimation(rotationAnimation);

		rotationAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}
			public void onAnimationRepeat(Animation animation) {

				// The first repeat arrives about 1000 ms after the spin starts, so the text zoom
				// begins about a second into the celebration.
				if(counter==0){
					zoomInText1(halfRocket);
				}
				counter++;

			}
			public void onAnimationEnd(Animation animation) {

			}
		});
	}

	/**
	 * First stage of the "powered up" text; 1300 ms later zoomInText2 plays the second stage, and
	 * 1000 ms after that the confetti starts.
	 */
	private void zoomInText1(final boolean halfRocket){

		imgYouPoweredUp.setVisibility(View.VISIBLE);
		Animation animZoomimIn=AnimationUtils.loadAnimation(this, R.anim.scale_zoom_in_1);
		imgYouPoweredUp.startAnimation(animZoomimIn);

		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {

				if(isActivityRunning){
					zoomInText2(halfRocket);
				}
			}
		},1300);

	}

	private void zoomInText2(final boolean halfRocket){
		Animation animZoomimIn=AnimationUtils.loadAnimation(this, R.anim.scale_zoom_in_2);
		imgYouPoweredUp.startAnimation(animZoomimIn);

		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if(isActivityRunning){
					imgYouPoweredUp.setVisibility(View.GONE);
					imgYouPoweredUp.clearAnimation();
					startGifConfetti(halfRocket);
				}

			}
		},1000 );

	}

	private void slideButtonToBottom(){
		// Moves the invite button down by the full height of the parent, which takes it below the
		// visible area, and hides it when the move ends so it can't be tapped during the
		// celebration.
		sendInvitation.animate().translationY(parentContainer.getHeight()).alpha(1.0f).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				sendInvitation.setVisibility(View.INVISIBLE);
			}
		});
	}

	private void slideButtonToTop(){
		// Made visible before the move so the button is seen sliding back to its laid-out position
		// at translation 0.
		sendInvitation.setVisibility(View.VISIBLE);	
		sendInvitation.animate().translationY(0).alpha(1.0f).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
	}

	/**
	 * Hides the description and the invite button, dims the page with the black layer and plays
	 * the confetti GIF, whose completion listener starts the rocket.
	 */
	private void startGifConfetti(final boolean halfRocket){
		startSoundEffect(R.raw.sound_confetti);

		lblDesc.setVisibility(View.INVISIBLE);
		slideButtonToBottom();
		blackLayer.setVisibility(View.VISIBLE);
		gifImageView.setVisibility(View.VISIBLE);
		gifImageView.setImageResource(R.drawable.phase3_confetti);

		// The cast needs phase3_confetti to be a GIF that GifImageView decodes into a GifDrawable.
		GifDrawable gifDrawable = (GifDrawable)gifImageView.getDrawable();
		gifDrawable.addAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationCompleted(int loopNumber) {
				if(isActivityRunning)
					startGifRocket(halfRocket);
			}
		});
	}

	private void startGifRocket(final boolean toPlayHalfRocket){
		// Replaces the coin's frame-animation background with a single still frame.
		imgCoinPower.setBackgroundResource(R.drawable.circle_new_00);			

		gifImageView.setVisibility(View.VISIBLE);

		// The half rocket brings the black layer back and ends the whole sequence in its own
		// completion listener; the full rocket instead hands over to the token GIF and the balance
		// count-up.
		if(toPlayHalfRocket){
			blackLayer.setVisibility(View.VISIBLE);
			gifImageView.setImageResource(R.drawable.rocket_halfway2);
		}else{
			gifImageView.setImageResource(R.drawable.rocket_only);
		}

		GifDrawable gifDrawable = (GifDrawable)gifImageView.getDrawable();
		gifDrawable.addAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationCompleted(int loopNumber) {

				if(!isActivityRunning)
					return;
				// Half-rocket teardown: it stops the spin, hides the overlays and light, shows the
				// description and brings the invite button back. showTokenAdditionGif does the
				// same on the full path.
				if(toPlayHalfRocket){
					if(rotationAnimation!=null){
						rotationAnimation.reset();
						rotationAnimation.cancel();
					}
					rotationAnimation=null;
					gifImageView.setVisibility(View.GONE);
					blackLayer.setVisibility(View.GONE);
					imgBurstingLight.clearAnimation();

					lblDesc.setVisibility(View.VISIBLE);
					imgBurstingLight.setVisibility(View.GONE);

					slideButtonToTop();
				}

				gifImageView.setVisibility(View.GONE);

			}
		});

		// Full-path timeline from rocket start: the token GIF appears at 1800 ms and the count-up
		// starts at 2200 ms. For tokensToAdd 1000 the count-up runs 101 steps, about 5 s.
		if(!toPlayHalfRocket){

			Handler handler=new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					if(isActivityRunning)
						showTokenAdditionGif();
				}
			}, 800+1000);


			// Counts the displayed balance up in steps of 10 and stores the final value
			final Timer t = new Timer();
			// Runs on a Timer thread, so only the text update is posted to the UI thread. The
			// count starts at 2200 ms and steps every 50 ms. For tokensToAdd 500 it shows current+0,
			// +10, … +500 (51 steps, about 2.5 s), then saves current+500.
			t.scheduleAtFixedRate(new TimerTask() {
				public void run() {

					// Taken before counterForTokens is increased, so the first value shown is the
					// unchanged balance, and the UI runnable reads these copies, not the counter.
					final int newVal=currentTokensValue+counterForTokens;
					final int step=counterForTokens;

					runOnUiThread(new Runnable() {
						public void run() {
							// The coin sound plays on every fifth step, when step is 0, 50, 100
							// and so on, so 500 tokens gives 11 sounds and 1000 tokens gives 21.
							if(step%50==0){
								startSoundEffect(R.raw.coin_collect);
							}

							balanceTV.setText(String.valueOf(newVal));

						}
					});


					counterForTokens=counterForTokens+10;

					// Strict comparison, so the step equal to tokensToAdd is still shown and saved
					// before cancelling. A tokensToAdd that is not a multiple of 10 would save the
					// last multiple of 10 below it.
					if(counterForTokens>tokensToAdd){
						t.cancel();
						Utils.saveDataInPreferences("total_tokens", String.valueOf(newVal), PowerUpActivity.this);
					}
				}
			}, 2200, 50);
		}

	}

	/**
	 * Its completion listener ends the full power-up, so the screen is restored after the coin GIF
	 * plays even if the count-up is still running.
	 */
	private void showTokenAdditionGif(){
		gifImageViewTokens.setVisibility(View.VISIBLE);

		// processFinish only ever sets tokensToAdd to 1000 or 500, so no other value has a GIF.
		if(tokensToAdd==1000){
			gifImageViewTokens.setImageResource(R.drawable.coins_1000_gif);	
		}else if(tokensToAdd==500){
			gifImageViewTokens.setImageResource(R.drawable.coins_500_gif);	
		}

		// The cast needs the coin resource to be a GIF; it relies on tokensToAdd being 1000 or
		// 500, which sets a GIF drawable above.
		GifDrawable gifImageViewTokensDrawable = (GifDrawable)gifImageViewTokens.getDrawable();
		gifImageViewTokensDrawable.addAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationCompleted(int loopNumber) {		
				if(!isActivityRunning)
					return;
				if(rotationAnimation!=null){
					rotationAnimation.reset();
					rotationAnimation.cancel();
				}
				rotationAnimation=null;
				gifImageView.setVisibility(View.GONE);
				gifImageViewTokens.setVisibility(View.GONE);
				blackLayer.setVisibility(View.GONE);
				imgBurstingLight.clearAnimation();

				lblDesc.setVisibility(View.VISIBLE);
				imgBurstingLight.setVisibility(View.GONE);

				slideButtonToTop();
			}
		});
	}

	private void showCustomMessageDialog(){
		// Non-cancelable notice that only its OK button dismisses; unlike showErrorDialog it
		// leaves the screen open.
		String msg="You have 5 more days to get your 10 Premium Gamers and will receive 500 tokens. If you get your 10 Premium Gamers in the remaining 5 additional days.";

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Please Wait!");
		builder.setCancelable(false);
		builder.setMessage(msg);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Slides the mail row in from the side. Only when shouldStartAccepted is true does it light
	 * the icons after the slide, passing halfRocket on to setAcceptedImages.
	 */
	private void animOnMainContainer(final int premiumMemberCount,final boolean shouldStartAccepted, final boolean halfRocket){

		mailContainerTop.setVisibility(View.VISIBLE);
		final Animation slideLeft = AnimationUtils.loadAnimation(this, R.anim.translate_left);
		mailContainer.startAnimation(slideLeft);

		slideLeft.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {

				if(isActivityRunning){

					// Cancelling, resetting and clearing detaches the finished slide from
					// mailContainer before the icon lighting begins.
					slideLeft.cancel();
					slideLeft.reset();

					mailContainer.clearAnimation();

					if(shouldStartAccepted){
						setAcceptedImages(premiumMemberCount,halfRocket);
					}
				}
			}
		});
	}

	/**
	 * Icon i lights at 300 + 200·i ms, and the celebration check runs 100 ms after the last slot.
	 * With 10 gamers the icons light from 300 to 2100 ms and the check runs at 2400 ms; with 3
	 * they light at 300, 500 and 700 ms and the check runs at 1000 ms.
	 */
	private void setAcceptedImages(final int premiumMemberCount,final boolean halfRocket){

		int delayTime=300;

		// ten icons: from ten premium gamers on, all ten are lit
		for(int i=0;i<premiumMemberCount && i<10;i++){

			ImageView mailIcon=getMailIconImageView(i);
			setHandler(mailIcon,delayTime);

			delayTime=delayTime+200;
		}

		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {

				if(isActivityRunning){
					// The celebration starts at ten or more gamers or on the half-rocket path,
					// unless powerUpDone says the power-up was already given. With zero gamers and
					// halfRocket true it starts at 400 ms without lighting any icon.
					if(premiumMemberCount>=10 || halfRocket){
						if(powerUpDone==false){
							startSoundEffect(R.raw.timer_completed);
							rotateAnimationWhole(halfRocket);	
						}	
					}
				}
			}
		}, delayTime+100 );

	}

	/**
	 * A separate Handler post for each icon, so every icon gets its own delay and its own tick
	 * sound.
	 */
	private void setHandler(final ImageView mailIcon, int delayTime){
		Handler h=new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				if(isActivityRunning){
					startSoundEffect(R.raw.mail_icon_tick);	
					mailIcon.setImageResource(R.drawable.gamer_active);
				}
			}
		}, delayTime );
	}

	/**
	 * Returns null for any index outside 0 to 9; the loop in setAcceptedImages stops at 10, so it
	 * never asks for one.
	 */
	private ImageView getMailIconImageView(int i){
		ImageView mailIcon=null;

		switch (i) {
		case 0:
			mailIcon=mailIcon1;
			break;
		case 1:
			mailIcon=mailIcon2;
			break;
		case 2:
			mailIcon=mailIcon3;
			break;
		case 3:
			mailIcon=mailIcon4;
			break;	
		case 4:
			mailIcon=mailIcon5;
			break;
		case 5:
			mailIcon=mailIcon6;
			break;
		case 6:
			mailIcon=mailIcon7;
			break;
		case 7:
			mailIcon=mailIcon8;
			break;
		case 8:
			mailIcon=mailIcon9;
			break;
		case 9:
			mailIcon=mailIcon10;
			break;
		}

		return mailIcon;
	}

	/**
	 * Each call creates its own MediaPlayer, so overlapping sounds such as the ticks and coin
	 * sounds can play together. Each player is released when its sound ends.
	 */
	private void startSoundEffect(int raw){
		try{
			// Only IllegalStateException is caught and printed; other failures from create or
			// start are not handled here.
			MediaPlayer mp=MediaPlayer.create(PowerUpActivity.this,raw);
			mp.setLooping(false);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();

		}catch(IllegalStateException e){
			e.printStackTrace();
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}


	@Override
	public void onDestroy(){
		super.onDestroy();

		// Cleared first so every pending handler, Timer task and GIF listener sees the screen as
		// gone before the views below are released.
		isActivityRunning=false;

		mailIcon1=null;
		mailIcon2=null;
		mailIcon3=null;
		mailIcon4=null;
		mailIcon5=null;
		mailIcon6=null;
		mailIcon7=null;
		mailIcon8=null;
		mailIcon9=null;
		mailIcon10=null;

		imgCoinPower=null;

		if(parentContainer!=null)
			parentContainer.clearAnimation();
		parentContainer=null;

		if(mailContainer!=null)
			mailContainer.clearAnimation();
		mailContainer=null;

		mailContainerTop=null;
		
		if(powerUpAnim!=null){
			powerUpAnim.stop();
		}
		powerUpAnim=null;

		if(bgAnim!=null){
			bgAnim.stop();
		}
		bgAnim=null;

		if(imgBurstingLight!=null)
			imgBurstingLight.clearAnimation();

		imgBurstingLight=null;

		if(imgYouPoweredUp!=null)
			imgYouPoweredUp.clearAnimation();

		imgYouPoweredUp=null;
		
		rotationAnimation=null;
		
		gifImageView=null;
		blackLayer=null;
		lblDesc=null;


		// Looked up again by id because parentContainer was just nulled; the view hierarchy is
		// still set on the activity at this point.
		Utils.unbindDrawables(findViewById(R.id.parent_container));
		System.gc();

	}

	@Override
	public void onClick(View v) {

		// The deep link is cached in preferences under "shareDeepLink". The first tap requests it
		// and processFinish shows the share dialog when it arrives, and later taps open the dialog
		// at once.
		switch(v.getId()){
		case R.id.img_back:
			finish();
			break;

		case R.id.btn_send_invitation:	
			String deepLinkShare = Utils.getDataFromPreferences("shareDeepLink", null, PowerUpActivity.this);
			if(deepLinkShare==null){
				sendDeepLinkRequest();
			}else{
				showMessageDialog(deepLinkShare);
			}

			break;

		}
	}

	@Override
	public void processFinish(String methodName, String output) {
		Utils.dismissLoadingDialog();
		
		if(methodName.equals("shareDeepLink")){
			try {
				JSONObject resultJson = new JSONObject(output);
				int flag = resultJson.getInt("flag");
				if(flag==1){
					if(methodName.equals("shareDeepLink")){
						String deep_link = resultJson.getString("deep_link");
						Utils.saveDataInPreferences("shareDeepLink", deep_link, PowerUpActivity.this);
						showMessageDialog(deep_link);

					}
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

		// Parsing failures and missing keys both throw, which lands in the catch at the bottom and
		// shows a generic error that also closes the screen.
		try {
			JSONObject resultJson = new JSONObject(output);
			int flag = resultJson.getInt("flag");
			if(flag==0){
				String error = resultJson.getString("error");
				showErrorDialog(PowerUpActivity.this, "Error", error);
			}else if(flag==1){

				// premium_members, days_pass and additional_days are all required: getString
				// throws JSONException when any of them is absent.
				String premiumMembers = resultJson.getString("premium_members");
				resultJson.getString("days_pass");
				String additionalDays = resultJson.getString("additional_days");
				String animation_1="false",animation_2="false";

				// The animation flags are optional and count as "false" when missing.
				if(resultJson.has("animation1")){
					animation_1 = resultJson.getString("animation1");
				}
				if(resultJson.has("animation2")){
					animation_2 = resultJson.getString("animation2");
				}	
				
				int premiumCountInt=0;
				// An empty member count is read as 0, which takes the under-ten path with no icons
				// lit.
				if(premiumMembers!=null && !premiumMembers.isEmpty()){
					premiumCountInt=Integer.parseInt(premiumMembers);
				}
				

				// For example, with 12 gamers, animation1 "true" and additional_days "false", it
				// adds 1000 tokens and plays the full power-up; with additional_days "true" it
				// adds 500. With ten or more gamers and animation1 neither "true" nor "false", no
				// branch runs.
				if(premiumCountInt>=10 && animation_1.equals("true")){

					if(additionalDays.equals("false")){
						tokensToAdd=1000;
					}else{
						tokensToAdd=500;
					}

					startSoundEffect(R.raw.sound_mail_anim);
					
					startPowerUpAnim(premiumCountInt);
				}else if(premiumCountInt<10){

					startSoundEffect(R.raw.sound_mail_anim);
					
					if(additionalDays.equals("true") && animation_2.equals("true")){

						animOnMainContainer(premiumCountInt,true,true);
					}else{
						animOnMainContainer(premiumCountInt,true,false);
					}
				}else if(premiumCountInt>=10 && animation_1.equals("false")){
					// Set before the slide starts, so setAcceptedImages, which the slide triggers,
					// lights all ten icons and skips the celebration.
					powerUpDone=true;
					animOnMainContainer(premiumCountInt,true,false);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			showErrorDialog(PowerUpActivity.this,"Error",getString(R.string.call_fail_error));
		}
	}

	@Override
	public void processError() {
		Utils.dismissLoadingDialog();
		Utils.showErrorDialog(PowerUpActivity.this, "Error", "Something went wrong, Try Again Later!");		
	}

	/**
	 * showErrorDialog method shows an error dialog that closes this screen when OK is pressed.
	 */
	public  void showErrorDialog(Context c,String title,String msg){

		final AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(title);
		builder.setCancelable(false);
		builder.setMessage(msg);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {			
				// Closing the screen here is what ends it for free users in onCreate and after
				// server errors.
				finish();
			}
		});
		builder.show();
	}
	
	/**
	 * Each button dismisses the dialog before acting. Facebook goes through the message dialog,
	 * while Twitter and SMS open their own screens with the invitation text, using request code 1.
	 */
	public void showMessageDialog(final String deepLinkShare) {
		FlurryAgent.logEvent("LOOTHUB_10_TO_WIN_INVITATION");
		
		final Dialog dialog = new Dialog(this, R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.send_invitation_layout);
		
		TextView invitationExplanation = (TextView) dialog.findViewById(R.id.lbl_invitation_explanation); 
		TextView lblHeader = (TextView) dialog.findViewById(R.id.lblHeader); 
		Button fbInvitation = (Button) dialog.findViewById(R.id.btn_invitation_fb);
		Button twitterInvitation = (Button) dialog.findViewById(R.id.btn_invitation_twitter);
		Button smsInvitation = (Button) dialog.findViewById(R.id.btn_invitation_sms);
		Button cancelInvitation = (Button) dialog.findViewById(R.id.btn_invitation_cancel);
		
		invitationExplanation.setText("IMPORTANT: To prevent spam, you will only " +
				"be allowed to send one invite at a time.");
		lblHeader.setText("Power Up - Invitation");
		
		fbInvitation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The link is appended to a fixed invitation sentence; the Facebook path also
				// passes the bare link as the share URL.
				String shareMessage = "Join Questara as Premium Gamer and get yourself Power Up! "+deepLinkShare;
				sendMessageToFBFriends(deepLinkShare,shareMessage);
			}
		});
		
		twitterInvitation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String shareMessage = "Join Questara as Premium Gamer and get yourself Power Up! "+deepLinkShare;
				Intent intent = new Intent(PowerUpActivity.this, TwitterInviteActivity.class);
				intent.putExtra("invite_url", shareMessage);
				startActivityForResult(intent, 1);
			}
		});
		
		smsInvitation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String shareMessage = "Join Questara as Premium Gamer and get yourself Power Up! "+deepLinkShare;
				Intent intent = new Intent(PowerUpActivity.this, ContactsActivity.class);
				intent.putExtra("invite_url", shareMessage);
				startActivityForResult(intent, 1);
			}
		});
		
		cancelInvitation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void sendMessageToFBFriends(String inviteUrl, String shareMessage) {
		// The share content carries the link as its URL and the invitation text as its
		// description; the outcome comes back through onActivityResult into the callback set up in
		// init.
		ShareLinkContent content = new ShareLinkContent.Builder()
		.setContentDescription(shareMessage)
		.setContentUrl(Uri.parse(inviteUrl))
		.build();
		
		messageDialog.show(content);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from both the Twitter and the SMS invitation screens.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			data.getBooleanExtra("result", true);
		}
		
		// callbackManager is null when init never ran for a free user, so it is only forwarded
		// when set.
		if(callbackManager!=null){
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Asks the server for a share deep link for this user name, using game id "5". It is tagged
	 * "shareDeepLink" so processFinish can store the link and open the share dialog; offline, it
	 * only shows the connection dialog.
	 */
	public void sendDeepLinkRequest(){
		String url = "https://network.example/hub/functions/api/page.php";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("method", "generateDeepLinks"));
		nameValuePairs.add(new BasicNameValuePair("user_name", Utils.getDataFromPreferences("user_name", "", PowerUpActivity.this)));
		nameValuePairs.add(new BasicNameValuePair("gln_game_id", "5"));	
		
		WebRequest webService = new WebRequest(PowerUpActivity.this, PowerUpActivity.this, url, AppConstants.RequestType.POST, "shareDeepLink", nameValuePairs);

		if(!Utils.isInternetConnected(PowerUpActivity.this)){
			Utils.buildDialog(PowerUpActivity.this).show();
		}else{
			Utils.showLoadingDialog(PowerUpActivity.this);
			webService.execute();
		}	
	}

}
