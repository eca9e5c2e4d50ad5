/*
 * Stand-in for the maker's crypto access manager, which no registry serves. Only the members the
 * validator calls; HMAC-SHA256 through javax.crypto.
 */
package com.norbevia.accman.jcam.crypto;

import java.security.SecureRandom;

/**
 * Creates HMAC sessions. The signing secret is made at random by initialize and kept for the life
 * of the factory, so values signed by one session verify in any later one.
 */
public class CAMFactory {
    private byte[] m_signingSecret = null;

    public void initialize(byte[] initDocument) {
        if (initDocument == null || initDocument.length == 0) {
            throw new IllegalArgumentException("empty CAM initialize document");
        }
        m_signingSecret = new byte[32];
        new SecureRandom().nextBytes(m_signingSecret);
    }

    public GenericHMACSession createGenericHMACSession(byte[] password) {
        return new GenericHMACSession(password);
    }

    public SigningSession createSigningSession() {
        if (m_signingSecret == null) {
            throw new IllegalStateException("CAM factory not initialized");
        }
        return new SigningSession(m_signingSecret);
    }
}
