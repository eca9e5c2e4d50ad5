package com.norbevia.validator.util;

import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.common.ExceptionHelper;
import com.norbevia.validator.common.Message;

import java.io.IOException;
import java.io.Reader;

/**
 * Reader helpers.
 */
public class Stream {

	/**
	 * Reads the reader to its end and appends what it read to the buffer.
	 * 
	 * @throws ValidatorException
	 *             when the reader fails
	 */
	public static void readerToString(Reader reader, StringBuffer sb)
			throws ValidatorException {
		char[] buffer = new char[4096];
		int count = 0;
		try {
			while ((count = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, count);
			}
		} catch (IOException e) {
			ExceptionHelper.throwValidator(e, new Message("failed to read the document"));
		}
	}
}
