/*
 * Robolectric checks that the plugin activity's fact and helper methods pass on what Android
 * reports. It covers device ids, build and memory values, app folders, other packages and store
 * links, asset text, the clipboard, safe-area callbacks and icon switching through activity
 * aliases. Each test starts the plugin through the shared base, then uses shadows to change what
 * Android returns.
 */
package com.beltador.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

public class PluginActivityFactsTest extends PluginTestBase {

	@Test
	public void deviceAndAppFactsComeFromAndroid() {
		startPlugin();
		assertFalse(activity.isApkDebugable());
		activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		// Setting the flag on the live ApplicationInfo changes the answer, so the value is read on
		// each call and not cached.
		assertTrue(activity.isApkDebugable());

		// Before a device id is set, the IMEI comes back as "" rather than null.
		assertEquals("", activity.getIMEI());
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
		assertEquals("861234567890123", activity.getIMEI());
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals("9774d56d682e549c", activity.getAndroidID());
		String uuid = activity.getUUID();
		assertEquals(36, uuid.length());
		// The second call returns the same value, so the id is stored and not made again.
		assertEquals(uuid, activity.getUUID());
		assertEquals("02:00:00:00:00:00", activity.getMacAddress());

		ShadowBuild.setModel("Pixel 9");
		ShadowBuild.setManufacturer("Google");
		assertEquals("Pixel 9", activity.getDeviceName());
		assertEquals("Google", activity.getDeviceType());
		assertEquals(Build.VERSION.SDK_INT, activity.getSysVersion());
		assertEquals("1.0", activity.getAppVersion());
		assertEquals(1, activity.getAppBuild());

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Exactly 512 * 1024 * 1024 bytes, so the MB conversion lands on a whole number and a zero
		// tolerance works.
		memory.availMem = 512L * 1024 * 1024;
		memory.totalMem = 4096L * 1024 * 1024;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(512f, activity.getAvailableMemory(), 0f);
		assertEquals(4096f, activity.getTotalMemory(), 0f);
	}

	@Test
	public void pathsAreTheAppsFolders() {
		startPlugin();
		// Each path must equal Android's own folder; the external folders have to be non-null here
		// or the expected values would throw.
		assertEquals(activity.getCacheDir().getAbsolutePath(), activity.getTempPath());
		assertEquals(activity.getFilesDir().getAbsolutePath(), activity.getPersistentPath());
		assertEquals(activity.getExternalCacheDir().getAbsolutePath(), activity.getExternalTempPath());
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), activity.getExternalPersistentPath());
	}

	@Test
	public void otherAppsAreFoundAndOpened() {
		startPlugin();
		assertFalse(activity.isAppInstalled("com.example.other"));
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		// Installing a PackageInfo into the shadow package manager is enough to turn the lookup
		// from false to true.
		shadowOf(activity.getPackageManager()).installPackage(other);
		assertTrue(activity.isAppInstalled("com.example.other"));

		activity.launchAppDetail("com.example.other", "com.android.vending");
		// getNextStartedActivity takes the recorded intent off the queue, so the later call sees
		// only the update intent.
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, detail.getAction());
		assertEquals("market://details?id=com.example.other", detail.getDataString());
		// The store package given must be set on the intent.
		assertEquals("com.android.vending", detail.getPackage());

		activity.updateApp("https://update.example/game.apk");
		assertEquals("https://update.example/game.apk", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void readFileSendsAssetTextToUnity() throws Exception {
		startPlugin();
		activity.readFile("config.txt", "OnConfig");
		JSONObject reply = new JSONObject(lastUnityMessage().substring("PlatformAdapter OnCallback ".length()));
		assertEquals("OnConfig", reply.getString("callbackKey"));
		// The asset text comes back unchanged under the given callback key, trailing newline
		// included.
		assertEquals("level=1\nname=dawn\n", reply.getString("callbackData"));
	}

	@Test
	public void clipboardRoundTrips() {
		startPlugin();
		// An empty clipboard reads as "".
		assertEquals("", activity.clipBoardGet());
		activity.clipBoardSet("invite code 42");
		assertEquals("invite code 42", activity.clipBoardGet());
		((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newRawUri("photo", Uri.parse("content://media/1")));
		// A clip that holds only a URI, with no text, also reads as "".
		assertEquals("", activity.clipBoardGet());
	}

	@Test
	public void safeAreaIsReturnedAndReported() throws Exception {
		startPlugin();
		// Sets PluginListener's safeAreaCallback field to null, so only the notch callback
		// registered next is in place.
		ReflectionHelpers.setField(PluginListener.getIntance(), "safeAreaCallback", null);
		activity.setNotchCallback("UIRoot", "OnNotch");
		// getSafeArea both returns the JSON and sends it to the registered target as "object
		// method json".
		assertEquals("UIRoot OnNotch " + activity.getSafeArea(), lastUnityMessage());

		activity.setSafeAreaCallback("UIRoot", "OnSafeArea");
		String json = activity.getSafeArea();
		JSONObject area = new JSONObject(json);
		// Values are stored as strings ("false", "0"), so getString is used; the default test
		// window reports no notch.
		assertEquals("false", area.getString("isNotch"));
		assertEquals("0", area.getString("top"));
		assertEquals("UIRoot OnSafeArea " + json, lastUnityMessage());
	}

	@Test
	public void changeIconEnablesOnlyTheMatchingAlias() {
		startPlugin();
		activity.setChangeIconCallback("UIRoot", "OnChangeIcon");
		PackageManager pm = activity.getPackageManager();
		ComponentName plugin = new ComponentName(activity, PluginActivity.class);

		activity.changeAppIconWithIconName("icon_2001");
		// The callback echoes the icon name that was chosen.
		assertEquals("UIRoot OnChangeIcon icon_2001", lastUnityMessage());
		// Aliases are numbered from 1 up to iconList().length; only Alias3, which icon_2001
		// selects, may be enabled.
		for (int i = 1; i <= activity.iconList().length; i++) {
			int expected = i == 3 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
			assertEquals("Alias" + i, expected, pm.getComponentEnabledSetting(new ComponentName(activity, "com.beltador.androidplugin.Alias" + i)));
		}
		// The main PluginActivity component is disabled too, so exactly one launcher entry stays
		// enabled.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(plugin));

		activity.changeAppIconWithIconName("icon_9999");
		// An unknown name reports "1" and leaves the alias chosen earlier enabled.
		assertEquals("UIRoot OnChangeIcon 1", lastUnityMessage());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(new ComponentName(activity, "com.beltador.androidplugin.Alias3")));

		// app_icon switches back to the main component: it returns "OK", disables Alias3 and
		// enables PluginActivity again.
		assertEquals("OK", activity.changeIcon("app_icon"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(new ComponentName(activity, "com.beltador.androidplugin.Alias3")));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(plugin));
	}
}
