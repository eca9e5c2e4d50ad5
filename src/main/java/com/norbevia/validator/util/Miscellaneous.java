package com.norbevia.validator.util;

import java.util.Arrays;

/**
 * Small helpers for building messages.
 */
public class Miscellaneous {

	/**
	 * Returns the array as "[a, b]", or "null" for a null array.
	 */
	public static String arrayToString(String[] array) {
		return Arrays.toString(array);
	}
}
