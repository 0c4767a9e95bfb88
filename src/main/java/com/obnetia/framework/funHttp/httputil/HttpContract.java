package com.obnetia.framework.funHttp.httputil;

import com.obnetia.framework.util.PlatformConfig;

/** The partner server's addresses, built on JYSL_SERVER_URL from the config. */
public class HttpContract {
	/**
	 * The base must end in '/', since the paths are appended bare. An empty base gives
	 * "sdk/login", which new URL rejects, so every call fails.
	 */
	public static final String BASE_URL = PlatformConfig.getInstance().getData("JYSL_SERVER_URL", "");
	public static final String SDK_AUTHLOGIN = BASE_URL + "sdk/login";
	public static final String SDK_ORDER = BASE_URL + "sdk/order";
	public static final String SDK_EVENT = BASE_URL + "sdk/event";
}
