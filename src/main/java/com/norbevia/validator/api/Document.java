package com.norbevia.validator.api;

import java.io.Reader;

/**
 * The document is responsible for parsing, reading and writing the
 * constraints to and from an XML document.
 */
public abstract class Document
{

    /**
     * The parameter name is set to this namespace to indicate that the
     * parameter is the default, and applies to all parameters not explicitly
     * referred to.
     */
    public final static String NAMESPACE_ANY_PARAMETER = "urn:norbevia:validator:document:anyparameter";

    /**
     * Sets an arbitrary user property in a document. If {@code propertyValue} is null,
     * then the property is removed. The property is save with the document and restored as
     * part of {@code loadFromXML}. The property may be retrieved via {@code getUserProperty}.
     */
    public abstract void setUserProperty(String propertyName, String propertyValue) throws ValidatorException;

    /**
     * Returns an arbitrary user property from the document. If the property has not
     * been set, then null is returned. The property may have been loaded as part of {@code loadFromXML}
     * or set via {@code setUserProperty}. If there were no properties in the document, the
     * return value is null, rather than an empty hashtable.
     */
    public abstract String getUserProperty(String propertyName) throws ValidatorException;

    /**
     * This method reads an XML document from a {@code Reader} and converts it into the constraints in
     * the object, overwriting any prior values. The source document should be valid according to
     * the document schema, and may import other constraints refered to by the document namespace.
     * No domain validation checking is performed.
     */
    public abstract void loadFromXML(Reader rSrc) throws ValidatorException;

    /**
     * This method reads an XML document from a {@code Reader} and converts it into the constraints in
     * the object, overwriting any prior values. The signature provided is assumed to be signed
     * by user {@code signUser}, and must be verifiable by the current contents of the ConstrainedValue.
     * The source document should be valid according to
     * the document schema. Imports of other constraints refered to by the document namespace are discarded,
     * since they must have been incorporated into the source document if a signature was calculated.
     * The client's FQDN is validated against the domains specified in the XML document, if present.
     */
    public abstract void loadFromXML(String signUser, Reader rSrc) throws ValidatorException;

    /**
     * This method loads the parameter constraints from a compiled document, and verifies
     * the signature in the compiled document. The {@code signUser} parameter
     * is used as the user associated with the signature. An exception is thrown if the source document
     * is not well formed, or if the signature does not verify, or if the client's FQDN doesn't match
     * any of the domains for which the document is valid (if present).
     */
    public abstract void loadFromCompile(String signUser, String compiled) throws ValidatorException, VerifyException;

    /**
     * This method loads the parameter constraints by reference to a namespace. The importResolvers, if present,
     * are used to obtain the content of the namespace, while the CAM if present is used to verify signature
     * within the namespace. (Since the namespace refer to external content, the signature checking is performed
     * on the content in the <field:constraints> section).
     */
    public abstract boolean loadFromNamespace(String namespace) throws ValidatorException;

    /**
     * This method loads the parameter constraints by reference to a namespace. The importResolvers, if present,
     * are used to obtain the content of the namespace, while the CAM if present is used to verify signature
     * within the namespace. (Since the namespace refer to external content, the signature checking is performed
     * on the content in the <field:constraints> section). The client's FQDN is validated against the domains
     * specified in the XML document, if present.
     */
    public abstract boolean loadFromNamespace(String signUser, String namespace) throws ValidatorException;

    /**
     * This method compiles a source XML document and outputs a string containing the compiled
     * form. The source document should be valid according to the document schema, and may
     * import other constraints refered to by the document namespace. The named signUser is
     * the identity to be used in any signature applied to the result. The client's FQDN is
     * validated against the domains specified in the XML document, if present. Any existing parameters
     * associated with the document object are discarded. When the operation completes, the
     * parameters which were loaded from the XML document are associated with the object.
     */
    public abstract String compile(String signUser) throws ValidatorException;

    /**
     * This method converts the parameter constraints into a variable which contains JavaScript,
     * which may be written to a web client to create the default script object. It represents
     * all of the constraints as values for a default parameter.
     */
    public abstract String asJavaScript() throws ValidatorException;

    /**
     * This method may be used to query whether a given parameter is in the Document.
     * @param parameterName The name of the paremter for which you are querying
     */
    public abstract boolean isParameter(String parameterName) throws ValidatorException;
}
