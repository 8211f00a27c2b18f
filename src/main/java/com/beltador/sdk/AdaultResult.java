/*
 * Carries the result of an adault check, adding age, adault code and extra info to the error code
 * and message from NSDKResult. toJson flattens all five into one JSON object whose values are all
 * strings.
 */
package com.beltador.sdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdaultResult extends NSDKResult {

	/**
	 * The -1 and null defaults only matter before construction, because the single constructor
	 * overwrites all three fields.
	 */
	private int age = -1;
	private int adaultCode = -1;
	private String extrnInfo = null;

	public AdaultResult(int errCode, int age, int adaultCode, String extrnInfo, String msg) {
		super(errCode, msg);
		this.age = age;
		this.adaultCode = adaultCode;
		this.extrnInfo = extrnInfo;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getAdaultCode() {
		return adaultCode;
	}

	public void setAdaultCode(int adaultCode) {
		this.adaultCode = adaultCode;
	}

	public String getExtrnInfo() {
		return extrnInfo;
	}

	public void setExtrnInfo(String extrnInfo) {
		this.extrnInfo = extrnInfo;
	}

	@Override
	public String toJson() {
		Map<String, String> params = new HashMap<String, String>();
		// Numeric fields are turned into text first, so an age of 18 is emitted as "18" and not as
		// a JSON number.
		params.put("errCode", String.valueOf(errCode));
		params.put("msg", msg);
		params.put("age", String.valueOf(age));
		params.put("adaultCode", String.valueOf(adaultCode));
		params.put("extrnInfo", extrnInfo);
		JSONObject jsonObject = new JSONObject(params);
		return jsonObject.toString();
	}

	@Override
	public String toString() {
		return "AdaultResult{" +
				"age=" + age +
				", adaultCode=" + adaultCode +
				", extrnInfo='" + extrnInfo + '\'' +
				'}';
	}
}
