/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api), which no
 * registry here serves; the billing service is not rebuilt. It answers at once, on the caller's
 * thread:
 * - startConnection makes the client ready and reports OK;
 * - the product-details feature is supported unless setProductDetailsSupported(false) was called;
 * - a product or SKU query answers OK with one details object for each id asked;
 * - launchBillingFlow is unpaid: the listener gets USER_CANCELED and no purchase, unless a test's
 *   own call to setNextPurchasePaid(true) came first; then it gets OK and one new purchase of the
 *   flow's product with its obfuscated ids and a fresh token, which the client holds as owned;
 * - purchase queries list the owned purchases; consuming an owned token forgets it (OK), any
 *   other token answers ITEM_NOT_OWNED.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public static class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class FeatureType {
        public static final String PRODUCT_DETAILS = "fff";
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
    }

    private final String packageName;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;
    private boolean productDetailsSupported = true;
    private boolean nextPurchasePaid;
    private int orderCount;
    private final List<Purchase> owned = new ArrayList<>();

    private BillingClient(Context context) {
        packageName = context.getPackageName();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final BillingClient client;

        private Builder(Context context) {
            client = new BillingClient(context);
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            client.purchasesUpdatedListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return client;
        }
    }

    /** For tests: the next billing flow ends paid (once). */
    public void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    /** For tests: whether the product-details feature is supported. */
    public void setProductDetailsSupported(boolean supported) {
        productDetailsSupported = supported;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public BillingResult isFeatureSupported(String feature) {
        return productDetailsSupported
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, feature + " not supported");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            details.add(new ProductDetails(product.getProductId()));
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!nextPurchasePaid) {
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid"), null);
            return new BillingResult(BillingResponseCode.OK, "");
        }
        nextPurchasePaid = false;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.STANDIN-" + (++orderCount));
            json.put("packageName", packageName);
            json.put("productIds", new JSONArray().put(params.getProductId()));
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
            json.put("obfuscatedProfileId", params.getObfuscatedProfileId());
            String original = json.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(original.getBytes("UTF-8"));
            Purchase purchase = new Purchase(original, Base64.encodeToString(digest, Base64.NO_WRAP));
            owned.add(purchase);
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(owned));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(BillingClient.ProductType.INAPP, listener);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                owned.remove(purchase);
                listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.getPurchaseToken());
                return;
            }
        }
        listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned"), params.getPurchaseToken());
    }
}
