package com.norbevia.validator.document;

import com.norbevia.validator.api.Document;
import com.norbevia.validator.api.IParameter;
import com.norbevia.validator.api.IParameterUpdater;
import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.api.VerifyException;
import com.norbevia.validator.common.ExceptionHelper;
import com.norbevia.validator.common.IFactoryAgent;
import com.norbevia.validator.common.IVerifyAgent;
import com.norbevia.validator.common.Log;
import com.norbevia.validator.common.Message;
import com.norbevia.validator.common.Messages;
import com.norbevia.validator.util.BooleanHolder;
import com.norbevia.validator.util.Miscellaneous;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Object representing a specification file.
 */
public class DocumentObject implements IDocAgent, Serializable 
{
	/**
	 * Changing this value makes previously serialized documents fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 731799801480284773L;

  public static final String RULE_TRUE = "true";
  public static final String RULE_FALSE = "false";

  /** Name of the namespace attribute of the document */
  private static final String ATTRIBUTE_NAMESPACE = "namespace";

  private static final String ELEMENT_VALIDATOR = "validator";

  private static final String ELEMENT_IMPORT = "import";
  private static final byte ELEMENT_ID_IMPORT = 0;

  private static final String ELEMENT_PATTERN_DEF = "patternDef";
  private static final byte ELEMENT_ID_PATTERN_DEF = 1;

  private static final String ELEMENT_RULE_DEF = "ruleDef";
  private static final byte ELEMENT_ID_RULE_DEF = 2;

  private static final String ELEMENT_GLOBAL = "global";
  private static final byte ELEMENT_ID_GLOBAL = 3;

  private static final String ELEMENT_PARAMETER = "parameter";
  private static final byte ELEMENT_ID_PARAMETER = 4;

  /**
   * Filled only by initialize(). Until initialize() has run, every child element of a document is
   * rejected as an invalid validator document child.
   */
  private static Map m_elementToId = new HashMap();
	  
	/** Static maps of all references with a namespace */
	private static VerifierDoubleMap m_staticVerifiers = new VerifierDoubleMap();

  /** Map of namespaces to DocumentObject objects */
  private static Map m_documentMap = Collections.synchronizedMap(new HashMap());

  /** Map of parameter names to parameter objects */
	private Map m_nameParameters = null;

  /** List of parameter objects to check name pattern */
	private List m_namePatternParameters = null;

  /** Map of ref id to verifier definitions */
	private Map m_definitions = null;

  /** List of objects for global children */
  private List m_globals = null;

	/** List of objects for import children */
	private List m_imports = null;

  /** Namespace of document */ 
  private String m_namespace = null;

  public transient boolean m_mandatoryRules = false;

  private transient boolean m_skipValidation = false;

  /** list of imported document that has parameters */
  private transient List m_importedParamDocs = 
    Collections.synchronizedList(new LinkedList());

  private transient IFactoryAgent m_factoryAgent = null;

  /** cache for parameter by name */
  private transient Map m_parameterFromNameCache =
    Collections.synchronizedMap(new HashMap());

  /** current index for JavaScript function name for parameter name
   *  creation */
  private transient int m_jsParamNameFunctionIndex = 0;

  /** current index for JavaScript function name for global
   *  creation */
  private transient int m_jsGlobalFunctionIndex = 0;

  private transient String m_asJavaScript = new String();

	//--------------------------------------------------------------------------------
	//	 public methods
	//--------------------------------------------------------------------------------

  public static void initialize()
  {
    // Must run once before any document is parsed, because the parsing constructor looks up every
    // child element name here.
    m_elementToId.put(ELEMENT_IMPORT, new Byte(ELEMENT_ID_IMPORT));
    m_elementToId.put(ELEMENT_PATTERN_DEF, new Byte(ELEMENT_ID_PATTERN_DEF));
    m_elementToId.put(ELEMENT_RULE_DEF, new Byte(ELEMENT_ID_RULE_DEF));
    m_elementToId.put(ELEMENT_GLOBAL, new Byte(ELEMENT_ID_GLOBAL));
    m_elementToId.put(ELEMENT_PARAMETER, new Byte(ELEMENT_ID_PARAMETER));

    // add document object to avoid load when unknown namespace is used
    DocumentObject document = new DocumentObject(Document.NAMESPACE_ANY_PARAMETER);
    // This document is registered without parsing. It is marked so that verify() accepts every
    // parameter and asJavaScript() emits no rules. readObject recognizes the same namespace and
    // sets the flag again.
    document.m_skipValidation = true;
    m_documentMap.put(document.m_namespace, document);
  }

	/**
	 * Loads the definition associated with a refId.
	 * 
	 * @param refId reference id of object to load  
	 * @param docAgent document agent to use 
 	 * @exception	ValidatorException	could be invalid parameters, un-parsable
 	 * 					regex, etc. 
	 */
	public static IVerifier verifier(RefId refId, IDocAgent docAgent) 
		throws ValidatorException
	{
		IVerifier verifier = null;
		
		if (refId.namespace() == null)
		{
			verifier = docAgent.definition(refId);
		}
		else
		{
			BooleanHolder namespaceFound = new BooleanHolder();
			// namespaceFound separates two cases: the namespace is cached but lacks this id, or
			// the namespace was never loaded. Only the second case triggers a load, so a loaded
			// namespace is never reloaded just because one id is missing from it.
			verifier = m_staticVerifiers.get(refId, namespaceFound);
			
			if (verifier == null && !namespaceFound.value)
			{
        // namespace not found in cache -> load it
        importNamespace(refId.namespace(), docAgent, false);
				// The lookup is repeated after the import because importNamespace fills the static
				// verifier map as a side effect of parsing. If the id is still absent, the error
				// below is raised.
				verifier = m_staticVerifiers.get(refId);
			}
		}
		
		if (verifier == null)
		{
			Messages messages = new Messages(new Message("reference cannot be resolved"));
			messages.addChild(refId.description());
			ExceptionHelper.throwValidator(messages);
		}
		
		return verifier;
	}

  /**
   * Optimized loading method to only load a XML spec file once per namespace.
   * 
	 * @param sr XML stream reader that points at first child of document
   * @param factoryAgent agent that validating process
	 * @exception	ParserException	invalid xml; incomplete document, etc.
 	 * @exception	ValidatorException	could be invalid parameters, un-parsable
 	 * 					regex, etc. 
   */
	public static DocumentObject loadFromCacheOrXML(XMLStreamReader sr, IFactoryAgent factoryAgent, String clientName)
		throws XMLStreamException, ParserException, ValidatorException
	{
		DocumentObject document = null;

    if (false == StreamReaderHelper.moveToNextSibling(sr, ELEMENT_VALIDATOR))
    {
		  throw new ParserException(new Message("no root validator element found"));
    }

		// The attribute may be absent. A null or empty namespace never matches the cache, so such
		// a document is parsed on every call.
		String namespace = sr.getAttributeValue(null, ATTRIBUTE_NAMESPACE);

		// On a cache hit the rest of the stream is not read, and the factoryAgent passed in is not
		// applied to the cached document.
		document = loadFromCache(namespace, clientName);

    if (document == null)
    {
  		document = new DocumentObject(sr, namespace, factoryAgent, clientName);
    }
		
		return document;
	}

  /**
	 * @exception	ValidatorException	could be invalid parameters, un-parsable
 	 * 					regex, etc. 
   */
  private DocumentObject(XMLStreamReader sr, String namespace, 
    IFactoryAgent factoryAgent, String clientName)
		throws ParserException, XMLStreamException, ValidatorException  
  {
    m_namespace = namespace;

    String elementName = null;
    Byte b = null;

		// Each child element is dispatched by its local name. Unknown names stop parsing with a
		// ParserException.
		while (StreamReaderHelper.moveToNextSibling(sr))
		{
			elementName = sr.getLocalName();
			
			b = (Byte)m_elementToId.get(elementName);
			
			if (b == null)
			{
				throw new ParserException(new Message("invalid validator document child", "name", elementName));
			}

			switch (b.byteValue())
      {
        case ELEMENT_ID_IMPORT:
         	readImport(sr);
          break;

        case ELEMENT_ID_PATTERN_DEF:
         	readPatternDef(sr);
          break;

        case ELEMENT_ID_RULE_DEF:
         	readRuleDef(sr, clientName);
          break;

        case ELEMENT_ID_GLOBAL:
         	readGlobal(sr);
          break;

        case ELEMENT_ID_PARAMETER:
         	readParameter(sr, clientName);
          break;

        // Not reachable: m_elementToId holds only the five ids handled above.
        default:
      }
    }

    // This runs after all children are read. setFactoryAgent dereferences the agent, so a null
    // agent fails here with a NullPointerException.
    setFactoryAgent(factoryAgent);

    if (m_namespace != null)
    {
		  // Registration comes last, so a document whose parsing throws is never cached. An
		  // existing entry for the same namespace is replaced. An empty namespace is stored but is
		  // never read back by loadFromCache.
		  m_documentMap.put(m_namespace, this);
    }
   
  }

  /**
   * @param namespace namespace associated with this element
   */
	public DocumentObject(String namespace)
  {
    m_namespace = namespace;
  }

  /**
   * @param namespace namespace associated with this element
   */
	public static DocumentObject loadFromCache(String namespace, String clientName)
  {
		DocumentObject document = null;
    // Null and empty namespaces always miss the cache.
    if (namespace != null && namespace.length() > 0)
		{
			document = (DocumentObject)m_documentMap.get(namespace);
		}
		
		return document;
  }

  public void setFactoryAgent(IFactoryAgent factoryAgent)
  {
    m_factoryAgent = factoryAgent;
    // This flag is reset to false on deserialization and stays false until this method is called
    // again.
    m_mandatoryRules = factoryAgent.mandatoryRules();
  }
	
	/**
	 * @serialData namespace, parameters, concrete parameter definitions...
	 */
	private void writeObject(ObjectOutputStream oos) 
		throws IOException
	{
		oos.defaultWriteObject();
		
		// Namespaced definitions live in the shared static map rather than in instance fields, so
		// they must be written explicitly. The map is written only when a namespace is set, and
		// readObject reads it back under the same condition; the two must stay in the same order.
		if (m_namespace != null)
		{
			Map m = m_staticVerifiers.childMap(m_namespace);
			oos.writeObject(m);
		}
	}
	
	/**
	 *	@serialData namespace, parameters, concrete parameter definitions...
	 */
	private void readObject(ObjectInputStream ois)
 		throws IOException, ClassNotFoundException, ValidatorException
	{
		ois.defaultReadObject();
		if (m_namespace != null)
		{
			// restore the static verifiers of this namespace
			Map m = (Map)ois.readObject();
			if (m != null)
			{
				// This merges into the process-wide map, so every document of this namespace sees
				// the restored definitions.
				m_staticVerifiers.putAll(m_namespace, m);
			}
			// check if skip validation is needed
      if (m_namespace.equals(Document.NAMESPACE_ANY_PARAMETER))
      {
        m_skipValidation = true;
      }
		}

    // re init all var that are not Serializale or transient 
    m_mandatoryRules = false; // will be set by setFactoryAgent
    // Field initializers do not run during deserialization, so transient fields would otherwise be
    // null. The imported document list stays empty until runImports is called again. The
    // JavaScript function indexes restart at 0.
    m_importedParamDocs = 
      Collections.synchronizedList(new LinkedList());
    m_factoryAgent = null;
    m_parameterFromNameCache = Collections.synchronizedMap(new HashMap());
    m_asJavaScript = new String();
	}

  /**
	 * @exception	ValidatorException	could be invalid parameters, un-parsable
 	 * 					regex, etc. 
   */
	void readImport(XMLStreamReader sr)
		throws XMLStreamException, ParserException, ValidatorException
	{
    Import imprt = new Import(sr);

    if (null == m_imports)
    {
      m_imports = new LinkedList();
    }

    m_imports.add(imprt);
	}

  private void addDefinition(RefId refId, Definition definition)
  {
    if (null == m_definitions)
    {
      m_definitions = new HashMap();
    }

    // Unnamespaced definitions stay with this instance and are found through definition().
    // Namespaced ones go to the static map and are found through verifier(). definition()
    // therefore returns null for every id of a namespaced document.
    if (null == m_namespace)
    {
  	  m_definitions.put(refId, definition);
    }
    else
    {
      // in case of namespace, the list are separated by namespace
      m_staticVerifiers.put(refId, definition);
    }
  }
  
	/**
	 * @exception	ValidatorException	could be invalid parameters, un-parsable
 	 * 					regex, etc. 
   */
	void readPatternDef(XMLStreamReader sr)
		throws XMLStreamException, ParserException, ValidatorException
	{
		PatternDef pd = new PatternDef(sr, m_namespace, m_factoryAgent);
    RefId refId = pd.refId();
		addDefinition(refId, pd);
	}

	/**
	 * @exception	ValidatorException	could be invalid parameters, un-parsable
 	 * 					regex, etc. 
   */
	RuleDef readRuleDef(XMLStreamReader sr, String clientName)
		throws XMLStreamException, ParserException, ValidatorException
	{
		RuleDef rd = new RuleDef(sr, m_namespace, m_factoryAgent, clientName);
    RefId refId = rd.refId();
		addDefinition(refId, rd);
		return rd;
	}

	/**
	 * @exception	ValidatorException	could be invalid parameters, un-parsable
 	 * 					regex, etc. 
   */
	void readGlobal(XMLStreamReader sr)
		throws XMLStreamException, ParserException, ValidatorException
	{
    Global g = null;

    if (null == m_globals)
    {
      m_globals = new LinkedList();
    }

		// hold reference to global
		g = new Global(sr, m_namespace);
    m_globals.add(g);
	}

	/**
	 * @exception	ValidatorException	could be invalid parameters, un-parsable
 	 * 					regex, etc. 
   */
	void readParameter(XMLStreamReader sr, String clientName)
		throws XMLStreamException, ParserException, ValidatorException
	{
		Parameter p = new Parameter(sr, m_namespace, clientName);

    // separate parameter using pattern name from the other
    if (p.usesNamePattern())
    {
      if (null == m_namePatternParameters)
      {
        m_namePatternParameters = new LinkedList();
      }

		  m_namePatternParameters.add(p);
    }
    else
    {
      if (null == m_nameParameters)
      {
        m_nameParameters = new HashMap();
      }

      String name = p.name();
      // Only plain parameter names must be unique within a document. Name-pattern parameters are
      // not checked for duplicates; the first match in document order wins.
      if (m_nameParameters.get(name) != null)
		  {
			  throw new ParserException(new Message("parameter name is not unique", "name", name));
		  }

		  m_nameParameters.put(name, p);
    }
	}

  /**
   * Used by verifier and runImports
   */
  private static DocumentObject importNamespace(String namespace, IDocAgent docAgent, boolean parameter)
    throws ValidatorException
  {
    DocumentObject document = (DocumentObject)m_documentMap.get(namespace);

		if (document == null)
		{
			// This uses the factory agent of docAgent, so that agent must be set before any import
			// that is not already cached.
			Reader r = docAgent.factoryAgent().xmlDocument(namespace);

      if (r == null)
      {
        ExceptionHelper.throwValidator(new Message("import namespace failed - null reader from import resolvers", "namespace", namespace));
      }

      document = DocumentImpl.documentObjectFromXML(r, docAgent.factoryAgent());
			// The loaded document is stored under the requested namespace. Its constructor also
			// stores it under the namespace attribute it declares.
			m_documentMap.put(namespace, document);

      // Nested imports run immediately only for parameter imports. For a document that is already
      // cached, nothing runs again.
      if (parameter)
      {
        // we need to run any import for each new parameter doc loaded.
        // if import is normal, import will be run later by caller
        document.runImports();
      }
		}

    return document;
  }

	/** Run all the imports for the document.
   * @exception ValidatorException Any validator error
   */
  public void runImports()
    throws ValidatorException
  {
    if (null != m_imports)
    {
		  Iterator i = m_imports.iterator();
      Import imprt = null;
      boolean parameter = true;
      String namespace = null;
      DocumentObject document = null;

		  while (i.hasNext())
		  {
        imprt = (Import)i.next();
        parameter = imprt.parameter();
        namespace = imprt.namespace();

        // This document acts as the agent, so setFactoryAgent must have run before this call.
        document = importNamespace(namespace, this, parameter);

        if (parameter)
        {
          synchronized(m_importedParamDocs)
          {
            // Only parameter imports are searched for parameters and globals. Nothing checks for
            // duplicates, so calling runImports twice lists each document twice.
            m_importedParamDocs.add(document);
          }
        }
      }
    }
  }


  /**
   * Used by verify
   * @param value text to validate against all the global defined in this namespace
   * @param messages message list to add any failure to
   * @param failureVerifier list the failed verifiers are added to
   */
  private boolean verifyGlobals(String value, Messages messages, List failureVerifier)
    throws ValidatorException
  {
    boolean valid = true;

    if (m_globals != null)
		  {
			  Iterator globalsIterator = null;

			  globalsIterator = m_globals.iterator();

			  Global g = null;

			  // Checking stops at the first failing global, and only that global is recorded as
			  // the failure.
			  while (valid && globalsIterator.hasNext())
			  {
				  // get global and verify
				  g = (Global)globalsIterator.next();
				  if (g.verify(value, messages, this, 0, null) == false)
				  {
            synchronized(failureVerifier)
            {
					    failureVerifier.add(g);
            }
					  valid = false;
				  }
			}
		}

    return valid;
  }

  /**
   * Used by verify
   * @param visited Set used to not verify globals in an imported document more of one time.
   */
  private static boolean verifyGlobalsInDocs(List documents, String value, Messages messages, List failureVerifier, Set visited)
    throws ValidatorException
  {
    synchronized(visited)
    {
      visited.add(documents);
    }

    boolean valid = true;

		Iterator i = documents.iterator();
    DocumentObject document = null;

		while (valid && i.hasNext())
		{
      document = (DocumentObject)i.next();

      valid = document.verifyGlobals(value, messages, failureVerifier);

      // go on into the documents this one imports
      if (valid)
      {
        if (document.m_importedParamDocs != null && !visited.contains(document.m_importedParamDocs))
        {
          valid = verifyGlobalsInDocs(document.m_importedParamDocs, value, messages, failureVerifier, visited);
        }
      }
    }

    return valid;
  }

  /**
   * used by getParameterFromName
   */
  private Parameter matchParamName(String paramName)
  {
    Parameter parameter = null;

    if (m_nameParameters != null)
    {
			parameter = (Parameter)m_nameParameters.get(paramName);
		}

    return parameter;
  }

  /**
   * used by getParameterFromName
   */
  private static Parameter matchParamNameInDocs(List documents, String paramName, Set visited)
    throws ValidatorException
  {
    synchronized(visited)
    {
		  visited.add(documents);
    }

    Parameter parameter = null;
    Iterator i = documents.iterator();
    DocumentObject document = null;

		while (parameter == null && i.hasNext())
		{
      document = (DocumentObject)i.next();

      parameter = document.matchParamName(paramName);

      // go on into the documents this one imports
      if (parameter == null)
      {
        if (document.m_importedParamDocs != null && !visited.contains(document.m_importedParamDocs))
        {
          parameter = matchParamNameInDocs(document.m_importedParamDocs, paramName, visited);
        }
      }
		}

    return parameter;
  }

  private Parameter matchParamNamePattern(String paramName)
    throws ValidatorException
  {
    Parameter result = null;

    Parameter p = null;

    // now check matching with parameter name pattern
    if (m_namePatternParameters != null)
    {
			Iterator i = m_namePatternParameters.iterator();
			while (result == null && i.hasNext())
			{
				p = (Parameter)i.next();
				if (p.checkForName(paramName, this))
				{
					// match
					result = p;
				}
			}
		}

    return result;
  }

  private static Parameter matchParamNamePatternInDocs(List documents, String paramName, Set visited)
    throws ValidatorException
  {
    synchronized(visited)
    {
      visited.add(documents);
    }

    Parameter parameter = null;
    Iterator i = documents.iterator();
    DocumentObject document = null;

		while (parameter == null && i.hasNext())
		{
      document = (DocumentObject)i.next();

      parameter = document.matchParamNamePattern(paramName);

      // go on into the documents this one imports
      if (parameter == null)
      {
        if (document.m_importedParamDocs != null && !visited.contains(document.m_importedParamDocs))
        {
          parameter = matchParamNamePatternInDocs(document.m_importedParamDocs, paramName, visited);
        }
      }
		}

    return parameter;
  }

  /**
   * check and find parameter from its name
   * @param name name of the parameter
	 * @exception	ValidatorException	could be invalid parameters, un-parsable
 	 * 					regex, etc. 
   */
  protected Parameter getParameterFromName(String name)
    throws ValidatorException
  {
    if (name == null)
    {
      ExceptionHelper.throwValidator(new Message("invalid null parameter name"));
    }

		// Lookup order: an exact name here, an exact name in imported documents, a pattern here,
		// then a pattern in imported documents. An exact name in an import therefore beats a
		// pattern in this document. Only hits are cached, so misses are searched again on every
		// call, and a cached hit is never replaced later.
		Parameter parameterObject = (Parameter) 
      m_parameterFromNameCache.get(name);

    if (parameterObject == null)
		{
      parameterObject = matchParamName(name);

			if (parameterObject == null)
			{
				// try import list
				if (m_importedParamDocs != null)
        {
          parameterObject = matchParamNameInDocs(m_importedParamDocs, name, 
            Collections.synchronizedSet(new HashSet()));
        }

        if (parameterObject == null)
        {
          // check for name patterns in this doc
				  parameterObject = matchParamNamePattern(name);

          if (parameterObject == null)
          {
				    // try import list
				    if (m_importedParamDocs != null)
            {
              parameterObject = matchParamNamePatternInDocs(
                m_importedParamDocs, name, 
                Collections.synchronizedSet(new HashSet()));
            }            
          }
        }
			}
		
      if (parameterObject != null)
  		{
        m_parameterFromNameCache.put(name, parameterObject);
      }
		}

    return parameterObject;
  }

  /**
   * Allow to prepare (i.e. create digests) values based on parameters.
   * @param paramUpdater Parameter updater for the list of all parameters and
   * values.
   */
	protected void prepare(IParameterUpdater paramUpdater)
  	throws ValidatorException 
  {
    IParameter parameter = null;
    String paramName = null;
		String[] values = null;

    while (paramUpdater.hasNext())
		{
      parameter = paramUpdater.next();
      paramName = parameter.name();
			// Parameters with no matching rule pass through unchanged.
			Parameter paramObject = getParameterFromName(paramName);

			if (paramObject != null)
			{
        values = parameter.values();

				if (values == null)
				{
					ExceptionHelper.throwValidator(new Message("invalid null values in prepare"));
				}

        String[] modifiedValues = paramObject.sign(values);

        // A null result from sign means the values are left as they are.
        if (modifiedValues != null)
        {
          // values changed - update them
          parameter.setValues(modifiedValues);
        }
      }
    }
  }

  /**
   * Verifies all parameters and their values against the rules of the document.
	 */
	protected void verify(IParameterUpdater paramUpdater, IVerifyAgent verifyAgent)
		throws VerifyException, ValidatorException
	{
    // True only for the preregistered any-parameter document, which accepts every parameter.
    if (false == m_skipValidation)
    {
		  boolean valid = true;
		  Messages failureDetails = new Messages();

      IParameter parameter = null;
		  String paramName = null;

      boolean unknownParameterFailure = false;

      List failureVerifier = Collections.synchronizedList(new ArrayList());

      while (paramUpdater.hasNext())
  		{
        unknownParameterFailure = false;

        parameter = paramUpdater.next();
        paramName = parameter.name();

        // An empty name is rejected in the same way as a null one.
        if (paramName == null || paramName.length() == 0)
			  {
				  ExceptionHelper.throwValidator(new Message("null or empty parameter name is not valid"));
			  }

			  // get parameter object in cache (based on the parameter name). 
			  // May return a parameter verifier for this param in case the 
        // parameter is in a definition of the spec
			  Parameter paramObject = getParameterFromName(paramName);
  			
			  boolean skipParam = false;

			  if (paramObject == null)
			  {
          // Ignoring unknown parameters takes precedence over mandatory rules.
          if (verifyAgent.ignoreUnknownParameters())
          {
            skipParam = true;
          }
          else if (m_mandatoryRules)
          {
				    valid = false;
        		failureDetails.add(
              new Message("mandatory rules enable - parameter without a rule"));
        		unknownParameterFailure = true;
          }
          else
          {
            // Without mandatory rules, an unknown parameter is only logged and skipped.
            skipParam = true;
        		
            Log.warn(
  			      new Message("unknown parameter", 
              "parameter name", paramName,
              "values", Miscellaneous.arrayToString(parameter.values())));
          }
			  }

			  boolean skipGlobal = paramObject != null && paramObject.skipGlobal();

        String[] values = parameter.values();

  			// Once valid is false, the block below throws, so verification ends at the first
  			// failing parameter.
  			if (skipParam == false && valid)
			  {
          if (values == null || values.length == 0)
          {
						ExceptionHelper.throwValidator(
				    		new Message("null or empty value array received for parameter name", 
				    					"parameter name", paramName));
          }

          String value = null;
          StringBuffer modifiedValue = null;
          for (int i = 0; i < values.length && valid; ++i)
          {
	  			  value = values[i];

	  				if (value == null)
	  				{
	  					// A null value is verified as the empty string.
	  					value = "";
	  				}

            boolean signed = paramObject.signed();

            if (signed)
            {
              if (modifiedValue == null)
      			  {
                // The buffer is allocated once and cleared between values. It stays null for
                // unsigned parameters, which tells verify not to produce a signed form.
                modifiedValue = new StringBuffer(value.length());
              }
              else
              {
                modifiedValue.setLength(0);
              }
			      }
			      else
			      {
			        modifiedValue = null;
			      }

            valid = paramObject.verify(value, failureDetails, this, 0, modifiedValue); 

            if (valid == false)
			      {
              synchronized(failureVerifier)
              {
					      failureVerifier.add(paramObject);
              }
			      }

            if (valid && signed)
  				  {
              // update values
              String[] strArray = new String[1];
              strArray[0] = modifiedValue.toString();
              // This replaces the parameter's whole value array with one element holding the
              // signed form of the current value.
              parameter.setValues(strArray);
            }

              // check globals
			      if (valid && skipGlobal == false)
			      {
							// main namespace
							if (verifyGlobals(value, failureDetails, failureVerifier))
							{
								// imported namespaces
					  		if (m_importedParamDocs != null &&
                   !verifyGlobalsInDocs(m_importedParamDocs, value, failureDetails, failureVerifier,
                     Collections.synchronizedSet(new HashSet())))
								{
									valid = false;
        					failureDetails.add(
                                          new Message("global rule from imported document verify failed"));
								}
				    	}
							else
							{
								valid = false;
        				failureDetails.add(new Message("global rule verify failed"));
							}
			      }

					  if (valid == false)
            {
						  failureDetails.add(
                new Message("parameter value verify failed", 
                  "parameter value", value));
            }
                      }
			  }

              // The description passed with the exception comes from the first verifier recorded
              // as failing, or is null if none was recorded.
              if (valid == false)
                      {
				  Message message = new Message("document verify failed", "parameter name", paramName);

          // Values are added to the failure message only for unknown-parameter failures or when
          // tracing is on.
          if (unknownParameterFailure || Log.traceEnabled)
          {
            message.addDetail("values", Miscellaneous.arrayToString(values));
          }

				  failureDetails.add(message);

				  ExceptionHelper.throwVerify(failureDetails, 
            failureVerifier.isEmpty() ? null : ((IVerifier)failureVerifier.get(0)).description());
              }
          }
      }
  }

	/**
	 * @return the factory agent of the document
	 */
	public IFactoryAgent factoryAgent()
	{
		return m_factoryAgent;
	}

  /**
   * @param refId ref id to find
	 * @return return the definition found 
	 */
	public Definition definition(RefId refId)
	{
		Definition res = null;
		
		if (m_definitions != null)
		{
			res = (Definition)m_definitions.get(refId);
		}
		
		return res;
	}

  /**
   * Used by asJavaScript.
   */
  private static void definitionAsJavaScript(
    JavaScriptDocument jsDoc,
    Definition definition, 
    List requiredDef,
    IDocAgent docAgent)    
    throws ValidatorException
  {
    RefId refId = definition.refId();

    // Each definition becomes a JavaScript function named by its ref id. The function starts with
    // res = 0 and returns res after the definition's own lines.
    jsDoc.startFunction(refId.javaScriptId());

    jsDoc.addLine("var res = 0");

    definition.asJavaScript(jsDoc, requiredDef, docAgent);

    jsDoc.addLine("return res");

    jsDoc.endFunction();
  }

  /**
   * Used by asJavaScript.
   */
  private static void parametersAsJavaScript(
    JavaScriptDocument jsDoc, 
    Map parameters, 
    List namePatternParameters,
    List requiredDefinitions,
    IDocAgent docAgent)
    throws ValidatorException
  {
    Parameter parameter = null;
    Iterator i = null;

    if (parameters != null)
    {
      i = parameters.values().iterator();
      while (i.hasNext())
      {
        parameter = (Parameter)i.next();
        parameter.asJavaScript(jsDoc, requiredDefinitions, docAgent);
      }
    }

    if (namePatternParameters != null)
    {
      i = namePatternParameters.iterator();
      while (i.hasNext())
      {
        parameter = (Parameter)i.next();
        parameter.asJavaScript(jsDoc, requiredDefinitions, docAgent);
      }
    }
  }

  /**
   * Used by asJavaScript.
   */
  private static void globalsAsJavaScript(
    JavaScriptDocument jsDoc,
    List globals,
    List requiredDefinitions,
    IDocAgent docAgent)
    throws ValidatorException
  {
    if (globals != null)
		  {
			  Iterator globalsIterator = null;

			  globalsIterator = globals.iterator();

			  Global g = null;

			  while (globalsIterator.hasNext())
			  {
				  g = (Global)globalsIterator.next();
				  g.asJavaScript(jsDoc, requiredDefinitions, docAgent);
			  }
		  }
  }

  /**
   * Used by asJavaScript.
   * @param visited Set used to add all documents visited to avoid double visit of the same document.
   */
  private static void importedParamGlobalAsJavaScriptInDocs(List documents, 
    JavaScriptDocument jsDoc, Set visited, List requiredDef, IDocAgent docAgent)
    throws ValidatorException
  {
    synchronized(visited)
    {
      visited.add(documents);
    }

    Iterator i = documents.iterator();
    DocumentObject document = null;

		while (i.hasNext())
		{
      document = (DocumentObject)i.next();

      parametersAsJavaScript(jsDoc, document.m_nameParameters,
        document.m_namePatternParameters, requiredDef, docAgent);
      globalsAsJavaScript(jsDoc, document.m_globals, requiredDef, docAgent);

      // go on into the documents this one imports
      {
        if (document.m_importedParamDocs != null && !visited.contains(document.m_importedParamDocs))
        {
          importedParamGlobalAsJavaScriptInDocs(document.m_importedParamDocs, jsDoc, 
            visited, requiredDef, docAgent);
        }
      }
    }
  }

  private void mandatoryRulesAsJavaScript(JavaScriptDocument jsDoc)
  {
		jsDoc.startFunction("_mandatoryRules");
    // The flag is captured when the script is generated. Because the script is cached, a later
    // setFactoryAgent does not change it.
    if (m_mandatoryRules)
    {
		  jsDoc.addLine("return true");
    }
    else
    {
  		jsDoc.addLine("return false");
    }
		jsDoc.endFunction();
  }

  /** Creates JavaScript representation of the document.
   * @return String JavaScript code that reflects the document
   * @exception ValidatorException Any validator error   */
  public String asJavaScript()
    throws ValidatorException
  {
    synchronized(m_asJavaScript)
    {
      // An empty string means the script has not been generated yet. Once generated, it is reused
      // until deserialization resets it.
      if (m_asJavaScript.length() == 0)
      {
        JavaScriptDocument jsDoc = new JavaScriptDocument();

        // The any-parameter document produces a closed, empty script.
        if (false == m_skipValidation)
        {
          mandatoryRulesAsJavaScript(jsDoc);

            List requiredDef = Collections.synchronizedList(new ArrayList());
            synchronized(requiredDef)
            {
	              // main namespace
  					  parametersAsJavaScript(jsDoc, m_nameParameters,
                m_namePatternParameters, requiredDef, this);
  					  globalsAsJavaScript(jsDoc, m_globals, requiredDef, this);

		              // imported namespaces
              importedParamGlobalAsJavaScriptInDocs(m_importedParamDocs, jsDoc, 
                Collections.synchronizedSet(new HashSet()), requiredDef, this);

			          Set addedDefinitions = Collections.synchronizedSet(new HashSet());

			          Definition definition = null;
			          // This is a worklist: emitting one definition may add further definitions it
			          // needs to requiredDef. addedDefinitions ensures each definition is emitted
			          // once, so the loop ends when no new ones appear.
			          while (requiredDef.isEmpty() == false)
			          {
					          definition = (Definition)requiredDef.remove(0);

					          if (addedDefinitions.contains(definition) == false)
					          {
						          definitionAsJavaScript(jsDoc, definition, requiredDef, this);
                      synchronized(addedDefinitions)
                      {
						            addedDefinitions.add(definition);
                      }
					          }
	              }
							}
        }

		  m_asJavaScript = jsDoc.close();
				
				if (Log.traceEnabled)
				{
					Log.trace(new Message("document as JavaScript", "JavaScript", m_asJavaScript), 
						Log.DEBUG);
				}
      
      }
    }

    return m_asJavaScript;
  }

  /** Get a new unique identifier for JavaScript parameter name function.
   * @return int new id that represent the current available name function id.  */
  public int nextJSParamNameFunctionIndex()
  {
    // Post-increment returns the current value: the first call gives 0, the next gives 1.
    return m_jsParamNameFunctionIndex++;
  }

  /** Gets a new unique identifier for JavaScript global function.
   * @return int new id that represent the current available global function id.   */
  public int nextJSGlobalFunctionIndex()
  {
    return m_jsGlobalFunctionIndex++;
  }

} // DocumentObject
