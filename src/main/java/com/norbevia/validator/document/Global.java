package com.norbevia.validator.document;

import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.common.Message;
import com.norbevia.validator.common.Messages;

import java.io.Serializable;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * The global expression for a document verifier.
 */
public class Global implements Serializable, IVerifier {

    private static final long serialVersionUID = -911692750587799403L;

    private static final String ATTRIBUTE_SKIP_JAVASCRIPT = "skipJavaScript";

    private static final String ELEMENT_RULE_REF = "ruleRef";

    private static final String JS_GLOBAL_FUNCTION = "gFunc";

    private Ref m_ref = null;

    private boolean m_skipJavaScript = false;

    /**
     * Instantiates a global expression from the <code>XMLStreamReader</code>.
     * 
     * @param sr
     *            The <code>XMLStreamReader</code> pointing at the start of the
     *            global expression element definition.
     * @param namespace
     *            The namespace of the document containing the global
     *            expression.
     * @throws XMLStreamException
     *             If a stream parsing error occurs.
     * @throws ParserException
     *             If the document is not well formed.
     * @throws ValidatorException
     *             If an unexpected error occurs.
     */
    Global(XMLStreamReader sr, String namespace) throws XMLStreamException,
            ParserException, ValidatorException {

        String attributeValue = null;

        attributeValue = sr.getAttributeValue(null, ATTRIBUTE_SKIP_JAVASCRIPT);
        if (attributeValue != null) {
            // Boolean.valueOf gives true only for a case-insensitive "true"; any other value gives
            // false.
            m_skipJavaScript = Boolean.valueOf(attributeValue).booleanValue();
        }

        // A global must contain a ruleRef element; without one, parsing fails.
        if (!StreamReaderHelper.moveToNextSibling(sr, ELEMENT_RULE_REF)) {
            throw new ParserException(
                    new Message("global without a rule reference"));
        }

        // The reference is resolved against the namespace of the document containing this global.
        m_ref = new Ref(sr, namespace);

        StreamReaderHelper.closeElement(sr);
    }

    /**
     * Verifies the specified value using this global expression.
     * 
     * @param value
     *            The value we are checking for validity.
     * @param messages
     *            Diagnostic messages from the verification.
     * @param docAgent
     *            The document agent associated with the current document.
     * @param nestingLevel
     *            The current level of nested parameter references.
     * @param modifiedValue
     *            A buffer that can contain a new value for the parameter if
     *            verification modifies it.
     */
    @Override
    public boolean verify(String value, Messages messages, IDocAgent docAgent,
            int nestingLevel, StringBuffer modifiedValue)
            throws ValidatorException {

        // Verification is delegated entirely to the referenced rule, with the nesting level passed
        // on unchanged.
        return m_ref.verify(value, messages, docAgent, nestingLevel,
                modifiedValue);
    }

    /**
     * Translates the global expression into JavaScript content.
     * 
     * @param jsDoc
     *            The JavaScript document being constructed to contain the
     *            global expression.
     * @param requiredDefinitions
     *            Any definitions that are depended on by the global expression.
     * @param docAgent
     *            The document agent associated with the current document.
     */
    @Override
    public void asJavaScript(JavaScriptDocument jsDoc, List requiredDefinitions,
            IDocAgent docAgent) throws ValidatorException {

        // When skipped, no client function is emitted, but verify still applies the rule on the
        // server.
        if (!m_skipJavaScript) {

            // The document agent supplies a distinct index, giving names of the form gFunc
            // followed by the index, so several globals in one document do not collide.
            int index = docAgent.nextJSGlobalFunctionIndex();
            jsDoc.startFunction(JS_GLOBAL_FUNCTION + String.valueOf(index));

            // res starts at 0; the referenced rule's generated code assigns res before it is
            // returned.
            jsDoc.addLine("var res = 0");
            m_ref.asJavaScript(jsDoc, requiredDefinitions, docAgent);
            jsDoc.addLine("return res");

            jsDoc.endFunction();
        }
    }

    /**
     * Generates descriptive text for the global expression.
     * 
     * @return A collection of <code>Message</code> objects containing
     *         descriptive text.
     */
    @Override
    public Messages description() {

        Messages m = new Messages(new Message("global"));
        m.addChild(m_ref.description());
        return m;
    }
}
