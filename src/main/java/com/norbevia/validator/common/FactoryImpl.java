/*
 * Concrete factory that keeps per-instance switches and import resolvers, runs a one-time,
 * process-wide setup of logging, the CAM factory and the document classes, and creates documents
 * and verify sessions. Each document gets the factory itself as its IFactoryAgent, through which
 * it can read the switches, share the target-id set and resolve namespaces. The constructor calls
 * initializeStatics first, so the static setup is done before any DocumentImpl is built.
 */
package com.norbevia.validator.common;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.validator.api.Document;
import com.norbevia.validator.api.IImportResolver;
import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.api.ValidatorFactory;
import com.norbevia.validator.api.VerifySession;
import com.norbevia.validator.document.DocumentImpl;
import com.norbevia.validator.document.DocumentObject;
import com.norbevia.validator.document.Parameter;
import com.norbevia.validator.document.Rule;
import com.norbevia.validator.document.Sign;
import com.norbevia.validator.document.Type;
import com.norbevia.validator.util.SchemaValidator;

import java.io.Reader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FactoryImpl extends ValidatorFactory implements IFactoryAgent
{
    /**
     * Shared by all factory instances; set only after every static initializer has succeeded.
     */
    private static boolean m_initialized = false;
    private static final String CAM_INIT_PARAM =
        "<initializeDocument><serviceID>validator</serviceID></initializeDocument>";

    private boolean             m_mandatoryRules            = false;
    private boolean             m_cacheTargetIds            = false;
    private boolean             m_documentSchemaChecking    = false;
    /**
     * Synchronized wrappers make single calls atomic, but iteration still needs the explicit lock
     * on the list that xmlDocument takes.
     */
    private List                m_importResolvers           = Collections.synchronizedList(new LinkedList());
    /**
     * Returned by reference from targetIds, so all callers share this one set.
     */
    private Set                 m_targetIds                 = Collections.synchronizedSet(new HashSet());

    public void put(
        int     property,
        boolean value) throws ValidatorException
    {
        // Rejects ordinals outside 0 to 2 before the switch, so the default branch is never
        // reached; for example, put(3, true) throws with the detail "property: 3".
        if(property < PROP_BOOL_MANDATORY_RULES || property > PROP_BOOL_DOCUMENT_SCHEMA_CHECKING)
        {
            ExceptionHelper.throwValidator(new Message("invalid property", "property", String.valueOf(property)));
        }

        switch(property)
        {
            case(PROP_BOOL_MANDATORY_RULES):
                m_mandatoryRules = value;
                break;
            case(PROP_BOOL_CACHE_TARGET_IDS_FOR_HMAC_FAILURE_DETAILS):
                m_cacheTargetIds = value;
                break;
            case(PROP_BOOL_DOCUMENT_SCHEMA_CHECKING):
                m_documentSchemaChecking = value;
                break;
            default:
                break;
        }
    }
    
    /**
     * Synchronized on the class, so concurrent first constructions run the setup only once. If a
     * step throws, the flag stays false and the next construction repeats the whole sequence,
     * Log.initialize included. The CAM factory is initialized before DocumentImpl and Sign receive
     * it.
     */
    static synchronized public void initializeStatics() throws ValidatorException
    {
        // If not already initialized perform the one time initialization of the required
        // static classes.
        if (!m_initialized)
        {
            Log.initialize();
            
            CAMFactory camFactory = new CAMFactory();
            
            try
            {
                camFactory.initialize(CAM_INIT_PARAM.getBytes("UTF-8"));
            }
            catch (Exception e)
            {
                ExceptionHelper.throwValidator(e, new Message("CAM factory initialize failed"));
            }
                            
            DocumentImpl.initialize(camFactory);
            DocumentObject.initialize();
            Type.initialize();
            Parameter.initialize();
            Rule.initialize();
            Sign.initialize(camFactory);
            SchemaValidator.initialize();
            
            m_initialized = true;
        }
    }
    
    public FactoryImpl() throws ValidatorException
    {
        initializeStatics();
    }
    
    public Document createDocument() throws ValidatorException
    {
        return new DocumentImpl(this);
    }

    public void addImportResolver(
        IImportResolver importResolver) throws ValidatorException
    {
        if(importResolver == null)
        {
            ExceptionHelper.throwValidator(new Message("null import resolver not allowed"));
        }
        m_importResolvers.add(importResolver);
    }

    /**
     * Asks each registered resolver in registration order and returns the first non-null Reader.
     * With no resolvers or no match, it returns null. Holding the list's lock keeps additions out
     * during the scan.
     */
    public Reader xmlDocument(
        String namespace)
    {
        Reader result = null;
        boolean done = false;
        IImportResolver ir = null;

        synchronized(m_importResolvers)
        {
            Iterator i = m_importResolvers.iterator();
    
            while(!done && i.hasNext())
            {
                ir = (IImportResolver)i.next();
                result = ir.xmlDocument(namespace);
                if(result != null)
                {
                    done = true;
                }
            }
        }
        return result;
    }

    public boolean mandatoryRules()
    {
        return m_mandatoryRules;
    }

    public boolean cacheTargetIds()
    {
        return m_cacheTargetIds;
    }

    public Set targetIds()
    {
        return m_targetIds;
    }
    
    public VerifySession createVerifySession(
        Document    document) throws ValidatorException
    {
        // The session is built from the document; this factory is not passed to it.
        return new VerifySessionImpl(document);
    }
    
    public boolean documentSchemaChecking()
    {
        return m_documentSchemaChecking;
    }
}
