/*
 * Stand-in for the maker's crypto access manager, which no registry serves. Only the members the
 * validator calls; HMAC-SHA256 through javax.crypto.
 */
package com.norbevia.accman.jcam.crypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 keyed by a password.
 */
public class GenericHMACSession {
    private static final String ALGORITHM = "HmacSHA256";

    private byte[] m_password = null;

    GenericHMACSession(byte[] password) {
        setPassword(password);
    }

    public void setPassword(byte[] password) {
        m_password = password.clone();
    }

    /**
     * Returns the HMAC of the data.
     */
    public byte[] protectData(byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(new SecretKeySpec(m_password, ALGORITHM));
        return mac.doFinal(data);
    }

    public boolean verifyData(byte[] hmac, byte[] data) throws GeneralSecurityException {
        return MessageDigest.isEqual(hmac, protectData(data));
    }
}
