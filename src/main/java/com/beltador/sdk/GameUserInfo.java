/*
 * Keeps only the user type taken from a JSON string; empty or null input, a missing "type" key or
 * unparsable text all leave the previous value in place.
 */
package com.beltador.sdk;

import android.util.Log;

import com.beltador.sdk.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's user info. Like ShareParams.setShareInfo, only a present key is set.
 */
public class GameUserInfo {
	private static final String TAG = "NSDK.GameUserInfo";

	private String type;

	public String getType() {
		return type;
	}

	public void setUserInfo(String data) {
		if (Util.isNullOrEmpty(data)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			// A JSON null under "type" is returned by getString as the text "null", not as a Java
			// null.
			if (json.has("type")) {
				type = json.getString("type");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The raw input is logged so the bad text can be seen, and the exception is swallowed.
			Log.e(TAG, data);
		}
	}
}
