package com.norbevia.validator.document;

import com.norbevia.validator.common.Message;

/**
 * Exception for parsing errors when an document is being validated.
 */
@SuppressWarnings("serial")
public class ParserException extends Exception {

    /**
     * Instantiates an exception based on the specified <code>Message</code>.
     */
    public ParserException(Message message) {

        // Only the message text is kept; the Message object itself is not stored.
        super(message.toString());
    }

    /**
     * Instantiates an exception based on the specified <code>Message</code> and
     * exception.
     */
    public ParserException(Message message, Throwable cause) {

        super(message.toString(), cause);
    }
}
