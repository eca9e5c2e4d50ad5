package com.norbevia.validator.document;

import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.common.ExceptionHelper;
import com.norbevia.validator.common.Log;
import com.norbevia.validator.common.Message;
import com.norbevia.validator.common.Messages;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A class to represent a document parameter.
 */
public class Parameter implements Serializable, IVerifier {

    private static final long serialVersionUID = -181894493538251200L;

    /*
     * Attribute names for parameter elements.
     */
    private static final String ATTRIBUTE_SKIP_JAVASCRIPT = "skipJavaScript";

    /* JavaScript function names */
    private static final String JS_NAME_PATTERN_FUNCTION = "npFunc";

    private static final String NAME_PATTERN_VERIFIER_FUNCTION = "npvFunc";

    private static final String ATTRIBUTE_SKIP_GLOBAL = "skipGlobal";

    /*
     * Defintion names.
     */
    /* Name ( exact match ) */
    private static final String NAME_ELEMENT_NAME = "name";

    private static final String ELEMENT_RULE_REF = "ruleRef";

    private static final String ELEMENT_SIGN = "sign";

    private static final byte NAME_ID_NAME = 0;

    /* Name pattern definition */
    private static final String NAME_ELEMENT_NAME_PATTERN = "namePattern";

    private static final byte NAME_ID_NAME_PATTERN = 1;

    /* Name pattern reference */
    private static final String NAME_ELEMENT_NAME_PATTERN_REF = "namePatternRef";

    private static final byte NAME_ID_NAME_PATTERN_REF = 2;

    /* Universal signature */
    private static final String NAME_ELEMENT_NAME_SIGN = "sign";

    private static final byte NAME_ID_NAME_SIGN = 3;

    /**
     * Maps name element names to their name identifiers.
     */
    private static Map m_elementToNameId = new HashMap();

    /* Member variables */
    private String m_name = null;

    private Pattern m_namePattern = null;

    private Ref m_namePatternRef = null;

    /**
     * Stays -1 until readName runs. Switches below treat every value other than NAME_ID_NAME and
     * NAME_ID_NAME_PATTERN as a name pattern reference.
     */
    private byte m_nameId = -1;

    private IVerifier m_verifier = null;

    private boolean m_skipGlobal = false;

    private boolean m_skipJavaScript = false;

    private boolean m_signed = false;

    /**
     * Fills the shared element-name map that readName looks up. It must run before any parameter
     * is parsed; repeated calls only put the same entries again.
     */
    public static void initialize() {
        m_elementToNameId.put(NAME_ELEMENT_NAME, new Byte(NAME_ID_NAME));
        m_elementToNameId.put(NAME_ELEMENT_NAME_PATTERN, new Byte(
                NAME_ID_NAME_PATTERN));
        m_elementToNameId.put(NAME_ELEMENT_NAME_PATTERN_REF, new Byte(
                NAME_ID_NAME_PATTERN_REF));
        m_elementToNameId.put(NAME_ELEMENT_NAME_SIGN, new Byte(
                NAME_ID_NAME_SIGN));
    }

    private Message parameterConstructorFailureMessage() {

        Message m = new Message("parameter constructor failed");
        // m_name is set only for a plain name element, and only once readName has reached it.
        if (m_name != null) {
            m.addDetail("name", m_name);
        }

        return m;
    }

    /**
     * Instantiates a parameter from the <code>XMLStreamReader</code>.
     * 
     * @param sr
     *            The <code>XMLStreamReader</code> pointing at the start of the
     *            parameter element definition.
     * @param docNamespace
     *            The namespace of the document that this parameter is part of.
     * @param clientName
     *            The name of a document, specified by the AddDocument request,
     *            that defines the document that this parameter is part of.
     * @throws ParserException
     *             If the document is not well formed.
     * @throws XMLStreamException
     *             If a stream parsing error occurs.
     * @throws ValidatorException
     *             If an unexpected error occurs.
     */
    Parameter(XMLStreamReader sr, String docNamespace, String clientName)
            throws ParserException, XMLStreamException, ValidatorException {

        /*
         * Construct the parameter from the XML stream. Catch standard
         * exceptions, convert to validator / parser exceptions with this
         * parameter's name as additional message details.
         */
        try {

            String attributeValue = sr
                    .getAttributeValue(null, ATTRIBUTE_SKIP_GLOBAL);
            if (attributeValue != null) {
                m_skipGlobal = Boolean.valueOf(attributeValue).booleanValue();
            }

            attributeValue = sr.getAttributeValue(null,
                    ATTRIBUTE_SKIP_JAVASCRIPT);
            if (attributeValue != null) {
                m_skipJavaScript = Boolean.valueOf(attributeValue)
                        .booleanValue();
            }

            // The name element comes first and the validation element is its next sibling, so this
            // order must be kept.
            readName(sr, docNamespace);
            readValidation(sr, docNamespace, clientName);

            StreamReaderHelper.closeElement(sr);
        } catch (ValidatorException e) {
            // Each caught exception is wrapped with a message naming this parameter when the name
            // is known. Parser and stream exceptions are rethrown as their own types.
            ExceptionHelper.throwValidator(e, parameterConstructorFailureMessage());
        } catch (ParserException e) {
            throw new ParserException(parameterConstructorFailureMessage(), e);
        } catch (XMLStreamException e) {
            // XMLStreamException takes a string, so the message is passed as text.
            throw new XMLStreamException(parameterConstructorFailureMessage()
                    .toString(), e);
        }
    }

    /*
     * Extracts the parameter name from the XML stream.
     */
    private void readName(XMLStreamReader sr, String docNamespace)
            throws ParserException, XMLStreamException, ValidatorException {

        // The first child element is the name; a parameter with no children fails parsing.
        if (!StreamReaderHelper.moveToNextSibling(sr)) {
            throw new ParserException(
                    new Message("parameter without name"));
        }

        /* The name / name pattern element can be one of three kinds */
        String nameElement = sr.getLocalName();
        // The local name picks the kind of name, so initialize() must already have filled the map.
        Byte nameIdValue = (Byte) m_elementToNameId.get(nameElement);
        if (nameIdValue == null) {
            throw new ParserException(new Message("invalid parameter name element", "name", nameElement));
        }
        m_nameId = nameIdValue.byteValue();
        switch (m_nameId) {
        case NAME_ID_NAME:
            m_name = sr.getElementText();
            break;
        case NAME_ID_NAME_PATTERN:
            m_namePattern = new Pattern(sr);
            break;
        default:
            // Any other mapped kind is parsed as a reference resolved in the document namespace.
            m_namePatternRef = new Ref(sr, docNamespace);
        }
    }

    /*
     * Extracts the verifier definition from the XML stream.
     */
    private void readValidation(XMLStreamReader sr, String docNamespace,
            String clientName) throws ParserException, XMLStreamException,
            ValidatorException {

        if (!StreamReaderHelper.moveToNextSibling(sr)) {
            throw new ParserException(
                    new Message("parameter without a validation instruction"));
        }

        String localName = sr.getLocalName();

        // ruleRef and sign are recognised by name; any other element is parsed as an inline Rule.
        if (localName.equals(ELEMENT_RULE_REF)) {
            m_verifier = new Ref(sr, docNamespace);
        } else if (localName.equals(ELEMENT_SIGN)) {
            m_verifier = new Sign(sr);
            // Recorded so that sign() can cast m_verifier to Sign.
            m_signed = true;
        } else {
            m_verifier = new Rule(sr, docNamespace, clientName);
        }
    }

    /* Returns the parameter name. */
    public String name() {
        return m_name;
    }

    /* Returns true if a namePattern/namePatternRef element is used */
    public boolean usesNamePattern() {

        return (m_namePattern != null || m_namePatternRef != null);
    }

    /* Returns the skipGlobal attribute */
    public boolean skipGlobal() {
        return m_skipGlobal;
    }

    /**
     * Checks to see if the specified name matches the parameter's name or name
     * pattern.
     * 
     * @param name
     *            The name being tested.
     * @param docAgent
     *            The document agent associated with the current document.
     * @return <code>true</code> if the specified name was matched.
     */
    public boolean checkForName(String name, IDocAgent docAgent)
            throws ValidatorException {

        boolean result = false;

        // A null name never matches.
        if (name != null) {

            // Pattern diagnostics go to a local collection that is discarded, because a failed
            // name match is not a validation error.
            Messages messages = new Messages();

            switch (m_nameId) {
            case NAME_ID_NAME:
                if (name.equals(m_name)) {
                    result = true;
                }
                break;
            case NAME_ID_NAME_PATTERN:
                // Name matching is independent of value verification, so it starts at nesting
                // level 0 with no modified-value buffer.
                if (m_namePattern.verify(name, messages, docAgent, 0, null)) {
                    result = true;
                    if (Log.traceEnabled) {
                        Messages msgs = new Messages(
                                new Message("name pattern match"));
                        msgs.add(description());
                        Log.trace(msgs, Log.DEBUG, Log.TYPE_VERIFY);
                    }
                }
                break;
            default:
                if (m_namePatternRef.verify(name, messages, docAgent, 0, null)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Checks if the parameter validation is a signature.
     * 
     * @return <code>true</code> if the parameter's validation instruction is a
     *         signature generator.
     */
    public boolean signed() {
        return m_signed;
    }

    /**
     * Verifies the specified value using this parameter.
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

        boolean valid = true;
        // Each parameter adds one level before delegating, so nested references raise the count
        // passed down.
        if (!m_verifier.verify(value, messages, docAgent, nestingLevel + 1,
                modifiedValue)) {
            valid = false;
        }
        return valid;
    }

    /**
     * Generates descriptive text for the parameter.
     * 
     * @return A collection of <code>Message</code> objects containing
     *         descriptive text.
     */
    @Override
    public Messages description() {

        String t = null;
        Messages children = null;

        switch (m_nameId) {
        case NAME_ID_NAME:
            t = "name";
            break;
        case NAME_ID_NAME_PATTERN:
            t = "name pattern";
            children = m_namePattern.description();
            break;
        default:
            t = "name pattern reference";
            children = m_namePatternRef.description();
        }

        Message message = new Message("parameter", "name type", t);
        Messages messages = new Messages(message);

        // A plain name has no child description, so the name is added as a detail instead.
        if (children == null) {
            message.addDetail("name", m_name);
        } else {
            messages.addChild(children);
        }

        messages.add(new Message("verifier"));
        messages.addChild(m_verifier.description());

        return messages;
    }

    /**
     * Translates the parameter into JavaScript content.
     * 
     * @param jsDoc
     *            The JavaScript document being constructed to contain the
     *            parameter.
     * @param requiredDefinitions
     *            Any definitions that are depended on by the paramter.
     * @param docAgent
     *            The document agent associated with the current document.
     */
    @Override
    public void asJavaScript(JavaScriptDocument jsDoc,
            List requiredDefinitions, IDocAgent docAgent)
            throws ValidatorException {

        // When skipped, nothing is emitted for this parameter, including its global checks.
        if (!m_skipJavaScript) {
            switch (m_nameId) {

            /*
             * In case of a name being used, make a function with the
             * parameter's name, and have the function do verification and
             * global calls.
             */
            case NAME_ID_NAME:
                // With a plain name, the function is keyed by the parameter name itself;
                // startFunction escapes it.
                jsDoc.startFunction(m_name);
                jsDoc.addLine("var res = CValidator.RES_VALID");
                m_verifier
                        .asJavaScript(jsDoc, requiredDefinitions, docAgent);
                break;

            /*
             * In case of use of name pattern or reference produce two
             * functions - one to check the name and another to do the
             * verification and globals. Both are named with a prefix plus
             * the same index.
             */
            default:
                // One index pairs the two functions, e.g. index 2 gives npFunc2 for the name check
                // and npvFunc2 for the value check.
                int index = docAgent.nextJSParamNameFunctionIndex();
                jsDoc.startFunction(JS_NAME_PATTERN_FUNCTION
                        + String.valueOf(index));
                jsDoc
                        .addLine("var res = CValidator.RES_VALID");
                if (m_nameId == NAME_ID_NAME_PATTERN) {
                    m_namePattern.asJavaScript(jsDoc, requiredDefinitions,
                            docAgent);
                } else {
                    m_namePatternRef.asJavaScript(jsDoc, requiredDefinitions,
                            docAgent);
                }
                // The name-check function returns a boolean rather than a result code.
                jsDoc
                        .addLine("return res == CValidator.RES_VALID");
                // The second function is left open: in both branches, the global check, return and
                // endFunction below close whichever function is still open.
                jsDoc.endFunction();

                jsDoc.startFunction(NAME_PATTERN_VERIFIER_FUNCTION
                        + String.valueOf(index));
                jsDoc.addLine("var res = CValidator.RES_VALID");
                m_verifier
                        .asJavaScript(jsDoc, requiredDefinitions, docAgent);
                break;
            }

            /* Check globals only if not skipped */
            if (!m_skipGlobal) {
                // Globals run only after the parameter's own check passed; otherwise res keeps
                // that failure.
                jsDoc.startIf("res == CValidator.RES_VALID");
                jsDoc
                        .addLine("res = this[\"_checkGlobals\"](v)");
                jsDoc.endIf();
            }

            jsDoc.addLine("return res");
            jsDoc.endFunction();
        }

    }

    /**
     * Signs the parameter using the specified values.
     * 
     * @param values
     *            The values to be signed using this parameter's sign action.
     * @return A signed result.
     * @throws ValidatorException
     *             If the number of values specified is incorrect.
     */
    public String[] sign(String[] values) throws ValidatorException {

        String[] res = null;
        // Returns null when the parameter is not signed.
        if (m_signed) {
            // Exactly one value is accepted; any other count is passed to throwValidator.
            if (values.length != 1) {
                ExceptionHelper.throwValidator(new Message(
                        "invalid number of values to sign",
                        "number of values", String.valueOf(values.length)));
            }
            res = new String[1];
            // m_signed is set only together with a Sign verifier, so this cast matches the stored
            // type.
            res[0] = ((Sign) m_verifier).sign(values[0]);
        }
        return res;
    }
}
