/*
 * Static helpers shared by the screens. They cover one private preferences file for stored
 * strings, a single static loading dialog, connectivity checks and simple dialogs. They also hide
 * the keyboard, check email format, fire intents for links and sharing, log the signing key hash,
 * tear down views and read the countries asset. The preference helpers all go through
 * getPreferences, so their keys share one file. Each show of the loading dialog replaces the
 * previous one, and each dismiss clears the reference.
 */
package com.caltara.loothub.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Preferences, dialogs, connectivity and sharing helpers used by every screen.
 */
public class Utils {

    /**
     * Every key written through these helpers, such as total_tokens and the pack selections, lives
     * in this one file.
     */
    private static final String PREFERENCES_NAME = "loot_hub_preferences";
    private static final String COUNTRIES_FILE = "countries.json";

    /**
     * The one loading dialog; a second show replaces it.
     */
    private static ProgressDialog loadingDialog;

    public static void saveDataInPreferences(String key, String value, Context context) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getDataFromPreferences(String key, String defaultValue, Context context) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void clearAllPreferences(Context context) {
        // Wipes every stored key at once: user details, tokens and pack choices alike.
        getPreferences(context).edit().clear().apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Drops the static state held here when the app closes.
     */
    public static void clearData() {
        // The loading dialog is the only static state held here, so closing it is all there is to
        // clear.
        dismissLoadingDialog();
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // With no active network the manager returns null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The title and message are fixed for the no-connection case, and the builder is returned
     * unshown so the caller can add to it or show it.
     */
    public static AlertDialog.Builder buildDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("No Internet Connection");
        builder.setMessage("Please check your internet connection and try again.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder;
    }

    public static void showLoadingDialog(Context context) {
        // Closing the old dialog first keeps at most one on screen and drops the reference to its
        // context.
        dismissLoadingDialog();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage("Loading...");
        // Back cannot close the dialog, so callers must dismiss it on both the reply path and the
        // error path, as ForgotPasswordActivity does.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void dismissLoadingDialog() {
        // Only a showing dialog is dismissed; the catch covers a dismiss whose window is already
        // gone, such as after its activity has finished.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even when nothing was showing, so the next show starts fresh.
        loadingDialog = null;
    }

    public static void showErrorDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public static void hideKeyboard(Activity activity) {
        // With no focused view there is no window token to use, so nothing is done.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isEmailValid(String email) {
        // An empty string fails this pattern too.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void openBrowserForInstall(Context context, String url) {
        // Null or empty links are ignored, so callers may pass a link that was never set.
        if (url == null || url.equals("")) {
            return;
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void shareOnTwitter(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(link)));
        context.startActivity(intent);
    }

    public static void shareOnEmail(Context context, String link) {
        // A bare mailto with ACTION_SENDTO leaves the recipient to the user and limits the choice
        // to apps that handle mailto.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Loot Hub");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        context.startActivity(intent);
    }

    /**
     * Logs the key hash of each signing certificate.
     */
    public static void getHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return;
            }
            for (Signature signature : info.signatures) {
                // "SHA" is SHA-1, and Base64 with DEFAULT flags ends each logged hash with a line
                // break.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the drawables of a view tree so that its bitmaps can be collected.
     */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are handled first, depth first, before their parent is emptied.
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            // AdapterView throws on removeAllViews, so its children stay attached.
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }

    /**
     * Reads the countries file from the assets; an unreadable file gives "".
     */
    public static String readFileAsString(Context context) {
        try {
            InputStream in = context.getAssets().open(COUNTRIES_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4 KB chunks until read returns -1, then decodes all bytes at once as UTF-8,
            // so a character split across two chunks still decodes whole.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get "" for a missing or unreadable file, not an exception.
            return "";
        }
    }
}
