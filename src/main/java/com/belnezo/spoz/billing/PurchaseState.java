/*
 * Lists how a purchase can end: success, cancellation, refund or expired subscription.
 */
package com.belnezo.spoz.billing;

public enum PurchaseState {
    PurchasedSuccessfully,
    Canceled,
    Refunded,
    SubscriptionExpired
}
