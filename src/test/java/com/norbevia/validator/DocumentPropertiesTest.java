/*
 * Tests the user properties a document carries and how isParameter answers for exact names and
 * name patterns. Properties round-trip through set and get, setting null removes one, and a null
 * or empty name is rejected. isParameter throws before any document is loaded, and afterwards
 * answers from the loaded rules.
 */
package com.norbevia.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.validator.api.Document;
import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.api.ValidatorFactory;

import org.junit.jupiter.api.Test;

/**
 * Jobs 10 and 11: user properties and isParameter.
 */
class DocumentPropertiesTest
{
    @Test
    void userPropertiesAreSetReadAndRemoved() throws Exception
    {
        Document document = ValidatorFactory.newInstance().createDocument();
        assertNull(document.getUserProperty("owner"));
        document.setUserProperty("owner", "shop");
        assertEquals("shop", document.getUserProperty("owner"));
        // Setting null removes the property, so the next get returns null, just as for a name
        // never set.
        document.setUserProperty("owner", null);
        assertNull(document.getUserProperty("owner"));

        assertThrows(ValidatorException.class, () -> document.setUserProperty("", "x"));
        assertThrows(ValidatorException.class, () -> document.getUserProperty(null));
    }

    @Test
    void isParameterKnowsNamesAndNamePatterns() throws Exception
    {
        ValidatorFactory factory = ValidatorFactory.newInstance();
        Document document = factory.createDocument();
        // A new document with nothing loaded cannot answer and throws rather than returning false.
        assertThrows(ValidatorException.class, () -> document.isParameter("count"));

        document.loadFromXML(TestSupport.resource("rules.xml"));
        assertTrue(document.isParameter("count"));
        // These two names are expected to match through name patterns of rules.xml, while "other"
        // matches nothing.
        assertTrue(document.isParameter("opt_debug"));
        assertTrue(document.isParameter("item_7"));
        assertFalse(document.isParameter("other"));
    }
}
