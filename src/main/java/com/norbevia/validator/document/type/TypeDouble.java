/*
 * Verifies that a value parses as a double and lies within the optional bounds from Decimal. It
 * also describes itself and emits the client-side call through those shared members. Each failure
 * adds a specific message and then a "double verify failed" summary.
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
	Double verification object.
*/
public class TypeDouble extends Decimal implements IVerifier, Serializable
{
	private static final long serialVersionUID = 3132232340387804214L;

	public TypeDouble(XMLStreamReader sr) throws XMLStreamException,
		ParserException
	{
		super(sr);
	}
	
	public boolean verify(String value, Messages messages, IDocAgent docAgent,
		int nestingLevel, StringBuffer modifiedValue) throws ValidatorException
	{
		boolean valid = true;

		// An empty value skips every check only when emptyValid is set. Otherwise "" reaches
		// parseDouble, which throws, and the value is reported as not a double.
		if (value.length()>0 || !m_emptyValid)
		{
			double val = -1;
			
			// Check that we can parse the number
			try
			{
				// parseDouble trims surrounding whitespace and accepts forms such as "1e3",
				// "Infinity" and "NaN", which then go on to the bound check.
				val = Double.parseDouble(value);
			}
			catch (NumberFormatException nfe)
			{
				messages.add(new Message("value not a double"));
				valid = false;
			}
			
			// Check the min and max values
			if (valid && !checkMinMax(val,messages))
				valid = false;
			
			// Report what happened
			if (!valid)
				messages.add(new Message("double verify failed"));
		}
		
		return valid;
	}


	public Messages description()
	{
		Message m = new Message("double");
		super.description(m);
		return new Messages(m);
	}
	
	public void asJavaScript(JavaScriptDocument jsDoc, List requiredDef,
		IDocAgent docAgent)
	{
		super.asJavaScript(jsDoc,"Double");
	}
}
