package com.norbevia.validator.api;

/**
 * Object that verifies a parameter by applying the rules in the document.
 * 
 * The {@code VerifySession} object is used to validate parameters against a set of rules. Its scope is limited to the
 * lifetime of the object, and can therefore be managed like other types of session objects.
 * 
 */
public abstract class VerifySession
{
    /**
     * Property which instructs the VerifySession object to ignore unknown parameters during verification.
     */
    public final static int PROP_BOOL_IGNORE_UNKNOWN_PARAMETERS = 0;
    
    /**
     * Puts a boolean property into the {@code VerifySession}
     * 
     */
    public abstract void put(
        int property,
        boolean value) throws ValidatorException;

    /**
     * The {@code prepare} method is used to perform prevalidation of values paramters prior to prompting the user.
     * 
     * When a set of parameters is about to be validated, this method is called prior to iterating the parameters. This
     * allows data which can be used to more efficiently perform verification. If no prevalidation is required, then
     * this method does nothing.
     * 
     * @param updater
     *            The object that implements the parameter updating functionality
     * @exception ValidatorException
     *                for invalid operations.
     */
    public abstract void prepare(
        IParameterUpdater updater) throws ValidatorException;

    /**
     * Validates the updater's parameters against the document. Invalid values raise
     * VerifyException; operational failures raise ValidatorException.
     */
    public abstract void verify(
        IParameterUpdater updater) throws VerifyException, ValidatorException;
    
    /**
     * Verifies as verify(updater) does.
     */
    public void verify(
        String clientName,
        IParameterUpdater paramUpdater) throws VerifyException, ValidatorException
    {
        verify(paramUpdater);
    }
}
