/*
 * Signs values with an HMAC and checks such signatures. A signed value is the Web64-encoded HMAC
 * of the value, with an optional salt appended before hashing, followed by '|' and the value
 * itself. Signing sessions come from a CAMFactory held statically, so initialize() must run before
 * sign or verify. A passing verify writes the unsigned value to modifiedValue. No JavaScript is
 * generated, so this check runs only in Java.
 */
package com.norbevia.validator.document;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.SigningSession;
import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.common.ExceptionHelper;
import com.norbevia.validator.common.Message;
import com.norbevia.validator.common.Messages;
import com.norbevia.validator.util.Web64;

import java.io.Serializable;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class Sign implements Serializable, IVerifier {
    private static final long serialVersionUID = -9124982277824224129L;

    private static final String ATTRIBUTE_SALT = "salt";
    private static final char SIGN_SEPARATOR = '|';

    /**
     * Shared by all instances, and null until initialize() is called.
     */
    private static CAMFactory m_camFactory = null;

    /**
     * Optional salt attribute; when it is null, the HMAC covers the value alone.
     */
    private String m_salt = null;

    public static void initialize(CAMFactory camFactory) throws ValidatorException {
        m_camFactory = camFactory;
    }

    Sign(final XMLStreamReader sr) throws XMLStreamException, ParserException {
        m_salt = sr.getAttributeValue(null, ATTRIBUTE_SALT);
        StreamReaderHelper.closeElement(sr);
    }

    public String sign(final String value) throws ValidatorException {
        if (value == null) {
            ExceptionHelper.throwValidator(new Message("cannot sign null value"));
        }

        // sign = web64 HMAC + '|' + value
        String res = null;
        StringBuffer buf = new StringBuffer(value.length() + 256);
        try {
            SigningSession ss = m_camFactory.createSigningSession();
            byte[] byteArrayValue = null;

            // The salt is appended, not prepended: value "abc" with salt "s" is hashed as the
            // UTF-8 bytes of "abcs".
            if (m_salt != null) {
                buf.append(value);
                buf.append(m_salt);
                byteArrayValue = buf.toString().getBytes("UTF-8");
            } else {
                byteArrayValue = value.getBytes("UTF-8");
            }

            byte[] hmac = ss.hmac(byteArrayValue);
            byte[] encodedHMAC = Web64.encode(hmac);

            // The buffer is reused for the output, which holds the HMAC and the unsalted value, so
            // the salt does not appear in the result.
            buf.setLength(0);
            buf.append(new String(encodedHMAC, "UTF-8"));
            buf.append(SIGN_SEPARATOR);
            buf.append(value);
            res = buf.toString();
        } catch (Exception e) {
            ExceptionHelper.throwValidator(e, new Message("failed to sign"));
        }

        return res;
    }

    public boolean verify(final String value, final Messages messages, final IDocAgent docAgent, final int nestingLevel, final StringBuffer modifiedValue)
            throws ValidatorException {
        boolean valid = true;
        try {
            // Splits at the first '|', so any later '|' characters belong to the original value. A
            // position below 1 means either no separator or an empty HMAC part, and both fail.
            int separatorPos = value.indexOf(SIGN_SEPARATOR);
            if (separatorPos < 1) {
                messages.add(new Message("sign separator not found"));
                valid = false;
            }

            if (valid) {
                String encodedHMAC = value.substring(0, separatorPos);
                String originalValue = value.substring(separatorPos + 1);
                byte[] decodedHMAC = Web64.decode(encodedHMAC.getBytes("UTF-8"));

                SigningSession ss = m_camFactory.createSigningSession();
                String verifyValue = null;

                // Rebuilds the same bytes that sign() hashed by appending the salt to the
                // recovered value.
                if (m_salt == null) {
                    verifyValue = originalValue;
                } else {
                    StringBuffer buf = new StringBuffer(originalValue.length() + m_salt.length());
                    buf.append(originalValue);
                    buf.append(m_salt);
                    verifyValue = buf.toString();
                }

                if (!ss.hmacVerify(decodedHMAC, verifyValue.getBytes("UTF-8"))) {
                    valid = false;
                    messages.add(new Message("HMAC verify failed", "verify value", verifyValue, "encoded HMAC", encodedHMAC));
                }

                if (valid) {
                    // Only the part after the separator is passed on, so later processing gets the
                    // plain value.
                    modifiedValue.append(originalValue);
                }
            }
        } catch (Exception e) {
            messages.add(new Message(e.getMessage()));
            valid = false;
        }

        // Every failure, whatever its cause, ends with this summary message naming the salt.
        if (!valid) {
            messages.add(new Message("signature verify failed", "salt", m_salt));
        }

        return valid;
    }

    public Messages description() {
        Message message = new Message("sign");
        if (m_salt != null) {
            message.addDetail("salt", m_salt);
        }

        return new Messages(message);
    }

    public void asJavaScript(final JavaScriptDocument jsDoc, final List requiredDef, final IDocAgent docAgent) {
        // do nothing
    }
}
