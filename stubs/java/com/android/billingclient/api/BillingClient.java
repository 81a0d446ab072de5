// Stands in for the Google Play Billing Library 1.x BillingClient. No store is reached: nothing is
// bought unless a test sets a purchase with setPurchase; otherwise a purchase flow ends as
// cancelled by the user. Every product is listed at one price.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    private static final long PRICE_MICROS = 11990000L;

    private static Purchase purchase;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * For tests only: the purchase the store then holds and a purchase flow for its SKU ends in;
     * null for none.
     */
    public static void setPurchase(Purchase testPurchase) {
        purchase = testPurchase;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        String price = NumberFormat.getCurrencyInstance(Locale.US).format(PRICE_MICROS / 1e6);
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, price, PRICE_MICROS, "USD"));
        }
        responseListener.onSkuDetailsResponse(BillingResponse.OK, details);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (purchase != null && purchase.getSku().equals(params.sku)) {
            listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
        } else {
            listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        }
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK,
                purchase == null ? Collections.<Purchase>emptyList() : Collections.singletonList(purchase));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
