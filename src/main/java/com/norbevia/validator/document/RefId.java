/*
 * Identifies a definition by namespace and local name. It parses an id such as "p:name" using the
 * reader's prefix bindings and falls back to the document namespace. A transient QName built from
 * the two strings backs equals and hashCode, so it is rebuilt after deserialization. toString and
 * javaScriptId render the same namespace:local form, the latter with a fixed prefix.
 */
package com.norbevia.validator.document;

import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.common.Message;
import com.norbevia.validator.common.Messages;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;

public class RefId implements Serializable {
    private static final long serialVersionUID = -3212362924335472386L;

    // prefix of parser generated JavaScript identifiers
    private static final String JAVASCRIPT_ID_PREFIX = "_id_";
    private static final char NAMESPACE_LOCAL_SEPARATOR = ':';

    /**
     * Stays null when the id had no usable prefix and no document namespace was given.
     */
    private String m_namespace = null;
    private String m_localName = null;
    private transient QName m_qName = null;

    RefId(final String id, final XMLStreamReader sr, final String docNamespace) throws ParserException {
        if (id == null) {
            throw new ParserException(new Message("invalid null reference id"));
        }

        // The last colon decides the split: in "a:b:c" the prefix is "a:b" and the local name is
        // "c".
        final int lastColonIndex = id.lastIndexOf(':');
        if (lastColonIndex == -1) {
            m_localName = id;
        } else {
            final String prefix = id.substring(0, lastColonIndex);
            // An id like ":name" has an empty prefix. It is not looked up, so the namespace falls
            // back to the document namespace below.
            if (prefix.length() != 0) {
                m_namespace = sr.getNamespaceURI(prefix);
            }
            m_localName = id.substring(lastColonIndex + 1);
        }

        // default namespace = document namespace
        if ((m_namespace == null) && (docNamespace != null)) {
            m_namespace = docNamespace;
        }

        setQName();
    }

    private void readObject(final ObjectInputStream ois) throws IOException, ClassNotFoundException, ValidatorException {
        // m_qName is transient, so equals and hashCode would fail on null unless it is rebuilt
        // here.
        ois.defaultReadObject();
        setQName();
    }

    private void setQName() {
        if (m_namespace == null) {
            m_qName = new QName(m_localName);
        } else {
            m_qName = new QName(m_namespace, m_localName);
        }
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer();
        if (m_namespace != null) {
            sb.append(m_namespace);
            sb.append(NAMESPACE_LOCAL_SEPARATOR);
        }
        sb.append(m_localName);

        return sb.toString();
    }

    String namespace() {
        return m_namespace;
    }

    String localName() {
        return m_localName;
    }

    /**
     * Agrees with equals: two ids with the same namespace and local name yield equal QNames and so
     * equal hashes.
     */
    public int hashCode() {
        return m_qName.hashCode();
    }

    /**
     * For namespace "urn:a" and local name "x" this yields "_id_urn:a:x". Ref.asJavaScript uses
     * this as the key of the generated function.
     */
    public String javaScriptId() {
        final StringBuffer res = new StringBuffer(256);

        res.append(JAVASCRIPT_ID_PREFIX);
        if (m_namespace != null) {
            res.append(m_namespace);
            res.append(NAMESPACE_LOCAL_SEPARATOR);
        }
        res.append(m_localName);

        return res.toString();
    }

    public boolean equals(Object o) {
        boolean res = false;

        if (o instanceof RefId) {
            res = m_qName.equals(((RefId) o).m_qName);
        }

        return res;
    }

    public Messages description() {
        return new Messages(new Message("reference id", "namespace", m_namespace, "local name", m_localName));
    }
}
