package com.caltara.loothub;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Hands the invitation text (extra invite_url) to the messaging app and reports the invitation as
 * sent to the caller.
 */
public class ContactsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        sms.putExtra("sms_body", getIntent().getStringExtra("invite_url"));
        startActivity(sms);
        Intent result = new Intent();
        result.putExtra("result", true);
        setResult(RESULT_OK, result);
        finish();
    }
}
