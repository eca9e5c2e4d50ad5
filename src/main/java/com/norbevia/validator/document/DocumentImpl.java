/*
 * Holds one parsed validation document (a DocumentObject) and a map of string user properties.
 * Both are guarded by one static writer-preference read/write lock, so every instance shares it,
 * and each acquire has an eight-second timeout. A document comes in from XML (optionally
 * schema-checked first), from a namespace found in the cache or through the factory agent, or from
 * a compiled string. compile serializes the object and the properties, optionally zips them,
 * Web64-encodes the result and prefixes an HMAC keyed by a target id. loadFromCompile checks that
 * HMAC before it deserializes. initialize must run first, because parsing, compile and
 * loadFromCompile use the static input factory and CAM factory it sets.
 */
package com.norbevia.validator.document;

import EDU.oswego.cs.dl.util.concurrent.Sync;
import EDU.oswego.cs.dl.util.concurrent.TimeoutSync;
import EDU.oswego.cs.dl.util.concurrent.WriterPreferenceReadWriteLock;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.GenericHMACSession;
import com.norbevia.validator.api.Document;
import com.norbevia.validator.api.IParameterUpdater;
import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.api.VerifyException;
import com.norbevia.validator.common.ExceptionHelper;
import com.norbevia.validator.common.IFactoryAgent;
import com.norbevia.validator.common.IVerifyAgent;
import com.norbevia.validator.common.Message;
import com.norbevia.validator.common.Messages;
import com.norbevia.validator.common.ValidDomainManager;
import com.norbevia.validator.util.SchemaValidator;
import com.norbevia.validator.util.Stream;
import com.norbevia.validator.util.Web64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

public class DocumentImpl extends Document {
    /**
     * Starting capacity, 16384 characters, of the buffer that holds the XML when it is read ahead
     * for schema checking.
     */
    private static final int ESTIMATED_XML_SIZE = 1024 * 16;

    /**
     * loadFromCompile splits at the first occurrence of this character, so the HMAC text is
     * everything before it and the payload is everything after it.
     */
    private static final char HMAC_SEPARATOR = '|';

    /**
     * Read by both compile and loadFromCompile to choose the format. A compiled string must
     * therefore be loaded while this flag has the same value it had when the string was compiled.
     */
    public static boolean m_compress = true;

    private static CAMFactory m_camFactory = null;

    private static XMLInputFactory m_inputFactory = null;

    /**
     * Static, so a writer on any instance blocks readers on every instance.
     */
    private static WriterPreferenceReadWriteLock m_readWriteLock = new WriterPreferenceReadWriteLock();

    // 8 seconds timeout for read operations
    private static Sync m_readLock = new TimeoutSync(m_readWriteLock.readLock(), 8000L);

    // 8 seconds timeout for write operations
    private static Sync m_writeLock = new TimeoutSync(m_readWriteLock.writeLock(), 8000L);

    /**
     * transient keeps this field and the user properties out of default serialization. compile
     * writes both of them explicitly instead.
     */
    private transient DocumentObject m_documentObject = null;

    /**
     * Supplies the schema-checking switch, XML by namespace, and the target id cache. It is also
     * reattached to any deserialized DocumentObject.
     */
    private IFactoryAgent m_factoryAgent = null;

    private transient Map m_userProperties = null;

    /**
     * Must be called before any parsing or compile. Both statics start as null.
     */
    public static void initialize(CAMFactory camFactory) {
        m_inputFactory = XMLInputFactory.newInstance();
        m_camFactory = camFactory;
    }

    public static DocumentObject documentObjectFromXML(Reader xml, IFactoryAgent factoryAgent) throws ValidatorException {
        // Without a client name, the global domain name is used. The other no-client overloads use
        // the same name.
        return documentObjectFromXML(xml, factoryAgent, ValidDomainManager.IBM_NORBEVIA_GLOBAL_DOMAIN);
    }

    /**
     * Any failure while creating the StAX reader or loading the object is rethrown as a
     * ValidatorException. The null return is reached only if ExceptionHelper does not throw.
     */
    public static DocumentObject documentObjectFromXML(Reader xml, IFactoryAgent factoryAgent, String clientName) throws ValidatorException {
        try {
            XMLStreamReader sr = m_inputFactory.createXMLStreamReader(xml);
            DocumentObject document = DocumentObject.loadFromCacheOrXML(sr, factoryAgent, clientName);
            return document;
        } catch (Exception e) {
            ExceptionHelper.throwValidator(e);
        }
        return null;
    }

    public DocumentImpl(IFactoryAgent factoryAgent) {
        m_factoryAgent = factoryAgent;
    }

    /**
     * A null or empty name is rejected. The map is created lazily with capacity 1 under the shared
     * write lock, and a null value is stored as an ordinary entry.
     */
    public void setUserProperty(String name, String value) throws ValidatorException {
        if (name == null || name.length() == 0)
            ExceptionHelper.throwValidator(new Message("invalid user property name"));
        try {
            m_writeLock.acquire();
            try {
                if (m_userProperties == null)
                    m_userProperties = new HashMap(1);
                m_userProperties.put(name, value);
            }
            finally {
                m_writeLock.release();
            }
        } catch (InterruptedException e) {
            ExceptionHelper.throwValidator(e);
        }
    }

    /**
     * Returns null both when the name was never set and when no property has been set at all.
     */
    public String getUserProperty(String name) throws ValidatorException {
        String res = null;
        if (name == null || name.length() == 0)
            ExceptionHelper.throwValidator(new Message("invalid user property name"));
        try {
            m_readLock.acquire();
            try {
                if (m_userProperties != null) {
                    res = (String) (m_userProperties.get(name));
                }
            }
            finally {
                m_readLock.release();
            }
        } catch (InterruptedException e) {
            ExceptionHelper.throwValidator(e);
        }
        return res;
    }

    public void loadFromXML(Reader xml) throws ValidatorException {
        loadFromXML(ValidDomainManager.IBM_NORBEVIA_GLOBAL_DOMAIN, xml);
    }

    public void loadFromXML(String forClient, Reader xml) throws ValidatorException {
        DocumentObject documentObject = null;
        // With schema checking on, the reader is drained into a string once so the XML can be read
        // twice: first by the SchemaValidator, then by the parser. Without it, the reader goes
        // straight to the parser.
        if (m_factoryAgent.documentSchemaChecking()) {
            StringBuffer sb = new StringBuffer(ESTIMATED_XML_SIZE);
            Stream.readerToString(xml, sb);
            String strXML = sb.toString();
            new SchemaValidator().validate(new StringReader(strXML));
            documentObject = documentObjectFromXML(new StringReader(strXML), m_factoryAgent, forClient);
        } else {
            documentObject = documentObjectFromXML(xml, m_factoryAgent, forClient);
        }
        try {
            // The imports run before the document is published, so no reader sees it without them.
            documentObject.runImports();
            m_writeLock.acquire();
            try {
                m_documentObject = documentObject;
            }
            finally {
                m_writeLock.release();
            }
        } catch (InterruptedException e) {
            ExceptionHelper.throwValidator(e);
        }
    }

    public boolean loadFromNamespace(String namespace) throws ValidatorException {
        return loadFromNamespace(ValidDomainManager.IBM_NORBEVIA_GLOBAL_DOMAIN, namespace);
    }

    /**
     * Looks in the cache first and falls back to the factory agent's XML for the namespace. This
     * path does no schema checking. The result is false only when neither source yields a
     * document.
     */
    public boolean loadFromNamespace(String forClient, String namespace) throws ValidatorException {
        boolean res = false;
        // Returns true whenever the cache or an import resolver has the namespace, even if it is
        // already the current object. The write lock is taken only when the reference actually
        // changes.
        DocumentObject documentObject = DocumentObject.loadFromCache(namespace, forClient);
        if (documentObject == null) {
            Reader xml = m_factoryAgent.xmlDocument(namespace);
            if (xml != null) {
                documentObject = documentObjectFromXML(xml, m_factoryAgent, forClient);
                documentObject.runImports();
            }
        }
        if (documentObject != null) {
            boolean update = false;
            try {
                m_readLock.acquire();
                try {
                    // Compares by reference. The read and write locks are taken one after the
                    // other, so the found object is installed even if another thread changed the
                    // field between the two steps.
                    update = m_documentObject != documentObject;
                }
                finally {
                    m_readLock.release();
                }
                if (update) {
                    m_writeLock.acquire();
                    try {
                        m_documentObject = documentObject;
                    }
                    finally {
                        m_writeLock.release();
                    }
                }
            } catch (InterruptedException e) {
                // In the concurrent library used here, a lock not obtained within the timeout is
                // reported as an InterruptedException subclass. It ends up here and is rethrown as
                // a ValidatorException.
                ExceptionHelper.throwValidator(e);
            }
            res = true;
        }
        return res;
    }

    /**
     * An empty or null target id is rejected, because it becomes the HMAC key.
     */
    public String compile(String targetId) throws ValidatorException {
        if (targetId == null || targetId.length() == 0) {
            ExceptionHelper.throwValidator(new Message("invalid target identifier"));
        }
        String res = null;
        byte[] web64Output = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ZipOutputStream zos = null;
        ObjectOutputStream oos = null;
        try {
            if (m_compress) {
                // With compression on, the serialized data goes into a single zip entry named "v".
                // loadFromCompile skips to this first entry.
                zos = new ZipOutputStream(baos);
                zos.putNextEntry(new ZipEntry("v"));
                oos = new ObjectOutputStream(zos);
            } else {
                oos = new ObjectOutputStream(baos);
            }
            m_readLock.acquire();
            try {
                // The document object is written first and the properties second, the order
                // loadFromCompile reads them back in. Either one may be null and is then written
                // as null.
                oos.writeObject(m_documentObject);
                oos.writeObject(m_userProperties);
            }
            finally {
                m_readLock.release();
            }
            // Closing the object stream also closes the zip stream and finishes the entry. This
            // must happen before toByteArray, or the byte array would be incomplete.
            oos.close();

            byte[] bytes = baos.toByteArray();
            web64Output = Web64.encode(bytes);
            // The HMAC covers the raw serialized bytes, not their Web64 form. Its key is the
            // target id's UTF-8 bytes, so loading needs exactly the same id.
            GenericHMACSession ghs = m_camFactory.createGenericHMACSession(targetId.getBytes("UTF-8"));
            byte[] hmac = ghs.protectData(bytes);
            byte[] web64HMAC = Web64.encode(hmac);

            // format: <web64 HMAC>|<web64 serialized document>
            StringBuffer buf = new StringBuffer(web64Output.length + web64HMAC.length + 2);
            // The HMAC text comes first, so loadFromCompile can split the string at the first
            // separator.
            buf.append(new String(web64HMAC, "UTF-8")).append(HMAC_SEPARATOR).append(new String(web64Output, "UTF-8"));

            res = buf.toString();
            // The target id is remembered so that a later failed check can be retried against each
            // cached id for diagnosis.
            if (m_factoryAgent.cacheTargetIds()) {
                m_factoryAgent.targetIds().add(targetId);
            }
        } catch (Exception e) {
            ExceptionHelper.throwValidator(e);
        }
        return res;
    }

    /**
     * Problems with the string's structure are reported as ValidatorExceptions. Bad Web64 and an
     * HMAC mismatch are reported as VerifyExceptions.
     */
    public void loadFromCompile(String targetId, String compiledDoc) throws ValidatorException, VerifyException {
        if (targetId == null || targetId.length() == 0) {
            ExceptionHelper.throwValidator(new Message("invalid target identifier"));
        }
        try {
            // Only the first separator matters. For "abc|de|f" the HMAC text is "abc" and the
            // input is "de|f".
            int hmacPos = compiledDoc.indexOf(HMAC_SEPARATOR);
            if (hmacPos == -1) {
                ExceptionHelper.throwValidator(new Message("HMAC separator not found",

                "expected HMAC separator", String.valueOf(HMAC_SEPARATOR)));
            }

            String hmac = compiledDoc.substring(0, hmacPos);
            if (hmac.length() == 0) {
                ExceptionHelper.throwValidator(new Message("invalid empty HMAC"));
            }
            byte[] byteHMAC = hmac.getBytes("UTF-8");
            byte[] web64DecodedHMAC = null;
            try {
                web64DecodedHMAC = Web64.decode(byteHMAC);
            } catch (ValidatorException e) {
                ExceptionHelper.throwVerify(e,

                new Message("load from compile failed because of invalid web64 encoded HMAC", "HMAC", hmac));
            }

            String input = compiledDoc.substring(hmacPos + 1);
            if (input.length() == 0) {
                ExceptionHelper.throwValidator(new Message("invalid empty input"));
            }

            byte[] byteInput = input.getBytes("UTF-8");
            byte[] web64DecodedInput = null;
            try {
                web64DecodedInput = Web64.decode(byteInput);
            } catch (ValidatorException e) {
                ExceptionHelper.throwVerify(e,

                new Message("load from compile failed because of invalid web64 encoded input", "input", input));
            }

            // Verifies the decoded HMAC against the decoded payload, with the key built from the
            // target id the same way compile builds it.
            GenericHMACSession ghs = m_camFactory.createGenericHMACSession(targetId.getBytes("UTF-8"));
            if (ghs.verifyData(web64DecodedHMAC, web64DecodedInput) == false) {
                Messages messages = new Messages(new Message("compiled document HMAC verify failed", "HMAC", hmac, "input", input));

                // Runs only when more than one target id is cached. The same session is re-keyed
                // with each other cached id via setPassword, and each result is listed. For
                // example, if ids A, B and C are cached and A fails, B and C are each reported as
                // verified or failed. The load itself still fails.
                if (m_factoryAgent.cacheTargetIds() && m_factoryAgent.targetIds().size() > 1) {
                    messages.add(new Message("alternate target id verification for debugging purpose"));
                    Messages messages2 = new Messages();
                    Iterator i = m_factoryAgent.targetIds().iterator();
                    String t = null;
                    while (i.hasNext()) {
                        t = (String) (i.next());
                        if (t.equals(targetId) == false) {
                            ghs.setPassword(t.getBytes("UTF-8"));
                            if (ghs.verifyData(web64DecodedHMAC, web64DecodedInput)) {
                                messages2.add(new Message("successfully verified", "target id", t));
                            } else {
                                messages2.add(new Message("failed to verified", "target id", t));
                            }
                        }
                    }
                    messages.addChild(messages2);
                }
                ExceptionHelper.throwVerify(messages);
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(web64DecodedInput);
            ZipInputStream zis = null;
            ObjectInputStream ois = null;
            // Uses the current m_compress. getNextEntry moves to the "v" entry before object
            // reading starts.
            if (m_compress) {
                zis = new ZipInputStream(bais);
                zis.getNextEntry();
                ois = new ObjectInputStream(zis);
            } else {
                ois = new ObjectInputStream(bais);
            }
            // Deserialization runs under the write lock, so readers never see the new object
            // without its properties, its factory agent or its imports.
            m_writeLock.acquire();
            try {
                m_documentObject = (DocumentObject) ois.readObject();
                m_userProperties = (Map) ois.readObject();
                ois.close();
                if (m_documentObject != null) {
                    // The instance's own factory agent is attached before the imports run.
                    m_documentObject.setFactoryAgent(m_factoryAgent);
                    m_documentObject.runImports();
                }
            }
            finally {
                m_writeLock.release();
            }
        } catch (VerifyException e) {
            throw e;
        } catch (Exception e) {
            ExceptionHelper.throwValidator(e);
        }
    }

    /**
     * Needs a document loaded beforehand, since the field stays null until a load succeeds.
     */
    public void prepare(IParameterUpdater paramUpdater) throws ValidatorException {
        try {
            m_readLock.acquire();
            try {
                m_documentObject.prepare(paramUpdater);
            }
            finally {
                m_readLock.release();
            }
        } catch (InterruptedException e) {
            ExceptionHelper.throwValidator(e);
        }
    }

    public void verify(IParameterUpdater paramUpdater, IVerifyAgent verifyAgent) throws VerifyException, ValidatorException {
        try {
            m_readLock.acquire();
            try {
                m_documentObject.verify(paramUpdater, verifyAgent);
            }
            finally {
                m_readLock.release();
            }
        } catch (InterruptedException e) {
            ExceptionHelper.throwValidator(e);
        }
    }

    public String asJavaScript() throws ValidatorException {
        String res = null;
        try {
            m_readLock.acquire();
            try {
                res = m_documentObject.asJavaScript();
            }
            finally {
                m_readLock.release();
            }
        } catch (Exception e) {
            ExceptionHelper.throwValidator(e);
        }
        return res;

    }

    /**
     * The null-document check runs before the read lock is taken. Under the lock, the result is
     * true only when getParameterFromName finds a parameter with that name.
     */
    public boolean isParameter(String parameterName) throws ValidatorException {
        if (parameterName == null || parameterName.length() == 0)
            ExceptionHelper.throwValidator(new Message("invalid user property name"));
        if (m_documentObject == null)
            ExceptionHelper.throwValidator(new Message("documentObject undefined"));
        Parameter res = null;
        try {
            m_readLock.acquire();
            try {
                res = m_documentObject.getParameterFromName(parameterName);
            }
            finally {
                m_readLock.release();
            }
        } catch (Exception e) {
            ExceptionHelper.throwValidator(e);
        }
        if (res != null)
            return true;

        return false;

    }

}
