package com.talnobex.teeclient;

/**
 * Holds the build tag, including the build time.
 */
public interface BuildTag {
	/**
	 * A compile-time constant, so javac copies it into any callers.
	 */
	public static final String BUILD_TAG = "Build by builder@BUILDHOST 12/15/16 18:53:16_54820";
}
