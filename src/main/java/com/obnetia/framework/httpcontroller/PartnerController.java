package com.obnetia.framework.httpcontroller;

import org.json.JSONObject;

public interface PartnerController {
	/** The answer of a partner-server call: its data, or the refusal's message. */
	interface SuccessCallback {
		void onSuccess(JSONObject data);

		/**
		 * Gets an empty string when no answer came at all.
		 */
		void onFaile(String msg);
	}
}
