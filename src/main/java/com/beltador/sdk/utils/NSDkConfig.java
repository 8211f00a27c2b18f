package com.beltador.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own SharedPreferences. init must run first; NSDK.onApplicationCreate calls it.
 */
public class NSDkConfig {

	private static final String DEFAULT_NAME = "nsdk_config";

	private static NSDkConfig mInstance;

	private SharedPreferences mPreferences;

	private NSDkConfig() {
	}

	public static NSDkConfig getIntance() {
		if (mInstance == null) {
			synchronized (NSDkConfig.class) {
				if (mInstance == null) {
					mInstance = new NSDkConfig();
				}
			}
		}
		return mInstance;
	}

	/**
	 * A null name opens the default preferences file.
	 */
	public void init(Context context, String name) {
		mPreferences = context.getSharedPreferences(name == null ? DEFAULT_NAME : name, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	/**
	 * Returns the editor, so the caller ends with commit().
	 */
	public SharedPreferences.Editor putBoolean(String key, boolean value) {
		return mPreferences.edit().putBoolean(key, value);
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public SharedPreferences.Editor putString(String key, String value) {
		return mPreferences.edit().putString(key, value);
	}
}
