/*
 * Receives FCM push messages and token refreshes and turns notification messages into system
 * notifications. onCreate reads the channel name from a string resource. onMessageReceived drops
 * uninstall-tracking messages and messages without a notification payload, and passes the title
 * and body of the rest to sendNotifications, which posts a notification that opens PluginActivity.
 * onNewToken passes each new token to AppsFlyer through reflection, so the service also runs when
 * that library is absent. messageId belongs to this service instance; it serves as both the
 * PendingIntent request code and the notification id, and goes up by one for each notification
 * posted.
 */
package com.beltador.androidplugin.platform.dynamics;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.beltador.androidplugin.PluginActivity;
import com.beltador.androidplugin.PluginApplication;
import com.beltador.sdk.utils.ResourceUtil;

import java.lang.reflect.Method;

/**
 * Firebase FCM Push Message Receiver：必须在 manifest 的 service 里注册 service
 */
public class EvolFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "EvolFirebaseMsgService";
    /**
     * onCreate overwrites this from the firebase_notification_channel_name resource, so the value
     * written here is used only before that runs.
     */
    private String channelName = "com.beltador.evol.kr.release";
    /**
     * Starts at 0 for each service instance. Because it is both the request code and the
     * notification id, successive notifications (0, 1, 2) neither replace each other nor share one
     * PendingIntent.
     */
    private int messageId = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("FCM Service", "FirebaseMessagingService is initialized");
        // Reads the resource through the application instance instead of this service's own
        // context.
        channelName = ResourceUtil.getString(PluginApplication.getInstance(), "firebase_notification_channel_name");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        //当app当前运行在前台时, 系统不会显示通知，只有app才能接收通知并处理它。当app在后台运行时显示通知，而app只有在用户恢复后才能处理该信息。
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Data messages carrying this key end here and are never shown.
        if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {
            // Notification from AppsFlyer. No need to show it on the device.
            return;
        }

        // Data-only messages have no title or body to show, so they stop here; only the log above
        // records notification bodies.
        if (remoteMessage.getNotification() == null) {
            return;
        }

        sendNotifications(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
    }

    @Override
    public void onDeletedMessages() {
        Log.d(TAG, "Firebse FCM: called on delete message");
    }

    @Override
    public void onNewToken(String firebaseToken) {
        Log.d(TAG, "Refreshed token: " + firebaseToken);
        // To forward GCM (Google Cloud Messaging) or FCM (Firebase Cloud Messaging) token to AppsFlyer.
        try {
            //通过反射调用appsflyer
            Class<?> appsFlyerLibClass = Class.forName("com.appsflyer.AppsFlyerLib");
            // When AppsFlyer is not on the classpath, Class.forName throws ClassNotFoundException.
            // The catch below prints it and the token is not forwarded.
            if (appsFlyerLibClass != null) {
                Method getInstance = appsFlyerLibClass.getMethod("getInstance");
                Method registerUninstall = appsFlyerLibClass.getMethod("updateServerUninstallToken", Context.class, String.class);
                // getInstance is static, so it is invoked with a null receiver; the object it
                // returns is the target of updateServerUninstallToken.
                Object appsflyer = getInstance.invoke(null);
                registerUninstall.invoke(appsflyer, getApplicationContext(), firebaseToken);
                Log.d(TAG, "AppsFlyer updateServerUninstallToken succeed!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendNotifications(String title, String messageBody) {
        try {
            Log.d(TAG, "sendNotifications title: " + title + "  messageBody:" + messageBody);
            Intent intent = new Intent(this, PluginActivity.class);

            // If PluginActivity is already in the task, CLEAR_TOP closes the activities above it
            // instead of stacking a new copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent;

            // Android 12 (S) and later require a mutability flag on every PendingIntent. ONE_SHOT
            // lets the intent fire only once; the message id keeps each notification's own.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, messageId, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
            } else {
                pendingIntent = PendingIntent.getActivity(this, messageId, intent, PendingIntent.FLAG_ONE_SHOT);
            }

            // Same resource name that FirebaseDynamic.init reads when it creates the channel, so
            // the builder posts to that channel.
            String channelId = ResourceUtil.getString(PluginApplication.getInstance(), "firebase_notification_channel_id");
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(ResourceUtil.getDrawableId(PluginApplication.getInstance(), "ic_fcm_push"))
                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), this.getApplicationInfo().icon))
                            .setContentTitle(title)
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // An existing id is not duplicated by createNotificationChannel. Creating the
                // channel here also covers a push that arrives before FirebaseDynamic.init has
                // made it.
                NotificationChannel channel = new NotificationChannel(channelId,
                        channelName,
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

           // The pair TAG plus messageId identifies the notification, so a new one replaces an
           // older one only when the counter repeats, for example after the service is recreated
           // and messageId starts again at 0.
           notificationManager.notify(TAG, messageId, notificationBuilder.build());
            // Goes up only after notify succeeds; an exception earlier in the method skips the
            // increment and is printed by the catch.
            messageId++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
