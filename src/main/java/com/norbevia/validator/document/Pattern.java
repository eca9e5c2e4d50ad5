package com.norbevia.validator.document;

import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.common.Message;
import com.norbevia.validator.common.Messages;
import com.norbevia.validator.util.JavaScript;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.PatternSyntaxException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Represents a pattern definition.
 */
public class Pattern implements Serializable, IVerifier {

    private static final long serialVersionUID = 4093194759856514359L;

    private static final String ATTRIBUTE_CASE_SENSITIVE = "caseSensitive";

    private static final String ATTRIBUTE_MATCH_MODE = "matchMode";

    private static final String MATCH_MODE_FIND = "find";

    private static final String MATCH_MODE_ENTIRE = "entire";

    private static final String ELEMENT_REGEX = "regex";

    private static final String ATTRIBUTE_NOT = "not";

    /* Member variables */
    private boolean m_caseSensitive = true;

    /**
     * When true, the match result is inverted.
     */
    private boolean m_not = false;

    /* Decides the matching method: true should be follwed with find */
    private boolean m_findMode = false;

    /**
     * The source text is kept for description and for the emitted JavaScript call.
     */
    private String m_regex = null;

    /* Java pattern */
    private java.util.regex.Pattern m_pattern = null;

    /**
     * Instantiates a pattern that will verify input values.
     * 
     * @param sr
     *            The <code>XMLStreamReader</code> pointing at the start of the
     *            pattern element definition.
     * @throws XMLStreamException
     *             If a stream parsing error occurs.
     * @throws ParserException
     *             If the document is not well formed.
     */
    public Pattern(XMLStreamReader sr) throws XMLStreamException,
            ParserException {

        // Options are read from the regex child element, not from the pattern element itself.
        readRegex(sr);
        StreamReaderHelper.closeElement(sr);
    }

    /* Extract the pattern element attributes information. */
    private void readAttributes(XMLStreamReader sr) {

        String attributeValue = null;

        attributeValue = sr.getAttributeValue(null, ATTRIBUTE_CASE_SENSITIVE);
        if (attributeValue != null) {
            m_caseSensitive = Boolean.valueOf(attributeValue).booleanValue();
        }

        attributeValue = sr.getAttributeValue(null, ATTRIBUTE_MATCH_MODE);
        if (attributeValue != null) {
            // Any matchMode other than "find", including "entire" or a misspelling, selects
            // whole-value matching.
            m_findMode = attributeValue.equals(MATCH_MODE_FIND);
        }

        attributeValue = sr.getAttributeValue(null, ATTRIBUTE_NOT);
        if (attributeValue != null) {
            m_not = Boolean.valueOf(attributeValue).booleanValue();
        }
    }

    /* Extract the information about the regular expression */
    private void readRegex(XMLStreamReader sr) throws XMLStreamException,
            ParserException {

        if (!StreamReaderHelper.moveToNextSibling(sr, ELEMENT_REGEX)) {
            throw new ParserException(
                    new Message("pattern without a regex"));
        }

        // Attributes must be read before compiling, because case sensitivity becomes a compile
        // flag.
        readAttributes(sr);

        m_regex = sr.getElementText();
        // Compiled once at parse time; an invalid regex fails parsing.
        try {
            compileRegex(m_regex);
        } catch (PatternSyntaxException e) {
            throw new ParserException(new Message("invalid regex", "regex", m_regex), e);
        }
    }

    /*
     * Compiles the pattern.
     */
    private void compileRegex(String regex) {

        // CASE_INSENSITIVE without UNICODE_CASE folds only US-ASCII letters.
        m_pattern = java.util.regex.Pattern.compile(regex, m_caseSensitive ? 0
                : java.util.regex.Pattern.CASE_INSENSITIVE);
    }

    /**
     * Verifies the specified value against this pattern.
     * 
     * @param value
     *            The value that must match the pattern to be considered
     *            valid.
     * @param messages
     *            A collection of messages that will accept diagnostic
     *            information generated during verification.
     * @param docAgent
     *            The document agent associated with the current document.
     * @param nestingLevel
     *            The current level of nested parameter references. Not
     *            currently used.
     * @param modifiedValue
     *            A buffer that can contain a new value for the parameter if
     *            verification modifies it.
     * @return <code>true</code> if the value is valid for this pattern.
     */
    @Override
    public boolean verify(String value, Messages messages, IDocAgent docAgent,
            int nestingLevel, StringBuffer modifiedValue)
            throws ValidatorException {

        boolean valid = false;

        Matcher m = m_pattern.matcher(value);

        // In find mode a match anywhere is enough, e.g. regex \d accepts "a1b". matches requires
        // the whole value, which "a1b" fails.
        if (m_findMode) {
            valid = m.find();
        } else {
            valid = m.matches();
        }

        // Because the result is inverted, a failure here can mean the value did match the regex.
        if (m_not) {
            valid = !valid;
        }

        if (!valid) {
            messages.add(new Message("pattern verify failed"));
            messages.add(description());
        }

        return valid;

    }

    /**
     * Generates descriptive text for the pattern.
     * 
     * @return A collection of <code>Message</code> objects containing
     *         descriptive text.
     */
    @Override
    public Messages description() {

        Message m = new Message("pattern",
                "regex", m_regex, "match mode",
                m_findMode ? MATCH_MODE_FIND : MATCH_MODE_ENTIRE);

        if (m_not) {
            m.addDetail("logical not operation enabled", "true");
        }

        return new Messages(m);
    }

    /**
     * Translates the pattern into JavaScript content.
     * 
     * @param jsDoc
     *            The JavaScript document being constructed to contain the
     *            pattern.
     * @param requiredDef
     *            Any definitions that are depended on by the pattern.
     * @param docAgent
     *            The document agent associated with the current document.
     */
    @Override
    public void asJavaScript(JavaScriptDocument jsDoc, List requiredDef,
            IDocAgent docAgent) {

        // Argument order in the emitted call is case sensitivity, not, find mode, then the regex.
        StringBuffer invocation = new StringBuffer(256);

        invocation.append("res = this[\"_pattern\"](v,");
        invocation.append((m_caseSensitive ? "true" : "false"));
        invocation.append(",");
        invocation.append((m_not ? "true" : "false"));
        invocation.append(",");
        invocation.append((m_findMode ? "true" : "false"));
        invocation.append(",\"");
        // The regex is escaped because it is placed inside a double-quoted JavaScript string.
        invocation.append(JavaScript.jsStrEncode(m_regex));
        invocation.append("\")");

        jsDoc.addLine(invocation.toString());
    }

}
