/*
 * Callbacks through which the SDK reports init, login, pay, share, quit, user-info and other
 * results to the game. Most deliver a result object, and a few deliver a raw string or int.
 */
package com.beltador.sdk;

public interface INSDKListener {

	public void onInitResult(InitResult result);
	public void onLoginResult(final LoginResult result);
	public void onLogout();
	public void onSwitchAccount(LoginResult result);
	public void onPayResult(PayResult result);
	public void onShareResult(ShareResult result);
	public void onChangeIconResult(String data);
	public void onPermissionsResult(int permissionResult);
	public void onQuit(NSDKResult result);
	public void onGotUserInfo(SDKUserInfo userInfo);
	public void onNotchSafeAreaResult(NotchSafeResult result);
	/**
	 * This name is capitalised differently from the other callbacks, so implementers must match it
	 * exactly.
	 */
	public void OngetInAppPurchaseDataListCallBack(String jsonString);
	public void onAdaultResult(AdaultResult result);
}
