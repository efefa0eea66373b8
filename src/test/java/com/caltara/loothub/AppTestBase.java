package com.caltara.loothub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackendServer;

import com.countrypicker.CountryPicker;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs each test class against a backend stand-in of its own, as seeded, reached through the
 * settings, and does the host's part: the sounds are known to the media player, spinners select as
 * on a phone, and AsyncTask work runs at once so that idling the main looper delivers each reply.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer server;
    private static Class<?> serverFor;

    private static final int[] SOUNDS = {R.raw.coin_collect, R.raw.mail_icon_tick, R.raw.power_tick,
            R.raw.sound_after_mail, R.raw.sound_confetti, R.raw.sound_mail_anim, R.raw.timer_completed};

    @Before
    public void setUpHost() throws Exception {
        if (serverFor != getClass()) {
            if (server != null) {
                server.stop();
            }
            server = BackendServer.start(0);
            serverFor = getClass();
        }
        System.setProperty("loothub.server", server.url());
        System.setProperty("twitter4j.restBaseURL", server.url() + "/twitter/");
        System.setProperty("twitter4j.oauth.consumerKey", "key");
        System.setProperty("twitter4j.oauth.consumerSecret", "secret");
        System.setProperty("twitter4j.oauth.accessToken", "1001-token");
        System.setProperty("twitter4j.oauth.accessTokenSecret", "secret");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Spinners select as on a phone: an empty list reports nothing selected.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        for (int sound : SOUNDS) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + RuntimeEnvironment.getApplication().getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Touches the country field, searches the picker and taps the first row. */
    protected static void pickCountry(SignUpActivity signUp, String search) {
        signUp.findViewById(R.id.txt_country)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
        CountryPicker picker = (CountryPicker) signUp.getSupportFragmentManager()
                .findFragmentByTag("COUNTRY_PICKER");
        picker.getSearchEditText().setText(search);
        ListView list = (ListView) ((ViewGroup) picker.getView()).getChildAt(1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
    }

    /**
     * Signs in on the launcher screen and returns it once the reply is delivered.
     */
    protected static LoginActivity submitSignIn(String userName, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.et_user_name, userName);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_sign_in).performClick();
        idle();
        return login;
    }

    /**
     * Signs in on the launcher screen and opens the home screen it starts.
     */
    protected static MainActivity signIn(String userName, String password) {
        Intent home = shadowOf(submitSignIn(userName, password)).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, home).setup().get();
    }
}
