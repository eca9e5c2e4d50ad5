package com.norbevia.validator.document;

import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.common.Messages;

import java.util.List;

/**
 * Interface for objects containing a verification rule. Implementers of this
 * interface represent structures such as a definition or rule.
 */
public interface IVerifier {

    /** The maximum number of nested parameter references */
    int MAX_NESTING_LEVEL = 64;

    /**
     * Verifies the specified value.
     * 
     * @param value
     *            The value to evaluate.
     * @param messages
     *            The collection that will accept diagnostic information.
     * @param docAgent
     *            The document agent for the document being validated.
     * @param nestingLevel
     *            The current level of nested parameter references.
     * @param modifiedValue
     *            A buffer that can contain a new value if verification
     *            modifies it.
     */
    public boolean verify(String value, Messages messages, IDocAgent docAgent,
            int nestingLevel, StringBuffer modifiedValue)
            throws ValidatorException;

    /**
     * Generates javascript instructions for the JavaScript object that
     * represents the IVerifiable object.
     * 
     * @param jsDoc
     *            The javascript document.
     * @param requiredDef
     *            A list of the required JavaScript definitions. Mainly for the
     *            functions.
     * @param docAgent
     *            The document agent for the document being validated.
     */
    public void asJavaScript(JavaScriptDocument jsDoc, List requiredDef,
            IDocAgent docAgent) throws ValidatorException;

    /**
     * Creates the description messages of the verifier.
     */
    public Messages description();
}
