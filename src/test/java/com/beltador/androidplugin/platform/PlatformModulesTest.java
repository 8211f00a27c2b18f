/*
 * Exercises PlatformManager.invoke, which looks up a target by class name and calls a method on it
 * by name with string arguments. The targets are the plug-in activity, registered modules, the
 * Firebase module, the Firebase messaging service and the share modules for Facebook, Instagram
 * and Line. Results are checked through the Unity messages the base class captures, usually
 * "<target> OnCallback" with a JSON of callbackKey and callbackData. For Firebase, the log tags
 * and the notification tray are checked instead. Counting the captured messages before and after a
 * call shows which calls must reach Unity with nothing.
 */
package com.beltador.androidplugin.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.beltador.androidplugin.PluginActivity;
import com.beltador.androidplugin.PluginTestBase;
import com.beltador.androidplugin.R;
import com.beltador.androidplugin.platform.dynamics.BaseDynamic;
import com.beltador.androidplugin.platform.dynamics.EvolFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlatformModulesTest extends PluginTestBase {

	/**
	 * Package prefix: module class names are built by appending their simple names.
	 */
	private static final String DYNAMICS = "com.beltador.androidplugin.platform.dynamics.";

	/** A module the tests register themselves; ping answers "pong" under the given key. */
	public static class PingModule extends BaseDynamic {
		@Override public String getU3dCallbackObj() { return null; }
		@Override public void init(Activity context) { }
		/**
		 * The reply comes back as a "PlatformComponent OnCallback" message, with the key and
		 * "pong" wrapped in JSON.
		 */
		@CalledByU3D public void ping(String callbackKey) { UnitySendMessage(callbackKey, "pong"); }
	}

	@Test
	public void invokeRunsOnActivityAndRegisteredModulesOnly() {
		startPlugin();
		// The file's contents come back as callbackData, with their newlines escaped inside the
		// JSON string.
		PlatformManager.invoke(PluginActivity.class.getName(), "readFile", "config.txt", "OnConfig");
		assertEquals("PlatformAdapter OnCallback {\"callbackKey\":\"OnConfig\",\"callbackData\":\"level=1\\nname=dawn\\n\"}", lastUnityMessage());

		// None of the next three calls may reach Unity: an unknown class, an empty method name,
		// and a module class that is not registered yet.
		int sent = unityMessages().size();
		PlatformManager.invoke("com.example.Missing", "readFile", "config.txt", "OnConfig");
		PlatformManager.invoke(PluginActivity.class.getName(), "", "config.txt", "OnConfig");
		PlatformManager.invoke(PingModule.class.getName(), "ping", "k1");
		assertEquals(sent, unityMessages().size());

		// Once the instance is registered under its class name, the same call that was ignored
		// above reaches ping.
		PlatformManager.addDynamicInstance(PingModule.class.getName(), new PingModule());
		PlatformManager.invoke(PingModule.class.getName(), "ping", "k1");
		assertEquals("PlatformComponent OnCallback {\"callbackKey\":\"k1\",\"callbackData\":\"pong\"}", lastUnityMessage());
	}

	/**
	 * Messages logged under the tag, in logging order.
	 */
	private List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void firebaseCallsReachTheStandIns() {
		startPlugin();
		PlatformManager.invoke(DYNAMICS + "FirebaseDynamic", "firebaseLogEvent", "id1", "shop", "button");
		PlatformManager.invoke(DYNAMICS + "FirebaseDynamic", "firebaseCrash", "boom");
		PlatformManager.invoke(DYNAMICS + "FirebaseDynamic", "setUserNid", "42");
		// Events come first under the analytics tag, so index 0 is the logEvent call.
		String event = logs("FirebaseAnalytics").get(0);
		// The parameters are written as key=value pairs, so only their presence is checked and not
		// their order.
		assertTrue(event, event.startsWith("logEvent select_content"));
		assertTrue(event, event.contains("item_id=id1") && event.contains("item_name=shop") && event.contains("content_type=button"));
		// firebaseCrash logs the text and then records an Exception carrying it; setUserNid sets
		// the user id.
		assertEquals(java.util.Arrays.asList("log boom", "recordException java.lang.Exception: boom", "setUserId 42"), logs("FirebaseCrashlytics"));
	}

	@Test
	public void fcmNotificationIsPostedOnTheFirebaseChannel() throws Exception {
		// Built on its own, without startPlugin: the service needs no running activity.
		EvolFirebaseMessagingService service = Robolectric.buildService(EvolFirebaseMessagingService.class).create().get();
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// Neither a message without a notification part nor one whose data carries
		// "af-uinstall-tracking" posts anything, as the zero count below shows.
		service.onMessageReceived(new RemoteMessage("sender", Collections.<String, String>emptyMap(), null));
		service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("af-uinstall-tracking", "true"),
				new RemoteMessage.Notification("Hidden", "AppsFlyer")));
		assertEquals(0, shadowOf(manager).getAllNotifications().size());

		service.onMessageReceived(new RemoteMessage("sender", Collections.<String, String>emptyMap(),
				new RemoteMessage.Notification("Event", "Double gems today")));
		Notification posted = shadowOf(manager).getAllNotifications().get(0);
		// The channel id comes from a string resource.
		assertEquals(service.getString(R.string.firebase_notification_channel_id), posted.getChannelId());
		assertEquals("Event", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Double gems today", posted.extras.getString(Notification.EXTRA_TEXT));

		// Two notifications wait in the tray; each still opens the game after the other was tapped.
		service.onMessageReceived(new RemoteMessage("sender", Collections.<String, String>emptyMap(),
				new RemoteMessage.Notification("Event", "Guild war starts")));
		for (Notification each : shadowOf(manager).getAllNotifications()) {
			// getNextStartedActivity takes one started intent off the queue per send, so each pass
			// checks the launch of that notification alone.
			each.contentIntent.send();
			assertEquals(PluginActivity.class.getName(), shadowOf(service.getApplication()).getNextStartedActivity().getComponent().getClassName());
		}

		// A new token is only logged: the tray still holds the same two notifications.
		service.onNewToken("token-1");
		assertTrue(logs("EvolFirebaseMsgService").contains("Refreshed token: token-1"));
		assertEquals(2, shadowOf(manager).getAllNotifications().size());
	}

	@Test
	public void facebookShareWithoutTheAppShowsAlert() {
		startPlugin();
		// The file path does not exist and Facebook is not installed; the alert carries the no-app
		// message.
		PlatformManager.invoke(DYNAMICS + "FacebookDynamic", "share", "/missing.png", "fb1");
		assertEquals(activity.getString(R.string.share_facebook_failed_noapp),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Shares through the chooser as the module does and returns the chooser's request. */
	private ShadowActivity.IntentForResult shareThroughChooser(String module, String method, String pkg, int requestCode) throws Exception {
		startPlugin();
		// The first stage has neither the app nor the file. The toast's trailing code tells the
		// stages apart: 194 and then 193 for Instagram (request 9003), 197 and then 196 for Line.
		PlatformManager.invoke(DYNAMICS + module, method, "/data/none.png", pkg, "key1");
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(requestCode == 9003 ? " 194" : " 197"));

		PackageInfo app = new PackageInfo();
		app.packageName = pkg;
		shadowOf(activity.getPackageManager()).installPackage(app);
		// The app is now installed, but the image path still does not exist.
		PlatformManager.invoke(DYNAMICS + module, method, "/data/none.png", pkg, "key1");
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(requestCode == 9003 ? " 193" : " 196"));

		// FileProvider keeps the folders it first saw; each test has its own.
		ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		// A real file in the files directory, so the share gets past the file check and builds a
		// FileProvider URI.
		File image = new File(activity.getFilesDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			out.write(new byte[]{1, 2, 3});
		}
		PlatformManager.invoke(DYNAMICS + module, method, image.getAbsolutePath(), pkg, "key1");
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		assertEquals(requestCode, chooser.requestCode);
		// The chooser wraps the real send intent, which carries the image as EXTRA_STREAM.
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		// The files directory root is exposed under "files" with this authority, so the file
		// shot.png maps to this content URI.
		assertEquals(Uri.parse("content://com.beltador.androidplugin.fileprovider/files/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
		return chooser;
	}

	@Test
	public void instagramShareGoesThroughChooserAndReports180() throws Exception {
		ShadowActivity.IntentForResult chooser = shareThroughChooser("InstagramDynamic", "instagramShare", "com.instagram.android", 9003);
		// The result code is RESULT_OK here and RESULT_CANCELED in the Line test; both report 180.
		activity.onActivityResult(chooser.requestCode, Activity.RESULT_OK, null);
		assertTrue(lastUnityMessage(), lastUnityMessage().startsWith("InstagramAdapter OnCallback {\"callbackKey\":\"key1\""));
		// callbackData is a JSON string holding JSON, hence the escaped quotes in the match.
		assertTrue(lastUnityMessage().contains("\\\"errCode\\\":\\\"180\\\""));
	}

	@Test
	public void lineShareGoesThroughChooserAndReports180() throws Exception {
		ShadowActivity.IntentForResult chooser = shareThroughChooser("LineDynamic", "lineShare", "jp.naver.line.android", 9004);
		activity.onActivityResult(chooser.requestCode, Activity.RESULT_CANCELED, null);
		assertTrue(lastUnityMessage(), lastUnityMessage().startsWith("LineAdapter OnCallback {\"callbackKey\":\"key1\""));
		assertTrue(lastUnityMessage().contains("\\\"errCode\\\":\\\"180\\\""));
	}
}
