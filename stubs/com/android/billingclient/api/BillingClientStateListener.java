/*
 * Stand-in for Google Play Billing's BillingClientStateListener (com.android.billingclient.api), which no registry
 * here serves; see BillingClient.java for what the stand-in does.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
