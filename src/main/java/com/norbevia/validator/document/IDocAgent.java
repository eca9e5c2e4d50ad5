package com.norbevia.validator.document;

import com.norbevia.validator.common.IFactoryAgent;

/**
 * Interface for classes that provide document-level services.
 */
public interface IDocAgent {

    /**
     * Obtains the factories for core and custom components.
     */
    public IFactoryAgent factoryAgent();

    /**
     * Obtains the definition object for the specified identifier.
     * 
     * @param refId
     *            The definition identifier.
     * @return A <code>Definition</code> object for the specified reference.
     */
    public Definition definition(RefId refId);

    /**
     * Obtains the index for the next JavaScript Parameter Name function.
     * 
     * @return the next function index.
     */
    public int nextJSParamNameFunctionIndex();

    /**
     * Obtains the index for the next JavaScript Global function.
     * 
     * @return the next function index.
     */
    public int nextJSGlobalFunctionIndex();
}
