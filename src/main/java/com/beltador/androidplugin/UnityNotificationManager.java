/*
 * Schedules local notifications with AlarmManager and shows them when the alarm broadcast arrives.
 * The static scheduling methods put the title, message, colour, flags and repeat interval into the
 * extras of an Intent aimed at this receiver. They wrap it in a broadcast PendingIntent whose
 * request code is the notification id and hand it to AlarmManager. onReceive reads those extras
 * back, posts the notification under the same id and, on API 31 and above, schedules the next
 * firing itself by calling SetNotificationEX again. CancelNotification rebuilds a matching
 * PendingIntent for an id to remove its pending alarm.
 */
package com.beltador.androidplugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import com.beltador.sdk.utils.ResourceUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Every scheduling method names this class explicitly in its Intent, so each alarm is delivered to
 * onReceive here.
 */
public class UnityNotificationManager extends BroadcastReceiver {

    /**
     * Parses a JSON config, schedules the alarm and returns the id, or -1 when the string or the
     * message is empty or anything throws. Every key is read with a get method, which throws
     * JSONException when the key is missing, so a config without any one of them returns -1 and
     * schedules nothing. onReceive builds its re-arm JSON with exactly these keys.
     */
    public static int SetNotificationEX(String configStr){
        if(null == configStr || configStr.length() == 0)
        {
            Log.d("notification", "A null json string occured!!!");
            return -1;
        }

        Log.d("notification", configStr);

        try{
            JSONObject json = new JSONObject(configStr);

            int id = json.getInt("id");
            String message   = json.getString("message");

            if(null == message || message.length() == 0) {
                return -1;
            }

            String title = json.getString("title");
            // The JSON has no separate ticker field, so the ticker text is the message itself.
            String ticker = message;
            long delayMs = json.getLong("delayMs");
            long repeatMs = json.getLong("repeatMs");
            Boolean sound = json.getBoolean("sound");
            Boolean vibrate= json.getBoolean("vibrate");
            Boolean lights= json.getBoolean("lights");
            String bundle    = json.getString("bundle");
            int rgb= json.getInt("rgb");

            // An alarm that re-arms itself may run after the process was killed, with no activity.
            Context context = UnityPlayer.currentActivity != null ? UnityPlayer.currentActivity : PluginApplication.getInstance();

            AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // The extras put below are the fields onReceive reads back when the alarm fires.
            Intent intent = new Intent(context, UnityNotificationManager.class);
            intent.putExtra("ticker", ticker);
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            intent.putExtra("id", id);
            intent.putExtra("color", rgb);
            intent.putExtra("sound", sound);
            intent.putExtra("vibrate", vibrate);
            intent.putExtra("lights", lights);
            intent.putExtra("bundle", bundle);
            intent.putExtra("repeatMs", repeatMs);

            // A positive delay schedules a repeating alarm, or a single one when repeatMs is not
            // positive. Zero or a negative delay takes the one-shot branch below.
            if(delayMs > 0){
                // This is a wall-clock time for RTC_WAKEUP: a delayMs of 60000 at current time T
                // gives T+60000, and the alarm wakes the device if it is asleep.
                long startTime = System.currentTimeMillis() + delayMs;
                Log.d("notification", " setExactAndAllowWhileIdle push notification after "
                        + delayMs
                        + " repeat interval "
                        + repeatMs
                        + ", content is "
                        + message
                        + ", id is "
                        + id
                        + ", startTime is "
                        + startTime);
                PendingIntent pi;
                // Using the id as the request code gives each id its own PendingIntent, so
                // scheduling the same id again replaces its earlier alarm instead of adding a
                // second one. Android 12 (API 31) requires a mutability flag, hence FLAG_IMMUTABLE
                // only from S.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                else{
                    pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // On S and above a single exact alarm is set even when repeatMs is positive; the
                // cycle continues because onReceive reads repeatMs from the extras and schedules
                // the next one.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime, pi);
                }
                else if(repeatMs > 0){
                    // Below S the system repeats the alarm every repeatMs, and onReceive's re-arm
                    // runs only on S and above, so the two never both schedule.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,startTime, repeatMs, pi);
                }
                else{
                    // No repeat interval: the notification fires once, after the delay.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, startTime, pi);
                }
            }
            else{
                // delayMs is zero or negative here, so the trigger time is now or already past and
                // the alarm fires at once. repeatMs is still in the extras, so on S and above
                // onReceive re-arms when it is positive.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis() + delayMs,
                            PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                }
                else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis() + delayMs,
                            PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                }
                else{
                    // Before API 23 only set is used, with the same now-or-earlier trigger time.
                    alarmManager.set(AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis() + delayMs,
                            PendingIntent.getBroadcast(context,id,intent,PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }
            return id;
        }
        catch (Exception e)
        {
            // Any exception from parsing or scheduling ends here and the caller gets -1.
            Log.e("notification", e.toString());
            return -1;
        }
    }

    /**
     * One-shot scheduling from separate arguments. An int flag counts as true only when it equals
     * 1, so 2 counts as false. No repeatMs extra is put, so onReceive reads its default of -1 and
     * does not re-arm.
     */
    public static void SetNotification(int id, long delay, String title, String message, String ticker, int sound, int vibrate, int lights, String l_icon, String s_icon, int rgb, String bundle) {
        Activity activity = UnityPlayer.currentActivity;

        // The activity is used outside the try, so it must be set when this is called; only
        // exceptions from the scheduling calls below are caught, logged and dropped.
        AlarmManager alarmManager = (AlarmManager) activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(activity, UnityNotificationManager.class);
        intent.putExtra("ticker", ticker);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("id", id);
        intent.putExtra("color", rgb);
        intent.putExtra("sound", sound==1);
        intent.putExtra("vibrate", vibrate==1);
        intent.putExtra("lights", lights==1);
        // onReceive never reads the icon extras; it picks both icons itself.
        intent.putExtra("l_icon", l_icon);
        intent.putExtra("s_icon", s_icon);
        intent.putExtra("bundle", bundle);

        Log.d("notification", "push notification after " + delay + ", content is " + message);

        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + delay,
                        PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + delay,
                        PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            else{
                alarmManager.set(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + delay,
                        PendingIntent.getBroadcast(activity,id,intent,PendingIntent.FLAG_UPDATE_CURRENT));
            }
        } catch (Exception e) {
            Log.d("notification", "exception: " + e.getMessage());
        }
    }
    
    /**
     * delay is the time to the first firing and repeatMs is the repeat interval. On API 31 and
     * above the repeat comes from onReceive re-arming the alarm.
     */
    public static void SetRepeatingNotification(int id, long delay, String title, String message, String ticker, long repeatMs, int sound, int vibrate, int lights, String l_icon, String s_icon, int rgb, String bundle)
    {
        // Unlike SetNotificationEX there is no fallback to the application context, so this needs
        // a live activity.
        Activity activity = UnityPlayer.currentActivity;

        AlarmManager alarmManager = (AlarmManager)activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(activity, UnityNotificationManager.class);
        intent.putExtra("ticker", ticker);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("id",id);
        intent.putExtra("color", rgb);
        intent.putExtra("sound", sound==1);
        intent.putExtra("vibrate", vibrate==1);
        intent.putExtra("lights", lights==1);
        intent.putExtra("l_icon", l_icon);
        intent.putExtra("s_icon", s_icon);
        intent.putExtra("bundle", bundle);
        intent.putExtra("repeatMs", repeatMs);

        try
        {
            // Both branches below use this same first trigger time; later firings come either from
            // setRepeating or from onReceive.
            long startTime = System.currentTimeMillis() + delay;
            Log.d("notification", " setExactAndAllowWhileIdle push notification after " + delay+ " repeat interval " + repeatMs+ ", content is " + message +", id is " + id + ", startTime is " + startTime);
            PendingIntent pi;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                // FLAG_UPDATE_CURRENT gives a PendingIntent that already exists for this id the new
                // extras.
                pi = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            else{
                pi = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                // Only the first firing is set here; onReceive schedules each later one from the
                // repeatMs extra.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime, pi);
            }
            else{
                // Below S the system handles the repetition, firing first at startTime and then
                // every repeatMs.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,startTime, repeatMs, pi);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs when an alarm fires. It rebuilds the notification from the extras, posts it under
        // the extra id so a later alarm with the same id replaces the one on screen, and on S and
        // above schedules the next firing.
        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try
        {
            String ticker = intent.getStringExtra("ticker");
            String title = intent.getStringExtra("title");
            String msg = intent.getStringExtra("message");
            int    rgb = intent.getIntExtra("color", 0);
            // The channel id and the launch intent use this app's own package name; the bundle
            // extra sent by the schedulers is not read.
            String bundle = context.getPackageName();
            Boolean sound = intent.getBooleanExtra("sound", false);
            Boolean vibrate = intent.getBooleanExtra("vibrate", false);
            Boolean lights = intent.getBooleanExtra("lights", false);
            int id = intent.getIntExtra("id", 0);
            // For package a.b, a notification with sound goes to channel a.b.sound and one without
            // sound to channel a.b.
            String channelId = sound ? bundle + ".sound" : bundle;
            Log.d("notification","onReceive "+msg);
            Log.d("notification","bundle = "+bundle);
            Log.d("notification","color = "+rgb);
            Resources res = context.getResources();

            // Launch intent for the app's own package, so tapping the notification opens its
            // launcher activity.
            Intent myIntent =  context.getPackageManager().getLaunchIntentForPackage(bundle);
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            taskStackBuilder.addNextIntent(myIntent);
            PendingIntent pd;
            // Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same content
            // PendingIntent, each new one updating it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                pd = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            else{
                pd = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            Notification.Builder builder = new Notification.Builder(context);
            // Auto-cancel removes the notification once the user taps it.
            builder.setContentIntent(pd)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(msg);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                builder.setColor(rgb);
            }
            if (ticker != null && ticker.length() > 0)
            {
                builder.setTicker(ticker);
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                // On API 26 and above the notification goes to the channel named after the
                // package, or with sound to one beside it: a channel's importance cannot be raised.
                builder.setChannelId(channelId);
            }

            // The small icon is found by the drawable name ic_fcm_push through ResourceUtil and
            // the application instance.
            builder.setSmallIcon( ResourceUtil.getDrawableId(PluginApplication.getInstance(), "ic_fcm_push"));
            // The large icon is decoded from the app's launcher icon resource.
            builder.setLargeIcon( BitmapFactory.decodeResource(res, context.getApplicationInfo().icon) );

            if(sound) builder.setSound( RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) );
            // In a vibration pattern the first value is the wait before starting, so this waits
            // 1000 ms and then vibrates for 1000 ms.
            if(vibrate) builder.setVibrate(new long[] { 1000, 1000 });
            // Green light, on for 3000 ms and off for 3000 ms.
            if(lights) builder.setLights(Color.GREEN, 3000, 3000);
            Notification notification = builder.build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created after build but before notify, so it exists when the
                // notification is posted. Its visible name is this notification's title, and its
                // importance depends on whether sound is on.
                NotificationChannel channel = new NotificationChannel(channelId, title, sound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(id, notification);

            //reset alarm
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                // A missing extra gives -1, as with SetNotification, so those alarms are never
                // re-armed.
                long repeatMs = intent.getLongExtra("repeatMs", -1);
                if(repeatMs <= 0){
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("id", id);
                json.put("message", msg);
                json.put("title", title);
                // The interval becomes the next delay, so the next alarm goes off one interval
                // from now; for example, repeatMs 3600000 gives now plus one hour.
                // SetNotificationEX takes its delayMs > 0 branch and carries repeatMs again, so
                // the chain continues until it is cancelled.
                json.put("delayMs", repeatMs);
                json.put("repeatMs", repeatMs);
                json.put("sound", sound);
                json.put("vibrate", vibrate);
                json.put("lights", lights);
                json.put("bundle",bundle);
                json.put("rgb",rgb);
                Log.d("notification","reset alarm: "+json.toString());
                // The return value is ignored: if scheduling fails it is only logged and the chain
                // of repeats stops.
                SetNotificationEX(json.toString());
            }
        }
        catch (Exception e)
        {
            // Any exception skips every remaining step, the re-arm included, so a repeating chain
            // on S and above ends here.
            e.printStackTrace();
            return;
        }
    }

    /**
     * Cancels the pending alarm for an id; a notification already on screen stays. The intent has
     * no extras, which does not matter because PendingIntent matching ignores extras. Together
     * with the same request code id, it finds the PendingIntent the scheduling methods set. On S
     * and above this also cancels the next re-armed firing.
     */
    public static void CancelNotification(int id)
    {
        try
        {
            // Without a current activity the exception is caught and logged, and nothing is
            // cancelled.
            Activity activity = UnityPlayer.currentActivity;

            AlarmManager alarmManager = (AlarmManager)activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(activity, UnityNotificationManager.class);
            PendingIntent broadcast;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                broadcast = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_IMMUTABLE);
            }
            else{
                broadcast = PendingIntent.getBroadcast(activity, id, intent, 0);
            }
            alarmManager.cancel(broadcast);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }
}
