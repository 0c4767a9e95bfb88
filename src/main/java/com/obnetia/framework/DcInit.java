package com.obnetia.framework;

import com.obnetia.framework.util.DcLogUtil;
import com.prilelor.oppo.ProxyPluginSDK;

/**
 * The framework's init: it hands on to the channel plug-in, whose initChannelSDK marks init.
 */
public class DcInit {
	private static final DcInit instance = new DcInit();

	public static DcInit getInstance() {
		return instance;
	}

	/**
	 * Init is not marked here; with login closed it stays unmarked.
	 */
	public void beginInit() {
		DcLogUtil.d("DcInit beginInit, game " + PrileLorConfig.JYSL_GAMEID);
		ProxyPluginSDK.getInstance().initChannelSDK();
	}
}
