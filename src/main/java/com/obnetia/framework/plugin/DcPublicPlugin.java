package com.obnetia.framework.plugin;

import com.obnetia.openapi.JyslSDK;

import org.json.JSONObject;

public class DcPublicPlugin {
	private static final DcPublicPlugin instance = new DcPublicPlugin();

	public static DcPublicPlugin getInstance() {
		return instance;
	}

	/** Reports a login to the game: result 3 with the partner server's user data. */
	public void loginSuccessData(JSONObject data) {
		// JyslSDK.init must have run; before it the callback is null and this throws.
		JyslSDK.getInstance().getResultCallback().onResult(3, data);
	}
}
