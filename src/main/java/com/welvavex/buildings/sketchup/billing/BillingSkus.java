/*
 * Maps a SKU type to its SKU list. SUBS gives the subscription SKUs; any other type, including
 * null, gives the in-app SKUs.
 */
package com.welvavex.buildings.sketchup.billing;

import com.android.billingclient.api.BillingClient;

import java.util.Arrays;
import java.util.List;

public final class BillingSkus
{
    private BillingSkus()
    {
    }

    public static List<String> getSkus(String skuType)
    {
        return Arrays.asList(BillingClient.SkuType.SUBS.equals(skuType)
                ? BillingConstants.SUBSCRIPTIONS_SKUS : BillingConstants.IN_APP_SKUS);
    }
}
