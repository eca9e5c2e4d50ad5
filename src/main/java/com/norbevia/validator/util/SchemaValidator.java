package com.norbevia.validator.util;

import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.common.ExceptionHelper;
import com.norbevia.validator.common.Message;

import java.io.IOException;
import java.io.Reader;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Checks a constraint document against the library's XML schema, validator.xsd beside this class.
 */
public class SchemaValidator {

	private static final String SCHEMA_RESOURCE = "validator.xsd";

	/** Loaded once by initialize; a Schema is safe to share between threads */
	private static Schema m_schema = null;

	public static synchronized void initialize() throws ValidatorException {
		if (m_schema == null) {
			try {
				SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
				m_schema = factory.newSchema(SchemaValidator.class.getResource(SCHEMA_RESOURCE));
			} catch (SAXException e) {
				ExceptionHelper.throwValidator(e, new Message("document schema load failed", "schema", SCHEMA_RESOURCE));
			}
		}
	}

	/**
	 * @throws ValidatorException
	 *             naming the schema error when the document is not valid
	 */
	public void validate(Reader xml) throws ValidatorException {
		try {
			m_schema.newValidator().validate(new StreamSource(xml));
		} catch (SAXException | IOException e) {
			ExceptionHelper.throwValidator(e, new Message("document schema validation failed", "error", e.getMessage()));
		}
	}
}
