/*
 * Holds four compile-time boolean switches: test, install-timer and debug are off, and serial
 * caching is on.
 */
package com.veltavio.smartonepass.config;

public class SmartOnePassConfig {
	public static final boolean USE_TEST = false;
	public static final boolean USE_APP_INSTALL_TIMER = false;
	public static final boolean USE_DEBUG = false;
	public static final boolean USE_SERIAL_CACHE = true;
}
