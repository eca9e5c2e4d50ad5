/*
 * Exercises verification against rules.xml, a resource with parameters for the constructs the
 * document parser reads. These include enumerations, numeric, boolean and string types, patterns,
 * and/or rules, rule references, name patterns and global rules. A fresh factory and document are
 * made before each test, and ok turns one name and value into a pass or fail through
 * TestSupport.passes. Other tests load malformed documents inline to show that they raise
 * ValidatorException, some with a ParserException cause, and that an unresolved ruleRef is
 * reported at verify rather than at load.
 */
package com.norbevia.validator;

import static com.norbevia.validator.TestSupport.passes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.validator.api.Document;
import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.api.ValidatorFactory;
import com.norbevia.validator.api.VerifyException;
import com.norbevia.validator.api.VerifySession;
import com.norbevia.validator.document.ParserException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job 2: load a document and verify values against each construct the parser reads.
 */
class VerifyTest
{
    /**
     * Both fields are replaced before every test, so no state carries from one test to the next.
     */
    private ValidatorFactory m_factory;
    private Document m_document;

    @BeforeEach
    void load() throws ValidatorException
    {
        m_factory = ValidatorFactory.newInstance();
        m_document = TestSupport.load(m_factory, TestSupport.resource("rules.xml"));
    }

    private boolean ok(String name, String value) throws ValidatorException
    {
        return passes(m_factory, m_document, name, value);
    }

    @Test
    void goodValuesPassAndABadValueNamesParameterAndRule() throws Exception
    {
        // This call carries several pairs at once, and verify returns normally only because all of
        // them pass.
        TestSupport.verify(m_factory, m_document, "color", "RED", "count", "7", "price", "12.5",
            "title", "abc", "ref", "none", "opt_x", "true", "item_3", "42");

        VerifyException e = TestSupport.verifyFails(m_factory, m_document, "color", "red", "count", "11");
        // The failure is reported for count, whose long rule has max 10, so 11 is over the limit.
        assertTrue(e.getFailureDetails().contains("parameter name: count"), e.getFailureDetails());
        assertTrue(e.getFailureDetails().contains("value is greater than maximum"), e.getFailureDetails());
        assertTrue(e.getValidatorDetails().contains("long"), e.getValidatorDetails());
        assertTrue(e.getValidatorDetails().contains("max: 10"), e.getValidatorDetails());
        // getMessage is the failure details and the validator details joined by a blank line.
        assertEquals(e.getFailureDetails() + "\n\n" + e.getValidatorDetails(), e.getMessage());
    }

    @Test
    void enumerationListsItemsCaseAndEmpty() throws Exception
    {
        // The color enumeration ignores case, since both green and red pass, while size is
        // case-sensitive and rejects m. A value holding red;green is one value, not two items.
        // Empty passes for size but not for color.
        assertTrue(ok("color", "green"));
        assertFalse(ok("color", "blue"));
        assertFalse(ok("color", "red;green"));
        assertTrue(ok("size", "M"));
        assertFalse(ok("size", "m"));
        assertTrue(ok("size", ""));
        assertFalse(ok("color", ""));
    }

    @Test
    void numericAndBooleanTypes() throws Exception
    {
        // count rejects 0, text, and the empty value.
        assertFalse(ok("count", "0"));
        assertFalse(ok("count", "x"));
        // small spans the Java int range: -2147483648 is Integer.MIN_VALUE, and 2147483648 is one
        // above Integer.MAX_VALUE.
        assertTrue(ok("small", "-2147483648"));
        assertFalse(ok("small", "2147483648"));
        // id accepts 4294967295, the largest unsigned 32-bit value, rejects -1, and passes an
        // empty value.
        assertTrue(ok("id", "4294967295"));
        assertFalse(ok("id", "-1"));
        assertTrue(ok("id", ""));
        assertFalse(ok("count", ""));
        // flag accepts 0 but rejects yes and the empty value.
        assertTrue(ok("flag", "0"));
        assertFalse(ok("flag", "yes"));
        assertFalse(ok("flag", ""));
        // price rejects 0.4, 99.6 and non-numbers, while 12.5 passes in the first test.
        assertFalse(ok("price", "0.4"));
        assertFalse(ok("price", "99.6"));
        assertFalse(ok("price", "cheap"));
        assertTrue(ok("ratio", ""));
        assertFalse(ok("ratio", "1.5"));
    }

    @Test
    void stringLengths() throws Exception
    {
        // One character fails, five pass and six fail, so title allows at most five characters.
        assertFalse(ok("title", "a"));
        assertTrue(ok("title", "abcde"));
        assertFalse(ok("title", "abcdef"));
    }

    @Test
    void patternCaseMatchModeAndNot() throws Exception
    {
        // word accepts mixed case but rejects a value containing a space.
        assertTrue(ok("word", "HeLLo"));
        assertFalse(ok("word", "hello world"));
        // the global's pattern is find mode, case-insensitive and negated
        assertFalse(ok("comment", "a <ScRiPt> b"));
        // Without angle brackets the negated pattern finds nothing, so the value passes.
        assertTrue(ok("comment", "a script b"));
    }

    @Test
    void rulesAndReferences() throws Exception
    {
        // and: both steps must pass
        assertTrue(ok("zip", "12345"));
        // Six digits or a letter fails one of the two steps, while 12345 passes both.
        assertFalse(ok("zip", "123456"));
        assertFalse(ok("zip", "12a"));
        // or, through a ruleRef parameter and through an inline ruleRef step
        assertTrue(ok("ref", "123"));
        assertFalse(ok("ref", "some"));
        assertTrue(ok("item_1", "none"));
        assertFalse(ok("item_1", "x"));
    }

    @Test
    void namePatternsFindTheirParameters() throws Exception
    {
        // Both names match a name pattern, and the rules they reach reject these values.
        assertFalse(ok("opt_debug", "maybe"));
        assertFalse(ok("item_9", "x"));
        // a name the patterns don't match is unknown and skipped
        assertTrue(ok("item_x", "x"));
        // opt_1 passes with maybe, which opt_debug does not, so the two names do not reach the
        // same passing rule.
        assertTrue(ok("opt_1", "maybe"));
    }

    @Test
    void globalsApplyUnlessSkipped() throws Exception
    {
        // A bare <script fails the global pattern for comment, but html passes with a full script
        // tag, so the global is skipped for html.
        VerifyException e = TestSupport.verifyFails(m_factory, m_document, "comment", "<script");
        assertTrue(e.getFailureDetails().contains("global rule verify failed"), e.getFailureDetails());
        assertTrue(ok("html", "<script>x</script>"));

        // The global's ruleRef points to a three-character limit, and it applies to a although a's
        // own rule is a plain string; abcd fails through the global alone.
        Document document = TestSupport.load(m_factory, "<validator><ruleDef id=\"short\"><type><string maxLength=\"3\"/></type></ruleDef>"
            + "<global><note/><ruleRef id=\"short\"/></global><parameter><name>a</name><rule><type><string/></type></rule></parameter></validator>");
        TestSupport.verify(m_factory, document, "a", "abc");
        TestSupport.verifyFails(m_factory, document, "a", "abcd");
    }

    @Test
    void documentErrorsAreValidatorExceptions() throws Exception
    {
        // The entries are a wrong root element, an unknown element, an unknown rule element, an
        // unsupported decimal type, a duplicate parameter name, and an empty global.
        String[] bad = {
            "<other/>",
            "<validator><unknown/></validator>",
            "<validator><parameter><name>a</name><rule><bogus/></rule></parameter></validator>",
            "<validator><parameter><name>a</name><rule><type><decimal/></type></rule></parameter></validator>",
            "<validator><parameter><name>a</name><sign/></parameter><parameter><name>a</name><sign/></parameter></validator>",
            "<validator><global/></validator>",
        };
        for (String xml : bad)
        {
            assertThrows(ValidatorException.class, () -> TestSupport.load(m_factory, xml), xml);
        }
        // A parameter without a name, and an invalid regex, both come back as ValidatorException
        // wrapping a ParserException.
        for (String xml : new String[] {
            "<validator><parameter><label>a</label><sign/></parameter></validator>",
            "<validator><parameter><name>a</name><rule><pattern><regex>[a-</regex></pattern></rule></parameter></validator>" })
        {
            ValidatorException e = assertThrows(ValidatorException.class, () -> TestSupport.load(m_factory, xml), xml);
            assertInstanceOf(ParserException.class, e.getCause(), xml);
        }

        // Loading succeeds even though no rule has the id missing; the reference error only
        // appears when a value is verified.
        Document unresolved = TestSupport.load(m_factory,
            "<validator><parameter><name>a</name><ruleRef id=\"missing\"/></parameter></validator>");
        ValidatorException e = assertThrows(ValidatorException.class,
            () -> TestSupport.verify(m_factory, unresolved, "a", "1"));
        assertTrue(e.getMessage().contains("reference cannot be resolved"), e.getMessage());
    }

    @Test
    void verifyWithAClientNameChecksValuesToo() throws Exception
    {
        VerifySession session = m_factory.createVerifySession(m_document);
        // Verifying with a client name still applies the rules: 5 passes and 50 fails on count.
        session.verify("client-a", TestSupport.params("count", "5"));
        VerifyException e = assertThrows(VerifyException.class,
            () -> session.verify("client-a", TestSupport.params("count", "50")));
        assertTrue(e.getFailureDetails().contains("parameter name: count"), e.getFailureDetails());
    }
}
