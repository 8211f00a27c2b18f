/*
 * Adds a share mode to the base result. toJson rebuilds the whole map instead of extending the
 * parent's, so a key added to NSDKResult.toJson has to be repeated here.
 */
package com.beltador.sdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Result passed to INSDKListener.onShareResult; its JSON also carries the share mode.
 */
public class ShareResult extends NSDKResult {

	private int shareMode;

	public ShareResult(int errCode, int shareMode, String msg) {
		super(errCode, msg);
		this.shareMode = shareMode;
	}

	@Override
	public String toJson() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("errCode", String.valueOf(errCode));
		params.put("msg", msg);
		params.put("shareMode", String.valueOf(shareMode));
		params.put("extension", extension);
		JSONObject jsonObject = new JSONObject(params);
		return jsonObject.toString();
	}
}
