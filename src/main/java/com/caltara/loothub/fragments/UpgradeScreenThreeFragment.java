/*
 * Collects billing, shipping and payment details for a membership upgrade and posts them as form
 * pairs to a web API. onCreateView reads the chosen type and pack from the fragment arguments.
 * init then binds the views, fills the country and state spinners from a JSON text and prefills
 * name and phone from preferences. Clicks drive the flow: the radio images switch paymentType and
 * show or hide the card fields, the expiry fields open a number picker, and Next runs isDataValid
 * before sendUpgradeResultToServer. The WebRequest calls back into processFinish or processError,
 * which close the loading dialog and show a result dialog or open a browser.
 */
package com.caltara.loothub.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.caltara.loothub.MainActivity;
import com.caltara.loothub.R;
import com.caltara.loothub.adapters.CountryListAdapter;
import com.caltara.loothub.adapters.StateListAdapter;
import com.caltara.loothub.models.Countries;
import com.caltara.loothub.models.State;
import com.caltara.loothub.utilities.AppConstants;
import com.caltara.loothub.utilities.Utils;
import com.caltara.loothub.web.AsyncResponse;
import com.caltara.loothub.web.WebRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeScreenThreeFragment extends Fragment implements View.OnClickListener, AsyncResponse {
	Activity mActivity;
	EditText firstName, lastName, company, tax_id, reTypeSSN,
			address1, address2, city, zip, phone, placementInfo, siteName,
			reTypeSite, cardHolderName, cardNumber, ccv;
	TextView cardExpiryMonth, cardExpiryYear, selectedItemText;
	ImageView radioButtonCC, radioButtonBT;
	View cardContainer;
	Button next, back;
	/**
	 * paymentType starts as "card" and is sent as payment_method; the radio images switch it
	 * between "card" and "bank_draft". funPack starts empty but is overwritten from the arguments
	 * whenever a bundle is present, even when that key is absent.
	 */
	String type, funPack = "", funPackTitleString, paymentType = "card", upgradeType;
	private NumberPicker numberPicker;
	/**
	 * Holds the picker value for the dialog that is open; showNumberPickerDialog resets it to the
	 * range start each time.
	 */
	int pickedNumber = 0;
	/**
	 * The country code comes only from the spinner listener and stays empty until it fires. The
	 * state code is set with each state list and then follows the states spinner.
	 */
	String stateStr = "", countryStr = "";
	Spinner countriesSpinner, statesSpinner;

	ArrayList<Countries> countriesList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_upgrade_screen_three, container, false);

		// Arguments are read before init so that funPackTitleString is already set when init
		// writes it into selectedItemText. With no bundle, type, funPackTitleString and
		// upgradeType stay null and funPack stays empty.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			type = bundle.getString("type");
			funPack = bundle.getString("funPack");
			funPackTitleString = bundle.getString("funPackTitleString");
			upgradeType = bundle.getString("upgradeType");
		}
		init(rootView);
		return rootView;
	}

	private void init(View rootView) {
		firstName = (EditText) rootView.findViewById(R.id.et_first_name);
		lastName = (EditText) rootView.findViewById(R.id.et_last_name);
		company = (EditText) rootView.findViewById(R.id.et_company);
		tax_id = (EditText) rootView.findViewById(R.id.et_tax_id);
		reTypeSSN = (EditText) rootView.findViewById(R.id.et_retype_ssn);
		address1 = (EditText) rootView.findViewById(R.id.et_address1);
		address2 = (EditText) rootView.findViewById(R.id.et_address2);
		city = (EditText) rootView.findViewById(R.id.et_city);
		zip = (EditText) rootView.findViewById(R.id.et_zip);
		phone = (EditText) rootView.findViewById(R.id.et_phone);
		placementInfo = (EditText) rootView
				.findViewById(R.id.et_placement_info);
		siteName = (EditText) rootView.findViewById(R.id.et_site_name);
		reTypeSite = (EditText) rootView.findViewById(R.id.et_retype_site);
		radioButtonCC = (ImageView) rootView.findViewById(R.id.img_radio_btn3);
		radioButtonBT = (ImageView) rootView.findViewById(R.id.img_radio_btn4);

		radioButtonCC.setOnClickListener(this);
		radioButtonBT.setOnClickListener(this);
		cardContainer = rootView.findViewById(R.id.card_container);
		cardHolderName = (EditText) rootView
				.findViewById(R.id.et_card_holder_name);
		cardNumber = (EditText) rootView.findViewById(R.id.et_card_number);
		cardExpiryMonth = (TextView) rootView.findViewById(R.id.et_expiry_month);
		cardExpiryYear = (TextView) rootView.findViewById(R.id.et_expiry_year);
		ccv = (EditText) rootView.findViewById(R.id.et_card_ccv);

		selectedItemText = (TextView) rootView.findViewById(R.id.txt_selected_item_name);

		Log.e("check", "funPackTitleString : " + funPackTitleString);
		selectedItemText.setText(funPackTitleString);

		countriesSpinner = (Spinner) rootView.findViewById(R.id.spinner_countries);
		statesSpinner = (Spinner) rootView.findViewById(R.id.spinner_state);
		// The text is parsed as a JSON object whose "Countries" array holds objects with name,
		// code and a "state" array of name/code objects.
		String countriesStr = Utils.readFileAsString(mActivity);
		getListOfCountriesFromJson(countriesStr);
		next = (Button) rootView.findViewById(R.id.btn_next);
		back = (Button) rootView.findViewById(R.id.btn_back);

		next.setOnClickListener(this);
		back.setOnClickListener(this);
		cardExpiryMonth.setOnClickListener(this);
		cardExpiryYear.setOnClickListener(this);

		// Prefills from saved preferences, with an empty field when nothing is stored under the
		// key.
		firstName.setText(Utils.getDataFromPreferences("first_name", "", mActivity));
		lastName.setText(Utils.getDataFromPreferences("last_name", "", mActivity));
		phone.setText(Utils.getDataFromPreferences("phone", "", mActivity));

		// The states spinner is seeded from the first sorted country, so it is filled before the
		// countries listener first fires. This needs countriesList to hold at least one country.
		setCountriesSpinner();
		setStatesSpinner(countriesList.get(0).getStates());

	}

	/**
	 * Fills countriesList anew each time the view is made. On any parse error, the countries added
	 * so far stay and the sort is skipped.
	 */
	private void getListOfCountriesFromJson(String allCountriesString) {
		countriesList = new ArrayList<Countries>();

		try {
			JSONObject jsonObject = new JSONObject(allCountriesString);
			// A missing key or wrong type throws JSONException, which is caught below, so one
			// malformed country ends the loop at that point.
			JSONArray countryJSONArray = jsonObject.getJSONArray("Countries");
			for (int i = 0; i < countryJSONArray.length(); i++) {
				JSONObject countryJSON = countryJSONArray.getJSONObject(i);
				String name = countryJSON.getString("name");
				String code = countryJSON.getString("code");

				JSONArray stateJSONArray = countryJSON.getJSONArray("state");
				ArrayList<State> states = new ArrayList<State>();
				for (int j = 0; j < stateJSONArray.length(); j++) {
					JSONObject stateJSON = stateJSONArray.getJSONObject(j);
					String sName = stateJSON.getString("name");
					String sCode = stateJSON.getString("code");

					State s = new State(sName, sCode);
					states.add(s);
				}

				Countries c = new Countries(name, code, states);
				countriesList.add(c);
			}

			// sort countryList according to country name
			Collections.sort(countriesList, new Comparator<Countries>() {
				@Override
				public int compare(Countries lhs, Countries rhs) {
					return lhs.getCountryName().compareTo(rhs.getCountryName());
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setCountriesSpinner() {
		final CountryListAdapter adapter =
				new CountryListAdapter(mActivity, countriesList);
		countriesSpinner.setAdapter(adapter);
		countriesSpinner.setSelection(0);

		// Reads countriesList by position, which relies on the adapter listing countriesList in
		// its own order. Each selection rebuilds the states spinner, so picking a country also
		// resets stateStr to that country's first state.
		countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				countryStr = adapter.getItem(position).getCountryCode();
				setStatesSpinner(countriesList.get(position).getStates());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Each country change installs a new adapter and listener. stateStr starts at the state shown
	 * first, or empty for a country with no states, and then follows this spinner's selection.
	 */
	private void setStatesSpinner(ArrayList<State> states) {
		final StateListAdapter adapter =
				new StateListAdapter(mActivity, states);
		stateStr = states.isEmpty() ? "" : states.get(0).getStateCode();
		statesSpinner.setAdapter(adapter);
		statesSpinner.setSelection(0);

		statesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				stateStr = adapter.getItem(position).getStateCode();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Builds the form pairs from the text fields and the two spinner codes and sends them as a
	 * POST. An exception while building is printed and nothing is sent.
	 */
	private void sendUpgradeResultToServer() {
		try {
			String url = "https://api.example/app/functions/api/page.php";
			List<NameValuePair> nameValuePairs = new ArrayList<>();
			nameValuePairs.add(new BasicNameValuePair(
					"method",
					"upgradeMembership"));
			nameValuePairs
					.add(new BasicNameValuePair(

							"imatrix_member_id", Utils
							.getDataFromPreferences(
									"imatrix_id", "",
									mActivity)));

			nameValuePairs
			.add(new BasicNameValuePair(

					"type", type));

			nameValuePairs.add(new BasicNameValuePair("payment_method", paymentType));
			nameValuePairs.add(new BasicNameValuePair("type", type));

			nameValuePairs.add(new BasicNameValuePair("company", company
					.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("ssn_or_tex_id", tax_id
					.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("ship_city", city
					.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("ship_zip", zip.getText()
					.toString()));
			nameValuePairs.add(new BasicNameValuePair("ship_state", stateStr));
			nameValuePairs
					.add(new BasicNameValuePair("ship_country", countryStr));
			nameValuePairs.add(new BasicNameValuePair("ship_street_address",
					address1.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("ship_street_address2",
					address2.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("fun_pack", funPack));

			// The card fields go out only while the card container shows, which the radio images
			// tie to paymentType "card"; with "bank_draft" these pairs are left out.
			if (cardContainer.getVisibility() == View.VISIBLE) {
				nameValuePairs.add(new BasicNameValuePair("card_holder_name", cardHolderName.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("card_number", cardNumber.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("expiry_month", cardExpiryMonth.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("expiry_year", cardExpiryYear.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("card_ccv_digits", ccv.getText().toString()));
			}

			// processFinish does not read the method argument, so the "userLogin" tag does not
			// change how the reply is handled.
			WebRequest webService = new WebRequest(mActivity, this,
					url,
					AppConstants.RequestType.POST,
					"userLogin", nameValuePairs);

			// The connection is checked again here. When offline, the dialog from
			// Utils.buildDialog is shown and the built request is never executed.
			if (!Utils.isInternetConnected(mActivity)) {
				Utils.buildDialog(mActivity).show();
			} else {
				// The loading dialog opened here is closed by processFinish or processError.
				Utils.showLoadingDialog(mActivity);
				webService.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mActivity is the context for every helper and is cast to MainActivity for navigation; it
		// is null from onDetach on.
		this.mActivity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.mActivity = null;
	}

	@Override
	public void onClick(View view) {
		// One listener serves the two buttons, the two radio images and the two expiry fields,
		// which are told apart by view id.
		switch (view.getId()) {
			case R.id.btn_back:
				((MainActivity) mActivity).onBackPressed();
				break;

			case R.id.btn_next:
				// Nothing is sent unless every check passes; a failing check has already shown its
				// toast.
				if (isDataValid())
					sendUpgradeResultToServer();
				break;

			case R.id.img_radio_btn3:
				paymentType = "card";
				cardContainer.setVisibility(View.VISIBLE);
				radioButtonBT.setImageResource(R.drawable.radio_button);
				radioButtonCC.setImageResource(R.drawable.radio_button_active);
				break;

			case R.id.img_radio_btn4:
				paymentType = "bank_draft";
				cardContainer.setVisibility(View.GONE);
				radioButtonCC.setImageResource(R.drawable.radio_button);
				radioButtonBT.setImageResource(R.drawable.radio_button_active);
				break;
			case R.id.et_expiry_month:
				showNumberPickerDialog("Please select month", 1, 12, cardExpiryMonth);
				break;

			case R.id.et_expiry_year:
				// Years run from the current year to thirty years on, but the field keeps only two
				// digits, because the OK handler applies % 100 to values of 10 and over.
				Time time = new Time(Time.getCurrentTimezone());
				time.setToNow();
				int currentYear = time.year;
				showNumberPickerDialog("Please select year", currentYear, currentYear + 30, cardExpiryYear);
				break;

			default:
				break;
		}
	}

	/**
	 * Shows a titleless dialog with a NumberPicker from start to end and writes the chosen number
	 * into view when OK is pressed. Cancel leaves view unchanged.
	 */
	public void showNumberPickerDialog(String message, int start, int end, final TextView view) {
		Time time = new Time(Time.getCurrentTimezone());
		time.setToNow();

		int defaultMonth = time.month + 1;
		// Because of this reset, OK without scrolling writes start: "01" for the month picker, or
		// the current year's last two digits for the year picker.
		pickedNumber = start;
		final Dialog dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.numberpicker);
		numberPicker = (NumberPicker) dialog
				.findViewById(R.id.numberPicker1);
		TextView label = (TextView) dialog.findViewById(R.id.labeltext);
		label.setText(message);
		this.numberPicker.setMinValue(start);
		this.numberPicker.setMaxValue(end);
		// Wrapping lets the wheel step from end back to start, for example from 12 to 1 on the
		// month picker.
		this.numberPicker.setWrapSelectorWheel(true);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button ok = (Button) dialog.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Values under 10 get a leading zero, so 7 becomes "07". Larger values keep their
				// last two digits through % 100, so months 10 to 12 are unchanged and a four-digit
				// year shrinks to two digits.
				if (pickedNumber < 10) {
					view.setText("0" + pickedNumber);
				} else {
					view.setText(String.valueOf(pickedNumber % 100));
				}

			}
		});
		dialog.show();
		// Only scrolling updates pickedNumber; the value shown when the dialog opens never reaches
		// it except through the reset above.
		this.numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				pickedNumber = newVal;
			}
		});
	}

	/**
	 * Runs the checks in a fixed order, stops at the first failure, shows that failure's toast and
	 * returns false. The tax id and its retype are compared only when both are filled, so either
	 * one may stay empty.
	 */
	private boolean isDataValid() {
		boolean isProceed = false;
		if (!Utils.isInternetConnected(mActivity))
			Toast.makeText(mActivity, "Internet Not Connected", Toast.LENGTH_SHORT).show();
		else if (firstName.getText().toString().equals(""))
			Toast.makeText(mActivity, "Enter First Name", Toast.LENGTH_SHORT).show();
		else if (lastName.getText().toString().equals(""))
			Toast.makeText(mActivity, "Enter Last Name", Toast.LENGTH_SHORT).show();
		else if (lastName.getText().toString().equals(""))
			Toast.makeText(mActivity, "Enter Last Name", Toast.LENGTH_SHORT).show();
		else if (!tax_id.getText().toString().equals("") && !reTypeSSN.getText().toString().equals("") && !tax_id.getText().toString().equals(reTypeSSN.getText().toString()))
			Toast.makeText(mActivity, "Tax Id and Retyped Tax Id is Mismatched", Toast.LENGTH_SHORT).show();
		else if (city.getText().toString().equals(""))
			Toast.makeText(mActivity, "Enter City", Toast.LENGTH_SHORT).show();
		else if (zip.getText().toString().equals(""))
			Toast.makeText(mActivity, "Enter Zip", Toast.LENGTH_SHORT).show();
		else if (address1.getText().toString().equals(""))
			Toast.makeText(mActivity, "Enter Address", Toast.LENGTH_SHORT).show();
		else if (cardContainer.getVisibility() == View.VISIBLE) {
			// The card fields are required only while the card container is visible; with bank
			// draft chosen, the address check is the last one.
			if (cardHolderName.getText().toString().equals(""))
				Toast.makeText(mActivity, "Enter Card Holder Name", Toast.LENGTH_SHORT).show();
			else if (cardNumber.getText().toString().equals(""))
				Toast.makeText(mActivity, "Enter Card Number", Toast.LENGTH_SHORT).show();
			else if (cardExpiryMonth.getText().toString().equals(""))
				Toast.makeText(mActivity, "Enter Card Expiry Month", Toast.LENGTH_SHORT).show();
			else if (cardExpiryYear.getText().toString().equals(""))
				Toast.makeText(mActivity, "Enter Card Expiry Year", Toast.LENGTH_SHORT).show();
			else if (ccv.getText().toString().equals(""))
				Toast.makeText(mActivity, "Enter Card CCV Number", Toast.LENGTH_SHORT).show();
			else
				isProceed = true;
		} else
			isProceed = true;

		return isProceed;
	}

	/**
	 * Expects a JSON reply with an int "flag" and a "message"; success needs flag 1 and a message
	 * containing "success". On success, ipayout_redirect "yes" together with a redirect key opens
	 * that address in a browser, and any other case with ipayout_redirect present shows the
	 * confirmation. A success reply without ipayout_redirect shows nothing. Otherwise the
	 * "error_1" text is shown, and a parse error or missing key ends in the generic error dialog.
	 */
	@Override
	public void processFinish(String method, String output) {
		Utils.dismissLoadingDialog();


		try {
			JSONObject obj = new JSONObject(output);
			int flag = obj.getInt("flag");
			String message = obj.getString("message");

			if (flag == 1 && message.contains("success")) {
				// success
				if (obj.has("ipayout_redirect")) {
					String ipayout_redirect = obj.getString("ipayout_redirect");
					if (obj.has("redirect") && ipayout_redirect.equals("yes")) {
						String redirect = obj.getString("redirect");
						Utils.openBrowserForInstall(mActivity, redirect);
					} else {
						showSuccessDialog(mActivity, "Order Confirmation", "Order has been placed successfully");
					}
				}

			} else {
				String errorMsg = obj.getString("error_1");
				showErrorDialog(mActivity, "Error in Upgrade", errorMsg);
			}

		} catch (Exception e) {
			e.printStackTrace();
			showErrorDialog(mActivity, "Error in Upgrade", "There was some error while upgrading your account. Please try later in a few.");
		}
	}

	/**
	 * Called when the request fails. It closes the loading dialog opened before execute and shows
	 * the generic error.
	 */
	@Override
	public void processError() {
		Utils.dismissLoadingDialog();
		showErrorDialog(mActivity, "Error in Upgrade", "There was some error while upgrading your account. Please try later in a few.");
	}


	/**
	 * The dialog is posted with runOnUiThread, so this works from a callback on another thread; c
	 * must be an Activity.
	 */
	public void showErrorDialog(final Context c, final String title, final String message) {
		((Activity) c).runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(c);
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.show();
			}
		});
	}

	/**
	 * OK navigates with MainActivity.loadFragment(1, null) through the fragment's mActivity rather
	 * than c.
	 */
	public void showSuccessDialog(final Context c, final String title, final String message) {
		((Activity) c).runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(c);
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((MainActivity) mActivity).loadFragment(1, null);
					}
				});
				alertDialog.show();
			}
		});
	}

}
