/*
 * Wraps Billing Library calls that use the SkuDetails API. queryDetail looks up one-time products
 * by SKU and, on success, hands each returned SkuDetails to launchBillingFlow, which opens the
 * Play purchase screen on the client's activity. queryPurchasesAsync asks for owned one-time
 * purchases with googleBillingClient as the listener. Every method reads the BillingClient and
 * activity from the GoogleBillingClient passed in. Failures before or during the query are
 * reported through its onGooglePayResult.
 */
package com.beltador.androidplugin.platform.dynamics.googlepay;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.beltador.sdk.NSDKCode;
import com.beltador.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleBillingQueryDetailV4 extends GoogleBillingQueryDetailBase {

    private static final String TAG = "GoogleBillingQueryV4";

    @Override
    public void queryPurchasesAsync(final GoogleBillingClient googleBillingClient) {
        if (!this.checkClient(googleBillingClient)) return;
        BillingClient billingClient = googleBillingClient.getBillingClient();
        // SkuType.INAPP limits the query to one-time products, and googleBillingClient itself
        // receives the owned-purchases result as the listener.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, googleBillingClient);
    }

    /**
     * 進行商品詳細查詢，回調為onSkuDetailsResponse
     *
     * @param googleBillingClient Google 支付 客戶端
     * @param accountId           其他帳戶id
     * @param profileId           子帳號id
     * @param skus                商品列表
     */
    @Override
    public void queryDetail(final GoogleBillingClient googleBillingClient, final String accountId, final String  profileId, final String... skus) {

        // Returns at once when checkClient rejects the client, and nothing further is called from
        // here.
        if (!this.checkClient(googleBillingClient)) return;
        BillingClient billingClient = googleBillingClient.getBillingClient();

        // Google Play By querying each SKU directly
        List<String> skuLists = new ArrayList<>();
        // skusStr only feeds the debug log; for example, SKUs "a" and "b" give "sku:a\nsku:b\n".
        StringBuilder skusStr = new StringBuilder();
        for (String sku : skus) {
            skuLists.add(sku);
            skusStr.append("sku:").append(sku).append("\n");
        }

        // A call with no SKUs reaches here and is reported as PAY_FAIL with an empty message,
        // without querying Google Play.
        if (skuLists.size() <= 0) {
            android.util.Log.d(TAG, "querySkuDetail:  skuLists size is 0");
            googleBillingClient.onGooglePayResult(NSDKCode.PAY_FAIL, "");
            return;
        }

        // setType(INAPP) means subscription SKUs are not returned by this query.
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuLists)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        LogUtil.d(TAG, String.format("querySkuDetail skus: %s ", skusStr.toString()));
        // The listener runs after queryDetail has returned, so accountId and profileId are
        // captured as finals for the purchase step.
        billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                android.util.Log.d(TAG, "onSkuDetailsResponse skus:");
                int resultCode = billingResult.getResponseCode();
                String resultMsg = billingResult.getDebugMessage();
                android.util.Log.d(TAG, String.format("onSkuDetailsResponse resultCode: %s- resultMsg: %s", resultCode, resultMsg));
                // On OK, an empty list launches nothing and reports nothing, while a null list is
                // reported as PAY_FAIL.
                if (resultCode == BillingClient.BillingResponseCode.OK) {
                    android.util.Log.d(TAG, "onSkuDetailsResponse OK:");
                    if (skuDetailsList == null)
                        googleBillingClient.onGooglePayResult(NSDKCode.PAY_FAIL, "");
                    else {
                        // Each returned SkuDetails starts its own billing flow, so asking for
                        // several SKUs can call launchBillingFlow several times.
                        for (SkuDetails skuDetails : skuDetailsList) {
                            GoogleBillingQueryDetailV4.this.launchBillingFlow(googleBillingClient, skuDetails, accountId, profileId);
                        }
                    }
                }else {
                    // For example, response code 6 with debug message "Error" gives info "6
                    // Error", and the code itself is passed through getNSDKCode before reporting.
                    String info = String.format("%s %s", resultCode, resultMsg);
                    android.util.Log.d(TAG, info);
                    googleBillingClient.onGooglePayResult(googleBillingClient.getNSDKCode(resultCode), info);
                }
            }
        });
    }

    /**
     * 進行購買流程
     *
     * @param googleBillingClient Google 支付 客戶端
     * @param skuDetails          Google 商品查詢結果
     * @param accountId           其他帳戶id
     * @param profileId           子帳號id
     */
    public void launchBillingFlow(final GoogleBillingClient googleBillingClient, final SkuDetails skuDetails, final String accountId, final String  profileId) {
        // When the client is not initialised or has no activity, the method returns without
        // calling onGooglePayResult, unlike the null skuDetails case below.
        if (!googleBillingClient.isBillingClientInitOk()) {
            return;
        }
        BillingClient billingClient = googleBillingClient.getBillingClient();
        if (googleBillingClient.getActivity() == null) {
            return;
        }
        if (skuDetails == null) {
            android.util.Log.d(TAG, "launchBillingFlow:  skuDetails is null");
            googleBillingClient.onGooglePayResult(NSDKCode.PAY_FAIL, "");
            return;
        }
        LogUtil.d(TAG, String.format("launchBillingFlow for sku: %s - %s - %s:", skuDetails.toString(),accountId == null ? "null" : accountId,  profileId != null ? profileId : "null"));
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails);
        if (!TextUtils.isEmpty(accountId)) {
            builder.setObfuscatedAccountId(accountId);
        }else{
            // accountId 必有值，沒有就放個100001
            builder.setObfuscatedAccountId("Account100001");
        }
        // profileId is optional and is left unset when null or empty.
        if (!TextUtils.isEmpty(profileId)){
            builder.setObfuscatedProfileId(profileId);
        }

        BillingFlowParams flowParams = builder.build();
        // The returned code only tells whether the flow could start; it is logged and not
        // forwarded to onGooglePayResult here.
        BillingResult billingResult = billingClient.launchBillingFlow(googleBillingClient.getActivity(), flowParams);
        int resultCode = billingResult.getResponseCode();
        String resultMsg = billingResult.getDebugMessage();
        android.util.Log.d(TAG, String.format("launchBillingFlow: %s %s", resultCode, resultMsg));
    }
}
