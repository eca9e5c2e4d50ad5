/*
 * Helpers the tests share: they load documents from strings or class-path resources and build
 * parameter sets from name/value pairs. They also run one verify session per call. Param and
 * updater let a test read back the values that prepare or verify wrote.
 */
package com.norbevia.validator;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norbevia.validator.api.Document;
import com.norbevia.validator.api.IParameter;
import com.norbevia.validator.api.IParameterUpdater;
import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.api.ValidatorFactory;
import com.norbevia.validator.api.VerifyException;
import com.norbevia.validator.common.ParameterUpdater;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Loads test documents and verifies parameters the way a caller does.
 */
final class TestSupport
{
    private TestSupport()
    {
    }

    static Reader resource(String name)
    {
        // The resource is looked up beside this class and read as UTF-8.
        return new InputStreamReader(TestSupport.class.getResourceAsStream(name), StandardCharsets.UTF_8);
    }

    static Document load(ValidatorFactory factory, String xml) throws ValidatorException
    {
        return load(factory, new StringReader(xml));
    }

    static Document load(ValidatorFactory factory, Reader xml) throws ValidatorException
    {
        Document document = factory.createDocument();
        document.loadFromXML(xml);
        return document;
    }

    /** Parameters given as name, value, name, value... */
    static ParameterUpdater params(String... nameValues)
    {
        ParameterUpdater updater = new ParameterUpdater();
        // Steps by two, reading name and value in pairs. An odd count makes nameValues[i + 1]
        // throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < nameValues.length; i += 2)
        {
            updater.add(nameValues[i], new String[] { nameValues[i + 1] });
        }
        return updater;
    }

    /** A caller's parameter, whose values can be read after prepare or verify set them. */
    static final class Param implements IParameter
    {
        private final String m_name;
        /**
         * Replaced by setValues, so value() reads whichever array was set last.
         */
        private String[] m_values;

        Param(String name, String value)
        {
            m_name = name;
            m_values = new String[] { value };
        }

        public String name()
        {
            return m_name;
        }

        public String[] values()
        {
            return m_values;
        }

        public void setValues(String[] values)
        {
            m_values = values;
        }

        String value()
        {
            // Returns only the first value; an empty array set through setValues makes this throw.
            return m_values[0];
        }
    }

    static IParameterUpdater updater(Param... params)
    {
        // The returned updater wraps this single iterator, so it can be walked once; a second pass
        // would find nothing left.
        Iterator<Param> i = Arrays.asList(params).iterator();
        return new IParameterUpdater()
        {
            public boolean hasNext()
            {
                return i.hasNext();
            }

            public IParameter next()
            {
                return i.next();
            }
        };
    }

    static void verify(ValidatorFactory factory, Document document, String... nameValues)
        throws VerifyException, ValidatorException
    {
        // A new session is created on each call.
        factory.createVerifySession(document).verify(params(nameValues));
    }

    static VerifyException verifyFails(ValidatorFactory factory, Document document, String... nameValues)
    {
        // Returns the caught exception so a test can inspect its message or failure details.
        return assertThrows(VerifyException.class, () -> verify(factory, document, nameValues));
    }

    static boolean passes(ValidatorFactory factory, Document document, String name, String value)
        throws ValidatorException
    {
        // Turns a verify failure into false, while any other ValidatorException still propagates.
        try
        {
            verify(factory, document, name, value);
            return true;
        }
        catch (VerifyException e)
        {
            return false;
        }
    }
}
