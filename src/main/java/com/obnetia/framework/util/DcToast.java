package com.obnetia.framework.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows toasts on the UI thread, so callers on other threads (HTTP callbacks) may use it.
 */
public class DcToast {
	public static void showMessage(Activity activity, String msg) {
		show(activity, msg, Toast.LENGTH_SHORT);
	}

	public static void showMessageLong(Activity activity, String msg) {
		show(activity, msg, Toast.LENGTH_LONG);
	}

	/**
	 * runOnUiThread runs at once on the UI thread and posts from any other, so the toast is always
	 * made on the UI thread.
	 */
	private static void show(final Activity activity, final String msg, final int duration) {
		activity.runOnUiThread(() -> Toast.makeText(activity, msg, duration).show());
	}
}
