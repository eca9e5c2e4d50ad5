package com.norbevia.validator.api;

/**
 * This interface is supplied by the client to allow the VerifySession to obtain and change the values
 * of parameters.
 * 
 * The updater should be written to encode the parameter values as a string which
 * is determined by the encoding type passed to the iterator. The updater may perform
 * the verification in-place on the object (for example, dialog controls), or it may do it between calls to
 * {@code hasNext}  and {@code next} .
 * 
 * @see ValidatorFactory#createVerifySession(Document)
 * @see VerifySession#prepare(IParameterUpdater)
 */
public interface IParameterUpdater
{
    /**
     * Returns true if there are more parameters and they can be retrieved by a
     * call to next.
     */
    public boolean hasNext();

    /**
     * When called, the next parameter is returned so that Validator can validate
     * its values.
     */
    public IParameter next();
}
