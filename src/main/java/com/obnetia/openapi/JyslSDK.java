package com.obnetia.openapi;

import android.app.Activity;

import org.json.JSONObject;

/**
 * The game's entry to the framework: the game hands in its Activity and the callback that gets
 * every result (1 init, 3 login, 7 logout, 9 paid, 11 pay failed, 13 pay cancelled).
 */
public class JyslSDK {
	public interface ResultCallback {
		void onResult(int code, JSONObject data);
	}

	private static final JyslSDK instance = new JyslSDK();
	/**
	 * Held until init runs again; a second init replaces both the Activity and the callback.
	 */
	private Activity activity;
	private ResultCallback resultCallback;

	public static JyslSDK getInstance() {
		return instance;
	}

	/**
	 * Must run before any job: results go through this callback, and the framework reads the
	 * Activity from here.
	 */
	public void init(Activity activity, ResultCallback resultCallback) {
		this.activity = activity;
		this.resultCallback = resultCallback;
	}

	public Activity getActivity() {
		return activity;
	}

	public ResultCallback getResultCallback() {
		return resultCallback;
	}
}
