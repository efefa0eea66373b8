/* Stand-in for Google Play in-app billing (the real service needs the Play store and a Google
   account): a purchase is never completed, unless test code in this package sets paid. */
package com.android.vending.billing;

import android.app.Activity;

public final class BillingService {

    public interface PurchaseListener {
        void onPurchaseFinished(boolean paid, String sku, String message);
    }

    /* Only test code in this package sets this; nothing in the app does. */
    static boolean paid;

    private BillingService() {
    }

    public static void purchase(Activity activity, String sku, PurchaseListener listener) {
        if (paid) {
            listener.onPurchaseFinished(true, sku, "Purchase completed");
        } else {
            listener.onPurchaseFinished(false, sku, "The store did not complete the purchase.");
        }
    }
}
