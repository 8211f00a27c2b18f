package com.beltador.androidplugin.platform.dynamics.googlepay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.beltador.androidplugin.platform.CalledByU3D;
import com.beltador.androidplugin.platform.dynamics.BaseDynamic;
import com.beltador.dynamicinstance.DynamicInstance;
import com.beltador.sdk.NSDKCode;
import com.beltador.sdk.utils.LogUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

@DynamicInstance
public class GoogleBillingClient extends BaseDynamic implements
        PurchasesUpdatedListener,
        BillingClientStateListener, PurchasesResponseListener, ConsumeResponseListener {
    private static final String TAG = "GoogleBillingClient";
    /**
     * Written into rechargeType of successful purchase beans and of every status-only bean built
     * by onGooglePayResult(int, String, boolean).
     */
    private static final int GOOGLE_PRODUCTION = 4;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile GoogleBillingClient mInstance;
    private Activity mActivity;
    private BillingClient mBillingClient;
    /**
     * Unity method names that GoogleBillingListener reads at send time, so a change made by
     * setCallBackKeys applies to the next result.
     */
    public String callbackKey_Pay = "OnPayBack";
    public String callbackKey_Query = "OnQueryBack";
    public String callbackKey_Consume = "googleBillingConsume";

    /**
     * Strategies chosen per call by getQueryDetail. Both stay null until init runs.
     */
    private GoogleBillingQueryDetailInterface mQueryDetailV4;
    private GoogleBillingQueryDetailInterface mQueryDetailV6;

    /**
     * Stays null until init, and until then onGooglePayResult(bean) drops every result.
     */
    private GoogleBillingInterface googleBillingListener;

    /**
     * Private so that instances come only from getInstance.
     */
    private GoogleBillingClient() {
    }

    @Override
    public String getU3dCallbackObj() {
        return "PlatformAdapter";
    }

    /**
     * startConnection is asynchronous, so the client may not be ready when this returns. Calls
     * made before a successful onBillingSetupFinished fail isBillingClientInitOk and report
     * PAY_INIT_FAILED.
     */
    @Override
    public void init(Activity activity) {
        this.mActivity = activity;
        initBillingClient();
        initBillingQueryVersion();
        googleBillingListener = new GoogleBillingListener(this);
    }

    @CalledByU3D
    public void googleBillingPay(String productID, String orderID, String orderInfo, String accountId) {
        // Without init there is no Activity to post work to, so the call is reported as
        // PAY_INIT_FAILED instead.
        if (mActivity == null) {
            onGoogleBillingInitFailed();
            return;
        }
        // Work is posted to the UI thread. A JSONException from orderInfo, whether it is not JSON
        // or lacks itemCode, is only printed, and no bean is sent.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(orderInfo);
                    String itemCode = jsonObject.getString("itemCode");

                    // Packs both IDs into the profile ID so processPurchases can recover them from
                    // the returned Purchase. For example, orderID "A1" and productID "gem_10" give
                    // "A1:gem_10", and the split there relies on orderID containing no colon.
                    String obfuscatedProfileId = orderID + ":" + productID;
                    googlePay(itemCode, obfuscatedProfileId, accountId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    @CalledByU3D
    public void googleBillingConsume(String jsonStr) {
        // Expects the receiptDetail JSON that processPurchases produced, with purchaseInfo and
        // sign. Any failure, including the Purchase constructor rejecting the info, is reported as
        // PAY_INIT_FAILED.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String purchaseInfo = jsonObject.getString("purchaseInfo");
            String signature = jsonObject.getString("sign");
            Purchase purchase = new Purchase(purchaseInfo, signature);
            handlePurchaseEnd(purchase);
        } catch (Exception e) {
            onGoogleBillingInitFailed();
            e.printStackTrace();
        }
    }

    /**
     * Restores owned purchases through the chosen strategy, which receives this client to report
     * back through.
     */
    @CalledByU3D
    public void googleBillingQueryPurchases() {
        try {
            queryPurchases();
        } catch (Exception e) {
            onGoogleBillingInitFailed();
            e.printStackTrace();
        }
    }

    @CalledByU3D
    public void setCallBackKeys(String jsonStr) {
        try {
            LogUtil.d(TAG, "setCallBackKeys: " + jsonStr);
            // All three keys are required and are assigned in order, so a missing later key leaves
            // the earlier ones already changed and the remaining ones untouched.
            JSONObject jsonObject = new JSONObject(jsonStr);
            this.callbackKey_Pay = jsonObject.getString("callbackKey_Pay");
            this.callbackKey_Query = jsonObject.getString("callbackKey_Query");
            this.callbackKey_Consume = jsonObject.getString("callbackKey_Consume");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * userId is passed on as the query's user ID, and itemID becomes the single product to look
     * up.
     */
    private void googlePay(String itemID, String obfuscatedProfileId, String userId) {
        if (mActivity == null) {
            Log.e(TAG, "googlePay: mActivity is null");
            return;
        }
        queryDetail(userId, obfuscatedProfileId, itemID);
    }

    public static GoogleBillingClient getInstance() {
        // The unsynchronized check skips the lock once the instance exists. The second check
        // inside the lock stops two threads that both passed the first check from creating two
        // instances.
        if (mInstance == null) {
            synchronized (GoogleBillingClient.class) {
                if (mInstance == null) {
                    mInstance = new GoogleBillingClient();
                }
            }
        }
        return mInstance;
    }

    private void initBillingClient() {
        Log.d(TAG, "initBillingClient: ");
        // This object receives purchase updates through onPurchasesUpdated, and the connection
        // result through onBillingSetupFinished.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
        if (!mBillingClient.isReady()) {
            mBillingClient.startConnection(this);
        }
    }

    private void initBillingQueryVersion() {
        mQueryDetailV4 = new GoogleBillingQueryDetailV4();
        mQueryDetailV6 = new GoogleBillingQueryDetailV6();
    }

    /**
     * Reports PAY_INIT_FAILED itself when it returns false, so callers just return without sending
     * another result.
     */
    public boolean isBillingClientInitOk() {
        if (mBillingClient == null || !mBillingClient.isReady()) {
            Log.d(TAG, "initBillingClientOk init error");
            onGoogleBillingInitFailed();
            return false;
        }
        return true;
    }

    public void queryPurchases() {
        if (!isBillingClientInitOk()) {
            return;
        }
        // getQueryDetail returns null only when init has not yet created the strategies.
        GoogleBillingQueryDetailInterface queryDetail = getQueryDetail();
        if (queryDetail == null) {
            onGoogleBillingInitFailed();
            return;
        }
        queryDetail.queryPurchasesAsync(this);
    }

    public void queryDetail(String userID, String obfuscatedProfileId, String... skuJsons) {
        // Only a caller that passes an explicit null array lands here, and it is reported as
        // PAY_FAIL with a toast.
        if (skuJsons == null) {
            Log.d(TAG, "querySkuDetail:  skus is null");
            onGooglePayResult(NSDKCode.PAY_FAIL, "");
            return;
        }
        if (!isBillingClientInitOk()) {
            return;
        }
        GoogleBillingQueryDetailInterface queryDetail = getQueryDetail();
        if (queryDetail == null) {
            onGoogleBillingInitFailed();
            return;
        }
        // The strategy is picked on each call from the PRODUCT_DETAILS feature check.
        queryDetail.queryDetail(this, userID, obfuscatedProfileId, skuJsons);
    }

    public void handlePurchaseEnd(@Nullable Purchase purchase) {
        // A null purchase is reported with PAY_INIT_FAILED, the same code used for a client that
        // is not ready.
        if (purchase == null) {
            Log.d(TAG, "handlePurchaseEnd:  purchase is null");
            onGoogleBillingInitFailed();
            return;
        }
        if (!isBillingClientInitOk()) {
            return;
        }
        // The purchase token identifies what to consume, and the outcome arrives at
        // onConsumeResponse because this object is passed as the listener.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        mBillingClient.consumeAsync(consumeParams, this);
    }

    //--------------------------BillingClientStateListener start--------------------------------------
    @Override
    public void onBillingSetupFinished(@NonNull @NotNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        // Only logs. A failed setup is not reported to Unity, and later calls see the client as
        // not ready.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "onBillingSetupFinished: resultCode ok");
        } else {
            Log.d(TAG, String.format("onBillingSetupFinished: %s %s", responseCode, debugMessage));
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logs. The connection is not restarted here, so isBillingClientInitOk fails for as
        // long as the client stays disconnected.
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    //--------------------------BillingClientStateListener end--------------------------------------

    /**
     * --------------------------PurchasesResponseListener start--------------------------------------
     * com.android.billingclient.api.Purchase.PurchaseState#PURCHASED 为购买成功
     */
    @Override
    public void onQueryPurchasesResponse(@NonNull @NotNull BillingResult billingResult, @NonNull @NotNull List<Purchase> purchaseList) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, String.format("onQueryPurchasesResponse: %s %s", responseCode, debugMessage));
        Log.d(TAG, String.format("onQueryPurchasesResponse result purchaseList size:  %d", purchaseList.size()));
        // A non-OK result becomes PAY_QUERY_FAILED with the toast off and a message of the form
        // "QueryPurchasesResult: <code>-><debug message>". GoogleBillingListener only logs that
        // code.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            processQueryPurchases(purchaseList);
        } else {
            String message = "QueryPurchasesResult: " + responseCode + "->" + debugMessage;
            onGooglePayResult(NSDKCode.PAY_QUERY_FAILED, message, false);
        }
    }
    //--------------------------PurchasesResponseListener end--------------------------------------


    //--------------------------PurchasesUpdatedListener start--------------------------------------
    @Override
    public void onPurchasesUpdated(@NonNull @NotNull BillingResult billingResult, @Nullable @org.jetbrains.annotations.Nullable List<Purchase> purchaseList) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));
        // OK with a purchase list goes to processPurchases. Any other code is mapped by
        // getNSDKCode, and the raw code is sent as text in msg.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchaseList == null) {
                Log.d(TAG, "onPurchasesUpdated: null purchase list");
                onGooglePayResult(NSDKCode.PAY_FAIL, "");
            } else {
                processPurchases(purchaseList);
            }
        } else {
            onGooglePayResult(getNSDKCode(responseCode), "" + responseCode);
        }
    }

    /**
     * com.android.billingclient.api.Purchase.PurchaseState#PURCHASED 为购买成功
     *
     * @param purchaseList purchases reported by the billing client
     */
    private void processPurchases(List<Purchase> purchaseList) {
        // An empty or null list is only logged, so no bean is sent for it.
        if (purchaseList != null && purchaseList.size() > 0) {
            Log.d(TAG, String.format("processPurchases purchases size: %d", purchaseList.size()));
            GoogleBillingBean.Builder builder = new GoogleBillingBean.Builder();
            // One bean is emitted per purchase, in list order.
            for (Purchase purchase : purchaseList) {
                // Pending and other non-PURCHASED states become PAY_FAIL with the numeric state as
                // msg. GoogleBillingListener toasts PAY_FAIL but does not forward it to Unity.
                if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                    try {
                        printPurchaseDetail(purchase);
                        JSONObject jsonObject = new JSONObject();
                        // purchaseInfo and sign form the JSON that googleBillingConsume later
                        // reads back to rebuild this Purchase.
                        jsonObject.put("purchaseInfo", purchase.getOriginalJson());
                        jsonObject.put("sign", purchase.getSignature());
                        AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
                        String userStr = identifiers == null ? null : identifiers.getObfuscatedProfileId();
                        // Without the profile ID set in googleBillingPay, the order cannot be
                        // matched, so the purchase is reported as failed.
                        if (TextUtils.isEmpty(userStr)) {
                            builder.setErrCode(NSDKCode.PAY_FAIL).setMsg("obfuscatedProfileId is empty");
                        } else {
                            // obfuscatedProfileId is "orderID:productID"
                            String[] strArray = userStr.split(":");
                            // For example, "A1:gem_10" splits into orderID "A1" and productID
                            // "gem_10".
                            String orderID = strArray[0];
                            String productID = strArray[1];
                            builder.setErrCode(NSDKCode.PAY_SUCCESS).setMsg("")
                                    .setProductID(productID)
                                    .setOrderID(orderID)
                                    .setReceiptDetail(jsonObject.toString())
                                    .setRechargeType(GOOGLE_PRODUCTION);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        builder.setErrCode(NSDKCode.PAY_FAIL).setMsg("");
                    }
                } else {
                    builder.setErrCode(NSDKCode.PAY_FAIL).setMsg(String.valueOf(purchase.getPurchaseState()));
                }
                onGooglePayResult(builder.build());
            }
        } else {
            Log.d(TAG, "processPurchases:  purchases is null or size is 0");
        }
    }

    /**
     * Reports each owned purchase found by a restore query. Anything that is not PURCHASED gets
     * PAY_QUERY_FAILED with the toast off, so GoogleBillingListener only logs it.
     */
    private void processQueryPurchases(List<Purchase> purchaseList) {
        if (purchaseList != null && purchaseList.size() > 0) {
            try {
                GoogleBillingBean.Builder builder = new GoogleBillingBean.Builder();
                for (int i = 0; i < purchaseList.size(); i++) {
                    Purchase purchase = purchaseList.get(i);
                    if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                        printPurchaseDetail(purchase);
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("purchaseInfo", purchase.getOriginalJson());
                            jsonObject.put("sign", purchase.getSignature());
                            AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
                            String accountID = identifiers == null ? null : identifiers.getObfuscatedProfileId();
                            // An empty profile ID means the purchase did not go through
                            // googleBillingPay, which the log calls a promo code purchase. The
                            // first SKU becomes productID, and orderID is set to the marker "-1".
                            if (TextUtils.isEmpty(accountID)) {
                                Log.d(TAG, "=====>promo code purchasing:");
                                builder.setProductID(purchase.getSkus().get(0))
                                        .setOrderID("-1");
                            } else {
                                Log.d(TAG, "normal purchasing: ");
                                String[] split = accountID.split(":");
                                builder.setProductID(split[1])
                                        .setOrderID(split[0]);
                            }
                            builder.setErrCode(NSDKCode.PAY_SUCCESS).setMsg("")
                                    .setReceiptDetail(jsonObject.toString())
                                    .setRechargeType(GOOGLE_PRODUCTION);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            builder.setErrCode(NSDKCode.PAY_QUERY_FAILED).setShowToast(false).setMsg("");
                        }
                    } else {
                        builder.setErrCode(NSDKCode.PAY_QUERY_FAILED).setShowToast(false).setMsg(String.valueOf(purchase.getPurchaseState()));
                    }
                    onGooglePayResult(builder.build());
                }

            } catch (Exception e) {
                // Catches anything else thrown inside the loop, which ends the loop, so purchases
                // after the failing one get no bean.
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "processQueryPurchases:  purchases is null or size is 0");
            // An empty result is reported as PAY_QUERY_FAILED, which the listener only logs.
            onGooglePayResult(NSDKCode.PAY_QUERY_FAILED, "", false);
        }
    }
    //--------------------------PurchasesUpdatedListener end--------------------------------------


    //--------------------------ConsumeResponseListener start--------------------------------------

    @Override
    public void onConsumeResponse(@NonNull @NotNull BillingResult billingResult, @NonNull @NotNull String outToken) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        // Both outcomes go out with the toast off, and GoogleBillingListener sends them to
        // callbackKey_Consume.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "onConsumeResponse:  OK");
            onGooglePayResult(NSDKCode.PAY_CONSUME_SUCCESS, "", false);
        } else {
            String msg = String.format("onConsumeResponse: %s %s", responseCode, debugMessage);
            Log.d(TAG, msg);
            onGooglePayResult(NSDKCode.PAY_CONSUME_FAILED, msg, false);
        }
    }
    //--------------------------ConsumeResponseListener end--------------------------------------


    public void onGoogleBillingInitFailed() {
        // GoogleBillingListener sends PAY_INIT_FAILED to callbackKey_Pay with msg replaced by the
        // NSDKMsg text.
        onGooglePayResult(NSDKCode.PAY_INIT_FAILED, "");
    }

    public void onGooglePayResult(int code, String msg) {
        // Defaults to showing a toast.
        onGooglePayResult(code, msg, true);
    }

    /**
     * Builds a status-only bean, so the order, product and receipt fields stay null.
     */
    public void onGooglePayResult(int code, String msg, boolean showToast) {
        onGooglePayResult(
                new GoogleBillingBean.Builder(code, msg)
                        .setShowToast(showToast)
                        .setRechargeType(GOOGLE_PRODUCTION)
                        .build()
        );
    }

    public void onGooglePayResult(GoogleBillingBean bean) {
        // Results produced before init are dropped here.
        if (googleBillingListener == null) {
            return;
        }
        googleBillingListener.onGooglePayResult(bean);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public BillingClient getBillingClient() {
        return mBillingClient;
    }

    /**
     * 是否支持5.x 6.x
     */
    public boolean isProductDetailsV5V6Support() {
        // A missing client counts as unsupported, which selects V4.
        if (mBillingClient == null) return false;
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public GoogleBillingQueryDetailInterface getQueryDetail() {
        // Checked on every call, so the choice follows whatever the connected Play service
        // currently reports.
        boolean supported = isProductDetailsV5V6Support();
        return supported ? mQueryDetailV6 : mQueryDetailV4;
    }

    private void printPurchaseDetail(Purchase purchase) {
        // Debug logging only; nothing here changes state.
        LogUtil.d(TAG, "processPurchases purchase ReceiptDetail: %s", purchase.toString());
        LogUtil.d(TAG, "processPurchases purchase getOriginalJson: %s", purchase.getOriginalJson());
        LogUtil.d(TAG, "processPurchases purchase getOrderId: %s", purchase.getOrderId());
        LogUtil.d(TAG, "processPurchases purchase getPurchaseState: %s", purchase.getPurchaseState());
        LogUtil.d(TAG, "processPurchases purchase getSignature: %s", purchase.getSignature());
        LogUtil.d(TAG, "processPurchases purchase getProducts: %s", purchase.getProducts() == null ? "sdk is null" : ("size:" + purchase.getProducts().size() + "-" + purchase.getProducts().get(0)));
        LogUtil.d(TAG, "processPurchases purchase getPurchaseToken: %s", purchase.getPurchaseToken());
        LogUtil.d(TAG, "processPurchases purchase getAccountIdentifiers: %s", purchase.getAccountIdentifiers());
        LogUtil.d(TAG, "processPurchases purchase getPackageName: %s", purchase.getPackageName());
        LogUtil.d(TAG, "processPurchases purchase getPurchaseTime: %s", purchase.getPurchaseTime());
        LogUtil.d(TAG, "processPurchases purchase getDeveloperPayload: %s", purchase.getDeveloperPayload());
    }

    /**
     * 错误码转换为 nsdk
     */
    public int getNSDKCode(int code) {
        // Only four codes are mapped, and everything else, such as SERVICE_UNAVAILABLE, becomes
        // PAY_RET_UNKNOWN, which the listener forwards to callbackKey_Pay with a toast.
        // PAY_CANCEL, PAY_FAIL and PAY_DUPLICATE reach the listener's toast-only branch.
        int outCode = NSDKCode.PAY_RET_UNKNOWN;
        switch (code) {
            case BillingClient.BillingResponseCode.OK:
                outCode = NSDKCode.PAY_SUCCESS;
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                outCode = NSDKCode.PAY_CANCEL;
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                outCode = NSDKCode.PAY_FAIL;
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                outCode = NSDKCode.PAY_DUPLICATE;
                break;
            default:
                break;
        }
        return outCode;
    }
}
