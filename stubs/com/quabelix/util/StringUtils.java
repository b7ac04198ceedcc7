/*
 * Replacement for the maker's framework (served by no registry), written for Watch from its
 * callers.
 */
package com.quabelix.util;

public final class StringUtils {

	private StringUtils() {
	}

	/** True for null, empty or white space only. */
	public static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}
}
