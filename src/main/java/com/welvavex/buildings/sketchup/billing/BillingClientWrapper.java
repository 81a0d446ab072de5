/*
 * Pairs the shared billing client with the activity of the screen it was handed to. Screens can
 * then query SKU details and start purchases without holding the client. The constructor is
 * package-private; BillingManager makes one for each successful setup.
 */
package com.welvavex.buildings.sketchup.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * The billing client as handed to one screen; purchase flows start from that screen's activity.
 */
public class BillingClientWrapper
{
    private final BillingClient billingClient;

    private final Activity activity;

    BillingClientWrapper(BillingClient billingClient, Activity activity)
    {
        this.billingClient = billingClient;
        this.activity = activity;
    }

    public void querySkuDetailsAsync(String skuType, List<String> skus, SkuDetailsResponseListener listener)
    {
        billingClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build(), listener);
    }

    public void launchPurchaseFlow(String sku, String skuType)
    {
        // launchBillingFlow needs an activity, which is why the wrapper keeps one. The purchase
        // result arrives through the client's purchases-updated listener, not through this method.
        billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build());
    }
}
