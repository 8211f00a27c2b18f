/*
 * Static helpers that read device, app and storage facts from Android services, and start a few
 * actions: a toast, a store page, an update link and a process kill. Most lookups turn a missing
 * or refused fact into "" or 0 instead of throwing or returning null. getUUID depends on
 * NSDkConfig, so NSDkConfig.init must have run before it is called.
 */
package com.beltador.sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.UUID;

/**
 * Device, app and path facts, and small app helpers. Where Android refuses a fact, "" is returned.
 */
public class Util {

	private static final String TAG = "NSDK.Util";

	private static final String UUID_KEY = "NSDK_UUID";

	/**
	 * Null and zero length count alike; a string of spaces is not empty.
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * The application meta-data value for key, or "" when there is none.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			// GET_META_DATA is required, otherwise info.metaData stays null and every key would
			// read as missing.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// metaData is null when the manifest declares no meta-data at all.
			return metaData == null ? "" : metaData.getString(key, "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static boolean isApkDebugable(Context context) {
		// A bitmask test on the running app's own flags, which reflect the manifest's debuggable
		// setting.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Ends the app's own process.
	 */
	public static void exitApp() {
		// Kills the current process at once, without finishing activities or running their
		// lifecycle callbacks.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void showToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static boolean checkApkExist(Context context, String packageName) {
		try {
			// Flags 0 is enough, because only whether NameNotFoundException is thrown decides the
			// answer.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		// Delegates unchanged to checkApkExist.
		return checkApkExist(context, packageName);
	}

	/**
	 * Opens the store's details page for packageName, in marketPkg's app when one is given.
	 */
	public static void launchAppDetail(Context context, String packageName, String marketPkg) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
			if (!isNullOrEmpty(marketPkg)) {
				intent.setPackage(marketPkg);
			}
			// NEW_TASK lets a non-activity Context start the activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			// A missing store app (ActivityNotFoundException) or any other failure is only
			// printed, and the caller gets no signal.
			e.printStackTrace();
		}
	}

	public static void updateApp(Activity activity, String updateUrl) {
		try {
			// An Activity is passed in, so no NEW_TASK flag is needed; the URL opens in whatever
			// app handles its scheme.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The text of the asset at path, or "" when it cannot be read.
	 */
	public static String loadAssetsFile(Context context, String path) {
		// try-with-resources closes the asset stream on both success and failure.
		try (InputStream is = context.getAssets().open(path)) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// read returns -1 only at the end of the stream. Only len bytes are copied each round,
			// so a short final read does not add stale bytes from the buffer.
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			// Decoding happens after all bytes are collected, so a multi-byte UTF-8 character
			// split across two 1024-byte reads stays whole.
			return baos.toString("UTF-8");
		} catch (Exception e) {
			// A missing asset, a read error or a decoding failure all end here and yield "".
			Log.e(TAG, "loadAssetsFile " + path + " " + e);
			return "";
		}
	}

	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can throw SecurityException without phone-state permission, or return
			// null; both become "".
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			Log.w(TAG, "getIMEI " + e);
			return "";
		}
	}

	public static String getAndroidID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * Made once and kept in NSDkConfig, so later calls give the same id.
	 */
	public static String getUUID(Context context) {
		// Needs NSDkConfig.init to have run, since that is the only place its preferences field is
		// set.
		String uuid = NSDkConfig.getIntance().getString(UUID_KEY, "");
		if (isNullOrEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before the method returns. A random
			// UUID's text is always 36 characters (32 hex digits and 4 dashes).
			NSDkConfig.getIntance().putString(UUID_KEY, uuid).commit();
		}
		return uuid;
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			// Any exception or a null address from the Wi-Fi service becomes "".
			return mac == null ? "" : mac;
		} catch (Exception e) {
			Log.w(TAG, "getMacAddress " + e);
			return "";
		}
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	public static String getDeviceType() {
		// Returns the manufacturer, not a form factor.
		return Build.MANUFACTURER;
	}

	public static int getSysVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getAppVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		// A missing package gives "" here and 0 in getAppBuild; versionName can still be null if
		// the manifest sets none.
		return info == null ? "" : info.versionName;
	}

	public static int getAppBuild(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getTempPath(Context context) {
		return getPath(context.getCacheDir());
	}

	public static String getPersistentPath(Context context) {
		return getPath(context.getFilesDir());
	}

	public static String getExternalTempPath(Context context) {
		return getPath(context.getExternalCacheDir());
	}

	public static String getExternalPersistentPath(Context context) {
		return getPath(context.getExternalFilesDir(null));
	}

	/**
	 * External folders are null while external storage is unavailable; that gives "".
	 */
	private static String getPath(File dir) {
		// External storage folders are null while external storage is unavailable, so they give ""
		// here.
		return dir == null ? "" : dir.getAbsolutePath();
	}

	/**
	 * In MB.
	 */
	public static float getAvailableMemory(Context context) {
		// Dividing bytes by 1024 twice gives MB, for example 536870912 / 1024 / 1024 = 512.0. The
		// float divisor keeps the fraction instead of truncating the long.
		return getMemoryInfo(context).availMem / 1024f / 1024f;
	}

	/**
	 * In MB.
	 */
	public static float getTotalMemory(Context context) {
		return getMemoryInfo(context).totalMem / 1024f / 1024f;
	}

	private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// getMemoryInfo fills the passed object in place, which is why that object is created
		// first.
		am.getMemoryInfo(info);
		return info;
	}

	/**
	 * The display's long side over its short side, e.g. about 1.778 for 16:9.
	 */
	public static double getScreenAspectRatio(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics includes the system bars, so the ratio is for the full display rather
		// than the app window.
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		int longSide = Math.max(dm.widthPixels, dm.heightPixels);
		int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		// Max over min makes the result the same in either orientation: 1080x2400 gives 2400 /
		// 1080 ≈ 2.222. The double cast avoids integer division, which would give 2.
		return (double) longSide / shortSide;
	}
}
