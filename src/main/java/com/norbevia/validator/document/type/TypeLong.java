/*
 * Verifies that a value is a 64-bit long within the optional bounds from Numeric, and reuses that
 * class's description and client-side call with the "Long" suffix. Each failure ends with a "long
 * verify failed" summary.
 */
package com.norbevia.validator.document.type;

import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.common.Message;
import com.norbevia.validator.common.Messages;
import com.norbevia.validator.document.IDocAgent;
import com.norbevia.validator.document.IVerifier;
import com.norbevia.validator.document.JavaScriptDocument;
import com.norbevia.validator.document.ParserException;

import java.io.Serializable;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
	Long verification object.
*/
public class TypeLong extends Numeric implements IVerifier, Serializable
{
	private static final long serialVersionUID = 4329411319923270862L;

	public TypeLong(XMLStreamReader sr) throws XMLStreamException,
			ParserException
	{
		super(sr);
	}

	public boolean verify(String value, Messages messages, IDocAgent docAgent,
		int nestingLevel, StringBuffer modifiedValue) throws ValidatorException
	{
		boolean valid = true;

		// An empty value skips all checks only when emptyValid is set. Otherwise "" fails
		// parseLong and is reported as not a long.
		if (value.length()>0 || !m_emptyValid)
		{
			long val = -1;
			
			// Check that we can parse the number
			try
			{
				// parseLong rejects decimals and values beyond 64-bit range, such as "1.0" or
				// "9223372036854775808"; both are reported as not a long.
				val = Long.parseLong(value);
			}
			catch (NumberFormatException nfe)
			{
				messages.add(new Message("value not a long"));
				valid = false;
			}
			
			if (valid)
			{
				// Check the min and max values
				if (!checkMinMax(val,messages))
				{
					valid = false;
				}
			}

			// Report if the check failed
			if (!valid)
			{
				messages.add(new Message("long verify failed"));
			}
		}

		return valid;
	}

	public Messages description()
	{
		Message m = new Message("long");
		super.description(m);
		return new Messages(m);
	}

	public void asJavaScript(JavaScriptDocument jsDoc, List requiredDef,
		IDocAgent docAgent)
	{
		super.asJavaScript(jsDoc,"Long");
	}
}
