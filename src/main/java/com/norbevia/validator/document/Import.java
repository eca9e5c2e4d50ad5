package com.norbevia.validator.document;

import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.common.Message;
import com.norbevia.validator.common.Messages;

import java.io.Serializable;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
* Represents an import definition that occurs at the document level.
* 
*/
public class Import implements Serializable {

    private static final long serialVersionUID = -4604046635325082107L;

    /*
     * Attributes.
     */
    private static final String ATTRIBUTE_NAMESPACE = "namespace";

    private static final String ATTRIBUTE_PARAMETER = "parameter";

    /*
     * Member variables.
     */
    private String m_namespace = null;

    /**
     * Defaults to true when the parameter attribute is absent.
     */
    private boolean m_parameter = true;

    /**
     * Instantiates an import element from the <code>XMLStreamReader</code>.
     * 
     * @param sr
     *            The <code>XMLStreamReader</code> pointing at the start of the
     *            import element definition.
     * @throws XMLStreamException
     *             If a stream parsing error occurs.
     * @throws ParserException
     *             If the document is not well formed.
     * @throws ValidatorException
     *             If an unexpected error occurs.
     */
    Import(XMLStreamReader sr) throws XMLStreamException, ParserException,
            ValidatorException {

        // Null when the namespace attribute is absent.
        m_namespace = sr.getAttributeValue(null, ATTRIBUTE_NAMESPACE);

        String attributeValue = sr.getAttributeValue(null, ATTRIBUTE_PARAMETER);
        if (attributeValue != null) {
            // Boolean.valueOf gives true only for a case-insensitive "true", so any other present
            // value turns parameter import off.
            m_parameter = Boolean.valueOf(attributeValue).booleanValue();
        }

        // Only attributes are read here; closeElement is called to finish the import element.
        StreamReaderHelper.closeElement(sr);
    }

    /**
     * Obtains the namepace indicated by the import element.
     * 
     * @return The import namespace.
     */
    String namespace() {

        return m_namespace;
    }

    /**
     * Obtains the value of the parameter attribute.
     * 
     * @return <code>true</code> if the parameter attribute specified that
     *         parameters should be imported. Otherwise, <code>false</code>.
     */
    boolean parameter() {

        return m_parameter;
    }

    /**
     * Generates descriptive text for the import.
     * 
     * @return A collection of <code>Message</code> objects containing
     *         descriptive text.
     */
    public Messages description() {

        return new Messages(new Message("import",
                "namespace", m_namespace, "parameter",
                String.valueOf(m_parameter)));
    }
}
