/*
 * Parses a type step whose first child element names one of seven built-in value types.
 * Verification, description and JavaScript output are all handed to the verifier for that type.
 * Names are looked up in a static table that initialize() must fill before parsing, and an unknown
 * or missing name is a parse error. A failed check adds a summary message after the inner type's
 * own messages.
 */
package com.norbevia.validator.document;

import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.common.Message;
import com.norbevia.validator.common.Messages;
import com.norbevia.validator.document.type.TypeBoolean;
import com.norbevia.validator.document.type.TypeDouble;
import com.norbevia.validator.document.type.TypeFloat;
import com.norbevia.validator.document.type.TypeInt;
import com.norbevia.validator.document.type.TypeLong;
import com.norbevia.validator.document.type.TypeString;
import com.norbevia.validator.document.type.TypeUnsignedInt;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class Type implements Serializable, IVerifier {
    private static final long serialVersionUID = -5864124184459194546L;

    /**
     * These ids only select the verifier class in readNameElement. They must stay distinct,
     * because the switch and both maps key on them.
     */
    private static final byte ID_LONG = 0;
    private static final String NAME_LONG = "long";

    private static final byte ID_STRING = 1;
    private static final String NAME_STRING = "string";

    private static final byte ID_INT = 2;
    private static final String NAME_INT = "int";

    private static final byte ID_UNSIGNED_INT = 3;
    private static final String NAME_UNSIGNED_INT = "unsignedInt";

    private static final byte ID_BOOLEAN = 4;
    private static final String NAME_BOOLEAN = "boolean";

    private static final byte ID_DOUBLE = 5;
    private static final String NAME_DOUBLE = "double";

    private static final byte ID_FLOAT = 6;
    private static final String NAME_FLOAT = "float";

    private static HashMap m_typeNameToId = new HashMap();
    /**
     * Reverse of m_typeNameToId, built in initialize() by swapping each entry's key and value.
     */
    private static HashMap m_idToTypeName = new HashMap();

    /**
     * Set once while parsing. It is non-null after a successful construction, because every id in
     * the name table has a case in the switch.
     */
    private IVerifier m_verifier = null;

    /**
     * Must run before any Type is parsed, otherwise every type name is rejected. Running it again
     * overwrites the same keys.
     */
    public static void initialize() {
        m_typeNameToId.put(NAME_LONG, new Byte(ID_LONG));
        m_typeNameToId.put(NAME_STRING, new Byte(ID_STRING));
        m_typeNameToId.put(NAME_INT, new Byte(ID_INT));
        m_typeNameToId.put(NAME_UNSIGNED_INT, new Byte(ID_UNSIGNED_INT));
        m_typeNameToId.put(NAME_BOOLEAN, new Byte(ID_BOOLEAN));
        m_typeNameToId.put(NAME_DOUBLE, new Byte(ID_DOUBLE));
        m_typeNameToId.put(NAME_FLOAT, new Byte(ID_FLOAT));

        Set set = m_typeNameToId.entrySet();
        Iterator i = set.iterator();
        Map.Entry entry = null;
        while (i.hasNext()) {
            entry = (Map.Entry) i.next();
            m_idToTypeName.put(entry.getValue(), entry.getKey());
        }
    }

    Type(final XMLStreamReader sr, final String clientName) throws ParserException, XMLStreamException, ValidatorException {
        readNameElement(sr, clientName);

        // Once the type verifier has been built from the reader, this advances to the next end tag
        // so the caller's sibling loop can continue.
        StreamReaderHelper.closeElement(sr);
    }

    private void readNameElement(final XMLStreamReader sr, final String clientName) throws ParserException, XMLStreamException {
        // The type is named by the local name of the first child element, so an int element
        // selects TypeInt. The element's namespace is ignored.
        if (!StreamReaderHelper.moveToNextSibling(sr)) {
            throw new ParserException(new Message("type without name element"));
        }
        final String name = sr.getLocalName();
        final Byte b = (Byte) m_typeNameToId.get(name);
        if (b == null) {
            throw new ParserException(new Message("invalid type", "name", name));
        }

        switch (b.byteValue()) {
        case ID_LONG:
            m_verifier = new TypeLong(sr);
            break;
        case ID_STRING:
            // Only the string type receives clientName.
            m_verifier = new TypeString(sr, clientName);
            break;
        case ID_INT:
            m_verifier = new TypeInt(sr);
            break;
        case ID_UNSIGNED_INT:
            m_verifier = new TypeUnsignedInt(sr);
            break;
        case ID_BOOLEAN:
            m_verifier = new TypeBoolean(sr);
            break;
        case ID_DOUBLE:
            m_verifier = new TypeDouble(sr);
            break;
        case ID_FLOAT:
            m_verifier = new TypeFloat(sr);
            break;
        }
    }

    public boolean verify(final String value, final Messages messages, final IDocAgent docAgent, final int nestingLevel, final StringBuffer modifiedValue)
            throws ValidatorException {
        boolean valid = true;

        // The inner verifier gets a level one higher and null as modifiedValue, so its changes to
        // the value are not passed back.
        if (!m_verifier.verify(value, messages, docAgent, nestingLevel + 1, null)) {
            valid = false;
        }

        if (!valid) {
            // Added after the inner type's own messages, so the detailed reason comes before this
            // summary.
            messages.add(new Message("type verify failed"));
        }

        return valid;
    }

    public Messages description() {
        final Messages m = new Messages(new Message("type"));
        m.addChild(m_verifier.description());
        return m;
    }

    /**
     * Adds no code of its own: the generated JavaScript is just the inner type's.
     */
    public void asJavaScript(final JavaScriptDocument jsDoc, final List requiredDef, final IDocAgent docAgent) throws ValidatorException {
        m_verifier.asJavaScript(jsDoc, requiredDef, docAgent);
    }
}
