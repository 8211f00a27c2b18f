/*
 * Stand-in for Google Play Billing's BillingFlowParams (com.android.billingclient.api), which no registry
 * here serves; see BillingClient.java for what the stand-in does.
 */
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {

    private SkuDetails skuDetails;
    private List<ProductDetailsParams> productDetailsParamsList;
    private String obfuscatedAccountId;
    private String obfuscatedProfileId;

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The product of this flow: the SkuDetails' sku, or the first ProductDetails' id. */
    String getProductId() {
        if (skuDetails != null) {
            return skuDetails.getSku();
        }
        // A list with no entries throws IndexOutOfBoundsException here. Neither set throws
        // NullPointerException.
        return productDetailsParamsList.get(0).productDetails.getProductId();
    }

    String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            params.productDetailsParamsList = list;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            params.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        /**
         * This returns the one object the builder fills and makes no check. Play Billing's build
         * rejects a flow given no product details.
         */
        public BillingFlowParams build() {
            return params;
        }
    }

    public static class ProductDetailsParams {
        private ProductDetails productDetails;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                params.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return params;
            }
        }
    }
}
