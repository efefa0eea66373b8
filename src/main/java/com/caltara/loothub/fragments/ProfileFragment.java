/*
 * Shows the signed-in user's profile, which it fetches from the server each time the view is
 * built. init binds the views and sets the notification toggle from the stored allow_notifications
 * value. Changing the toggle saves the new value and re-registers push notifications through the
 * host activity. The getUserProfile response is parsed in processFinish: the user's fields are
 * saved to preferences and then shown in the bound views, so init must run before the request.
 * setCountryName adds a country picker on the country field that sets its text and tag.
 */
package com.caltara.loothub.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.countrypicker.CountryPicker;
import com.countrypicker.CountryPickerListener;
import com.flurry.android.FlurryAgent;
import com.caltara.loothub.MainActivity;
import com.caltara.loothub.R;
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

public class ProfileFragment extends Fragment implements AsyncResponse,View.OnClickListener 
{
    /**
     * Host activity, set in onAttach and cleared in onDetach. It is the context for preferences,
     * dialogs, the request and the input method service.
     */
    Activity mActivity;
    ToggleButton notificationsButton;
    /**
     * Profile views filled by parseResponseForGetProfile and released in onDestroy.
     */
    TextView fullName,ID,balance,password,phone,country,referral;
    EditText etPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Logs an analytics event each time the fragment is created.
        FlurryAgent.logEvent("LOOTHUB_PROFILE_SCREEN");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
        View rootView = inflater.inflate(R.layout.fragment_profile, container,false);
        init(rootView);
        // The request starts as soon as the views are bound. Its response writes into them, so
        // init has to come first.
        getUserProfileFromServer();
        return rootView;
    }

    /**
     * Binds the profile views, sends clicks on the edit container and the phone view to onClick,
     * and sets up the notification toggle.
     */
    private void init(View rootView)
    {
        fullName =  (TextView) rootView.findViewById(R.id.txt_full_name);
        ID =  (TextView) rootView.findViewById(R.id.txt_user_name);
        balance =  (TextView) rootView.findViewById(R.id.txt_balance_amount);
        password =  (TextView) rootView.findViewById(R.id.txt_password);
        phone =  (TextView) rootView.findViewById(R.id.txt_phone);
        country =  (TextView) rootView.findViewById(R.id.txt_country);
        referral =  (TextView) rootView.findViewById(R.id.txt_referral);
        etPhone =  (EditText) rootView.findViewById(R.id.et_phone);
        View containerView = rootView.findViewById(R.id.edit_profile_container);
        containerView.setOnClickListener(this);
        phone.setOnClickListener(this);
        
        notificationsButton = (ToggleButton) rootView.findViewById(R.id.notificationToggle);
        // Only a stored "true", in any case, turns the toggle on. A missing value falls back to
        // "false". The state is set before the listener is attached, so this first setChecked
        // neither saves anything nor re-registers.
        if(Utils.getDataFromPreferences("allow_notifications", "false", getActivity()).equalsIgnoreCase("true"))
            notificationsButton.setChecked(true);
        else
            notificationsButton.setChecked(false);
        notificationsButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton toggleButton, boolean isChecked)
            {
                // Saves the new choice first, then passes the same boolean to the host activity's
                // push registration.
                if(isChecked)
                {
                    Utils.saveDataInPreferences("allow_notifications", "true", getActivity());
                    ((MainActivity)getActivity()).registerForPushNotifications(true);
                }
                else 
                {
                    Utils.saveDataInPreferences("allow_notifications", "false", getActivity());
                    ((MainActivity)getActivity()).registerForPushNotifications(false);
                }
            }
        });
    }
    
    /**
     * Each touch on the country view builds and shows a new picker. The listener returns false, so
     * the touch is not consumed.
     */
    public void setCountryName()
    {
        country.setOnTouchListener(new View.OnTouchListener()
        {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                final CountryPicker mCountryPicker = CountryPicker.newInstance("Country");
                mCountryPicker.setListener(new CountryPickerListener() 
                {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onSelectCountry(String name, String code)
                    {
                        String strCountryFlag = "",strCountryZipCode = "";
                        // Each CountryCodes entry is split on commas and field 1 is compared with
                        // the picked code. For an entry "a,b" picked with code b,
                        // strCountryZipCode becomes a and strCountryFlag becomes b.
                        String[] countryCodes = getResources().getStringArray(R.array.CountryCodes);
                        for (int i = 0; i < countryCodes.length; i++)
                        {
                            String[] fields = countryCodes[i].split(",");
                            if (fields[1].trim().equals(code.trim()))
                            {
                                strCountryZipCode = fields[0];
                                strCountryFlag = fields[1];
                                break;
                            }
                        }
                        // When no entry matched, strCountryZipCode stays empty and the tag falls
                        // back to "USA".
                        if(strCountryZipCode.equalsIgnoreCase(""))
                            strCountryFlag = "USA";
                        country.setText(name.trim());
                        // The tag carries the matched field beside the visible country name.
                        country.setTag(strCountryFlag);
                        InputMethodManager mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard opened by the picker's search field, then closes the
                        // picker.
                        mInputMethodManager.hideSoftInputFromWindow(mCountryPicker.getSearchEditText().getWindowToken(), 0);
                        mCountryPicker.dismiss();
                    }
                });
                mCountryPicker.show(getChildFragmentManager(), "COUNTRY_PICKER");
                return false;
            }
        });
    }
    
    @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
        mActivity = activity;
    }
    
    @Override
    public void onDetach() 
    {
        super.onDetach();
        // Drops the activity reference so it is not held past detachment.
        mActivity=null;
    }
    
    @Override
    public void onDestroy() 
    {
        // Releases the profile views.
        super.onDestroy();
        fullName = null;
        ID = null;
        balance = null;
        password = null;
        phone = null;
        country = null;
        referral = null;
        etPhone = null;
    }
    
    /**
     * Posts getUserProfile with the stored user_id, which defaults to empty. When offline it shows
     * a dialog and sends nothing. Otherwise the loading dialog stays up until processFinish or
     * processError closes it.
     */
    public void getUserProfileFromServer()
    {
        String url = "https://backend.example/loot_hub/functions/api/page.php";
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("method", "getUserProfile"));
        nameValuePairs.add(new BasicNameValuePair("user_id", Utils.getDataFromPreferences("user_id", "", mActivity)));
        
        WebRequest webService = new WebRequest(mActivity, this, url, AppConstants.RequestType.POST, "getUserProfile", nameValuePairs);
        if(!Utils.isInternetConnected(mActivity))
            Utils.buildDialog(mActivity).show();
        else
        {
            Utils.showLoadingDialog(mActivity);
            webService.execute();
        }
    }

    @Override
    public void onClick(View view)
    {
        // No view id has a case, so every click falls through to default.
        switch (view.getId())
        {
            default:
                break;
        }
    }
    
    @Override
    public void processFinish(String method,String output) 
    {
        // The dialog is closed before the method check, so responses for other method tags also
        // clear it; those responses are not parsed.
        Utils.dismissLoadingDialog();
        if(method.equals("getUserProfile"))
            parseResponseForGetProfile(output);
    }

    private void parseResponseForGetProfile(String output) 
    {
        try
        {
            JSONObject resultJson = new JSONObject(output);
            int flag = resultJson.getInt("flag");
            String message = resultJson.getString("message");
            // Both flag 1 and the message "success" are needed. Any other pair leaves the screen
            // unchanged and shows no toast, and a missing key throws into the catch.
            if(flag==1 && message.equals("success"))
            {
                JSONArray userJsonArray = resultJson.getJSONArray("user_data");
                // Only the first user_data entry is used, and an empty array throws into the
                // catch.
                JSONObject userJson = userJsonArray.getJSONObject(0);
                String id = userJson.getString("id");
                String email = userJson.getString("email");
                String firstName = userJson.getString("first_name");
                String lastName = userJson.getString("last_name");
                String imatrixId = userJson.getString("imatrix_id");
                String userName = userJson.getString("user_name");
                String totalTokens = userJson.getString("imatrix_total_tokens");
                String usedTokens = userJson.getString("imatrix_used_tokens");
                String countryName = userJson.getString("country");
                String phoneNumber = userJson.getString("phone");
                // These values are discarded, yet getString still throws if either key is missing,
                // so both keys are required.
                userJson.getString("referrer_name");
                userJson.getString("user_type");
                String referrerUserName = userJson.getString("referrer_user_name");
                
                // Every field is read before anything is saved, so a response missing a key stores
                // nothing.
                Utils.saveDataInPreferences("email_id", email, mActivity);
                Utils.saveDataInPreferences("user_id", id, mActivity);
                Utils.saveDataInPreferences("first_name", firstName, mActivity);
                Utils.saveDataInPreferences("last_name", lastName, mActivity);
                Utils.saveDataInPreferences("imatrix_id",imatrixId,mActivity);
                Utils.saveDataInPreferences("user_name",userName,mActivity);
                Utils.saveDataInPreferences("total_tokens", totalTokens, mActivity);
                Utils.saveDataInPreferences("used_tokens", usedTokens, mActivity);
                Utils.saveDataInPreferences("country", countryName, mActivity);
                Utils.saveDataInPreferences("phone", phoneNumber, mActivity);

                fullName.setText("User Name : "+userName);
                ID.setText("ID : "+imatrixId);
                country.setText(countryName);
                phone.setText(phoneNumber);
                referral.setText(referrerUserName);
                // The balance view shows the total token count; the used count is saved but not
                // subtracted.
                balance.setText(totalTokens);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(mActivity, R.string.call_fail_error, Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    public void processError() 
    {
        // Closes the loading dialog from getUserProfileFromServer before showing the generic
        // error.
        Utils.dismissLoadingDialog();
        Utils.showErrorDialog(mActivity, "Error", "Something went wrong, Try Again Later!");
    }
}
