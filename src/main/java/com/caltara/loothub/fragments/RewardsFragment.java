/*
 * Builds the rewards view once from the shared preferences file, so it shows whatever was last
 * stored there, including tokens that InappBillingActivity adds after a purchase. Nothing
 * refreshes the text while the view exists; new values appear only when the view is created again.
 */
package com.caltara.loothub.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltara.loothub.R;
import com.caltara.loothub.utilities.Utils;

/**
 * Rewards screen: the member's user name, ID and tokens, total and spent, as stored at sign-in.
 */
public class RewardsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rewards, container, false);
        TextView userName = (TextView) rootView.findViewById(R.id.txt_user_name);
        TextView id = (TextView) rootView.findViewById(R.id.txt_id);
        TextView totalTokens = (TextView) rootView.findViewById(R.id.txt_total_tokens);
        TextView usedTokens = (TextView) rootView.findViewById(R.id.txt_used_tokens);
        userName.setText("User Name : " + Utils.getDataFromPreferences("user_name", "", getActivity()));
        id.setText("ID : " + Utils.getDataFromPreferences("imatrix_id", "", getActivity()));
        // Token counts are shown as the stored strings, with "0" when nothing is stored yet; the
        // name and ID above get a label prefix and fall back to "".
        totalTokens.setText(Utils.getDataFromPreferences("total_tokens", "0", getActivity()));
        usedTokens.setText(Utils.getDataFromPreferences("used_tokens", "0", getActivity()));
        return rootView;
    }
}
