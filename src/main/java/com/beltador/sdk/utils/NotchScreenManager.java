package com.beltador.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.beltador.sdk.INSDKListener;
import com.beltador.sdk.NotchSafeResult;

/**
 * Reads the display cutout of an activity's window (API 28+) and reports the safe area.
 */
public class NotchScreenManager {

	private static NotchScreenManager mInstance;

	private NotchScreenManager() {
	}

	public static NotchScreenManager getInstance(Context context) {
		if (mInstance == null) {
			synchronized (NotchScreenManager.class) {
				if (mInstance == null) {
					mInstance = new NotchScreenManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Without a cutout, or below API 28, the result says no notch with all insets 0. The result
	 * goes to the listener and its JSON is returned.
	 */
	public String initCheckNotchScreen(Activity activity, INSDKListener listener) {
		NotchSafeResult result = new NotchSafeResult(false, 0, 0, 0, 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
			DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
			if (cutout != null) {
				result = new NotchSafeResult(true, cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
						cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
			}
		}
		listener.onNotchSafeAreaResult(result);
		return result.toJson();
	}
}
