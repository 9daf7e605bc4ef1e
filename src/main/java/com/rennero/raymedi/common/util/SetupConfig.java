package com.rennero.raymedi.common.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings file: the path in the system property "setup.config" when it is set, else
 * setup.properties on the classpath.
 */
public class SetupConfig {

	/**
	 * Set by the command-line programs, which open their own connections.
	 */
	public static boolean connection_standalone = false;

	/**
	 * Not final, so tests can switch it at run time and restore it in a finally block.
	 */
	public static boolean IS_MULTI_TENANT_ENABLED;

	private static final Properties settings = new Properties();

	static {
		String path = System.getProperty("setup.config");
		// A missing classpath resource gives a null stream, and load(null) throws
		// NullPointerException. Both that and an unreadable file become this initialization error.
		try (InputStream in = path != null ? new FileInputStream(path)
				: SetupConfig.class.getClassLoader().getResourceAsStream("setup.properties")) {
			settings.load(in);
		} catch (IOException | NullPointerException exception) {
			throw new ExceptionInInitializerError("Settings file not found: " + (path != null ? path : "setup.properties"));
		}
		// parseBoolean("") is false, so a missing setting leaves multi-tenant mode off.
		IS_MULTI_TENANT_ENABLED = Boolean.parseBoolean(getProperty("multi_tenant.enabled"));
	}

	/**
	 * The trimmed value of a setting, or "" when the file does not hold it.
	 */
	public static String getProperty(String key) {
		// The "" default means callers never get null.
		return settings.getProperty(key, "").trim();
	}
}
