/*
 * Tests the factory's property setter and its argument checks. Each of the three boolean property
 * constants is accepted, while -1 and 3 fail with an "invalid property" message. Null documents
 * and null resolvers are rejected. A session accepts its own property but refuses the id 1.
 */
package com.norbevia.validator;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.api.ValidatorFactory;
import com.norbevia.validator.api.VerifySession;

import org.junit.jupiter.api.Test;

/**
 * Job 1: the factory and its properties.
 */
class FactoryTest
{
    @Test
    void putTakesTheThreePropertiesAndRejectsOthers() throws Exception
    {
        ValidatorFactory factory = ValidatorFactory.newInstance();
        factory.put(ValidatorFactory.PROP_BOOL_MANDATORY_RULES, true);
        factory.put(ValidatorFactory.PROP_BOOL_CACHE_TARGET_IDS_FOR_HMAC_FAILURE_DETAILS, true);
        factory.put(ValidatorFactory.PROP_BOOL_DOCUMENT_SCHEMA_CHECKING, true);

        // -1 and 3 are probed as ids outside the accepted set; the message must name the problem,
        // not just fail.
        for (int property : new int[] { -1, 3 })
        {
            ValidatorException e = assertThrows(ValidatorException.class, () -> factory.put(property, true));
            assertTrue(e.getMessage().contains("invalid property"), e.getMessage());
        }
    }

    @Test
    void sessionsAndResolversRejectBadArguments() throws Exception
    {
        ValidatorFactory factory = ValidatorFactory.newInstance();
        assertThrows(ValidatorException.class, () -> factory.createVerifySession(null));
        assertThrows(ValidatorException.class, () -> factory.addImportResolver(null));

        VerifySession session = factory.createVerifySession(factory.createDocument());
        session.put(VerifySession.PROP_BOOL_IGNORE_UNKNOWN_PARAMETERS, true);
        // A session checks property ids on its own, and 1 is not one it takes.
        assertThrows(ValidatorException.class, () -> session.put(1, true));
    }
}
