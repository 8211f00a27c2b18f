/*
 * Activity events a service module can receive, with the same names and arguments as the matching
 * Activity methods, so a host can pass each event on to the modules.
 */
package com.beltador.androidplugin.platform.dynamics;

import android.content.Intent;
import android.os.Bundle;

public interface DynamicLifecycle {

    void onCreate(Bundle savedInstanceState);

    /**
     * A module gets every forwarded request code and must ignore the ones it did not issue, as the
     * share modules do by switching on their own request constant.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * 切换到前台（对应Activity的onStart）
     */
    void onStart();

    /**
     * 切换到后台（对应Activity的onStop）
     */
    void onStop();


    /**
     * （Activity）首次启动时不会调用，再次启动才会调用，对应Activity重新启动，恢复视图可见时触发
     */
    void onRestart();

    /**
     * 切换到前台（对应Activity的onResume）
     */
    void onResume();

    /**
     * 切换到后台（对应Activity的onPause）
     */
    void onPause();


    /**
     * 销毁的时候调用（对应Activity的onDestroy）
     */
    void onDestroy();

}
