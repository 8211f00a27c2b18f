/*
 * Strategy for product lookup and purchase restore, picked per call by
 * GoogleBillingClient.getQueryDetail.
 */
package com.beltador.androidplugin.platform.dynamics.googlepay;

public interface GoogleBillingQueryDetailInterface {
    void queryDetail(GoogleBillingClient client, String userID, String obfuscatedProfileId, String... inappItem);

    void queryPurchasesAsync(GoogleBillingClient client);
}
