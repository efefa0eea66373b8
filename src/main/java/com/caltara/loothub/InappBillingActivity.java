package com.caltara.loothub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.android.vending.billing.BillingService;
import com.caltara.loothub.utilities.Utils;

/**
 * Buys the token pack named by the extras sku and tokens from the store. A completed purchase adds
 * the tokens to the stored balance; otherwise nothing is credited and the user is told.
 */
public class InappBillingActivity extends Activity implements BillingService.PurchaseListener {

    String tokens;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tokens = getIntent().getStringExtra("tokens");
        BillingService.purchase(this, getIntent().getStringExtra("sku"), this);
    }

    @Override
    public void onPurchaseFinished(boolean paid, String sku, String message) {
        if (paid) {
            int total = Integer.parseInt(Utils.getDataFromPreferences("total_tokens", "0", this))
                    + Integer.parseInt(tokens);
            Utils.saveDataInPreferences("total_tokens", String.valueOf(total), this);
            Toast.makeText(this, tokens + " tokens added", Toast.LENGTH_LONG).show();
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Purchase not completed");
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        }
    }
}
