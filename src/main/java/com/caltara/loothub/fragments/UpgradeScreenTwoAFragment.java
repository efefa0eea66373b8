/*
 * Lets the user pick one of three fun packs before the next upgrade step. A click on a pack sets
 * the pack id and title, makes that button the only selected one and gives Next its enabled look.
 * The selection is saved to preferences in onPause and read back in onResume, which replays a
 * restored pack as a click. Next opens fragment 14 through MainActivity with a bundle holding type
 * "amb", upgradeType "a", the pack id and its title, which are the argument keys
 * UpgradeScreenThreeFragment reads.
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

public class UpgradeScreenTwoAFragment extends Fragment implements View.OnClickListener {

	Activity mActivity;
	/**
	 * Set by the click handlers; onResume replays a restored selection as a tap.
	 */
	String funPack, funPackTitle;
	Button next, back, funPack500, funPack1250, funPack2500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// views exist only after onCreateView, so skip restoring when they are not there yet
		if (savedInstanceState != null && funPack500 != null) {
			funPack500.setSelected(savedInstanceState.getBoolean("funPack500"));
			funPack1250.setSelected(savedInstanceState.getBoolean("funPack1250"));
			funPack2500.setSelected(savedInstanceState.getBoolean("funPack2500"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_upgrade_screen_ambassador, container, false);
		init(rootView);
		return rootView;
	}

	/**
	 * Saves each pack button's selected state so that onActivityCreated can restore it once the
	 * views exist.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("funPack500", funPack500.isSelected());
		outState.putBoolean("funPack1250", funPack1250.isSelected());
		outState.putBoolean("funPack2500",funPack2500.isSelected());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs before onResume, which sets the buttons again from preferences, so the stored
		// preference values win.
		if (savedInstanceState != null) {
			funPack500.setSelected(savedInstanceState.getBoolean("funPack500"));
			funPack1250.setSelected(savedInstanceState.getBoolean("funPack1250"));
			funPack2500.setSelected(savedInstanceState.getBoolean("funPack2500"));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The preference values are stored as strings; onResume parses them back with "false" as
		// the default.
		Utils.saveDataInPreferences("funPack500", String.valueOf(funPack500.isSelected()), mActivity);
		Utils.saveDataInPreferences("funPack1250", String.valueOf(funPack1250.isSelected()), mActivity);
		Utils.saveDataInPreferences("funPack2500", String.valueOf(funPack2500.isSelected()), mActivity);

	}

	@Override
	public void onResume() {
		super.onResume();

		boolean checkFunPack500 = Boolean.parseBoolean(Utils.getDataFromPreferences("funPack500", "false", mActivity));
		boolean checkFunPack1250 = Boolean.parseBoolean(Utils.getDataFromPreferences("funPack1250", "false", mActivity));
		boolean checkFunPack2500 = Boolean.parseBoolean(Utils.getDataFromPreferences("funPack2500", "false", mActivity));

		funPack500.setSelected(checkFunPack500);
		funPack1250.setSelected(checkFunPack1250);
		funPack2500.setSelected(checkFunPack2500);

		// init always starts Next with the disabled background; a restored pack is replayed as a
		// tap, which switches it and carries the pack's id and title.
		for (Button pack : new Button[] {funPack500, funPack1250, funPack2500})
			if (pack.isSelected()) onClick(pack);

	}

	private void init(View rootView) {
		funPack500 = (Button) rootView.findViewById(R.id.img_funpack500);
		funPack1250 = (Button) rootView.findViewById(R.id.img_funpack1250);
		funPack2500 = (Button) rootView.findViewById(R.id.img_funpack2500);
		next = (Button) rootView.findViewById(R.id.btn_next);
		back = (Button) rootView.findViewById(R.id.btn_back);
		// Next starts with the disabled background, and only a pack click switches it to the
		// selector.
		next.setBackgroundResource(R.drawable.next_button_disable);
		funPack500.setOnClickListener(this);
		funPack1250.setOnClickListener(this);
		funPack2500.setOnClickListener(this);
		next.setOnClickListener(this);
		back.setOnClickListener(this);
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

	/**
	 * Each pack case clears the other two, so at most one pack is selected at a time.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.img_funpack500:
				funPack = "103";
				funPackTitle = "Fun Pack 500 $100";
				funPack500.setSelected(true);
				funPack1250.setSelected(false);
				funPack2500.setSelected(false);
				next.setBackgroundResource(R.drawable.next_btn_selector);
				break;

			case R.id.img_funpack1250:
				funPack = "104";
				funPackTitle = "Fun Pack 1250 $250";
				funPack1250.setSelected(true);
				funPack500.setSelected(false);
				funPack2500.setSelected(false);
				next.setBackgroundResource(R.drawable.next_btn_selector);
				break;

			case R.id.img_funpack2500:
				funPack = "105";
				funPackTitle = "Fun Pack 2500 $500";
				funPack1250.setSelected(false);
				funPack500.setSelected(false);
				funPack2500.setSelected(true);
				next.setBackgroundResource(R.drawable.next_btn_selector);
				break;

			case R.id.btn_back:
				((MainActivity) mActivity).onBackPressed();
				break;

			case R.id.btn_next:
				// Next does nothing until a pack is selected. funPack and funPackTitle then come
				// from the last pack click, whether it was tapped or replayed by onResume.
				if(funPack500.isSelected() || funPack1250.isSelected() || funPack2500.isSelected()) {
					Bundle bundle = new Bundle();
					bundle.putString("type", "amb");
					bundle.putString("funPack", funPack);
					bundle.putString("upgradeType", "a");
					bundle.putString("funPackTitleString", funPackTitle);
					((MainActivity) mActivity).loadFragment(14, bundle);
				}
				break;

			default:
				break;
		}
	}
}
