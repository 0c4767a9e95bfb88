package com.obnetia.framework.funHttp.httputil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer of a DcHttp call. Each method does nothing unless overridden; onComplete comes last.
 */
public abstract class BaseJsonResponse {
	public void onSuccess(JSONObject data) {
	}

	/**
	 * Called instead of the JSONObject form when data is an array.
	 */
	public void onSuccess(JSONArray data) {
	}

	/** A refusal from the server, or null after a network error or an unreadable answer. */
	public void onFail(JSONObject answer) {
	}

	/**
	 * Runs after every other callback, even when one of them throws.
	 */
	public void onComplete() {
	}

	/** The msg a refusal carries. */
	public void onMessage(String msg) {
	}
}
