/*
 * Connects Unity to Firebase. init creates the notification channel that push notifications are
 * posted to (Android 8.0 and later), gets the FirebaseAnalytics instance, and starts an
 * asynchronous fetch of the FCM token, which is only logged. Unity then calls firebaseLogEvent to
 * record select-content events, firebaseCrash to send a non-fatal report, and setUserNid to attach
 * a user id to crash reports. firebaseLogEvent does nothing until init has set the analytics
 * field; the Crashlytics calls use no field set by init.
 */
package com.beltador.androidplugin.platform.dynamics;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.beltador.androidplugin.platform.CalledByU3D;
import com.beltador.dynamicinstance.DynamicInstance;
import com.beltador.sdk.utils.ResourceUtil;

import java.lang.ref.WeakReference;

@DynamicInstance
public class FirebaseDynamic extends BaseDynamic {
    public static final String TAG = "FirebaseDynamic";
    public WeakReference<Activity> currentActivity = null;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void init(Activity context) {
        currentActivity = new WeakReference<Activity>(context);
        //8.0以后配置消息通道，后续发消息需要对应
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // EvolFirebaseMessagingService reads the same resource names, so the notifications it
            // builds land in this channel; IMPORTANCE_DEFAULT lets them make a sound without
            // popping up on screen.
            String channelId = ResourceUtil.getString(currentActivity.get(), "firebase_notification_channel_id");
            String channelName = ResourceUtil.getString(currentActivity.get(), "firebase_notification_channel_name");
            NotificationManager notificationManager =
                    currentActivity.get().getSystemService(NotificationManager.class);
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Running init again with the same id does not create a second channel.
            notificationManager.createNotificationChannel(channel);
        }
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(currentActivity.get());
        // Runs last and returns at once; the token arrives later in the listener.
        showFcmClientToken();
    }

    @Override
    public String getU3dCallbackObj() {
        return "FirebaseAdapter";
    }

    private void showFcmClientToken(){
        //显示Firebase FCM Client token
        try {

            // Get token
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // A failed fetch is logged with its exception and dropped; on success
                            // the token is only logged and is not sent anywhere else.
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();

                            // Log
                            Log.d(TAG, "showFcmClientToken token:" + token);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * firebase 埋点
     */
    @CalledByU3D
    public void firebaseLogEvent(String contentId, String name, String contentType) {
        // Null until init runs, so events sent before init are dropped without notice.
        if (mFirebaseAnalytics == null) {
            return;
        }
        try {
            Bundle params = new Bundle();
            // Maps the three Unity arguments onto the standard select-content parameters; for
            // example ("42", "Sword", "item") logs item_id 42, item_name Sword and content_type
            // item.
            params.putString(FirebaseAnalytics.Param.ITEM_ID, contentId);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * firebase异常引用上报
     *
     * @param exceptionString 异常信息
     */
    @CalledByU3D
    public void firebaseCrash(String exceptionString) {
        Log.d(TAG, "firebaseCrash exceptionString:" + exceptionString);

        // record error log
        FirebaseCrashlytics.getInstance().log(exceptionString);
        // record exception
        try {
            // The exception is built inside this method, so its stack trace points here and not
            // into the Unity code; recordException files it as non-fatal and the app keeps
            // running.
            throw new Exception(exceptionString);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * 配置崩溃收集的用户id
     */
    @CalledByU3D
    public void setUserNid(String userNid) {
        try {
            //这里先尝试通过nid设置
            FirebaseCrashlytics.getInstance().setUserId(userNid);
        } catch (Exception e) {
            // The id is passed through unchanged; any exception is printed and the call returns
            // normally.
            e.printStackTrace();
        }

    }


}
