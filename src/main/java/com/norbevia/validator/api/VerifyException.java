package com.norbevia.validator.api;

/**
 * An exception raised for invalid parameter values during a verify.
 * <h4>Methods that can create this exception</h4> These methods can throw this exception if invalid parameter values
 * were found:
 * <ul>
 * <li>{@code VerifySession.verify}</li>
 * </ul>
 * 
 */
public abstract class VerifyException extends Exception
{
    protected VerifyException()
    {
        super();
    }

    protected VerifyException(
        Throwable cause)
    {
        super(cause);
    }

    /**
     * Redeclared abstract so subclasses must supply the message text instead of inheriting
     * Exception's default.
     */
    @Override
    public abstract String getMessage();
    
    public abstract String getFailureDetails();

    public abstract String getValidatorDetails();
}
