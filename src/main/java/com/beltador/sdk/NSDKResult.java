package com.beltador.sdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of every result handed to INSDKListener. showToast starts true, so a result shows its
 * message unless it says otherwise.
 */
public class NSDKResult {

	protected int errCode;
	protected String msg = null;
	protected String extension = null;
	protected boolean showToast = true;

	public NSDKResult() {
	}

	public NSDKResult(int errCode, String msg) {
		this.errCode = errCode;
		this.msg = msg;
	}

	public int getErrCode() {
		return errCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean getShowToast() {
		return showToast;
	}

	public String toJson() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("errCode", String.valueOf(errCode));
		params.put("msg", msg);
		params.put("extension", extension);
		JSONObject jsonObject = new JSONObject(params);
		return jsonObject.toString();
	}
}
