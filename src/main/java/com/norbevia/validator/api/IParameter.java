package com.norbevia.validator.api;

/**
 * This interface is passed as part of an IParameterUpdater,
 * to provide the parameters and their values. It is used
 * to export values from the object; for in-place validation,
 * values should be provided via setValues.
 */
public interface IParameter
{
    /**
     * Returns the name associated with the parameter. This name is used to locate
     * the internal constraint in the Document.
     * The Document is independent of the local environment, so the client is
     * responsible for mapping any parameter namespaces in use to the 
     * canonical namespaces used in the Document.
     */
    public String name();
    
    /**
     * Returns the values which require validation against the constraints in 
     * the Document with the given parameter name.
     */
    
    public String[] values();
    
    /**
     * Set the values to their new value. This is used to push
     * the values encoded for the ouput type back into the
     * client.
     */
    
    public void setValues(String[] values);     
}
