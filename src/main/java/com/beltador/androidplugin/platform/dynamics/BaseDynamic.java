/*
 * Gives every service module a shared way to send results to Unity through PlatformManager, plus
 * empty lifecycle hooks so a subclass overrides only the events it uses. A subclass names its
 * Unity receiver through getU3dCallbackObj; when that returns null or an empty string, messages go
 * to a default receiver object. The two-argument send also fixes the Unity method to a default
 * callback method.
 */
package com.beltador.androidplugin.platform.dynamics;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.beltador.androidplugin.platform.PlatformManager;

public abstract class BaseDynamic  implements DynamicInterface, DynamicLifecycle {

    private static final String BaseTag = "BaseDynamic";
    //默认的unity回调类
    private static final String BaseCallbackObjName = "PlatformComponent";
    //默认的unity回调方法
    private static final String BaseCallbackMethodName = "OnCallback";

    /**
     * Only callbackKey and data vary here; the method is always the default callback method name.
     */
    public void UnitySendMessage(String callbackKey, String data) {
        UnitySendMessage(BaseCallbackMethodName, callbackKey, data);
    }

    public void UnitySendMessage(String method, String callbackKey, String data) {
        // Asked again on every send, so the fallback to the default receiver applies per message
        // and not once at init.
        String callbackObjName = getU3dCallbackObj();
        if (TextUtils.isEmpty(callbackObjName)) {
            callbackObjName = BaseCallbackObjName;
        }
        PlatformManager.UnitySendMessage(callbackObjName,
                method,
                callbackKey,
                data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {

    }
}
