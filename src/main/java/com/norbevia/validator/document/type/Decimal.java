/*
 * Holds the optional min and max bounds and the emptyValid flag for the floating-point verifiers,
 * read from the attributes of the current XML element. Subclasses pass each parsed value to
 * checkMinMax, build their description with description(Message), and emit a client-side call
 * through asJavaScript with their own type suffix. Bounds are kept as Double, and null means no
 * bound.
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
	Common code for decimal types
	
	The min and max values are stored as double.
*/
public class Decimal implements Serializable
{
	private static final long serialVersionUID = 130073774258262047L;

	public static final String ATTRIBUTE_MIN = "min";
	public static final String ATTRIBUTE_MAX = "max";
	public static final String ATTRIBUTE_EMPTY_VALID = "emptyValid";

	protected Double	m_min = null;
	protected Double	m_max = null;
	
	protected boolean	m_emptyValid = false;
	
	protected Decimal()
	{
	}
	
	/**
	 * Attributes are read before closeElement because an XMLStreamReader only exposes them while
	 * it is on the start tag. A bound that is not a number makes new Double throw an unchecked
	 * NumberFormatException out of the constructor.
	 */
	protected Decimal(XMLStreamReader sr) throws XMLStreamException,
		ParserException
	{
		String attributeValue = null;
		
		// Check the min attribute
		attributeValue = sr.getAttributeValue(null,ATTRIBUTE_MIN);
		if (attributeValue!=null)
		{
			m_min = new Double(attributeValue);
		}

		// Check the max attribute
		attributeValue = sr.getAttributeValue(null,ATTRIBUTE_MAX);
		if (attributeValue!=null)
		{
			m_max = new Double(attributeValue);
		}

		// Check the emptyValid attribute
		attributeValue = sr.getAttributeValue(null,ATTRIBUTE_EMPTY_VALID);
		if (attributeValue!=null)
		{
			// Only the exact lowercase text "true" sets the flag, so "True" or "yes" leave it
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
	 * Adds at most one bound message, checking the minimum first, then a summary that holds the
	 * value. Double.compare orders -0.0 below 0.0 and NaN above everything. So with min 0.0 the
	 * value -0.0 fails, and NaN passes a min but fails any max.
	 */
	protected boolean checkMinMax(double value, List messages)
	{
		boolean valid = true;
		
		// Check the minimum value
		if (m_min!=null && Double.compare(value,m_min.doubleValue())<0)
		{
			messages.add(new Message("value is smaller than minimum",
				"minimum",String.valueOf(m_min)));
			valid = false;
		}
		// Check the maximum value
		else
			if (m_max!=null && Double.compare(value,m_max.doubleValue())>0)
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
		
		// With min 1.5, no max and emptyValid true this yields res =
		// this["_typeDouble"](v,'1.5',null,true). Set bounds go in single quotes and absent ones
		// as null.
		invocation.append("res = this[\"_type");
		invocation.append(type);
		invocation.append("\"](v,");
		
		if (m_min == null)
			invocation.append("null");
		else
		{
			invocation.append("'");
			invocation.append(m_min.doubleValue());
			invocation.append("'");
		}
		invocation.append(",");
		if (m_max == null)
			invocation.append("null");
		else
		{
			invocation.append("'");
			invocation.append(m_max.doubleValue());
			invocation.append("'");
		}
		invocation.append(",");
		invocation.append(m_emptyValid ? "true" : "false");
		invocation.append(")");
		
		jsDoc.addLine(invocation.toString());
	}
}
