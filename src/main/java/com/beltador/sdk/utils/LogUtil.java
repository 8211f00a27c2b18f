/*
 * Printf-style wrappers over android.util.Log, one for each level, that print only when
 * Util.isApkDebugable reports the application as debuggable.
 */
package com.beltador.sdk.utils;

import android.util.Log;

import com.beltador.androidplugin.PluginApplication;

public class LogUtil {

	/**
	 * Evaluated on every log call against the PluginApplication instance rather than cached.
	 */
	private static boolean isApkDebug() {
		return Util.isApkDebugable(PluginApplication.getInstance());
	}

	public static void v(String tag, String format, Object... args) {
		if (isApkDebug()) {
			// String.format runs only after the check passes, so a format that does not match its
			// arguments throws only in debuggable builds.
			Log.v(tag, String.format(format, args));
		}
	}

	public static void d(String tag, String format, Object... args) {
		if (isApkDebug()) {
			Log.d(tag, String.format(format, args));
		}
	}

	public static void i(String tag, String format, Object... args) {
		if (isApkDebug()) {
			Log.i(tag, String.format(format, args));
		}
	}

	public static void w(String tag, String format, Object... args) {
		if (isApkDebug()) {
			Log.w(tag, String.format(format, args));
		}
	}

	public static void e(String tag, String format, Object... args) {
		if (isApkDebug()) {
			Log.e(tag, String.format(format, args));
		}
	}
}
