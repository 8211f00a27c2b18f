package com.beltador.sdk;

/**
 * The SDK user info the game passes, kept as the JSON text it was given.
 */
public class SDKUserInfo {

	private String userInfo;

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

	public String toJson() {
		return userInfo;
	}
}
