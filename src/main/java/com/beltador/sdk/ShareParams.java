/*
 * Holds one share request: a mode code plus text, image path and link. These are filled through
 * the setters or parsed from a JSON string. setShareInfo never sets shareMode, so the mode has to
 * be set on its own.
 */
package com.beltador.sdk;

import android.util.Log;

import com.beltador.sdk.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareParams {
	private static final String TAG = "NSDK.ShareParams";

	public class ShareMode {
		public static final int WX_CIRCLE = 1;
		public static final int WX_FRIEND = 2;
		public static final int WEIBO = 3;
	}

	private int shareMode;
	private String text;
	private String imagePath;
	private String url;

	public int getShareMode() {
		return shareMode;
	}

	public void setShareMode(int shareMode) {
		this.shareMode = shareMode;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Only keys present in the JSON overwrite fields; absent keys keep earlier values. Null or
	 * empty input returns with nothing changed. A string that fails to parse is logged with its
	 * raw text and sets nothing.
	 */
	public void setShareInfo(String data){
		if(Util.isNullOrEmpty(data)){
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			if(json.has("text")){
				setText(json.getString("text"));
			}
			if(json.has("imagePath")){
				setImagePath(json.getString("imagePath"));
			}
			if(json.has("url")){
				setUrl(json.getString("url"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG,data);
		}
	}
}
