package com.beltador.sdk;

/**
 * Result passed to INSDKListener.onPayResult.
 */
public class PayResult extends NSDKResult {

	public PayResult(int errCode, String msg) {
		super(errCode, msg);
	}
}
