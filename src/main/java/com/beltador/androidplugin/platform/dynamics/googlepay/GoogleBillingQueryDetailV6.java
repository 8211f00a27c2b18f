/*
 * Drives a one-time purchase through the Billing Library's ProductDetails API. queryDetail wraps
 * each product id in an INAPP Product entry, sends them all in one queryProductDetailsAsync call,
 * and on success passes each ProductDetails to launchBillingFlow. launchBillingFlow builds a
 * one-element ProductDetailsParams list plus account and profile ids, then opens the purchase
 * screen on the client's activity. queryPurchasesAsync requests owned one-time purchases and
 * delivers them to googleBillingClient as listener. Failures go to the client's onGooglePayResult,
 * or to onGoogleBillingInitFailed when no activity is available.
 */
package com.beltador.androidplugin.platform.dynamics.googlepay;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.beltador.sdk.NSDKCode;
import com.beltador.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleBillingQueryDetailV6 extends GoogleBillingQueryDetailBase {
    private static final String TAG = "GoogleBillingQueryV6";

    /**
     * The product type is set per Product entry here rather than once for the whole request, so
     * every id is built through this helper to stay INAPP.
     */
    private QueryProductDetailsParams.Product createInAppQueryProductParam(String productId) {
        return QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
    }

    /**
     * No offer token is set, so the entry carries only the ProductDetails itself.
     */
    private BillingFlowParams.ProductDetailsParams createInAppBillingProductParam(ProductDetails productDetails) {
        return BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build();
    }

    @Override
    public void queryPurchasesAsync(final GoogleBillingClient googleBillingClient) {
        if (!this.checkClient(googleBillingClient)) return;
        BillingClient billingClient = googleBillingClient.getBillingClient();
        // INAPP restricts the result to one-time purchases, and googleBillingClient receives them
        // as the listener.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build(), googleBillingClient);
    }


    /**
     * 進行商品詳細查詢，回調為onProductDetailsResponse，並在查詢後進行發起購買流程
     *
     * @param googleBillingClient Google 支付 客戶端
     * @param accountId           其他帳戶id
     * @param profileId           子帳號id
     * @param productIds          商品列表
     */
    @Override
    public void queryDetail(final GoogleBillingClient googleBillingClient, final String accountId, final String profileId, final String... productIds) {

        // Returns at once when checkClient rejects the client, and nothing further is called from
        // here.
        if (!this.checkClient(googleBillingClient)) return;
        BillingClient billingClient = googleBillingClient.getBillingClient();

        // Google Play By querying each product Detail directly
        List<QueryProductDetailsParams.Product> productLists = new ArrayList<>();
        // productIdStr is used only for the debug log; for example, ids "a" and "b" give
        // "product:a\nproduct:b\n".
        StringBuilder productIdStr = new StringBuilder();
        for (String productId : productIds) {
            productLists.add(createInAppQueryProductParam(productId));
            productIdStr.append("product:").append(productId).append("\n");
        }
        // A call with no product ids is reported as PAY_FAIL with an empty message, without
        // querying Google Play.
        if (productLists.size() <= 0) {
            android.util.Log.d(TAG, "queryProductDetail:  productLists size is 0");
            googleBillingClient.onGooglePayResult(NSDKCode.PAY_FAIL, "");
            return;
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productLists)
                .build();

        LogUtil.d(TAG, String.format("queryProductDetail productLists: %s ", productIdStr.toString()));
        // The callback runs after queryDetail has returned, so accountId and profileId are
        // captured as finals for launching.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                android.util.Log.d(TAG, "onSkuDetailsResponse skus:");
                int resultCode = billingResult.getResponseCode();
                String resultMsg = billingResult.getDebugMessage();
                android.util.Log.d(TAG, String.format("onSkuDetailsResponse resultCode: %s- resultMsg: %s", resultCode, resultMsg));
                // On OK, an empty list launches nothing and reports nothing, while a null list is
                // reported as PAY_FAIL.
                if (resultCode == BillingClient.BillingResponseCode.OK) {
                    android.util.Log.d(TAG, "onSkuDetailsResponse OK:");
                    if (productDetailsList == null) {
                        googleBillingClient.onGooglePayResult(NSDKCode.PAY_FAIL, "");
                        return;
                    }
                    // Each returned ProductDetails starts its own billing flow, so several ids can
                    // launch several flows.
                    for (ProductDetails productDetails : productDetailsList) {
                        GoogleBillingQueryDetailV6.this.launchBillingFlow(googleBillingClient, productDetails, accountId, profileId);
                    }
                } else {
                    // For example, response code 6 with debug message "Error" gives info "6
                    // Error", and the code is passed through getNSDKCode before reporting.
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
     * @param productDetails      Google 商品查詢結果
     * @param accountId           其他帳戶id
     * @param profileId           子帳號id
     */
    public void launchBillingFlow(final GoogleBillingClient googleBillingClient, final ProductDetails productDetails, final String accountId, final String profileId) {
        // A missing activity is reported as an init failure through onGoogleBillingInitFailed, not
        // as a pay result as in the null-details case.
        if (googleBillingClient.getActivity() == null) {
            googleBillingClient.onGoogleBillingInitFailed();
            return;
        }
        if (productDetails == null) {
            android.util.Log.d(TAG, "launchBillingFlow:  productDetails is null");
            googleBillingClient.onGooglePayResult(NSDKCode.PAY_FAIL, "");
            return;
        }

        LogUtil.d(TAG, String.format("launchBillingFlow for product: %s - %s - %s:", productDetails.toString(), accountId == null ? "null" : accountId, profileId != null ? profileId : "null"));

        // The flow parameters accept a list, but each call places exactly one product in it.
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(createInAppBillingProductParam(productDetails));
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList);
        if (!TextUtils.isEmpty(accountId)) {
            builder.setObfuscatedAccountId(accountId);
        } else {
            // accountId 必有值，沒有就放個100001
            builder.setObfuscatedAccountId("Account100001");
        }
        // profileId is optional and is left unset when null or empty.
        if (!TextUtils.isEmpty(profileId)) {
            builder.setObfuscatedProfileId(profileId);
        }

        BillingFlowParams flowParams = builder.build();

        // The returned code only tells whether the flow could start; it is logged and not
        // forwarded to onGooglePayResult here.
        BillingResult billingResult = googleBillingClient.getBillingClient().launchBillingFlow(googleBillingClient.getActivity(), flowParams);
        int resultCode = billingResult.getResponseCode();
        String resultMsg = billingResult.getDebugMessage();
        android.util.Log.d(TAG, String.format("launchBillingFlow: %s %s", resultCode, resultMsg));
    }

}
