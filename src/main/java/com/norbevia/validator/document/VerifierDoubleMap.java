/*
 * Stores verifiers under a namespace and then a local name, so a RefId is looked up in two steps.
 * Every method is synchronized on this instance.
 */
package com.norbevia.validator.document;

import com.norbevia.validator.util.BooleanHolder;

import java.util.HashMap;
import java.util.Map;

public class VerifierDoubleMap {
    // String -> (String, IVerifier)
    Map m_map = null;

    public VerifierDoubleMap() {
        m_map = new HashMap();
    }

    public synchronized IVerifier get(final RefId refId) {
        return get(refId, null);
    }

    /**
     * When namespaceFound is given, it is set to whether the namespace has an inner map. This lets
     * a caller tell an unknown namespace from an unknown name, since both cases return null.
     */
    public synchronized IVerifier get(final RefId refId, BooleanHolder namespaceFound) {
        IVerifier result = null;
        final Map m = (Map) m_map.get(refId.namespace());

        if (m != null) {
            if (namespaceFound != null) {
                namespaceFound.value = true;
            }
            result = (IVerifier) m.get(refId.localName());
        } else {
            if (namespaceFound != null) {
                namespaceFound.value = false;
            }
        }

        return result;
    }

    /**
     * Creates and registers an empty inner map the first time a namespace is used. The live inner
     * map is returned.
     */
    public synchronized Map childMap(String namespace) {
        Map childMap = (Map) m_map.get(namespace);
        if (childMap == null) {
            childMap = new HashMap();
            m_map.put(namespace, childMap);
        }

        return childMap;
    }

    /**
     * Entries in inMap replace any existing entries with the same local name.
     */
    public synchronized void putAll(final String namespace, final Map inMap) {
        childMap(namespace).putAll(inMap);
    }

    public synchronized void put(final RefId refId, final IVerifier verifier) {
        childMap(refId.namespace()).put(refId.localName(), verifier);
    }
}
