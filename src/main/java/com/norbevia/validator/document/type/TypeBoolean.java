/*
 * Verifies that a value is a boolean literal, using an emptyValid attribute read from the XML
 * element, and generates the matching client-side call. Each failure adds a specific message
 * followed by a "boolean verify failed" summary.
 */
package com.norbevia.validator.document.type;

import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.common.Message;
import com.norbevia.validator.common.Messages;
import com.norbevia.validator.document.IDocAgent;
import com.norbevia.validator.document.IVerifier;
import com.norbevia.validator.document.JavaScriptDocument;
import com.norbevia.validator.document.ParserException;
import com.norbevia.validator.document.StreamReaderHelper;

import java.io.Serializable;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
	Boolean verification object.
*/
public class TypeBoolean implements IVerifier, Serializable
{
	public static final String ATTRIBUTE_EMPTY_VALID = "emptyValid";
	
	private boolean m_emptyValid = false;
	
	private static final long serialVersionUID = -2405001682610333017L;

	public TypeBoolean(XMLStreamReader sr) throws XMLStreamException,
		ParserException
	{
		String attributeValue = null;
		
		// Check the emptyValid attribute
		attributeValue = sr.getAttributeValue(null,ATTRIBUTE_EMPTY_VALID);
		// Only the exact text "true" enables empty values, so "TRUE" leaves the flag false.
		if (attributeValue!=null)
		{
			if (attributeValue.equals(Boolean.TRUE.toString()))
			{
				m_emptyValid = true;
			}
		}

		// Make sure we're all done
		StreamReaderHelper.closeElement(sr);
	}

	public boolean verify(String value, Messages messages, IDocAgent docAgent,
		int nestingLevel, StringBuffer modifiedValue) throws ValidatorException
	{
		boolean valid = true;
		
		// Null and the empty string are both treated as empty and go to the else branch.
		if (value!=null && value.length()!=0)
		{
			// Matching is exact and case-sensitive, so "TRUE", "yes" or " true" are rejected.
			valid = (value.equals("true") || value.equals("false") ||
				value.equals("0") || value.equals("1"));
			
			if (!valid)
			{
				messages.add(new Message("value not of type boolean",
					"valid values","true, false, 1, and 0"));
				messages.add(new Message("boolean verify failed"));
			}
		}
		else
		{
			if (!m_emptyValid)
			{
				messages.add(new Message("empty value not allowed"));
				messages.add(new Message("boolean verify failed"));
				valid = false;
			}
		}
		
		return valid;
	}

	/**
	 * The description names the type only; the emptyValid setting is not listed.
	 */
	public Messages description()
	{
		return new Messages(new Message("boolean"));
	}

	public void asJavaScript(JavaScriptDocument jsDoc, List requiredDef,
		IDocAgent docAgent)
	{
		// The generated call passes only the value.
		jsDoc.addLine("res = this[\"_typeBoolean\"](v)");
	}
}
