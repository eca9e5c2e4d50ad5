/*
 * Verifies the length of a string against optional minLength and maxLength attributes. When
 * urlType is "true", values that pass the length checks are also handed to FromCAF.postCheck with
 * the client name given at construction. The same settings drive the description and the generated
 * client-side call. There is no emptyValid setting, so an empty string is checked like any other
 * and fails only a minLength above zero.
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
import com.norbevia.validator.util.FromCAF;

import java.io.Serializable;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
	String verification object.
	Validates min and max length
*/
public class TypeString implements IVerifier, Serializable
{
	private static final long serialVersionUID = 9048061399119494718L;

	public static final String ATTRIBUTE_MIN_LENGTH = "minLength";
	public static final String ATTRIBUTE_MAX_LENGTH = "maxLength";
	public static final String ATTRIBUTE_URL_TYPE = "urlType";

	private Long m_minLength = null;
	private Long m_maxLength = null;
	
	private boolean m_urlType = false;

	/**
	 * Defaults to empty and is replaced in the constructor; it is used only as the first argument
	 * to FromCAF.postCheck.
	 */
	private String m_clientName = "";
	
	public TypeString(XMLStreamReader sr, String clientName)
		throws XMLStreamException, ParserException
	{
		// Read the min and max length attributes
		readMinMaxLengthAttributes(sr);
		// Make sure we're all done
		StreamReaderHelper.closeElement(sr);
		m_clientName = clientName;
	}
	
	/**
	 * Must run while the reader is on the start tag, before closeElement moves on. A length that
	 * is not a number makes new Long throw an unchecked NumberFormatException. urlType is enabled
	 * only by the exact text "true".
	 */
	private void readMinMaxLengthAttributes(XMLStreamReader sr)
	{
		String attributeValue = null;
		
		// Check the min length attribute
		attributeValue = sr.getAttributeValue(null,ATTRIBUTE_MIN_LENGTH);
		if (attributeValue!=null)
		{
			m_minLength = new Long(attributeValue);
		}

		// Check the max length attribute
		attributeValue = sr.getAttributeValue(null,ATTRIBUTE_MAX_LENGTH);
		if (attributeValue!=null)
		{
			m_maxLength = new Long(attributeValue);
		}
		
		// Check the urlType attribute
		attributeValue = sr.getAttributeValue(null,ATTRIBUTE_URL_TYPE);
		if (attributeValue!=null)
		{
			if (attributeValue.equals(Boolean.TRUE.toString()))
			{
				m_urlType = true;
			}
		}
	}
	
	public boolean verify(String value, Messages messages, IDocAgent docAgent,
		int nestingLevel, StringBuffer modifiedValue) throws ValidatorException
	{
		boolean valid = true;
		
		// Check the minimum value
		if (m_minLength!=null && value.length()<m_minLength.longValue())
		{
			messages.add(new Message("value length is smaller than minimum",
				"minimum",m_minLength.toString()));
			valid = false;
		}
		// Check the maximum value
		else
			if (m_maxLength!=null && value.length()>m_maxLength.longValue())
			{
				messages.add(new Message("value length is greater than maximum",
					"maximum",m_maxLength.toString()));
				valid = false;
			}

		if (!valid)
		{
			messages.add(new Message("length check failed",
				"value length",String.valueOf(value.length())));
			messages.add(new Message("string verify failed"));
		}

		// The post check runs only after both length checks pass, and its result replaces the
		// verdict.
		if (valid && m_urlType==true)
		{
			//Post to CAF
			valid = FromCAF.postCheck(m_clientName, value, messages);
		}
		
		return valid;
	}


	/**
	 * Lists only the length bounds; urlType is not included.
	 */
	public Messages description()
	{
		Message m = new Message("string");
		
		if (m_minLength!=null)
			m.addDetail("min length",m_minLength.toString());
		if (m_maxLength!=null)
			m.addDetail("max length",m_maxLength.toString());
		
		return new Messages(m);
	}

	public void asJavaScript(JavaScriptDocument jsDoc, List requiredDef,
		IDocAgent docAgent)
	{
		// Prepare the invocation
		StringBuffer invocation = new StringBuffer(256);
		
		// Unlike the numeric types, lengths are emitted unquoted. For example, minLength 2, no max
		// and urlType true give res = this["_typeString"](v,2,null,true).
		invocation.append("res = this[\"_typeString\"](v,");
		if (m_minLength == null)
			invocation.append("null");
		else
			invocation.append(m_minLength.longValue());

		invocation.append(",");
		if (m_maxLength == null)
			invocation.append("null");
		else
			invocation.append(m_maxLength.longValue());

		invocation.append(",");
		if (!m_urlType) {
			invocation.append("false");
		} else {
			invocation.append("true");
		}

		invocation.append(")");

		jsDoc.addLine(invocation.toString());
	}
}
