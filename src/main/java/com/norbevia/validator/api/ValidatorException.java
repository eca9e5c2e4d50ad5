package com.norbevia.validator.api;

/**
 * An exception during a service related to all other validator operations. Exceptions of this
 * class indicate that there was a problem/failure during the operation of the API.
 * 
 * <h4>Methods that can create this exception</h4>
 * <ul>
 * <li>{@code VerifySession.prepare}</li>
 * <li>{@code VerifySession.verify}</li>
 * <li>{@code ValidatorFactory.createDocument}</li>
 * <li>{@code ValidatorFactory.createVerifySession}</li>
 * <li>{@code Document.loadFromNamespace}</li>
 * <li>{@code Document.compile}</li>
 * <li>{@code Document.asJavaScript}</li>
 * <li>{@code Document.loadFromXML}</li>
 * <li>{@code Document.loadFromCompile}</li>
 * </ul>
 * 
 */
public abstract class ValidatorException extends Exception
{

    /**
     * Abstract with protected constructors, so instances come only from subclasses such as
     * ValidatorExceptionImpl. The four forms match those of Exception: none, message, cause, or
     * both.
     */
    protected ValidatorException()
    {
        super();
    }
    
    protected ValidatorException(
        String message)
    {
        super(message);
    }
    
    protected ValidatorException(
        Throwable cause)
    {
        super(cause);
    }
    
    protected ValidatorException(
        String   message,
        Throwable cause)
    {
        super(message, cause);
    }
}
