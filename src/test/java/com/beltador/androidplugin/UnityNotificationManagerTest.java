/*
 * Checks that local notifications become AlarmManager alarms, and that a fired alarm posts its
 * notification and, when a repeat is set, schedules the next alarm. Each test starts the plug-in
 * through the base class, calls the static UnityNotificationManager entry points, and then reads
 * Robolectric's shadow alarm and notification managers. The main looper is idled after each alarm
 * fires, so the notification is posted before the assertions read the tray.
 */
package com.beltador.androidplugin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

public class UnityNotificationManagerTest extends PluginTestBase {

	/**
	 * Id 7, a first delay of 60000 ms (one minute) and a repeat of 3600000 ms (one hour). The bad
	 * configs are made from this text by string replacement, so the substrings "Energy is full"
	 * and ",\"rgb\":255" must stay exactly as written.
	 */
	private static final String CONFIG = "{\"id\":7,\"message\":\"Energy is full\",\"title\":\"Dawn\",\"delayMs\":60000,"
			+ "\"repeatMs\":3600000,\"sound\":false,\"vibrate\":true,\"lights\":false,\"bundle\":\"b\",\"rgb\":255}";

	/**
	 * Alarms still scheduled, so a cancel or a replacement shows up as a shorter list.
	 */
	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void alarmPostsTheNotificationAndRearmsItsRepeat() {
		startPlugin();
		// Read before scheduling, so the trigger bounds below hold however long the call takes.
		long now = System.currentTimeMillis();
		// The call returns the id from the config, and that is also the id the notification is
		// posted under.
		assertEquals(7, UnityNotificationManager.SetNotificationEX(CONFIG));
		assertEquals(1, alarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
		assertTrue(alarm.getTriggerAtMs() >= now + 60000);

		// The alarm wakes the app after its process was killed: no Unity activity is left.
		UnityPlayer.currentActivity = null;
		// Firing only queues the receiver's work; idling the main looper runs it.
		shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
		shadowOf(getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(notifications).getNotification(7);
		assertEquals("Dawn", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Energy is full", posted.extras.getString(Notification.EXTRA_TEXT));
		// The notification channel is named after the package.
		assertEquals(activity.getPackageName(), posted.getChannelId());
		// The fired alarm is replaced by exactly one new alarm, at least one repeat (3600000 ms)
		// from now rather than one first delay.
		assertEquals(1, alarms().size());
		assertTrue(alarms().get(0).getTriggerAtMs() >= now + 3600000);
	}

	@Test
	public void badConfigsAreRefused() {
		startPlugin();
		// Refused with -1: an empty string, an empty message and a config without the rgb key.
		assertEquals(-1, UnityNotificationManager.SetNotificationEX(""));
		assertEquals(-1, UnityNotificationManager.SetNotificationEX(CONFIG.replace("Energy is full", "")));
		assertEquals(-1, UnityNotificationManager.SetNotificationEX(CONFIG.replace(",\"rgb\":255", "")));
		// None of the refused calls leaves an alarm behind.
		assertEquals(0, alarms().size());
	}

	@Test
	public void plainAndRepeatingNotificationsAreScheduledReplacedAndCancelled() {
		startPlugin();
		UnityNotificationManager.SetNotification(8, 1000, "Dawn", "Chest ready", "", 1, 0, 0, "", "", 0, "b");
		UnityNotificationManager.SetRepeatingNotification(9, 2000, "Dawn", "Daily reward", "", 86400000, 1, 0, 0, "", "", 0, "b");
		// Ids 8 and 9 differ, so each call keeps its own alarm.
		assertEquals(2, alarms().size());
		// Cancelling id 8 leaves only id 9, which is told apart by the "message" extra of its
		// pending intent.
		UnityNotificationManager.CancelNotification(8);
		assertEquals(1, alarms().size());
		assertEquals("Daily reward", shadowOf(alarms().get(0).operation).getSavedIntent().getStringExtra("message"));

		// Scheduling id 9 again replaces its alarm: the count stays at 1 and the intent now
		// carries the new text.
		UnityNotificationManager.SetRepeatingNotification(9, 2000, "Dawn", "Weekly reward", "", 604800000, 1, 0, 0, "", "", 0, "b");
		assertEquals(1, alarms().size());
		assertEquals("Weekly reward", shadowOf(alarms().get(0).operation).getSavedIntent().getStringExtra("message"));

		shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms().get(0));
		shadowOf(getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(notifications).getNotification(9);
		assertEquals("Weekly reward", posted.extras.getString(Notification.EXTRA_TEXT));
		// The channel the posted notification names exists with default importance.
		assertEquals(NotificationManager.IMPORTANCE_DEFAULT, notifications.getNotificationChannel(posted.getChannelId()).getImportance());
	}
}
