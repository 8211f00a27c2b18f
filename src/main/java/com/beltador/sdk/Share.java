/*
 * Singleton that holds the activity, the listener and the most recent share request, and turns a
 * share error code into a ShareResult sent to the listener. onResp reads both the stored params
 * and the listener, so init and toShare must run before it.
 */
package com.beltador.sdk;

import android.app.Activity;

public class Share {
    private static final String TAG = "NSDK.Share";

    private static Share mShare;

    INSDKListener mNSDKListener;

    ShareParams mShareParams;

    private Activity mContext;

    private Share() {

    }

    public static Share getIntance() {
        if (mShare == null) {
            synchronized (Share.class) {
                if (mShare == null) {
                    mShare = new Share();
                }
            }
        }
        return mShare;
    }

    public Share init(Activity context, INSDKListener nsdkListener) {
        mContext = context;
        mNSDKListener = nsdkListener;
        return this;
    }

    public void toShare(ShareParams shareParams) {

        mShareParams = shareParams;

        if (shareParams.getShareMode() != 1) {

        }

    }

    /**
     * Success and cancel codes pass through with an empty message. Any other code becomes
     * SHARE_FAILED, with the message built from the extension followed by the code; for example,
     * "net" and 195 give "net195".
     */
    public void onResp(int errorCode, String extension) {
        ShareResult shareResult;

        if (errorCode == NSDKCode.SHARE_SUCCESS) {
            shareResult = new ShareResult(NSDKCode.SHARE_SUCCESS, mShareParams.getShareMode(), "");
        } else if (errorCode == NSDKCode.SHARE_CANCEL) {
            shareResult = new ShareResult(NSDKCode.SHARE_CANCEL, mShareParams.getShareMode(), "");
        } else {
            shareResult = new ShareResult(NSDKCode.SHARE_FAILED, mShareParams.getShareMode(), extension + errorCode);
        }

        mNSDKListener.onShareResult(shareResult);
    }

}
