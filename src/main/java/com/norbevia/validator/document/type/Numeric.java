/*
 * Holds the optional min and max bounds and the emptyValid flag for the integer verifiers, read
 * from the attributes of the current XML element. Subclasses parse their value, widen it to long
 * for checkMinMax, add bound details through description(Message), and emit a client-side call
 * through asJavaScript with their type suffix. A null bound means unbounded.
 */
package com.norbevia.validator.document.type;

import com.norbevia.validator.common.Message;
import com.norbevia.validator.document.JavaScriptDocument;
import com.norbevia.validator.document.ParserException;
import com.norbevia.validator.document.StreamReaderHelper;

import java.io.Serializable;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
	Common code for numeric types
*/
public class Numeric implements Serializable
{
	private static final long serialVersionUID = -6575173585843337231L;

	public static final String ATTRIBUTE_MIN = "min";
	public static final String ATTRIBUTE_MAX = "max";
	public static final String ATTRIBUTE_EMPTY_VALID = "emptyValid";

	protected Long		m_min = null;
	protected Long		m_max = null;

	protected boolean	m_emptyValid = false;
	
	protected Numeric()
	{
	}
	
	/**
	 * Attributes must be read while the reader is on the start tag, so closeElement comes last. A
	 * bound such as "1.5", or one outside long range, makes new Long throw an unchecked
	 * NumberFormatException.
	 */
	protected Numeric(XMLStreamReader sr) throws XMLStreamException,
		ParserException
	{
		String attributeValue = null;
		
		// Check the min attribute
		attributeValue = sr.getAttributeValue(null,ATTRIBUTE_MIN);
		if (attributeValue!=null)
		{
			m_min = new Long(attributeValue);
		}

		// Check the max attribute
		attributeValue = sr.getAttributeValue(null,ATTRIBUTE_MAX);
		if (attributeValue!=null)
		{
			m_max = new Long(attributeValue);
		}
		
		// Check the emptyValid attribute
		attributeValue = sr.getAttributeValue(null,ATTRIBUTE_EMPTY_VALID);
		if (attributeValue!=null)
		{
			// Only the exact text "true" enables empty values; any other text keeps the default
			// false.
			if (attributeValue.equals(Boolean.TRUE.toString()))
			{
				m_emptyValid = true;
			}
		}

		// Make sure we're all done
		StreamReaderHelper.closeElement(sr);
	}
	
	/**
	 * Reports only the first bound that is broken, because max is checked in the else branch, then
	 * adds a summary with the value. With min 10, the value 3 yields the minimum message and the
	 * summary, and the method returns false.
	 */
	protected boolean checkMinMax(long value, List messages)
	{
		boolean valid = true;
		
		// Check the minimum value
		if (m_min!=null && value<m_min.longValue())
		{
			messages.add(new Message("value is smaller than minimum",
				"minimum",String.valueOf(m_min)));
			valid = false;
		}
		// Check the maximum value
		else
			if (m_max!=null && value>m_max.longValue())
			{
				messages.add(new Message("value is greater than maximum",
					"maximum",String.valueOf(m_max)));
				valid = false;
			}

		if (!valid)
		{
			messages.add(new Message("minimum and maximum check failed",
				"value",String.valueOf(value)));
		}
		
		return valid;
	}
	
	protected void description(Message m)
	{
		if (m_min!=null)
			m.addDetail("min",m_min.toString());
		if (m_max!=null)
			m.addDetail("max",m_max.toString());
		if (m_emptyValid)
			m.addDetail("empty valid",Boolean.TRUE.toString());
	}


	protected void asJavaScript(JavaScriptDocument jsDoc, String type)
	{
		StringBuffer invocation = new StringBuffer(256);
		
		// With min 5, max 100 and emptyValid false, the line is res =
		// this["_typeInt"](v,'5','100',false), with set bounds quoted.
		invocation.append("res = this[\"_type");
		invocation.append(type);
		invocation.append("\"](v,");
		
		if (m_min == null)
			invocation.append("null");
		else
		{
			invocation.append("'");
			invocation.append(m_min.longValue());
			invocation.append("'");
		}
		invocation.append(",");
		if (m_max == null)
			invocation.append("null");
		else
		{
			invocation.append("'");
			invocation.append(m_max.longValue());
			invocation.append("'");
		}
		invocation.append(",");
		invocation.append(m_emptyValid ? "true" : "false");
		invocation.append(")");
		
		jsDoc.addLine(invocation.toString());
	}
}
