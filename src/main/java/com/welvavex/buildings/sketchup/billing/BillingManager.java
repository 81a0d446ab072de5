/*
 * A singleton owning one BillingClient, built the first time a screen registers, with itself as
 * the purchase listener. Each addListener stores the screen and starts a connection. On a
 * successful setup that screen gets a wrapper bound to its activity, then the subscription state
 * is recomputed and all listeners are told. Purchase updates go to every listener, one purchase at
 * a time, and are followed by another subscription check. isSubscribed returns the result of the
 * last check, and false before any check.
 */
package com.welvavex.buildings.sketchup.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the billing client. Listening screens get the client once it is set up, each new purchase,
 * and a call after every check of the subscription.
 */
public class BillingManager implements PurchasesUpdatedListener
{
    private static BillingManager instance;

    private BillingClient billingClient;

    private final List<BillingListener> listeners = new ArrayList<>();

    private boolean subscribed;

    public interface BillingListener
    {
        void onBillingSetup(BillingClientWrapper client);

        void onPurchaseUpdated(Purchase purchase);

        void onSubscriptionVerified();
    }

    public static synchronized BillingManager getInstance()
    {
        if (instance == null)
        {
            instance = new BillingManager();
        }
        return instance;
    }

    public void addListener(final Activity activity, final BillingListener listener)
    {
        if (billingClient == null)
        {
            // Built from the application context rather than the activity, so the shared client
            // does not hold on to the first screen.
            billingClient = BillingClient.newBuilder(activity.getApplicationContext()).setListener(this).build();
        }
        listeners.add(listener);
        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(int responseCode)
            {
                // The contains check skips a screen that was removed before its connection
                // finished setting up, so it receives no setup call.
                if (responseCode == BillingClient.BillingResponse.OK && listeners.contains(listener))
                {
                    listener.onBillingSetup(new BillingClientWrapper(billingClient, activity));
                    verifySubscription();
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
            }
        });
    }

    public void removeListener(BillingListener listener)
    {
        listeners.remove(listener);
    }

    public boolean isSubscribed()
    {
        return subscribed;
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases)
    {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null)
        {
            for (Purchase purchase : purchases)
            {
                // Each purchase goes to all listeners before the next purchase is handled.
                // Iterating over a copy lets a listener remove itself in its callback without a
                // ConcurrentModificationException.
                for (BillingListener listener : new ArrayList<>(listeners))
                {
                    listener.onPurchaseUpdated(purchase);
                }
            }
            verifySubscription();
        }
    }

    /**
     * Subscribed only while the store reports a purchase of a subscription SKU.
     */
    private void verifySubscription()
    {
        final Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        // Reset before the result is read, so a failed query or an empty purchase list leaves the
        // app unsubscribed. Example: a single purchase whose SKU is not in the subscription list
        // also leaves it false.
        subscribed = false;
        if (result.getResponseCode() == BillingClient.BillingResponse.OK)
        {
            for (Purchase purchase : result.getPurchasesList())
            {
                subscribed |= BillingSkus.getSkus(BillingClient.SkuType.SUBS).contains(purchase.getSku());
            }
        }
        for (BillingListener listener : new ArrayList<>(listeners))
        {
            listener.onSubscriptionVerified();
        }
    }
}
