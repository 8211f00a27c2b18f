/*
 * Stand-in for Google Play Billing's AccountIdentifiers (com.android.billingclient.api), which no registry
 * here serves; see BillingClient.java for what the stand-in does.
 */
package com.android.billingclient.api;

public class AccountIdentifiers {

    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    @Override
    public String toString() {
        return "AccountIdentifiers{account=" + obfuscatedAccountId + ", profile=" + obfuscatedProfileId + "}";
    }
}
