/*
 * Login result that adds a token and an openId to NSDKResult's code and message. The constructor
 * percent-encodes the token as UTF-8, and toJson emits the code, message, token, openId and
 * inherited extension as string fields.
 */
package com.beltador.sdk;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginResult  extends NSDKResult {

	private String token = null;
	private String openId = null;


	public LoginResult(int errCode, String token, String openId, String msg) {
		super(errCode, msg);
		this.token = token;
		// A null token skips encoding and stays null. Otherwise the token is form-encoded, so "a
		// b+c" becomes "a+b%2Bc".
		if (token != null) {
			try {
				this.token = URLEncoder.encode(token, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// If encoding throws, the raw token assigned just above is kept.
				Log.e("Yourapp", "UnsupportedEncodingException");
			}
		}
		this.openId = openId;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Unlike the constructor, this stores the value exactly as given, with no encoding.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}


	@Override
	public String toJson() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("errCode", String.valueOf(errCode));
		params.put("msg", msg);
		params.put("token", token);
		params.put("openId", openId);
		params.put("extension", extension);
		JSONObject jsonObject = new JSONObject(params);
		return jsonObject.toString();
	}

	


}
