/*
 * Stands for a reference step in a rule. It parses an id attribute into a RefId, finds the target
 * verifier through DocumentObject on first use, and hands validation and JavaScript output to that
 * target. The resolved verifier is cached in a transient field, so a deserialized Ref looks it up
 * again on its next verify or asJavaScript call.
 */
package com.norbevia.validator.document;

import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.common.ExceptionHelper;
import com.norbevia.validator.common.Message;
import com.norbevia.validator.common.Messages;
import com.norbevia.validator.util.JavaScript;

import java.io.Serializable;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class Ref implements Serializable, IVerifier {
    private static final long serialVersionUID = 4340802738210065284L;

    private static final String ATTRIBUTE_ID = "id";

    private RefId m_refId = null;
    /**
     * Cache of the resolved target. It is null until verifier() first runs, and null again after
     * deserialization.
     */
    private transient IVerifier m_verifier = null;

    Ref(XMLStreamReader sr, final String docNamespace) throws XMLStreamException, ParserException, ValidatorException {
        final String id = sr.getAttributeValue(null, ATTRIBUTE_ID);
        if (id == null) {
            throw new ParserException(new Message("invalid null reference id"));
        }
        m_refId = new RefId(id, sr, docNamespace);

        // Reads on to the next end tag, so the caller's loop over sibling steps continues after
        // this element.
        StreamReaderHelper.closeElement(sr);
    }

    private IVerifier verifier(final IDocAgent docAgent) throws ValidatorException {
        if (m_verifier == null) {
            m_verifier = DocumentObject.verifier(m_refId, docAgent);
        }
        return m_verifier;
    }

    public boolean verify(final String value, final Messages messages, final IDocAgent docAgent, final int nestingLevel, final StringBuffer modifiedValue)
            throws ValidatorException {
        // Each nested verifier adds one to the level, so a chain of references cannot recurse
        // without end. Going past the limit raises an exception that names this reference's id.
        if (nestingLevel > MAX_NESTING_LEVEL) {
            final Messages messages2 = new Messages(new Message("maximum reference nesting reached", "nesting level", String.valueOf(nestingLevel)));
            messages2.addChild(m_refId.description());
            ExceptionHelper.throwValidator(messages2);
        }

        // The target gets null as modifiedValue, so any change it makes to the value is not passed
        // back to the caller.
        return verifier(docAgent).verify(value, messages, docAgent, nestingLevel + 1, null);
    }

    public Messages description() {
        final Messages m = new Messages(new Message("reference"));
        // Only verify and asJavaScript resolve the target, so a description taken before either
        // call reports the reference as unresolved.
        if (m_verifier == null) {
            m.addChild(new Message("unresolved verifier"));
        } else {
            m.addChild(m_verifier.description());
        }

        return m;

    }

    public void asJavaScript(final JavaScriptDocument jsDoc, final List requiredDef, final IDocAgent docAgent) throws ValidatorException {
        // Emits a call to the target's generated function, keyed by the encoded JavaScript id of
        // the reference, with v as its argument.
        jsDoc.add("res = this[\"");
        jsDoc.add(JavaScript.jsStrEncode(m_refId.javaScriptId()));
        jsDoc.addLine("\"](v)");
        // Records the target so its definition is emitted as well. This also forces the reference
        // to be resolved.
        requiredDef.add(verifier(docAgent));
    }
}
