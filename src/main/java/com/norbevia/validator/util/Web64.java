package com.norbevia.validator.util;

import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.common.ExceptionHelper;
import com.norbevia.validator.common.Message;

import java.util.Base64;

/**
 * URL-safe base64 without padding. Its alphabet has no '|', which compiled documents and signed
 * values use as their separator.
 */
public class Web64 {

	public static byte[] encode(byte[] data) {
		return Base64.getUrlEncoder().withoutPadding().encode(data);
	}

	/**
	 * @throws ValidatorException
	 *             when the input is not web64
	 */
	public static byte[] decode(byte[] data) throws ValidatorException {
		byte[] res = null;
		try {
			res = Base64.getUrlDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			ExceptionHelper.throwValidator(e, new Message("invalid web64 encoding"));
		}
		return res;
	}
}
