package com.norbevia.validator.util;

/**
 * A boolean that a method sets for its caller, as VerifierDoubleMap.get does with namespaceFound.
 */
public class BooleanHolder {
	public boolean value = false;
}
