/*
 * Collects an email address, checks connectivity and format, and posts a forgotPassword request
 * through WebRequest. The click handler validates first and sends only when every check passes,
 * putting the loading dialog up before the request runs. WebRequest then calls back processFinish
 * with the reply body or processError on failure, and both paths close that dialog. A reply whose
 * flag is 1 leads back to sign in, and the back key always goes there too.
 */
package com.caltara.loothub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caltara.loothub.utilities.AppConstants;
import com.caltara.loothub.utilities.Utils;
import com.caltara.loothub.web.AsyncResponse;
import com.caltara.loothub.web.WebRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Asks the server to mail a password reset for an email address, then returns to sign in.
 */
public class ForgotPasswordActivity extends Activity implements View.OnClickListener, AsyncResponse {

    /**
     * Read twice in one tap, first by validation and then by the request, so both see the same
     * text.
     */
    EditText email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        email = (EditText) findViewById(R.id.et_email);
        Button submit = (Button) findViewById(R.id.btn_submit);
        submit.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        Utils.hideKeyboard(this);
        if (isDataValid()) {
            sendForgotPasswordRequestToServer();
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so only one toast shows: no
     * network first, then an empty field, then a badly formed address.
     */
    private boolean isDataValid() {
        boolean isDataValid = false;
        if (!Utils.isInternetConnected(this)) {
            Toast.makeText(this, "Internet Not Connected", Toast.LENGTH_SHORT).show();
        } else if (email.getText().toString().equals("")) {
            Toast.makeText(this, "Enter Email", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isEmailValid(email.getText().toString())) {
            Toast.makeText(this, "Enter Valid Email Address", Toast.LENGTH_SHORT).show();
        } else {
            isDataValid = true;
        }
        return isDataValid;
    }

    private void sendForgotPasswordRequestToServer() {
        String url = "https://playvendor.example/loot_hub/functions/api/page.php";
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("method", "forgotPassword"));
        nameValuePairs.add(new BasicNameValuePair("email", email.getText().toString()));
        WebRequest webService = new WebRequest(this, this, url, AppConstants.RequestType.POST,
                "forgotPassword", nameValuePairs);
        Utils.showLoadingDialog(this);
        webService.execute();
    }

    @Override
    public void processFinish(String method, String output) {
        Utils.dismissLoadingDialog();
        try {
            JSONObject resultJson = new JSONObject(output);
            // The server message is shown before the flag is read. A reply such as
            // {"message":"Sent"} with no flag first toasts Sent; then getInt throws, and the
            // generic failure toast follows.
            Toast.makeText(this, resultJson.getString("message"), Toast.LENGTH_LONG).show();
            // Only flag 1 leaves the screen; any other value keeps the form open for another try.
            if (resultJson.getInt("flag") == 1) {
                onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.call_fail_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void processError() {
        Utils.dismissLoadingDialog();
        Utils.showErrorDialog(this, "Error", "Something went wrong, Try Again Later!");
    }

    @Override
    public void onBackPressed() {
        // Back never returns to the previous screen: it always opens sign in and finishes this
        // one, and a successful reply takes the same route.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
