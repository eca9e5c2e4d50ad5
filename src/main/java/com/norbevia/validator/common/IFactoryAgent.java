/*
 * Gives code holding a factory access to its boolean settings, its shared target-id set, and
 * namespace lookup through its import resolvers; FactoryImpl implements it.
 */
package com.norbevia.validator.common;

import com.norbevia.validator.api.IImportResolver;
import com.norbevia.validator.api.ValidatorException;

import java.io.Reader;
import java.util.Set;

public interface IFactoryAgent
{
    public boolean mandatoryRules();
    public boolean cacheTargetIds();
    public boolean documentSchemaChecking();
    public Set targetIds();
    public void addImportResolver(
        IImportResolver importResolver) throws ValidatorException;
    public Reader xmlDocument(
        String namespace);
}
