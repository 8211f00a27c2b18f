/*
 * Holds whether a cutout exists and the four safe insets, with no setters, and turns them into a
 * flat JSON object.
 */
package com.beltador.sdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Whether the screen has a notch, and the safe insets left, top, right and bottom in pixels.
 */
public class NotchSafeResult {

	private boolean isNotch;
	private int left;
	private int top;
	private int right;
	private int bottom;

	public NotchSafeResult(boolean isNotch, int left, int top, int right, int bottom) {
		this.isNotch = isNotch;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public String toJson() {
		Map<String, String> params = new HashMap<String, String>();
		// String.valueOf writes true as the text "true", so readers get
		// {"isNotch":"true","left":"0",...} with strings, not JSON booleans or numbers; key order
		// follows the HashMap.
		params.put("isNotch", String.valueOf(isNotch));
		params.put("left", String.valueOf(left));
		params.put("top", String.valueOf(top));
		params.put("right", String.valueOf(right));
		params.put("bottom", String.valueOf(bottom));
		JSONObject jsonObject = new JSONObject(params);
		return jsonObject.toString();
	}
}
