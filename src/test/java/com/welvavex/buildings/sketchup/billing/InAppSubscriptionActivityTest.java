/*
 * Tests the subscription screen against the stub BillingClient, whose purchase the test sets
 * through the static setPurchase. A click on buy with no purchase held leaves the screen open;
 * once a yearly purchase is set, the next click makes BillingManager report a subscription and
 * finishes the screen.
 */
package com.welvavex.buildings.sketchup.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.welvavex.buildings.sketchup.AppTestCase;
import com.welvavex.buildings.sketchup.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InAppSubscriptionActivityTest extends AppTestCase {

    @Test
    public void buyingStaysUnpaidUntilTheStoreHoldsAPurchase() {
        InAppSubscriptionActivity screen = Robolectric.buildActivity(InAppSubscriptionActivity.class).setup().get();
        Button buy = screen.findViewById(R.id.buyButton);
        assertEquals("Subscribe for $11.99/year", buy.getText().toString());

        buy.performClick();
        assertFalse(screen.isFinishing());

        // The purchase is set after the first click, so the first click runs with no purchase
        // held.
        BillingClient.setPurchase(new Purchase(BillingConstants.SKU_PREMIUM_YEARLY, "order-1"));
        buy.performClick();
        assertTrue(BillingManager.getInstance().isSubscribed());
        assertTrue(screen.isFinishing());
    }
}
