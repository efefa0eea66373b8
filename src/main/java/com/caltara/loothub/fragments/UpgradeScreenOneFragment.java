/*
 * Lets the user pick one of two membership upgrades, premium or ambassador, and opens a next
 * screen chosen by that pick. Which choices are enabled depends on the stored user_type code read
 * in init. The current pick is written to preferences on pause and restored on resume, so it
 * survives leaving and returning while the fragment stays attached. The hosting activity must be a
 * MainActivity, since back and next cast mActivity to it.
 */
package com.caltara.loothub.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.caltara.loothub.MainActivity;
import com.caltara.loothub.R;
import com.caltara.loothub.utilities.Utils;

public class UpgradeScreenOneFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and cleared in onDetach; every preference call and navigation goes through
     * it, so it is valid only between those two callbacks.
     */
    Activity mActivity;
    Button premiumGamer, ambassadorGamer, back, next;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_upgrade_screen_one, container, false);
        init(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        premiumGamer = null;
        ambassadorGamer = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pick lives only in the buttons' selected flag; saving it here is what lets onResume
        // restore it after another screen covered this one.
        Utils.saveDataInPreferences("premium", String.valueOf(premiumGamer.isSelected()), mActivity);
        Utils.saveDataInPreferences("ambassador", String.valueOf(ambassadorGamer.isSelected()), mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean statusPre = Boolean.parseBoolean(Utils.getDataFromPreferences("premium", "false", mActivity));
        boolean statusAmb = Boolean.parseBoolean(Utils.getDataFromPreferences("ambassador", "false", mActivity));
        premiumGamer.setSelected(statusPre);
        ambassadorGamer.setSelected(statusAmb);
        // Next starts with the disabled drawable from init and switches to the active one only
        // when a restored pick exists.
        if (statusAmb || statusPre){
            next.setBackgroundResource(R.drawable.next_btn_selector);
        }
    }

    private void init(View rootView) {
        premiumGamer = (Button) rootView.findViewById(R.id.img_premimum_gamer);
        ambassadorGamer = (Button) rootView.findViewById(R.id.img_game_ambassador);
        next = (Button) rootView.findViewById(R.id.btn_next);
        back = (Button) rootView.findViewById(R.id.btn_back);
        // The disabled look is only a background; next stays clickable, and onClick simply does
        // nothing until a choice is selected.
        next.setBackgroundResource(R.drawable.next_button_disable);
        premiumGamer.setOnClickListener(this);
        ambassadorGamer.setOnClickListener(this);
        next.setOnClickListener(this);
        back.setOnClickListener(this);
        TextView lblMembership = (TextView) rootView.findViewById(R.id.lbl_choose_membership);
        String userType = Utils.getDataFromPreferences("user_type", "", mActivity);
        // For "f" both choices are offered, for "p" only ambassador, for "a" neither; any other
        // value, including the empty default, takes no branch and keeps the layout's own label,
        // alpha and enabled state.
        if (userType.equals("f")){
            lblMembership.setText("Choose A Membership Package");
            premiumGamer.setAlpha(1.0f);
            ambassadorGamer.setAlpha(1.0f);
            premiumGamer.setEnabled(true);
            ambassadorGamer.setEnabled(true);
        }else if (userType.equals("p")){
            lblMembership.setText("Choose A Membership Package");
            premiumGamer.setAlpha(0.4f);
            ambassadorGamer.setAlpha(1.0f);
            premiumGamer.setEnabled(false);
            ambassadorGamer.setEnabled(true);
        }else if (userType.equals("a")){
            lblMembership.setText("You are already a Game Ambassador");
            premiumGamer.setAlpha(0.4f);
            ambassadorGamer.setAlpha(0.4f);
            premiumGamer.setEnabled(false);
            ambassadorGamer.setEnabled(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resets both membership flags and the funPack flags to false when the fragment leaves its
        // activity, so a later visit starts with nothing chosen.
        Utils.saveDataInPreferences("premium", String.valueOf(false), mActivity);
        Utils.saveDataInPreferences("ambassador", String.valueOf(false), mActivity);
        Utils.saveDataInPreferences("funPack500", String.valueOf(false), mActivity);
        Utils.saveDataInPreferences("funPack1250", String.valueOf(false), mActivity);
        Utils.saveDataInPreferences("funPack2500", String.valueOf(false), mActivity);
        Utils.saveDataInPreferences("funPack50", String.valueOf(false), mActivity);
        Utils.saveDataInPreferences("funPack250", String.valueOf(false), mActivity);
        mActivity = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                ((MainActivity) mActivity).onBackPressed();
                break;
            case R.id.btn_next:
                // Ambassador is checked first, so it wins if both flags are set; with neither
                // selected, next does nothing.
                if (ambassadorGamer.isSelected()) {
                    ((MainActivity) mActivity).loadFragment(12, null);
                } else if (premiumGamer.isSelected()) {
                    ((MainActivity) mActivity).loadFragment(13, null);
                }
                break;
            case R.id.img_premimum_gamer:
                // The two choices act as a radio pair: selecting one clears the other and
                // activates next.
                premiumGamer.setSelected(true);
                premiumGamer.setPressed(true);
                ambassadorGamer.setSelected(false);
                next.setBackgroundResource(R.drawable.next_btn_selector);
                break;
            case R.id.img_game_ambassador:
                ambassadorGamer.setSelected(true);
                ambassadorGamer.setPressed(true);
                premiumGamer.setSelected(false);
                next.setBackgroundResource(R.drawable.next_btn_selector);
                break;
        }


    }
}
