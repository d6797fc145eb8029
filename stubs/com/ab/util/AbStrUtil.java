/*
 * Stand-in for the AndBase library's string helper, which no registry serves: only the member the
 * app calls.
 */
package com.ab.util;

public class AbStrUtil {

	/** True for null, "" and text of blanks alone. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
