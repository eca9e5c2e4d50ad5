/*
 * A definition of kind "rule". The superclass constructor reads from the reader first, then a Rule
 * is parsed from where it stopped and stored as the definition's verifier, so the two calls must
 * stay in this order.
 */
package com.norbevia.validator.document;

import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.common.IFactoryAgent;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class RuleDef extends Definition {
    private static final long serialVersionUID = 8850287071636838767L;

    RuleDef(final XMLStreamReader sr, final String docNamespace, final IFactoryAgent factoryAgent, final String clientName) throws XMLStreamException,
            ParserException, ValidatorException {
        super(sr, docNamespace, factoryAgent, "rule");
        m_verifier = new Rule(sr, docNamespace, clientName);
    }
}
