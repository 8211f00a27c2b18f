/*
 * Defines CallbackListener, the no-argument hook that UserPrivacyUtil runs when the user accepts,
 * plus a holder that setCallBack fills.
 */
package com.teldador.userprivacylibrary;

/** @noinspection ALL*/
public class UserPrivacyCallBack {

    private CallbackListener mcallback;

    /** 设置回调 */
    public void setCallBack( CallbackListener callback){
        this.mcallback = callback;
    }

    /** 自定义回调接口 */
    public interface CallbackListener{
        /** 成功回调 */
        void callBack();
    }

}
