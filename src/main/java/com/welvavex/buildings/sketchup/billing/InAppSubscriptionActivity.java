/*
 * Subscription screen that loops a promo video, shows the yearly subscription price on the buy
 * button, and starts the purchase flow. It also offers a free trial by letting the user pick a
 * Google account. It registers with BillingManager in onCreate and unregisters in onDestroy.
 * onBillingSetup hands over the billing client and starts the price query, whose result fills
 * yearlySkuDetails. A buy click launches the purchase when those details exist, or re-queries when
 * the button shows the retry text. Purchase updates matching pendingSku are reported to analytics,
 * and the screen closes once verification finds an active subscription.
 */
package com.welvavex.buildings.sketchup.billing;

import android.accounts.AccountManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.analytics.HitBuilders;
import com.welvavex.analytics.tracker.AnalyticsTracker;
import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.auth.AuthAccountStore;
import com.welvavex.buildings.sketchup.common.Constants;
import com.welvavex.buildings.sketchup.common.LocalyticsHelper;
import com.welvavex.buildings.sketchup.common.MMVAnalytics;
import com.welvavex.buildings.sketchup.common.MMVApplication;
import com.welvavex.buildings.sketchup.common.NotificationJobService;
import com.welvavex.buildings.sketchup.ui.SketchUpBaseActivity;

import java.util.List;

public class InAppSubscriptionActivity extends SketchUpBaseActivity implements BillingManager.BillingListener
{
    private static final String LOG_TAG = "InAppSubscriptionAct";

    /**
     * Length of the free trial that starts when an account is chosen.
     */
    private static final long TRIAL_DAYS = 30;

    private VideoView videoView;

    private Button buyButton;

    private Button learnMoreButton;

    /**
     * Loaded once in onCreate; handleSubscribeClick compares the button text against it to decide
     * whether a click should retry the price query.
     */
    private String tryAgainText;

    private String loadingText;

    /**
     * Stays null until onBillingSetup, and both the price query and the purchase launch depend on
     * it being set.
     */
    private BillingClientWrapper billingClient;

    /**
     * Store the SKU that the user is in the middle of purchasing.
     */
    private String pendingSku;

    /**
     * Details of the yearly subscription; null until the query has found them.
     */
    private SkuDetails yearlySkuDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_subscription);

        tryAgainText = getString(R.string.Try_Again);
        loadingText = getString(R.string.Loading___);
        // Empty until the user presses buy with price details loaded, so onPurchaseUpdated reports
        // only purchases started from this screen.
        pendingSku = "";

        videoView = (VideoView) findViewById(R.id.videoView);
        buyButton = (Button) findViewById(R.id.buyButton);
        learnMoreButton = (Button) findViewById(R.id.learnMoreButton);

        applyFonts();
        setupVideo();
        setupButtonListeners();

        // The activity registers as both context and listener, and the billing client later
        // arrives through onBillingSetup.
        BillingManager.getInstance().addListener(this, this);

        MMVAnalytics.sendGAScreen(MMVAnalytics.GAScreenName.kSubscriptionScreen);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Playback starts each time the activity becomes visible, and the completion listener from
        // setupVideo restarts it at the end.
        videoView.start();
    }

    @Override
    protected void onDestroy()
    {
        BillingManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    private void setupButtonListeners()
    {
        buyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                handleSubscribeClick((Button) v);
            }
        });

        learnMoreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Let the user choose a Google account.
                final Intent intent = AccountManager.newChooseAccountIntent(null, null,
                        new String[]{"com.google"}, false,
                        getResources().getString(R.string.Activate_Trial_Choose_Account),
                        null, null, null);
                // Request code 900 is matched in onActivityResult, which saves the chosen account
                // and schedules the trial reminders.
                startActivityForResult(intent, 900);
            }
        });
    }

    private void applyFonts()
    {
        // Apply fonts to all text views.

        final TextView title1 = (TextView) findViewById(R.id.promo_view_flipper_title1);
        final TextView subtitle1 = (TextView) findViewById(R.id.promo_view_flipper_subtitle1);
        final TextView title2 = (TextView) findViewById(R.id.promo_view_flipper_title2);
        final TextView subtitle2 = (TextView) findViewById(R.id.promo_view_flipper_subtitle2);
        final TextView title3 = (TextView) findViewById(R.id.promo_view_flipper_title3);
        final TextView subtitle3 = (TextView) findViewById(R.id.promo_view_flipper_subtitle3);
        final TextView entitledTrialText = (TextView) findViewById(R.id.entitledTrialText);

        // buyButton and learnMoreButton are Buttons, which extend TextView, so they share the
        // regular font array with the plain text views.
        final TextView[] allRegularTextViews =
            { buyButton, subtitle1, subtitle2, subtitle3, learnMoreButton, entitledTrialText };
        final TextView[] allBoldTextViews =
            { title1, title2, title3 };

        for (final TextView regularTextView : allRegularTextViews)
        {
            regularTextView.setTypeface(Constants.fontRegular);
        }
        for (final TextView boldTextView : allBoldTextViews)
        {
            boldTextView.setTypeface(Constants.muliSemiBold);
        }
    }

    private void setupVideo()
    {
        // URI for the raw video resource.
        final Uri videoSrc = Uri.parse("android.resource://" + getPackageName() + "/2131623937");
        videoView.setVideoURI(videoSrc);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                // Loop the video.
                mediaPlayer.start();
            }
        });
    }

    private void querySubscriptionPrice()
    {
        assert billingClient != null : "this should only be called after billing manager setup finished.";
        buyButton.setText(loadingText);
        // Cleared before each query, so a failed query leaves no stale details and buy clicks fall
        // back to the retry path.
        yearlySkuDetails = null;
        billingClient.querySkuDetailsAsync("subs", BillingSkus.getSkus("subs"),
            new SkuDetailsResponseListener()
            {
                @Override
                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList)
                {
                    // Response code 0 counts as success; any other code, or a null or empty list,
                    // only logs a warning.
                    if (responseCode != 0
                        || skuDetailsList == null || skuDetailsList.isEmpty())
                    {
                        Log.w(LOG_TAG, "Unsuccessful query. Error code: " + responseCode);
                    }
                    else
                    {
                        for (SkuDetails skuDetails : skuDetailsList)
                        {
                            // Only the yearly product is kept, and other SKUs in the list are
                            // ignored; if none matches, the details stay null.
                            if (skuDetails.getSku().equals("com.welvavex.buildings.sketchup.premium.yearly"))
                            {
                                yearlySkuDetails = skuDetails;
                                break;
                            }
                        }
                    }
                    // Runs on both the success and failure paths, so the button ends with either
                    // the formatted price or the retry text that a later click checks.
                    if (yearlySkuDetails != null)
                    {
                        buyButton.setText(String.format(getString(R.string.subscribe_price_yr), yearlySkuDetails.getPrice()));
                    }
                    else
                    {
                        buyButton.setText(tryAgainText);
                    }
                }
            }
        );
    }

    private void handleSubscribeClick(final Button btn)
    {
        // Cleared on every click, so a SKU from an earlier attempt cannot match a later purchase
        // update.
        pendingSku = "";

        final boolean supportsAR = MMVApplication.getInstance().isARSupported();
        // AR support is sent as an event value of 1 or 0.
        MMVAnalytics.sendGAEvent(MMVAnalytics.GAEventCategory.kSubscription,
                MMVAnalytics.GAEventAction.kSubscribeButtonPressed, "supportsAR", supportsAR ? 1L : 0L);
        LocalyticsHelper.Subscription.subscribeButtonPressed(supportsAR);

        if (yearlySkuDetails != null)
        {
            // Yearly subscription button is clicked.
            pendingSku = "com.welvavex.buildings.sketchup.premium.yearly";
            billingClient.launchPurchaseFlow(pendingSku, "subs");
        }
        else if (tryAgainText.equals(btn.getText()))
        {
            // Only a button showing the retry text re-queries, so a click while it still shows the
            // loading text does nothing.
            querySubscriptionPrice();
        }
    }

    @Override
    public void onBillingSetup(BillingClientWrapper client)
    {
        billingClient = client;
        querySubscriptionPrice();
    }

    @Override
    public void onPurchaseUpdated(Purchase purchase)
    {
        // Analytics are sent only for the SKU this screen launched and only when price details are
        // known, because the title, price and currency come from them.
        if (purchase.getSku().equals(pendingSku) && yearlySkuDetails != null)
        {
            // The price arrives in micros and is divided by 1e6; for example, 29990000 micros
            // becomes 29.99.
            AnalyticsTracker.sendHit(new HitBuilders.ItemBuilder()
                .setTransactionId(purchase.getOrderId())
                .setName(yearlySkuDetails.getTitle())
                .setSku(purchase.getSku())
                .setCategory("Subscription")
                .setPrice(((double) yearlySkuDetails.getPriceAmountMicros()) / 1e6)
                .setQuantity(1)
                .setCurrencyCode(yearlySkuDetails.getPriceCurrencyCode())
                .build());
            LocalyticsHelper.Subscription.purchased(yearlySkuDetails, purchase);
        }
    }

    @Override
    public void onSubscriptionVerified()
    {
        // The screen closes only when the manager reports an active subscription after
        // verification; otherwise it stays open.
        if (BillingManager.getInstance().isSubscribed())
        {
            finish();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        switch (requestCode)
        {
            case 900:
            {
                if (resultCode == RESULT_OK)
                {
                    // The account name is read from the chooser's result extras, and a null name
                    // skips both saving and scheduling.
                    final String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                    if (accountName != null)
                    {
                        // Store the chosen account name locally.
                        AuthAccountStore.getInstance().saveAuthAccount(accountName);
                        // Remind the user 7 days and 1 day before the trial ends.
                        NotificationJobService.ScheduleJob(this, NotificationJobService.kTrial7DayExpirationJobId,
                                R.string.trial_expiring_title, R.string.trial_expires_in_7_days,
                                (TRIAL_DAYS - 7) * DateUtils.DAY_IN_MILLIS);
                        // With TRIAL_DAYS at 30, the two reminder jobs receive offsets of 23 days
                        // (30 − 7) and 29 days (30 − 1), converted to milliseconds with
                        // DateUtils.DAY_IN_MILLIS.
                        NotificationJobService.ScheduleJob(this, NotificationJobService.kTrial1DayExpirationJobId,
                                R.string.trial_expiring_title, R.string.trial_expires_in_1_day,
                                (TRIAL_DAYS - 1) * DateUtils.DAY_IN_MILLIS);
                    }
                }
                break;
            }
            default:
            {
                // Any other request code is passed to the base class handling.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
