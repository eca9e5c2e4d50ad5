/*
 * Tests signed parameters and compiled documents. prepare replaces a signed value with
 * "hmac|value", and verify checks that HMAC and hands back the plain value; a salt changes the
 * HMAC. A compiled document is bound to a target id and carries an HMAC over its content. A
 * different id, a changed character or a broken separator is therefore refused.
 */
package com.norbevia.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.validator.TestSupport.Param;
import com.norbevia.validator.api.Document;
import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.api.ValidatorFactory;
import com.norbevia.validator.api.VerifyException;

import org.junit.jupiter.api.Test;

/**
 * Jobs 4 and 5: signed values and compiled documents.
 */
class SignAndCompileTest
{
    /**
     * Two signed parameters, one with a salt, and one unsigned int parameter limited to 9.
     */
    private static final String SIGNED =
        "<validator><parameter><name>token</name><sign/></parameter>"
        + "<parameter><name>salted</name><sign salt=\"pepper\"/></parameter>"
        + "<parameter><name>count</name><rule><type><int max=\"9\"/></type></rule></parameter></validator>";

    /**
     * Runs prepare in a session over this one parameter and returns the value prepare wrote back
     * into the Param.
     */
    private static String prepare(ValidatorFactory factory, Document document, String name, String value)
        throws ValidatorException
    {
        Param param = new Param(name, value);
        factory.createVerifySession(document).prepare(TestSupport.updater(param));
        return param.value();
    }

    @Test
    void preparedValueVerifiesAndComesBackOriginal() throws Exception
    {
        ValidatorFactory factory = ValidatorFactory.newInstance();
        Document document = TestSupport.load(factory, SIGNED);

        String signed = prepare(factory, document, "token", "order-17");
        // The HMAC is the text before the first '|', and the original value follows it.
        assertTrue(signed.endsWith("|order-17"), signed);

        Param checked = new Param("token", signed);
        factory.createVerifySession(document).verify(TestSupport.updater(checked));
        // Once the HMAC matches, verify sets the parameter back to the plain value.
        assertEquals("order-17", checked.value());

        String hmac = signed.substring(0, signed.indexOf('|'));
        // Keeping the HMAC but changing the value fails, and so does sending the bare value with
        // no HMAC.
        TestSupport.verifyFails(factory, document, "token", hmac + "|order-18");
        TestSupport.verifyFails(factory, document, "token", "order-17");
    }

    @Test
    void saltChangesTheHmacAndUnsignedParametersStayAsTheyAre() throws Exception
    {
        ValidatorFactory factory = ValidatorFactory.newInstance();
        Document document = TestSupport.load(factory, SIGNED);

        String plain = prepare(factory, document, "token", "v");
        String salted = prepare(factory, document, "salted", "v");
        assertNotEquals(plain, salted);
        TestSupport.verify(factory, document, "salted", salted);
        // The unsalted HMAC does not verify for the salted parameter, because the salt enters the
        // HMAC.
        TestSupport.verifyFails(factory, document, "salted", plain);
        // count has no sign element, so prepare leaves "5" unchanged.
        assertEquals("5", prepare(factory, document, "count", "5"));

        Param two = new Param("token", "a");
        two.setValues(new String[] { "a", "b" });
        // A signed parameter with two values is refused by prepare as an operational error, not a
        // verify failure.
        assertThrows(ValidatorException.class, () -> factory.createVerifySession(document).prepare(TestSupport.updater(two)));
    }

    @Test
    void compiledDocumentRestoresRulesAndUserProperties() throws Exception
    {
        ValidatorFactory factory = ValidatorFactory.newInstance();
        Document source = TestSupport.load(factory, TestSupport.resource("rules.xml"));
        source.setUserProperty("owner", "shop");
        // The compiled text is tied to "gateway-1", the target id that loadFromCompile must be
        // given.
        String compiled = source.compile("gateway-1");

        Document restored = factory.createDocument();
        restored.loadFromCompile("gateway-1", compiled);
        assertEquals("shop", restored.getUserProperty("owner"));
        TestSupport.verify(factory, restored, "count", "3", "ref", "none", "item_2", "9");
        TestSupport.verifyFails(factory, restored, "count", "30");
        TestSupport.verifyFails(factory, restored, "comment", "<script");
    }

    @Test
    void compiledDocumentChecksTargetIdAndIntegrity() throws Exception
    {
        ValidatorFactory factory = ValidatorFactory.newInstance();
        String compiled = TestSupport.load(factory, SIGNED).compile("gateway-1");
        Document document = factory.createDocument();

        assertThrows(VerifyException.class, () -> document.loadFromCompile("gateway-2", compiled));
        // cut lies ten characters past the first '|', inside the content part. Writing 'B' where
        // there was an 'A', and 'A' otherwise, guarantees that the character really changes, so
        // the HMAC check must fail.
        int cut = compiled.indexOf('|') + 10;
        String changed = compiled.substring(0, cut) + (compiled.charAt(cut) == 'A' ? 'B' : 'A') + compiled.substring(cut + 1);
        assertThrows(VerifyException.class, () -> document.loadFromCompile("gateway-1", changed));
        // '+' and '/' are outside the URL-safe base64 alphabet, so this HMAC part cannot match and
        // the load fails as a verify failure.
        assertThrows(VerifyException.class, () -> document.loadFromCompile("gateway-1", "+/+|" + compiled.substring(compiled.indexOf('|') + 1)));
        // With every '|' replaced there is no separator at all, which is an operational error with
        // its own message rather than a verify failure.
        ValidatorException e = assertThrows(ValidatorException.class, () -> document.loadFromCompile("gateway-1", compiled.replace('|', '-')));
        assertTrue(e.getMessage().contains("HMAC separator not found"), e.getMessage());
        assertThrows(ValidatorException.class, () -> document.loadFromCompile("", compiled));
        assertThrows(ValidatorException.class, () -> document.compile(null));
    }

    @Test
    void cachedTargetIdsShowWhichIdWouldHaveVerified() throws Exception
    {
        ValidatorFactory factory = ValidatorFactory.newInstance();
        // With this property the factory remembers each target id it compiled for, so a failure
        // message can name the id that would have verified.
        factory.put(ValidatorFactory.PROP_BOOL_CACHE_TARGET_IDS_FOR_HMAC_FAILURE_DETAILS, true);
        Document document = TestSupport.load(factory, SIGNED);
        String forA = document.compile("site-a");
        document.compile("site-b");

        // Loading site-a's text under site-b fails, and the message names site-a as the id under
        // which it verifies.
        VerifyException e = assertThrows(VerifyException.class, () -> document.loadFromCompile("site-b", forA));
        assertTrue(e.getMessage().contains("successfully verified\n      target id: site-a"), e.getMessage());
    }
}
