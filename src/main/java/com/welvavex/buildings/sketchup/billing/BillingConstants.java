/*
 * Holds the billing product identifiers, grouped by purchase kind: no in-app products and one
 * yearly premium subscription.
 */
package com.welvavex.buildings.sketchup.billing;

public final class BillingConstants {

    public static final String SKU_PREMIUM_YEARLY = "com.welvavex.buildings.sketchup.premium.yearly";

    static final String[] IN_APP_SKUS = {};
    static final String[] SUBSCRIPTIONS_SKUS = {SKU_PREMIUM_YEARLY};

    private BillingConstants() {
        //Not expected to be instantiated
    }

}
