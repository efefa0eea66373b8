/*
 * Finds the launcher class by resolving a MAIN/LAUNCHER intent against this package, so the run
 * follows the manifest instead of naming an activity. The server property is set before the
 * activity is built, so setup already sees it. print then walks the decor view depth first, and
 * the server is stopped once the screen has been printed.
 */
package com.caltara.loothub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start example: starts the backend stand-in, points the app at it and launches the
 * manifest's launcher activity under Robolectric (which stands in for the phone), then prints
 * the texts of the screen it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("loothub.server", server.url());
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // resolveActivity picks the best match for the launcher intent in this package; its
        // activityInfo name is the class that is loaded and built.
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> activityClass =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        System.out.println("Backend stand-in at " + server.url());
        System.out.println("Screen of " + activityClass.getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
        server.stop();
    }

    /**
     * Skips a view that is not VISIBLE, together with all its children. A text view prints its
     * text, or its hint when the text is empty, indented by two spaces. A view group's children
     * are then visited in order, so the output follows the layout from top to bottom.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
