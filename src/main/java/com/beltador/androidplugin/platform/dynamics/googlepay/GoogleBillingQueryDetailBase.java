/*
 * Shared readiness check for query strategies. A null client returns false without any report, and
 * a missing BillingClient reports PAY_INIT_FAILED. Otherwise isBillingClientInitOk decides, and it
 * reports a client that is not ready itself.
 */
package com.beltador.androidplugin.platform.dynamics.googlepay;

import com.android.billingclient.api.BillingClient;

public abstract class GoogleBillingQueryDetailBase implements GoogleBillingQueryDetailInterface {

    /**
     * 检测是否初始化谷歌
     */
    protected boolean checkClient(GoogleBillingClient client) {
        if (client == null) {
            return false;
        }
        BillingClient billingClient = client.getBillingClient();
        if (client == null || billingClient == null) {
            client.onGoogleBillingInitFailed();
            return false;
        }
        if (!client.isBillingClientInitOk()) {
            return false;
        }
        return true;
    }
}
