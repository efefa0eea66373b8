/*
 * Shows the user's stored name, ID and token balance and offers six token packs; tapping a pack
 * starts InappBillingActivity with that pack's product id, token count and code as string extras.
 * Every shown value is read from preferences through Utils, once when the view is built, and the
 * balance again on each resume. The balance view is kept in a field so onResume can refresh it and
 * onDestroy can drop it.
 */
package com.caltara.loothub.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.caltara.loothub.InappBillingActivity;
import com.caltara.loothub.R;
import com.caltara.loothub.utilities.Utils;

public class StoreFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in init and cleared in onDestroy; onResume writes to it only while it is non-null.
     */
    TextView balance;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs one analytics event per creation of the fragment, not per view rebuild or resume.
        FlurryAgent.logEvent("LOOTHUB_SHOP");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_store, container, false);
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance is reread here, not only in init, so a total stored while another activity
        // was in front (such as the billing screen started below) shows on return; the stored
        // value must parse as an int or parseInt throws NumberFormatException.
        int totalTokensInt = Integer.parseInt(Utils.getDataFromPreferences("total_tokens", "0", getActivity()));
        if(balance != null) {
            balance.setText(String.valueOf(totalTokensInt));
        }
    }

    private void init(View rootView) {
        TextView userName = (TextView) rootView.findViewById(R.id.txt_user_name);
        TextView id = (TextView) rootView.findViewById(R.id.txt_id);
        balance = (TextView) rootView.findViewById(R.id.cashable_points);
        userName.setText("User Name : "+Utils.getDataFromPreferences("user_name", "", getActivity()));
        id.setText("ID : "+Utils.getDataFromPreferences("imatrix_id", "", getActivity()));
        // A missing total_tokens defaults to "0", so a new user sees 0; the parse and reformat
        // also normalises the text, e.g. a stored "042" is shown as "42".
        int totalTokensInt = Integer.parseInt(Utils.getDataFromPreferences("total_tokens", "0", getActivity()));
        balance.setText(String.valueOf(totalTokensInt));
        Button buyButton01 = (Button) rootView.findViewById(R.id.btn_buy_1);
        Button buyButton02 = (Button) rootView.findViewById(R.id.btn_buy_2);
        Button buyButton03 = (Button) rootView.findViewById(R.id.btn_buy_3);
        Button buyButton04 = (Button) rootView.findViewById(R.id.btn_buy_4);
        Button buyButton05 = (Button) rootView.findViewById(R.id.btn_buy_5);
        Button buyButton06 = (Button) rootView.findViewById(R.id.btn_buy_6);
        // All six buttons share this fragment as listener; onClick tells them apart by view id.
        buyButton01.setOnClickListener(this);
        buyButton02.setOnClickListener(this);
        buyButton03.setOnClickListener(this);
        buyButton04.setOnClickListener(this);
        buyButton05.setOnClickListener(this);
        buyButton06.setOnClickListener(this);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onClick(View view) {
        // Each buy button fills in a product id, its token count and a code, all as strings; e.g.
        // btn_buy_3 gives sku token_50_10, tokens "50" and code "109", and logs LOOTHUB_SHOP_50.
        String sku = "";
        String token = "";
        String imatrixCode = "";
        switch (view.getId()) {

            case R.id.btn_buy_1:
                sku = "token_5_1";
                token = "5";
                imatrixCode = "107";
                break;

            case R.id.btn_buy_2:
                sku = "token_25_5";
                token = "25";
                imatrixCode = "108";
                break;

            case R.id.btn_buy_3:
                sku = "token_50_10";
                token = "50";
                imatrixCode = "109";
                break;

            case R.id.btn_buy_4:
                sku = "token_100_20";
                token = "100";
                imatrixCode = "110";
                break;

            case R.id.btn_buy_5:
                sku = "token_250_50";
                token = "250";
                imatrixCode = "111";
                break;

            case R.id.btn_buy_6:
                sku = "token_500_100";
                token = "500";
                imatrixCode = "112";
                break;

            default:
                break;

        }
        // The extra keys sku, tokens and imatrixCode are the names a receiver must read; the
        // analytics event name is built from the token count.
        Intent i = new Intent(getActivity(), InappBillingActivity.class);
        i.putExtra("sku", sku);
        i.putExtra("tokens",token);
        FlurryAgent.logEvent("LOOTHUB_SHOP_"+token);
        i.putExtra("imatrixCode",imatrixCode);
        getActivity().startActivity(i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view reference so the destroyed layout is not held by the fragment.
        balance = null;
    }
}
