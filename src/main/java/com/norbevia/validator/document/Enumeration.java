package com.norbevia.validator.document;

import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.common.Log;
import com.norbevia.validator.common.Message;
import com.norbevia.validator.common.Messages;
import com.norbevia.validator.util.JavaScript;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Represents an enumeration definition.
 * 
 */
public class Enumeration implements Serializable, IVerifier {

    /**
     * Changing this value makes enumerations serialized with the current one unreadable.
     */
    private static final long serialVersionUID = 988931244726694022L;

    /*
     * Element names for the enumeration definition.
     */
    private static final String ELEMENT_LIST = "list";

    private static final String ELEMENT_ITEM = "item";

    /*
     * The default string delimiter.
     */
    private static final String DEFAULT_SEPARATOR = ",";

    /*
     * Attribute names.
     */
    private static final String ATTRIBUTE_CASE_SENSITIVE = "caseSensitive";

    private static final String ATTRIBUTE_EMPTY_VALID = "emptyValid";

    private static final String ATTRIBUTE_SEPARATOR = "separator";

    /*
     * Member variables.
     */
    private HashSet m_items = new HashSet();

    /**
     * When false, items are stored lowercased, so this flag must be set before any item is read.
     */
    private boolean m_caseSensitive = true;

    private boolean m_emptyValid = false;

    /**
     * Instantiates an enumeration element from the <code>XMLStreamReader</code>.
     * 
     * @param sr
     *            The <code>XMLStreamReader</code> pointing at the start of the
     *            enumeration element definition.
     * @throws XMLStreamException
     *             If a stream parsing error occurs.
     * @throws ParserException
     *             If the document is not well formed.
     */
    Enumeration(XMLStreamReader sr) throws XMLStreamException, ParserException {
        // Attributes come first because the case-sensitivity flag decides how items are stored as
        // the definition is read.
        readAttributes(sr);
        readDefinition(sr);
    }

    /*
     * Extracts the enumeration definition's attributes from the
     * <code>XMLStreamReader</code>.
     */
    private void readAttributes(XMLStreamReader sr) {
        String emptyValid = sr.getAttributeValue(null, ATTRIBUTE_EMPTY_VALID);
        // Only the exact string "true" enables empty values; "TRUE" or any other value keeps the
        // default of false.
        if (emptyValid != null && emptyValid.equals("true")) {
            m_emptyValid = true;
        }

        String caseSensitive = sr
                .getAttributeValue(null, ATTRIBUTE_CASE_SENSITIVE);
        // Only the exact string "false" turns case sensitivity off; any other value keeps the
        // default of true.
        if (caseSensitive != null && caseSensitive.equals("false")) {
            m_caseSensitive = false;
        }
    }

    /* A string list definition for the enumeration */
    private void readStringList(XMLStreamReader sr) throws XMLStreamException,
            ParserException {

        String separator = sr.getAttributeValue(null, ATTRIBUTE_SEPARATOR);
        if (separator == null) {
            separator = DEFAULT_SEPARATOR;
        }

        String list = sr.getElementText();
        // Each character of the separator is a delimiter by itself, and adjacent delimiters yield
        // no token, so "a,,b" gives a and b; spaces around tokens are kept.
        StringTokenizer st = new StringTokenizer(list, separator);

        String token = null;
        while (st.hasMoreTokens()) {
            token = st.nextToken();
            if (token.length() == 0) {
                throw new ParserException(
                        new Message("enumeration list with empty token"));
            }
            if (!m_caseSensitive) {
                // Stored lowercased so that verify can compare against a lowercased value.
                token = token.toLowerCase();
            }
            // The set drops duplicates, including items that differ only in case when case
            // sensitivity is off.
            m_items.add(token);
        }
        StreamReaderHelper.closeElement(sr);
    }

    /* Item list definition for the enumeration */
    private void readItemList(XMLStreamReader sr) throws ParserException,
            XMLStreamException {
        String item = null;
        // The first item is read, then the loop continues while moveToNextSibling finds another
        // item element.
        do {
            item = sr.getElementText();
            // An empty item could never match, because verify decides an empty value through
            // emptyValid alone and never looks it up.
            if (item.length() == 0) {
                throw new ParserException(
                        new Message("enumeration with empty item"));
            }
            if (!m_caseSensitive) {
                item = item.toLowerCase();
            }
            m_items.add(item);
        } while (StreamReaderHelper.moveToNextSibling(sr, ELEMENT_ITEM));
    }

    /* Parses the enumeration definition */
    private void readDefinition(XMLStreamReader sr) throws XMLStreamException,
            ParserException {

        // The first child must be a list or an item element; no child at all fails parsing.
        if (!StreamReaderHelper.moveToNextSibling(sr)) {
            throw new ParserException(
                    new Message("enumeration without a list"));
        }

        String name = sr.getLocalName();
        if (Log.traceEnabled) {
            Log.trace(
                    new Message("enumeration parsing", "name", name), Log.DEBUG,
                    Log.TYPE_PARSER);
        }

        // The first child's name selects the form: one separated list or a sequence of item
        // elements.
        if (name.equals(ELEMENT_LIST)) {
            readStringList(sr);
        } else if (name.equals(ELEMENT_ITEM)) {
            readItemList(sr);
        } else {
            throw new ParserException(new Message(
                    "invalid enumeration element", "name", name));
        }
    }

    /**
     * Verifies the specified value against this enumeration.
     * 
     * @param value
     *            The value that must be in the enumeration to be considered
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
     * @return <code>true</code> if the value is valid for this enumeration.
     */
    @Override
    public boolean verify(String value, Messages messages, IDocAgent docAgent,
            int nestingLevel, StringBuffer modifiedValue)
            throws ValidatorException {

        boolean valid = true;

        // An empty value never consults the item set; emptyValid alone decides whether it is
        // valid.
        if (value.length() == 0) {
            if (!m_emptyValid) {
                messages
                        .add(new Message("empty value not valid"));
                valid = false;
            }
        } else {
            String caseValue = value;
            // Lowercased to match the stored form, e.g. "Red" is looked up as "red".
            if (!m_caseSensitive) {
                caseValue = caseValue.toLowerCase();
            }
            if (!m_items.contains(caseValue)) {
                messages.add(new Message("value not found in enumeration"));
                valid = false;
            }
        }

        // On failure the specific reason comes first, followed by a general failure message and
        // the full enumeration description.
        if (!valid) {
            messages.add(new Message("enumeration verify failed"));
            messages.add(description());
        }

        return valid;
    }

    /**
     * Generates descriptive text for the enumeration.
     * 
     * @return A collection of <code>Message</code> objects containing
     *         descriptive text.
     */
    @Override
    public Messages description() {
        return new Messages(new Message("enumeration",
                "items", m_items.toString(),
                "case sensitive", String.valueOf(m_caseSensitive)));
    }

    @Override
    public void asJavaScript(JavaScriptDocument jsDoc, List requiredDef,
            IDocAgent docAgent) {

        // Emits one call such as res = this["_enumeration"](v,false,true,["a","b"]), with
        // arguments for emptyValid, case sensitivity and the items. Item order follows HashSet
        // iteration, not document order.
        StringBuffer invocation = new StringBuffer(256);

        invocation.append("res = this[\"_enumeration\"](v,");
        invocation.append((m_emptyValid ? "true" : "false"));
        invocation.append(",");
        invocation.append((m_caseSensitive ? "true" : "false"));
        invocation.append(",[");

        Iterator iterator = m_items.iterator();
        String item = null;
        while (iterator.hasNext()) {

            item = (String) iterator.next();
            invocation.append("\"");
            // Items come from the document and are placed inside double-quoted JavaScript strings,
            // so they are escaped.
            invocation.append(JavaScript.jsStrEncode(item));
            invocation.append("\"");

            // Commas go only between items, so no trailing comma is emitted and an empty set gives
            // [].
            if (iterator.hasNext()) {
                invocation.append(',');
            }
        }

        invocation.append("])");

        jsDoc.addLine(invocation.toString());
    }
}
