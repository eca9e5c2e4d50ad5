/*
 * Verifies float values using the shared Decimal bounds, description and client-side call. It uses
 * "Float" as the type suffix and "float" in its messages, and adds a "float verify failed" summary
 * after any failure.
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
	Float verification object.
*/
public class TypeFloat extends Decimal implements IVerifier, Serializable
{
	private static final long serialVersionUID = 2772942008253209217L;

	public TypeFloat(XMLStreamReader sr) throws XMLStreamException,
		ParserException
	{
		super(sr);
	}

	public boolean verify(String value, Messages messages, IDocAgent docAgent,
		int nestingLevel, StringBuffer modifiedValue) throws ValidatorException
	{
		boolean valid = true;
		
		// Empty values skip all checks only when emptyValid is set. Otherwise "" fails parsing and
		// is reported as not a float.
		if (value.length()>0 || !m_emptyValid)
		{
			double val = -1;
			
			// Check that we can parse the number
			try
			{
				// Parsed with Double.parseDouble to match the double parameter of checkMinMax, so
				// "1e3" is read as 1000.0 before the bound check.
				val = Double.parseDouble(value);
			}
			catch (NumberFormatException nfe)
			{
				messages.add(new Message("value not a float"));
				valid = false;
			}
			
			if (valid)
			{
				// Check the min and max values
				if (!checkMinMax(val,messages))
					valid = false;
			}
			
			// Report what happened
			if (!valid)
			{
				messages.add(new Message("float verify failed"));
			}
		}
		
		return valid;
	}

	public Messages description()
	{
		Message m = new Message("float");
		super.description(m);
		return new Messages(m);
	}

	public void asJavaScript(JavaScriptDocument jsDoc, List requiredDef,
		IDocAgent docAgent)
	{
		super.asJavaScript(jsDoc,"Float");
	}
}
