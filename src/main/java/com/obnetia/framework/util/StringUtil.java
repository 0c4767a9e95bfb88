package com.obnetia.framework.util;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {
	/**
	 * Parses JSON, the lenient form {msg:'...'} included; text that is no JSON object gives an
	 * empty object.
	 */
	public static JSONObject toJSON(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			DcLogUtil.e("StringUtil", "not a JSON object: " + text);
			// Callers get an empty object, never null, so opt calls need no null check.
			return new JSONObject();
		}
	}
}
