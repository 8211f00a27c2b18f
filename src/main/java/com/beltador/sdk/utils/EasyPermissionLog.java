/*
 * Logs under EasyPermissionConfig.LOG_TAG only while DEBUG is true; e drops null or empty
 * messages, while d passes them on.
 */
package com.beltador.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

public class EasyPermissionLog {


    public static void e(String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        if (EasyPermissionConfig.DEBUG) {
            Log.e(EasyPermissionConfig.LOG_TAG, info);
        }
    }


    public static void d(String info) {
        if (EasyPermissionConfig.DEBUG) {
            Log.d(EasyPermissionConfig.LOG_TAG, info);
        }
    }


}
