/*
 * Implements the INSDK channel interface where only sharing does work; login, pay, quit and the
 * other entry points just log, and the lifecycle callbacks are empty. Both working calls go
 * through the Share singleton: init gives it the Activity and listener, and share then passes it
 * each ShareParams. onCreate keeps the Activity and calls Util.isApkDebugable with it.
 */
package com.beltador.sdk.channels.paper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.beltador.sdk.GameUserInfo;
import com.beltador.sdk.INSDK;
import com.beltador.sdk.INSDKListener;
import com.beltador.sdk.PayParams;
import com.beltador.sdk.SDKUserInfo;
import com.beltador.sdk.Share;
import com.beltador.sdk.ShareParams;
import com.beltador.sdk.utils.Util;

public class PaperPlugin implements INSDK {
	private static final String TAG = "NSDK.PaperPlugin";

	private Activity mContext;
	private INSDKListener mListener;

	/**
	 * Last value given to setUserInfo. It is protected so subclasses can read it; nothing in this
	 * class reads it.
	 */
	protected GameUserInfo mGameUserInfo;

	@Override
	public void setSdkUserInfo(SDKUserInfo mSDKUserInfo) {
	}

	@Override
	public void onCreate(Activity mContext) {
		this.mContext = mContext;
		Util.isApkDebugable(this.mContext);
	}

	@Override
	public void onPause(Activity mContext) {
	}

	@Override
	public void onResume(Activity mContext) {
	}

	@Override
	public void onStart(Activity mContext) {
	}

	@Override
	public void onStop(Activity mContext) {
	}

	@Override
	public void onRestart(Activity mContext) {
	}

	@Override
	public void onDestroy(Activity mContext) {
	}

	@Override
	public void onNewIntent(Activity mContext, Intent intent) {
	}

	@Override
	public void onActivityResult(Activity mContext, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onApplicationCreate(Application mContext) {
	}

	@Override
	public void init(Activity mContext, INSDKListener mListener) {
		Log.i(TAG,"init");
		// Only the listener is kept. The Activity passed to init is not stored, so mContext is set
		// only by onCreate. Share gets both, so that Share.onResp can report to the listener.
		this.mListener=mListener;
		Share.getIntance().init(mContext, mListener);
	}

	@Override
	public void login() {
		Log.i(TAG,"login");
	}

	@Override
	public void logout() {
		Log.i(TAG,"logout");
	}

	@Override
	public void switchAccount() {
		Log.i(TAG,"switchAccount");
	}

	@Override
	public void doRealName() {
		Log.i(TAG,"doRealName");
	}

	@Override
	public void pay(PayParams payParams) {
		Log.i(TAG,"pay");
	}

	@Override
	public void share(ShareParams mShareParams) {
		Log.i(TAG,"share");
		// Parameters go to Share exactly as received; no check on the mode or the fields happens
		// here.
		Share.getIntance().toShare(mShareParams);
	}

	@Override
	public void setSettingVisible(boolean visible) {
		Log.i(TAG,"setSettingVisible");
	}

	@Override
	public void openUserCenter() {
		Log.i(TAG,"openUserCenter");
	}

	@Override
	public void setUserInfo(GameUserInfo userInfo) {
		Log.i(TAG,"setUserInfo");
		// The reference is stored before getType is called, and userInfo must not be null because
		// getType is called on it.
		mGameUserInfo=userInfo;
		if("updateInfo".equals(userInfo.getType())){

		}
	}

	@Override
	public void checkUpdate() {

	}

	@Override
	public void quit() {
		Log.i(TAG,"quit");
	}
}
