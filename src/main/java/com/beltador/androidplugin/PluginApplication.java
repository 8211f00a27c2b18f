package com.beltador.androidplugin;

import android.app.Application;

import com.beltador.sdk.NSDK;

/**
 * Keeps itself for getInstance, then lets NSDK create the channel before any activity starts.
 */
public class PluginApplication extends Application {

	private static PluginApplication mInstance;

	public static PluginApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		NSDK.getIntance().onApplicationCreate(this);
	}
}
