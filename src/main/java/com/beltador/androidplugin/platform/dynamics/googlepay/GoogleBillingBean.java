/*
 * Carries one Google Play billing outcome from GoogleBillingClient to the Unity callback layer.
 * Values are collected on the nested Builder, copied into the private constructor by build(), and
 * read back through getters. toJson then flattens the status fields inherited from NSDKResult and
 * the order, product and receipt fields into one JSON string. showToast is copied but not
 * serialized, so it only decides whether GoogleBillingListener shows a toast.
 */
package com.beltador.androidplugin.platform.dynamics.googlepay;

import com.beltador.sdk.NSDKResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GoogleBillingBean extends NSDKResult {
    private String orderID;
    private String productID;
    /**
     * JSON text with purchaseInfo and sign as written by GoogleBillingClient, which is the same
     * shape googleBillingConsume parses to rebuild a Purchase.
     */
    private String receiptDetail;
    private String itemID;
    private int rechargeType;

    public String getOrderID() {
        return orderID;
    }

    public String getProductID() {
        return productID;
    }

    public String getReceiptDetail() {
        return receiptDetail;
    }

    public String getItemID() {
        return itemID;
    }

    public int getRechargeType() {
        return rechargeType;
    }

    /**
     * Reachable only through Builder.build(). extension is not set here, so toJson emits whatever
     * NSDKResult already holds for it.
     */
    private GoogleBillingBean(Builder builder) {
        this.errCode = builder.errCode;
        this.msg = builder.msg;
        this.showToast = builder.showToast;
        this.orderID = builder.orderID;
        this.productID = builder.productID;
        this.receiptDetail = builder.receiptDetail;
        this.itemID = builder.itemID;
        this.rechargeType = builder.rechargeType;
    }

    /**
     * Every value is stored as a string, so the int fields become text; for example, rechargeType
     * 4 becomes "4". showToast is left out of the output.
     */
    @Override
    public String toJson() {
        Map<String, String> results = new HashMap<>();
        results.put("errCode", String.valueOf(this.errCode));
        results.put("msg", this.msg);
        results.put("extension", this.extension);
        results.put("orderID", this.orderID);
        results.put("productID", this.productID);
        results.put("receiptDetail", this.receiptDetail);
        results.put("itemID", this.itemID);
        results.put("rechargeType", String.valueOf(this.rechargeType));

        return new JSONObject(results).toString();

    }

    public static class Builder {
        /**
         * Defaults to true, so a bean built without setShowToast lets the listener toast its
         * non-success codes.
         */
        private boolean showToast = true;
        private int errCode;
        private String msg;
        private String orderID;
        private String productID;
        private String receiptDetail;
        private String itemID;
        private int rechargeType;

        public Builder() {

        }

        /**
         * Shortcut for status-only results. The order, product and receipt fields stay null and
         * rechargeType stays 0 unless they are set afterwards.
         */
        public Builder(int errCode, String msg) {
            this.errCode = errCode;
            this.msg = msg;
        }

        public Builder setShowToast(boolean showToast) {
            this.showToast = showToast;
            return this;
        }

        public Builder setErrCode(int errCode) {
            this.errCode = errCode;
            return this;
        }

        public Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder setOrderID(String orderID) {
            this.orderID = orderID;
            return this;
        }

        public Builder setProductID(String productID) {
            this.productID = productID;
            return this;
        }

        public Builder setReceiptDetail(String receiptDetail) {
            this.receiptDetail = receiptDetail;
            return this;
        }

        public Builder setItemID(String itemID) {
            this.itemID = itemID;
            return this;
        }

        public Builder setRechargeType(int rechargeType) {
            this.rechargeType = rechargeType;
            return this;
        }

        public GoogleBillingBean build() {
            return new GoogleBillingBean(this);
        }
    }
}
