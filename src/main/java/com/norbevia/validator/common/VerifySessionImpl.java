/*
 * Session object that binds one validation document to the verify API. prepare and verify pass
 * straight through to the wrapped DocumentImpl. verify hands this session in as the IVerifyAgent,
 * so the document can read the ignore-unknown-parameters switch set earlier through put.
 */
package com.norbevia.validator.common;

import com.norbevia.validator.api.Document;
import com.norbevia.validator.api.IParameterUpdater;
import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.api.VerifyException;
import com.norbevia.validator.api.VerifySession;
import com.norbevia.validator.document.DocumentImpl;

public class VerifySessionImpl extends VerifySession implements IVerifyAgent {
    private boolean m_ignoreUnknownParameters = false;

    private DocumentImpl m_documentImpl = null;

    /**
     * Only a DocumentImpl is accepted, because prepare and verify call DocumentImpl methods on it.
     * A null document and any other Document subclass are both reported through ExceptionHelper.
     */
    VerifySessionImpl(Document doc) throws ValidatorException {
        if (doc == null) {
            ExceptionHelper.throwValidator(new Message("invalid null document"));
        }
        if (doc instanceof DocumentImpl == false) {
            ExceptionHelper.throwValidator(new Message("invalid document class"));
        }
        m_documentImpl = (DocumentImpl) doc;
    }

    public void put(int property, boolean value) throws ValidatorException {
        // only the ignore unknown parameters property is supported
        if (property < PROP_BOOL_IGNORE_UNKNOWN_PARAMETERS || property > PROP_BOOL_IGNORE_UNKNOWN_PARAMETERS) {
            ExceptionHelper.throwValidator(new Message("invalid property", "property", String.valueOf(property)));
        }

        switch (property) {
            case PROP_BOOL_IGNORE_UNKNOWN_PARAMETERS:
                m_ignoreUnknownParameters = value;
                break;
            default:
                break;
        }
    }

    public void prepare(IParameterUpdater parameterReader) throws ValidatorException {
        m_documentImpl.prepare(parameterReader);
    }

    public void verify(IParameterUpdater parameterReader) throws VerifyException, ValidatorException {
        // Passing this as the verify agent lets the document call ignoreUnknownParameters during
        // verification.
        m_documentImpl.verify(parameterReader, this);
    }

    /**
     * False until put sets it to true with PROP_BOOL_IGNORE_UNKNOWN_PARAMETERS.
     */
    public boolean ignoreUnknownParameters() {
        return m_ignoreUnknownParameters;
    }
}
