/*
 * Receives each GoogleBillingBean that GoogleBillingClient produces, for routing onward.
 */
package com.beltador.androidplugin.platform.dynamics.googlepay;

public interface GoogleBillingInterface {
    void onGooglePayResult(GoogleBillingBean bean);
}
