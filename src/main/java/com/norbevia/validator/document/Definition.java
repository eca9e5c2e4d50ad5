/*
 * Base class for named definitions in a validation document that is read from XML. The constructor
 * takes the required id attribute from the current element and turns it into a RefId.
 * Verification, description and JavaScript output are then handed to the wrapped verifier, which
 * subclasses supply.
 */
package com.norbevia.validator.document;

import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.common.IFactoryAgent;
import com.norbevia.validator.common.Message;
import com.norbevia.validator.common.Messages;

import java.io.Serializable;
import java.util.List;

import javax.xml.stream.XMLStreamReader;

public abstract class Definition implements IVerifier, Serializable {
    protected RefId m_refId = null;

    protected IVerifier m_verifier = null;

    protected String m_type = null;

    private final static String ATTRIBUTE_ID = "id";

    /**
     * The stream reader must be positioned on the definition element, since the id is read from
     * its attributes. A missing id raises ParserException. Otherwise the RefId is built from the
     * id together with the reader and the document namespace.
     */
    protected Definition(XMLStreamReader sr, String docNamespace, IFactoryAgent factoryAgent, String type)

    throws ParserException {
        String id = sr.getAttributeValue(null, ATTRIBUTE_ID);
        if (id == null) {
            throw new ParserException(new Message("invalid null definition id"));
        } else {
            m_refId = new RefId(id, sr, docNamespace);
        }
        m_type = type;
    }

    public RefId refId() {
        return m_refId;
    }

    /**
     * Delegates one nesting level deeper. It passes null instead of modifiedValue, so any changed
     * value the wrapped verifier could produce is not handed back to this caller.
     */
    public boolean verify(String value, Messages messages, IDocAgent docAgent, int nestingLevel, StringBuffer modifiedValue) throws ValidatorException {
        return m_verifier.verify(value, messages, docAgent, nestingLevel + 1, null);
    }

    /**
     * The result's top entry is "<type> definition" plus the id, for example "pattern definition"
     * when the type is "pattern". The wrapped verifier's description is nested under it as a
     * child.
     */
    public Messages description() {
        Messages m = new Messages(new Message(m_type + " definition", "id", m_refId.toString()));
        m.addChild(m_verifier.description());
        return m;
    }

    public void asJavaScript(JavaScriptDocument jsDoc, List definitions, IDocAgent docAgent) throws ValidatorException {
        m_verifier.asJavaScript(jsDoc, definitions, docAgent);
    }

}
