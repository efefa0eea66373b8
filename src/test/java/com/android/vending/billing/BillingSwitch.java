package com.android.vending.billing;

/** Lets tests switch the billing stand-in's answer (its flag is package-private). */
public final class BillingSwitch {

    private BillingSwitch() {
    }

    public static void setPaid(boolean paid) {
        BillingService.paid = paid;
    }
}
