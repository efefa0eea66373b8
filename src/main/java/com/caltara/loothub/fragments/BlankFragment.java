/*
 * Shows a screen with a learn-more button and, as soon as its view is built, posts a ListInvites
 * request carrying the stored imatrix_id to the loot hub page API. The reply comes back through
 * the AsyncResponse callbacks: processFinish hands it to parseResponse, which either toasts the
 * server message or keeps the returned user_site, and the button opens that site in a browser.
 * mActivity is set in onAttach and cleared in onDetach, and every preference, dialog and toast
 * call uses it.
 */
package com.caltara.loothub.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.caltara.loothub.R;
import com.caltara.loothub.utilities.AppConstants;
import com.caltara.loothub.utilities.Utils;
import com.caltara.loothub.web.AsyncResponse;
import com.caltara.loothub.web.WebRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BlankFragment extends Fragment implements AsyncResponse, View.OnClickListener{

    /**
     * Host activity held between onAttach and onDetach, used as the context for preferences,
     * dialogs and toasts.
     */
    Activity mActivity;
    /**
     * Set only by a flag-1 response; until then it stays null and a learn-more click passes null
     * to Utils.openBrowserForInstall.
     */
    String userSite;
    public BlankFragment(){}
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.blank_fragment, null);
        Button learnMore = (Button)view.findViewById(R.id.btn_learn_more);
        learnMore.setOnClickListener(this);
        // Issuing the request here means each re-creation of the view posts a new ListInvites
        // request.
        listInvites("ListInvites");
        return view;
    }

    public void listInvites(String methodName) {
        String url = "https://api.example/loot_hub/functions/api/page.php";

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // An empty string is sent when no imatrix_id was stored.
        String iMatrixId = Utils.getDataFromPreferences("imatrix_id", "", mActivity);

        nameValuePairs.add(new BasicNameValuePair("method", "ListInvites"));
        nameValuePairs.add(new BasicNameValuePair("imatrix_id",iMatrixId ));

        // methodName is passed back as the method argument of processFinish, while the method
        // field sent in the form is always ListInvites.
        WebRequest webService = new WebRequest(mActivity, this, url, AppConstants.RequestType.POST, methodName, nameValuePairs);

        // Offline, only the connection dialog is shown and nothing is sent, so no loading dialog
        // is left open.
        if (!Utils.isInternetConnected(mActivity)) {
            Utils.buildDialog(mActivity).show();
        } else {
            Utils.showLoadingDialog(mActivity);
            webService.execute();
        }
    }

    @Override
    public void processFinish(String method, String output) {
        Utils.dismissLoadingDialog();
        parseResponse(output, method);
    }

    @Override
    public void processError() {
        Utils.dismissLoadingDialog();
        Utils.showErrorDialog(mActivity, "Error", "Something went wrong, Try Again Later!");
    }

    private void parseResponse(String response, String method){
        try {
            JSONObject resultJson = new JSONObject(response);

                int flag = resultJson.getInt("flag");

                // Flag 0 carries a message for the user and flag 1 carries user_site; any other
                // flag value is ignored.
                if(flag == 0){
                    Toast.makeText(mActivity, resultJson.getString("message"), Toast.LENGTH_SHORT).show();
                }else if(flag == 1){
                    userSite = resultJson.getString("user_site");
                }



        }catch (Exception e){
            // Malformed JSON or a missing flag, message or user_site key ends here with the
            // generic failure toast.
            e.printStackTrace();
            Toast.makeText(mActivity, R.string.call_fail_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_learn_more:
                Utils.openBrowserForInstall(mActivity, userSite);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }
}
