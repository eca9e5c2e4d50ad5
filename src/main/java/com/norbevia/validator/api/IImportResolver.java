package com.norbevia.validator.api;

import java.io.Reader;

/**
 * This interface must be implemented by the client prior to calling methods which
 * import documents by namespace e.g. Document.loadFromNamespace(namespace).
 * @see ValidatorFactory#addImportResolver(IImportResolver)
 */
public interface IImportResolver
{
    /**
     * Attempts to retrieve the XML content associated with a namespace. If the namespace
     * is unknown, {@code null} is returned.
     */
    public Reader xmlDocument(String namespace);
}
