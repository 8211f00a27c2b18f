/*
 * Routes each GoogleBillingBean by its error code to a Unity method named by the client's callback
 * keys, to a toast, or to the log. Pay results and init failures go to callbackKey_Pay, and
 * consume results go to callbackKey_Consume. Query failures are only logged, and any other code
 * only produces a toast when the bean allows one.
 */
package com.beltador.androidplugin.platform.dynamics.googlepay;

import android.widget.Toast;

import com.beltador.sdk.NSDKCode;
import com.beltador.sdk.NSDKMsg;
import com.beltador.sdk.utils.LogUtil;
import com.beltador.sdk.utils.Util;

import java.util.Arrays;
import java.util.List;

public class GoogleBillingListener implements GoogleBillingInterface {
    private static final String TAG = "GoogleBillingCallback";
    private GoogleBillingClient mClient = null;
    /**
     * Codes whose toast shows the generic NSDKMsg text followed by the raw msg, instead of passing
     * msg into getErrorMsg.
     */
    private final List<Integer> listFiler = Arrays.asList(NSDKCode.PAY_FAIL, NSDKCode.PAY_CANCEL, NSDKCode.SHARE_FAILED, NSDKCode.LOGIN_FAIL, NSDKCode.PAY_DUPLICATE);

    public GoogleBillingListener(GoogleBillingClient client) {
        mClient = client;
    }

    @Override
    public void onGooglePayResult(GoogleBillingBean bean) {
        int errCode = bean.getErrCode();
        String msg = bean.getMsg();
        if (errCode == NSDKCode.PAY_INIT_FAILED) {
            // Init failures in this branch always reach Unity, never show a toast, and carry msg
            // rewritten to the NSDKMsg text.
            bean.setMsg(NSDKMsg.getErrorMsg(NSDKCode.PAY_INIT_FAILED, msg));
            String jsonStr = bean.toJson();
            UnitySendMessage(mClient.callbackKey_Pay, jsonStr);

        } else if (errCode == NSDKCode.PAY_SUCCESS ||
                errCode == NSDKCode.PAY_INPROGRESS ||
                errCode == NSDKCode.PAY_RET_UNKNOWN) {
            String jsonStr = bean.toJson();
            LogUtil.d(TAG, String.format("googleCallbackToU3d: code: %d, jsonStr = %s", errCode, jsonStr));
            // Success is silent. PAY_INPROGRESS and PAY_RET_UNKNOWN show a toast unless the bean
            // turned the toast off.
            if (bean.getShowToast() && (errCode != NSDKCode.PAY_SUCCESS)) {
                showMsg(errCode, msg);
            }
            UnitySendMessage(mClient.callbackKey_Pay, jsonStr);

        } else if (errCode == NSDKCode.PAY_CONSUME_SUCCESS ||
                errCode == NSDKCode.PAY_CONSUME_FAILED) {
            String jsonStr = bean.toJson();
            LogUtil.d(TAG, String.format("googleCallbackToU3d: code: %d, jsonStr = %s", errCode, jsonStr));
            if (bean.getShowToast() && (errCode != NSDKCode.PAY_CONSUME_SUCCESS)) {
                showMsg(errCode, msg);
            }
            UnitySendMessage(mClient.callbackKey_Consume, jsonStr);

        } else if (errCode == NSDKCode.PAY_QUERY_FAILED) {
            String jsonStr = bean.toJson();
            LogUtil.d(TAG, String.format("googleCallbackToU3d: code: %d, jsonStr = %s", errCode, jsonStr));
        } else {
            if (bean.getShowToast()) {
                showMsg(errCode, msg);
            }
        }
    }

    private void UnitySendMessage(String method, String jsonStr) {
        // A null client skips sending, and otherwise the client's own UnitySendMessage does the
        // delivery.
        if (mClient == null) return;
        mClient.UnitySendMessage(method, jsonStr);
    }

    public void showMsg(int errCode, String msg) {
        String info = NSDKMsg.getErrorMsg(errCode, msg);
        if (listFiler.contains(errCode)) {
            info = NSDKMsg.getErrorMsg(errCode, "") + " " + msg;
        }
        if ((mClient != null) && (mClient.getActivity() != null)) {
            // The code is appended after the text, as "<text> <code>", and no toast appears
            // without an Activity.
            Util.showToast(mClient.getActivity(), info + " " + errCode, Toast.LENGTH_LONG);
        }
    }

}
