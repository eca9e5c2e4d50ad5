/*
 * Exception that carries two optional texts, failure details and validator details, fixed at
 * construction, and builds its message from whichever of them are present.
 */
package com.norbevia.validator.common;

import com.norbevia.validator.api.VerifyException;

public class VerifyExceptionImpl extends VerifyException {
    private String m_failureDetails = null;

    private String m_validatorDetails = null;

    private void _initialize(String failureDetails, String validatorDetails) {
        m_failureDetails = failureDetails;
        m_validatorDetails = validatorDetails;
    }

    public VerifyExceptionImpl(String failureDetails, String validatorDetails) {
        _initialize(failureDetails, validatorDetails);
    }

    public VerifyExceptionImpl(Throwable cause, String failureDetails, String validatorDetails) {
        super(cause);
        _initialize(failureDetails, validatorDetails);
    }

    /**
     * Returns null only when both parts are null, and returns a single part alone. When both are
     * set they are joined with two newlines, so failure "bad value" and validator "range check"
     * read as "bad value", a blank line, then "range check".
     */
    @Override
    public String getMessage() {
        String fd = getFailureDetails();
        String vd = getValidatorDetails();

        if (fd == null && vd == null) {
            return null;
        }

        if (fd == null) {
            return vd;
        }

        if (vd == null) {
            return fd;
        }

        return fd + "\n\n" + vd;
    }

    public String getFailureDetails() {
        return m_failureDetails;
    }

    public String getValidatorDetails() {
        return m_validatorDetails;
    }
}
