/*
 * Static string helpers: null-as-empty checks and placeholder substitution through MessageFormat.
 */
package com.pelmerio.commons.util;

import java.text.MessageFormat;

/**
 * String utilities.
 */
public class StringUtil {

	public static boolean isEmpty(String s) {
		return s==null || s.length()==0;
	}
	
	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}
	
	/**
	 * Replaces the {0}, {1}... placeholders with the arguments.
	 */
	public static String format(String pattern, Object... args) {
		// MessageFormat treats single quotes in the pattern as escapes.
		return MessageFormat.format(pattern, args);
	}
}
