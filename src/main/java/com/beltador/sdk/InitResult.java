package com.beltador.sdk;

/**
 * Result passed to INSDKListener.onInitResult.
 */
public class InitResult extends NSDKResult {

	public InitResult(int errCode, String msg) {
		super(errCode, msg);
	}
}
