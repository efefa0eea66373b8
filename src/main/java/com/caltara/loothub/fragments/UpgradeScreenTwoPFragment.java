/*
 * Lets the member pick one of two premium packs and move on with it. Tapping a pack records its id
 * and title in fields, marks that button selected, clears the other and gives Next its enabled
 * look; Next hands those fields on through MainActivity. Selections are written to preferences in
 * onPause and read back in onResume, so they survive leaving the screen. The hosting activity must
 * be a MainActivity, held from onAttach until onDetach.
 */
package com.caltara.loothub.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.caltara.loothub.MainActivity;
import com.caltara.loothub.R;
import com.caltara.loothub.utilities.Utils;

/**
 * Premium pack choice. At most one of the two buttons is selected, and Next passes the pack id and
 * title to fragment 14 with type "pre" and upgradeType "p".
 */
public class UpgradeScreenTwoPFragment extends Fragment implements View.OnClickListener {

	Activity mActivity;
	/**
	 * Set only by a pack tap, including the tap replayed in onResume, so Next reads them only
	 * after a pack is chosen.
	 */
	String funPack, funPackTitle;
	Button next, back, funPack50, funPack250;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_upgrade_screen_premium, container, false);
		funPack50 = (Button) rootView.findViewById(R.id.img_funpack50);
		funPack250 = (Button) rootView.findViewById(R.id.img_funpack250);
		next = (Button) rootView.findViewById(R.id.btn_next);
		back = (Button) rootView.findViewById(R.id.btn_back);
		// Next starts with its disabled look; onResume runs after this and restores the enabled
		// look when it replays a saved pack.
		next.setBackgroundResource(R.drawable.next_button_disable);
		funPack50.setOnClickListener(this);
		funPack250.setOnClickListener(this);
		next.setOnClickListener(this);
		back.setOnClickListener(this);
		return rootView;
	}

	/**
	 * Stores each selection as "true" or "false" in preferences, restored in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Utils.saveDataInPreferences("funPack50", String.valueOf(funPack50.isSelected()), mActivity);
		Utils.saveDataInPreferences("funPack250", String.valueOf(funPack250.isSelected()), mActivity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A missing key counts as false, so a first visit shows nothing selected.
		boolean checkFunPack50 = Boolean.parseBoolean(Utils.getDataFromPreferences("funPack50", "false", mActivity));
		boolean checkFunPack250 = Boolean.parseBoolean(Utils.getDataFromPreferences("funPack250", "false", mActivity));
		// If both keys were "true", the replay taps Fun Pack 50 first, which clears 250, so 50
		// wins.
		funPack50.setSelected(checkFunPack50);
		funPack250.setSelected(checkFunPack250);
		// a restored pack is replayed as a tap, which enables Next and carries its id and title
		for (Button pack : new Button[] {funPack50, funPack250})
			if (pack.isSelected()) onClick(pack);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.mActivity = null;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.img_funpack50:
				funPack = "101";
				funPackTitle = "Fun Pack 50 $10";
				// Selecting one pack clears the other, so onPause saves at most one "true".
				funPack50.setSelected(true);
				funPack250.setSelected(false);
				next.setBackgroundResource(R.drawable.next_btn_selector);
				break;

			case R.id.img_funpack250:
				funPack = "102";
				funPackTitle = "Fun Pack 250 $50";
				funPack50.setSelected(false);
				funPack250.setSelected(true);
				next.setBackgroundResource(R.drawable.next_btn_selector);
				break;

			// Back goes through the activity's own back handling, and the cast fails if the host
			// is not a MainActivity.
			case R.id.btn_back:
				((MainActivity) mActivity).onBackPressed();
				break;

			case R.id.btn_next:
				// With no pack selected, Next does nothing.
				if(funPack50.isSelected() || funPack250.isSelected()) {
					Bundle bundle = new Bundle();
					bundle.putString("type", "pre");
					bundle.putString("funPack", funPack);
					bundle.putString("upgradeType", "p");
					bundle.putString("funPackTitleString", funPackTitle);
					((MainActivity) mActivity).loadFragment(14, bundle);
				}
				break;

			default:
				break;
		}
	}
}
