/*
 * Creates one PlatformConfig lazily under a lock, and its constructor loads the properties file as
 * UTF-8. A missing or unreadable file is only logged and leaves an empty table, so every lookup
 * then returns its default.
 */
package com.obnetia.framework.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The game's settings, read once from dcsdk_config.properties shipped with the main code.
 */
public class PlatformConfig {
	private static PlatformConfig instance;
	private final Properties data = new Properties();

	private PlatformConfig() {
		try (InputStream in = PlatformConfig.class.getResourceAsStream("/dcsdk_config.properties")) {
			if (in == null) {
				throw new IOException("not on the classpath");
			}
			data.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			DcLogUtil.e("PlatformConfig", "dcsdk_config.properties unreadable: " + e);
		}
	}

	public static synchronized PlatformConfig getInstance() {
		if (instance == null) {
			instance = new PlatformConfig();
		}
		return instance;
	}

	public String getData(String key, String defaultValue) {
		return data.getProperty(key, defaultValue);
	}
}
