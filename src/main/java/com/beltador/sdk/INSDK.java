/*
 * Declares every call a channel plug-in must handle. Activity lifecycle hooks receive the activity
 * each time. init receives the activity together with the listener. Account, payment, share,
 * update and UI actions receive only their own parameters.
 */
package com.beltador.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * Channel plug-in interface. NSDK creates the class named by the CHANNEL_PLUGIN meta-data and
 * forwards every call to it.
 */
public interface INSDK {

	/**
	 * Takes the Application rather than an activity, so it can run before any activity exists.
	 */
	public void onApplicationCreate(Application application);
	public void onCreate(Activity activity);
	public void onStart(Activity activity);
	public void onResume(Activity activity);
	public void onPause(Activity activity);
	public void onStop(Activity activity);
	public void onRestart(Activity activity);
	public void onDestroy(Activity activity);
	public void onNewIntent(Activity activity, Intent intent);
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	/**
	 * The only call here that hands the plug-in an INSDKListener for reporting results back.
	 */
	public void init(Activity activity, INSDKListener listener);
	public void login();
	public void logout();
	public void switchAccount();
	public void doRealName();
	public void setUserInfo(GameUserInfo userInfo);
	public void setSdkUserInfo(SDKUserInfo sdkUserInfo);
	public void checkUpdate();
	public void pay(PayParams payParams);
	public void share(ShareParams shareParams);
	public void setSettingVisible(boolean visible);
	public void openUserCenter();
	public void quit();
}
