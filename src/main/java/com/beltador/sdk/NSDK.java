/*
 * Singleton facade that the game calls for every SDK action. onApplicationCreate reads the
 * CHANNEL_PLUGIN manifest meta-data and loads that class by reflection as the INSDK
 * implementation. Every later lifecycle or feature call is then forwarded to it, so
 * onApplicationCreate has to run before anything else. Pay, share and user-info calls first wrap
 * their raw arguments into PayParams, ShareParams, GameUserInfo or SDKUserInfo before forwarding.
 */
package com.beltador.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.beltador.sdk.utils.NSDkConfig;
import com.beltador.sdk.utils.Util;

public class NSDK {

	private static final String TAG = "NSDK";

	/**
	 * Kept between calls, so repeated setUserInfo calls update one GameUserInfo object instead of
	 * building a new one each time.
	 */
	GameUserInfo mGameUserInfo;

	private static NSDK mNSDK;

	private INSDK mINSDK;

	private NSDK() {

	}

	/**
	 * Creates the instance lazily on first use. The lock and the second null check stop two
	 * threads that both saw null from creating separate instances.
	 */
	public static NSDK getIntance() {
		if (mNSDK == null) {
			synchronized (NSDK.class) {
				if (mNSDK == null) {
					mNSDK = new NSDK();
				}
			}
		}
		return mNSDK;
	}

	public INSDK getINSDK() {
		return mINSDK;
	}

	public void onApplicationCreate(Application application) {
		Log.i(TAG, "init");
		try {
			Context context = application.getApplicationContext();
			NSDkConfig.getIntance().init(context, null);
			String channelName = Util.getMetaData(context, "CHANNEL_PLUGIN");
			// A missing or empty entry throws here and ends up in the catch below, which calls
			// Util.exitApp instead of continuing without a channel.
			if(Util.isNullOrEmpty(channelName)){
				throw new Exception("CHANNEL_PLUGIN is null! check AndroidManifest.xml");
			}
			Log.i(TAG, "init channelName:" + channelName);
			// The meta-data value must be the fully qualified name of an INSDK implementation with
			// a public no-argument constructor. Otherwise forName, newInstance or the cast throws,
			// and the catch handles it.
			mINSDK = (INSDK) Class.forName(channelName).newInstance();
			mINSDK.onApplicationCreate(application);
		} catch (Exception e) {
			e.printStackTrace();
			Util.exitApp();
		}

	}

	/**
	 * This and the following lifecycle methods pass the activity's callbacks through unchanged, so
	 * each one is meant to be called from the matching Activity callback.
	 */
	public void onCreate(Activity activity) {
		mINSDK.onCreate(activity);

	}

	public void onStart(Activity activity) {
		mINSDK.onStart(activity);
	}

	public void onResume(Activity activity) {
		mINSDK.onResume(activity);
	}

	public void onPause(Activity activity) {
		mINSDK.onPause(activity);
	}

	public void onStop(Activity activity) {
		mINSDK.onStop(activity);
	}

	public void onRestart(Activity activity) {
		mINSDK.onRestart(activity);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		mINSDK.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onNewIntent(Activity activity, Intent intent) {
		mINSDK.onNewIntent(activity, intent);
	}

	public void onDestroy(Activity activity) {
		mINSDK.onDestroy(activity);
	}

	public void init(Activity activity, INSDKListener nsdkListener) {
		Log.i(TAG, "init");
		mINSDK.init(activity, nsdkListener);
	}

	public void login() {
		Log.i(TAG, "login");
		mINSDK.login();
	}

	public void logout() {
		Log.i(TAG, "logout");
		mINSDK.logout();
	}

	public void switchAccount() {
		Log.i(TAG, "switchAccount");
		mINSDK.switchAccount();
	}

	public void doRealName() {
		Log.i(TAG, "doRealName");
		mINSDK.doRealName();
	}

	public void setUserInfo(String userInfo) {
		Log.i(TAG, "setUserInfo");
		// The GameUserInfo object is created once and then reused, so every call passes the same
		// instance to the channel.
		if (mGameUserInfo == null) {
			mGameUserInfo = new GameUserInfo();
		}

		mGameUserInfo.setUserInfo(userInfo);

		mINSDK.setUserInfo(mGameUserInfo);
	}

	public void setSdkUserInfo(String userInfo) {
		Log.i(TAG, "setSdkUserInfo");
		// A fresh SDKUserInfo is built on every call, unlike setUserInfo.
		SDKUserInfo sdkUserInfo = new SDKUserInfo();
		sdkUserInfo.setUserInfo(userInfo);

		mINSDK.setSdkUserInfo(sdkUserInfo);
	}

	public void checkUpdate() {
		Log.i(TAG, "checkUpdate");
		mINSDK.checkUpdate();
	}

	public void pay(int rechargeType, String productId, String orderId, String payInfo) {
		Log.i(TAG, "pay");
		PayParams payParams = new PayParams();
		// setPayInfo stores the ids and type, then parses the payInfo JSON into the remaining
		// fields before the channel sees them.
		payParams.setPayInfo(rechargeType, productId, orderId, payInfo);
		mINSDK.pay(payParams);

	}

	public void share(int shareMode,String shareText,String shareImgUrl,String shareOther) {
		Log.i(TAG, "share");
		ShareParams shareParams = new ShareParams();
		shareParams.setShareMode(shareMode);
		shareParams.setText(shareText);
		shareParams.setImagePath(shareImgUrl);
		// The fourth share argument is stored as the share URL.
		shareParams.setUrl(shareOther);
		mINSDK.share(shareParams);
	}

	public void setSettingVisible(boolean visible) {
		Log.i(TAG, "setSettingVisible");
		mINSDK.setSettingVisible(visible);
	}



	public void openUserCenter() {
		Log.i(TAG, "openUserCenter");
		mINSDK.openUserCenter();
	}

	public void quit() {
		Log.i(TAG, "quit");
		mINSDK.quit();
	}

}
