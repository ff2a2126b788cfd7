/*
 * Builds a Play Billing client whose purchase-update listener and startup subscription query both
 * hand OK, non-empty purchase lists to the activity's getBillingSuccessMessage. The client is kept
 * in the static field so that setCloseBilling, and other code that reads
 * CommonBilling.billingClient, can reach it. Each getBillingClient call replaces that field with a
 * new client, and setCloseBilling ends the connection and sets it to null, so readers must expect
 * null after closing.
 */
package com.belnezo.spoz.library;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.belnezo.spoz.base.BaseActivity;

import java.util.List;

/**
 * Google Play 訂閱: one billing client for the app. Purchases the store reports go to the
 * activity's getBillingSuccessMessage; without the store the connection fails and nothing is
 * reported, so nothing counts as bought.
 */
public class CommonBilling {
    /**
     * Shared by every instance; set by each getBillingClient call and cleared by setCloseBilling.
     */
    public static BillingClient billingClient;

    public BillingClient getBillingClient(final BaseActivity activity) {
        billingClient = BillingClient.newBuilder(activity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                        // Only an OK result with a non-null list reaches the activity, so
                        // cancelled or failed purchases are dropped without notice.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
                            activity.getBillingSuccessMessage(purchases, billingResult);
                    }
                })
                .enablePendingPurchases()
                .build();
        // The callbacks use this local copy, so if a later call replaces or clears the static
        // field, the pending subscription query still runs on the client that was connected.
        final BillingClient client = billingClient;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A setup that fails leaves the query unsent, so no existing subscription is
                // reported.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                    return;
                //已購買的訂閱
                client.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        // An empty list is not forwarded, so the activity hears nothing when no
                        // subscription is held.
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && !purchases.isEmpty())
                            activity.getBillingSuccessMessage(purchases, result);
                    }
                });
            }

            // A lost connection is not retried here; a fresh getBillingClient call is needed to
            // connect again.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        return billingClient;
    }

    public static void setCloseBilling() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }
}
