/*
 * Stand-in for the Facebook SDK's ShareDialog. No Facebook app exists here, so canShow answers
 * false, and registerCallback keeps nothing and show only logs the content it was given.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

public class ShareDialog {

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
    }

    public static boolean canShow(Class<?> contentType) {
        return false;
    }

    public static void show(Activity activity, Object content) {
        Log.i("ShareDialog", "show " + content);
    }
}
