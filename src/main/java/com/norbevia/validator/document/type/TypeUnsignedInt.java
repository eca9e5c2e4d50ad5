/*
 * Verifies unsigned 32-bit integers. The value is parsed as a long, kept within 0 to
 * MAX_UNSIGNED_INT, then checked against the Numeric bounds. The description and client-side call
 * are inherited and use the "UnsignedInt" suffix.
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
	Unsigned int verification object.
*/
public class TypeUnsignedInt extends Numeric implements IVerifier,
	Serializable
{
	private static final long serialVersionUID = -8913297449553979300L;

	/**
	 * 2^32 − 1, the largest unsigned 32-bit value.
	 */
	private static final long MAX_UNSIGNED_INT = 4294967295l;
	
	public TypeUnsignedInt(XMLStreamReader sr) throws XMLStreamException,
		ParserException
	{
		super(sr);
	}

	public boolean verify(String value, Messages messages, IDocAgent docAgent,
		int nestingLevel, StringBuffer modifiedValue) throws ValidatorException
	{
		boolean valid = true;
		
		// Empty values skip all checks only when emptyValid is set; otherwise "" fails parsing.
		if (value.length()>0 || !m_emptyValid)
		{
			long val = -1;
			
			// Check that we can parse the number
			try
			{
				// Parsing as long lets values above Integer.MAX_VALUE through. "-5" parses but
				// fails the range step below, and so does "4294967296".
				val = Long.parseLong(value);
			}
			catch (NumberFormatException nfe)
			{
				messages.add(new Message("value not an unsigned int"));
				valid = false;
			}
			
			// Check the unsigned integer range
			if (valid && (val<0 || val>MAX_UNSIGNED_INT))
			{
				messages.add(new Message("value not in unsigned int range"));
				valid = false;
			}
			
			if (valid)
			{
				// Check the min and max values
				if (!checkMinMax(val,messages))
					valid = false;
			}
			
			// Respond to any errors
			if (!valid)
			{
				messages.add(new Message("unsigned int verify failed"));
			}
		}
		
		return valid;
	}
	
	public Messages description()
	{
		Message m = new Message("unsigned int");
		super.description(m);
		return new Messages(m);
	}

	public void asJavaScript(JavaScriptDocument jsDoc, List requiredDef,
		IDocAgent docAgent)
	{
		super.asJavaScript(jsDoc,"UnsignedInt");
	}
}
