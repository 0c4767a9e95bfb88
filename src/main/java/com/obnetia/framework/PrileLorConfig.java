/*
 * Holds the framework's shared state as statics plus one singleton: settings read from
 * PlatformConfig when the class loads, the logged-in user, and the role the game last reported for
 * entering, creating or levelling up. The statics are plain mutable fields, so tests reset them
 * between runs; the init and login flags live on the instance.
 */
package com.obnetia.framework;

import com.obnetia.framework.bean.DcRoleParam;
import com.obnetia.framework.util.PlatformConfig;

/**
 * The framework's state: settings from PlatformConfig, the logged-in user, and the roles the game
 * reports.
 */
public class PrileLorConfig {
	/** 1 closes login: init then shows IS_OPEN_LOGIN_MSG instead of reporting. */
	public static int IS_OPEN_LOGIN = Integer.parseInt(config("IS_OPEN_LOGIN", "0"));
	public static String IS_OPEN_LOGIN_MSG = config("IS_OPEN_LOGIN_MSG", "");
	/**
	 * Each setting falls back to an empty string when dcsdk_config.properties lacks the key or
	 * cannot be read.
	 */
	public static String JYSL_GAMEID = config("JYSL_GAMEID", "");
	public static String JYSL_PARTNERID = config("JYSL_PARTNERID", "");
	public static String JYSL_CHANNEL_ID = config("JYSL_CHANNEL_ID", "");

	public static String sUid;
	public static String sAccount;
	public static String sNewUid;
	public static String sToken;
	public static String sUserName;

	/**
	 * Role slots stay null until the game sets them; enterGame, createRole and roleUpLevel report
	 * only the ones that are set.
	 */
	public static DcRoleParam onEnterRoleInfo;
	public static DcRoleParam onCreateRoleInfo;
	public static DcRoleParam onLevelUpRoleInfo;

	private static final PrileLorConfig instance = new PrileLorConfig();
	/**
	 * Both flags start false and are cleared again by tests in setUp.
	 */
	private boolean isInit;
	private boolean isLogin;

	public static PrileLorConfig getInstance() {
		return instance;
	}

	private static String config(String key, String defaultValue) {
		return PlatformConfig.getInstance().getData(key, defaultValue);
	}

	public boolean isInit() {
		return isInit;
	}

	public void setIsInit(boolean isInit) {
		this.isInit = isInit;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
}
