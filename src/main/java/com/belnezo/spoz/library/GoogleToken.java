/*
 * Finds the first Google account on the device and gets an OAuth token for the Android Publisher
 * scope, keeping both in static fields shared by every instance. setBuildAuthorizationService
 * reuses a cached token unless MyVariable.IS_NEED_NEW_GOOGLE_TOKEN is set. Otherwise it
 * invalidates any old token, asks AccountManager for a new one asynchronously, and reports through
 * activity.setUpdateAccount. getNeedAskState reads subscriptions from CommonBilling's shared
 * client, and returns null while no account has been found.
 */
package com.belnezo.spoz.library;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.belnezo.spoz.base.BaseActivity;

import java.util.ArrayList;

/**
 * Google 帳號與 Android Publisher 存取權杖, taken from the device's AccountManager. The activity hears
 * the result through setUpdateAccount: the account, or null when no Google account is signed in.
 */
public class GoogleToken {
    private static final String ACCOUNT_TYPE = "com.google";
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/androidpublisher";

    /**
     * Static, so a token fetched through one instance is reused by the next.
     */
    private static Account myAccount = null;
    private static String myAccessToken = "";
    private BaseActivity activity;

    public GoogleToken(BaseActivity activity) {
        this.activity = activity;
    }

    public static Account getMyAccount() {
        return myAccount;
    }

    public static String getMyAccessToken() {
        return myAccessToken;
    }

    public void setBuildAuthorizationService() {
        AccountManager manager = AccountManager.get(activity);
        Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
        // With no Google account, both cached values are cleared and the activity is told null at
        // once.
        if (accounts.length == 0) {
            myAccount = null;
            myAccessToken = "";
            activity.setUpdateAccount(null);
            return;
        }
        // Only the first account is used when several are signed in.
        myAccount = accounts[0];
        // A cached, non-empty token is reused without asking AccountManager again.
        if (!MyVariable.IS_NEED_NEW_GOOGLE_TOKEN && !myAccessToken.contentEquals("")) {
            activity.setUpdateAccount(myAccount);
            return;
        }
        // Invalidating first stops AccountManager from handing back the same old token from its
        // cache.
        if (!myAccessToken.contentEquals(""))
            manager.invalidateAuthToken(ACCOUNT_TYPE, myAccessToken);
        // Passing the activity lets AccountManager show its consent screen when needed; with a
        // null handler the callback runs on the main thread.
        manager.getAuthToken(myAccount, SCOPE, null, activity, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    // A cancelled request or a failed lookup throws from getResult and leaves the
                    // token empty.
                    myAccessToken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN, "");
                } catch (Exception e) {
                    myAccessToken = "";
                }
                if (myAccessToken.contentEquals("")) {
                    activity.setUpdateAccount(null);
                } else {
                    // The flag is cleared only on success, so a failed fetch is tried again on the
                    // next call.
                    MyVariable.IS_NEED_NEW_GOOGLE_TOKEN = false;
                    activity.setUpdateAccount(myAccount);
                }
            }
        }, null);
    }

    /**
     * 需要向 Google Play 確認的訂閱: those the billing client holds, or null without a signed-in
     * account or a ready client.
     */
    public ArrayList<Purchase> getNeedAskState() {
        BillingClient client = CommonBilling.billingClient;
        if (myAccount == null || client == null || !client.isReady())
            return null;
        // Answered from the client's own purchase cache without waiting on a callback.
        Purchase.PurchasesResult result = client.queryPurchases(BillingClient.SkuType.SUBS);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || result.getPurchasesList() == null)
            return null;
        // Copied into an ArrayList so the caller gets its own list.
        return new ArrayList<>(result.getPurchasesList());
    }
}
