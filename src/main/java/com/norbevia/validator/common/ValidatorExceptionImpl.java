/*
 * Concrete ValidatorException; its public constructors expose the protected ones of the abstract
 * base, so ExceptionHelper can create and throw it.
 */
package com.norbevia.validator.common;

import com.norbevia.validator.api.ValidatorException;

public class ValidatorExceptionImpl extends ValidatorException
{
    /**
     * Fixed serialization identifier for this exception class.
     */
    private static final long   serialVersionUID = 3877394281838434160L;

    public ValidatorExceptionImpl()
    {
        super();
    }
    
    public ValidatorExceptionImpl(
        String message)
    {
        super(message);
    }
    
    public ValidatorExceptionImpl(
        Throwable cause)
    {
        super(cause);
    }
    
    public ValidatorExceptionImpl(
        String   message,
        Throwable cause)
    {
        super(message, cause);
    }
}
