/*
 * Verifies that a value is a 32-bit int within the optional bounds from Numeric, and reuses that
 * class's description and client-side call with the "Int" suffix. Each failure ends with an "int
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
	Int verification object.
*/
public class TypeInt extends Numeric implements IVerifier, Serializable
{
	private static final long serialVersionUID = -8547464105187503342L;

	public TypeInt(XMLStreamReader sr) throws XMLStreamException,
		ParserException
	{
		super(sr);
	}

	public boolean verify(String value, Messages messages, IDocAgent docAgent,
		int nestingLevel, StringBuffer modifiedValue) throws ValidatorException
	{
		boolean valid = true;
		// An empty value skips all checks only when emptyValid is set. Otherwise "" fails parseInt
		// and is reported as not an int.
		if (value.length()>0 || !m_emptyValid)
		{
			int val = -1;

			// Check that we can parse the number
			try
			{
				// parseInt rejects text outside 32-bit range, so "2147483648" is reported as not
				// an int. The parsed int is widened to long for checkMinMax.
				val = Integer.parseInt(value);
			}
			catch (NumberFormatException nfe)
			{
				messages.add( new Message("value not an int"));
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

			// Logs if the verify failed
			if (!valid)
			{
				messages.add( new Message("int verify failed"));
			}
		}

		return valid;
	}

	public Messages description()
	{
		Message m = new Message("int");
		super.description(m);
		return new Messages(m);
	}

	public void asJavaScript(JavaScriptDocument jsDoc, List requiredDef,
		IDocAgent docAgent)
	{
		super.asJavaScript(jsDoc,"Int");
	}
}
