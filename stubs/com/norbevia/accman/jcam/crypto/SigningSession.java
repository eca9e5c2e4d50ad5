/*
 * Stand-in for the maker's crypto access manager, which no registry serves. Only the members the
 * validator calls; HMAC-SHA256 through javax.crypto.
 */
package com.norbevia.accman.jcam.crypto;

import java.security.GeneralSecurityException;

/**
 * HMAC session keyed by the factory's signing secret.
 */
public class SigningSession {
    private GenericHMACSession m_session = null;

    SigningSession(byte[] secret) {
        m_session = new GenericHMACSession(secret);
    }

    public byte[] hmac(byte[] data) throws GeneralSecurityException {
        return m_session.protectData(data);
    }

    public boolean hmacVerify(byte[] hmac, byte[] data) throws GeneralSecurityException {
        return m_session.verifyData(hmac, data);
    }
}
