package com.norbevia.validator.api;

import com.norbevia.validator.common.FactoryImpl;

/**
 * Factory class to create Validator objects.
 * 
 * The instance that the factory represents contains the properties used to create Validator objects.
 */
public abstract class ValidatorFactory
{

    /**
     * The boolean property which specifies whether to enable mandatory policy checks.
     */
    public final static int PROP_BOOL_MANDATORY_RULES = 0;

    /**
     * The boolean property which specifies whether to cache target Ids for HMACs.
     * If caching is enabled, details when an HMAC failure occurs will list the namespaces
     * which had a matching id in the document.
     */
    public final static int PROP_BOOL_CACHE_TARGET_IDS_FOR_HMAC_FAILURE_DETAILS = 1;

    /**
     * The boolean property which specifies whether to enable document schema checking.
     */
    public final static int PROP_BOOL_DOCUMENT_SCHEMA_CHECKING = 2;

    /**
     * Creates a new factory instance.
     */
    public static ValidatorFactory newInstance() throws ValidatorException
    {
        // Each call builds a new FactoryImpl with its own settings and resolvers. The static setup
        // runs only once per loaded class. Property ordinals 0 to 2 are contiguous, and
        // FactoryImpl.put rejects any value outside that range, so a new property must extend the
        // range check as well.
        return new FactoryImpl();
    }

    /**
     * Sets a boolean property for the objects created with this factory
     * 
     * The factory may have a number of boolean properties, each of which is accessed by a integer value.
     * 
     * @param property
     *            The property ordinal being set.
     * @param value
     *            The boolean value associated with the property.
     */
    public abstract void put(
        int property,
        boolean value) throws ValidatorException;

    /**
     * Adds an importResolver object to those that will be used. Once added, it may not be removed until the factory is
     * garbage collected, so use sparingly.
     *
     * @param importResolver
     *            The Import resolver to be used. Multiple resolvers may be registered, and
     *            resolvers are queried in the order that they are registered,
     *            with the first success being loaded.
     */
    public abstract void addImportResolver(
        IImportResolver importResolver) throws ValidatorException;

    /**
     * Creates a new document constructed as an object
     *
     * @return The newly created Document
     * @throws ValidatorException
     *             If an internal error occurs.
     */
    public abstract Document createDocument() throws ValidatorException;

    /**
     * Creates a new {@code VerifySession} associated with the document object. The {@code VerifySession} will retain
     * all state between calls to {@code VerifySession.prepare} or {@code VerifySession.verify}.
     *
     * @param document
     *            A non-null pointer to the document for which verification will be performed.
     * @return The newly created VerifySession
     * @throws ValidatorException
     *             If an internal error occurs.
     */
    public abstract VerifySession createVerifySession(Document document) throws ValidatorException;
}
