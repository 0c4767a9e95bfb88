/*
 * Each DcHttp is built with url() and param() and then post(), which starts a new thread named
 * DcHttp. That thread encodes the sorted fields as a form body, posts it, and routes the parsed
 * JSON answer to one of the BaseJsonResponse outcomes before onComplete.
 */
package com.obnetia.framework.funHttp.httputil;

import com.obnetia.framework.util.DcLogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Posts form fields to the partner server on a thread of its own. The server answers
 * {"code":0,"data":...} when it agrees and {"code":n,"msg":"..."} when it refuses; the callbacks
 * run on that thread.
 */
public class DcHttp {
	private final String url;
	/**
	 * A TreeMap, so fields go out in key order; param() replaces it with the caller's map rather
	 * than copying it.
	 */
	private SortedMap<String, String> params = new TreeMap<>();

	private DcHttp(String url) {
		this.url = url;
	}

	public static DcHttp url(String url) {
		return new DcHttp(url);
	}

	public DcHttp param(SortedMap<String, String> params) {
		this.params = params;
		return this;
	}

	public void post(final BaseJsonResponse response) {
		new Thread(() -> {
			// Stays null when the connection, the read or the JSON parse throws, which sends the
			// outcome to onFail(null).
			JSONObject answer = null;
			try {
				answer = new JSONObject(send());
			} catch (Exception e) {
				DcLogUtil.e("DcHttp", "post " + url + " failed: " + e);
			}
			try {
				if (answer == null) {
					response.onFail(null);
				} else if (answer.optInt("code", -1) == 0) {
					Object data = answer.opt("data");
					if (data instanceof JSONArray) {
						response.onSuccess((JSONArray) data);
					} else {
						// Data that is neither object nor array, absence included, becomes an
						// empty object, so a success never hands onSuccess null.
						response.onSuccess(data instanceof JSONObject ? (JSONObject) data : new JSONObject());
					}
				} else {
					response.onFail(answer);
					// onMessage follows onFail only when the refusal carries msg.
					if (answer.has("msg")) {
						response.onMessage(answer.optString("msg"));
					}
				}
			} finally {
				// In finally, so onComplete runs after every outcome, even when a callback throws.
				response.onComplete();
			}
		}, "DcHttp").start();
	}

	private String send() throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> field : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			// Null values are sent as empty strings; keys and values are URL-encoded in UTF-8, so
			// "60 gems" becomes "60+gems".
			String value = field.getValue() == null ? "" : field.getValue();
			form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			// A status of 400 or above reads the error stream, so a refusal body sent with an
			// error status is still parsed; a null stream leaves the body empty, and the empty
			// text then fails to parse.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; in != null && (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
