package com.norbevia.validator.document;

import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.common.IFactoryAgent;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Represents a pattern definition that occurs at the document level.
 * 
 */
public class PatternDef extends Definition {

    private static final long serialVersionUID = 8850287071636838767L;

    /**
     * Instantiates a pattern element from the <code>XMLStreamReader</code>.
     * 
     * @param sr
     *            The <code>XMLStreamReader</code> pointing at the start of the
     *            pattern element definition.
     * @param docNamespace
     *            The namespace of the document that this pattern is part of.
     * @param factoryAgent
     *            The factory for this pattern definition's verifier.
     * @throws XMLStreamException
     *             If a stream parsing error occurs.
     * @throws ParserException
     *             If the document is not well formed.
     * @throws ValidatorException
     *             If an unexpected error occurs.
     */
    PatternDef(XMLStreamReader sr, String docNamespace,
            IFactoryAgent factoryAgent) throws XMLStreamException,
            ParserException, ValidatorException {

        // m_verifier is inherited from Definition and is filled with a Pattern read from the same
        // reader after the superclass constructor has run.
        super(sr, docNamespace, factoryAgent, "pattern");
        m_verifier = new Pattern(sr);
    }
}
