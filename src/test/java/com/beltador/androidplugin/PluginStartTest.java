/*
 * Robolectric tests of how the plugin activity starts. They cover the channel class from
 * meta-data, the permission declaration dialog and runtime request, the timed splash images,
 * lifecycle forwarding to the channel and to each registered module, and the path from a refused
 * permission to the app's settings page. recordChannel and channelCall capture the calls that
 * reach the channel, so a test can assert that a call arrived only after a given step.
 */
package com.beltador.androidplugin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;

import com.beltador.androidplugin.platform.PlatformManager;
import com.beltador.androidplugin.platform.dynamics.BaseDynamic;
import com.beltador.sdk.NSDK;
import com.beltador.sdk.channels.paper.PaperPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PluginStartTest extends PluginTestBase {

	/**
	 * Class names of the modules that must be registered once the start has run; each one is
	 * looked up by name in PlatformManager.
	 */
	private static final String[] MODULES = {
			"com.beltador.androidplugin.platform.dynamics.FirebaseDynamic",
			"com.beltador.androidplugin.platform.dynamics.FacebookDynamic",
			"com.beltador.androidplugin.platform.dynamics.LineDynamic",
			"com.beltador.androidplugin.platform.dynamics.InstagramDynamic",
			"com.beltador.androidplugin.platform.dynamics.googlepay.GoogleBillingClient",
	};

	/** The README's start example: the host's part, then two calls a C# script makes. */
	@Test
	public void startsLikeTheUnityPlayer() throws Exception {
		// The channel is created when the application starts, before any activity, so it is
		// already a PaperPlugin here.
		assertTrue(NSDK.getIntance().getINSDK() instanceof PaperPlugin);
		recordChannel();

		launch();
		// launch shows the permission declaration dialog first; its title comes from the app's
		// string resources.
		assertEquals(activity.getString(R.string.pape_declare_permission), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		System.out.println("permission declaration dialog shown and confirmed");
		for (String module : MODULES) {
			assertNotNull(module, PlatformManager.getDynamicInstance(module));
		}
		System.out.println("permission request: " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
		assertNull(channelCall("onCreate"));
		answerPermissions(true);
		// NSDK.onCreate is held back until permissions are granted: nothing reached the channel
		// before the answer, and a call arrived after it.
		assertNotNull(channelCall("onCreate"));
		System.out.println("granted: NSDK.onCreate reached the channel");

		assertEquals((Integer) R.drawable.logo, splashImage());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		// The logo shows first and the health image after one second.
		assertEquals((Integer) R.drawable.health, splashImage());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals((Integer) R.drawable.health, splashImage());
		// The health image stays while resources are loading and goes only when setResLoaded is
		// called.
		activity.setResLoaded();
		assertNull(splashImage());
		System.out.println("splash: logo, health, removed after setResLoaded");

		activity.setLoginCallback("LoginManager", "OnLoginBack");
		activity.login();
		assertNotNull(channelCall("login"));
		// Calls the billing module by class and method name through PlatformManager, with an empty
		// purchase.
		PlatformManager.invoke("com.beltador.androidplugin.platform.dynamics.googlepay.GoogleBillingClient",
				"googleBillingConsume", "{\"purchaseInfo\":\"{}\",\"sign\":\"\"}");
		assertTrue(lastUnityMessage(), lastUnityMessage().startsWith("PlatformAdapter OnCallback {\"callbackKey\":"));
		// The escaped quotes show that the result JSON is nested as a string inside callbackData,
		// carrying errCode 138.
		assertTrue(lastUnityMessage().contains("\\\"errCode\\\":\\\"138\\\""));
	}

	/** The splash image's drawable id, or null once it is removed. */
	private Integer splashImage() {
		// The splash is the first child of the UnityPlayer, which is the first view in the content
		// frame; getCreatedFromResId tells which drawable was used.
		UnityPlayer player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return player.getChildCount() == 0 ? null : shadowOf(player.getChildAt(0).getBackground()).getCreatedFromResId();
	}

	@Test
	public void splashPicksImageByRatioAndWaitsForHealthPhase() {
		// Screen shapes with long-to-short ratios of about 2.17 (780/360), 1.33 (640/480) and 1.6
		// (640/400), which must pick the _x, _ipad and plain image variants.
		String[][] screens = {{"w360dp-h780dp", "_x"}, {"w480dp-h640dp", "_ipad"}, {"w400dp-h640dp", ""}};
		for (String[] screen : screens) {
			RuntimeEnvironment.setQualifiers(screen[0]);
			startPlugin();
			Activity plugin = activity;
			assertEquals(screen[0], plugin.getResources().getIdentifier("logo" + screen[1], "drawable", plugin.getPackageName()), (int) splashImage());
			// setResLoaded during the logo phase does not cut the splash short: the health image
			// still shows for its second, and only then is the splash removed.
			activity.setResLoaded();
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertEquals(screen[0], plugin.getResources().getIdentifier("health" + screen[1], "drawable", plugin.getPackageName()), (int) splashImage());
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertNull(splashImage());
		}
		startPlugin();
		// removeSplash removes it at once, without waiting for either phase.
		activity.removeSplash();
		assertNull(splashImage());
	}

	@Test
	public void lifecycleReachesChannelAndEveryModule() throws Exception {
		recordChannel();
		startPlugin();
		RecordingModule module = new RecordingModule();
		PlatformManager.addDynamicInstance("test.RecordingModule", module);
		// Clearing after start leaves only the calls made by the controller steps below.
		channelCalls.clear();

		// restart() also runs onStart, which is why onStart comes between onRestart and onResume
		// in the expected list.
		controller.pause().stop().restart().resume().newIntent(new Intent("test"));
		activity.onActivityResult(1, Activity.RESULT_OK, null);
		controller.pause().stop().destroy();

		List<String> channel = new ArrayList<>();
		for (Object[] call : channelCalls) {
			channel.add((String) call[0]);
		}
		List<String> expected = Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume",
				"onNewIntent", "onActivityResult", "onPause", "onStop", "onDestroy");
		assertEquals(expected, channel);
		// A module added through PlatformManager receives the same events, in the same order, as
		// the channel.
		assertEquals(expected, module.events);
	}

	/**
	 * Module that records the name of each lifecycle event, so its order can be compared with the
	 * channel's.
	 */
	static class RecordingModule extends BaseDynamic {
		final List<String> events = new ArrayList<>();

		@Override public String getU3dCallbackObj() { return null; }
		@Override public void init(Activity context) { }
		@Override public void onStart() { events.add("onStart"); }
		@Override public void onRestart() { events.add("onRestart"); }
		@Override public void onResume() { events.add("onResume"); }
		@Override public void onPause() { events.add("onPause"); }
		@Override public void onStop() { events.add("onStop"); }
		@Override public void onDestroy() { events.add("onDestroy"); }
		@Override public void onNewIntent(Intent intent) { events.add("onNewIntent"); }
		@Override public void onActivityResult(int requestCode, int resultCode, Intent data) { events.add("onActivityResult"); }
	}

	@Test
	public void deniedPermissionIsAskedAgainOrLeadsToSettings() throws Exception {
		recordChannel();
		launch();
		ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
		// While a rationale may be shown for READ_PHONE_STATE, a refusal makes a new request for
		// the same permissions.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
		answerPermissions(false);
		ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
		assertNotSame(first, again);
		assertEquals(Arrays.asList(first.requestedPermissions), Arrays.asList(again.requestedPermissions));

		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
		// Once no rationale is shown, a refusal leaves onCreate unreached and opens a dialog
		// naming the missing phone-state permission.
		answerPermissions(false);
		assertNull(channelCall("onCreate"));
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.pape_need_permission), shadowOf(settings).getTitle());
		assertTrue(shadowOf(settings).getMessage().toString().contains(activity.getString(R.string.pape_premission_phone_state)));
		// The positive button opens this app's details settings page and kills the process.
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
		assertEquals("package:com.beltador.androidplugin", intent.getDataString());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
