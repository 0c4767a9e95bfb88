/*
 * Copies the caller's fields into a new sorted map, adds event and type, and posts them to the
 * partner server's event address. A failed upload is only logged and nothing is returned to the
 * caller.
 */
package com.prilelor.oppo.plugin;

import com.obnetia.framework.funHttp.httputil.BaseJsonResponse;
import com.obnetia.framework.funHttp.httputil.DcHttp;
import com.obnetia.framework.funHttp.httputil.HttpContract;
import com.obnetia.framework.util.DcLogUtil;

import org.json.JSONObject;

import java.util.SortedMap;
import java.util.TreeMap;

/** Uploads the channel's login and pay events to the partner server. */
public class UploadEvent {
	public static final String OPPO_LOGIN_EVENT = "oppo_login";
	public static final String OPPO_PAY_EVENT = "oppo_pay";

	/**
	 * The caller's map is left unchanged; an event or type key already in it is overwritten in the
	 * copy.
	 */
	public static void sendEventParam(final String event, String type, SortedMap<String, String> fields) {
		SortedMap<String, String> all = new TreeMap<>(fields);
		all.put("event", event);
		all.put("type", type);
		DcHttp.url(HttpContract.SDK_EVENT).param(all).post(new BaseJsonResponse() {
			@Override
			public void onFail(JSONObject answer) {
				// The answer is null after a network error or an unreadable reply, and the
				// server's refusal object otherwise.
				DcLogUtil.e("UploadEvent", event + " not uploaded: " + answer);
			}
		});
	}
}
