package com.norbevia.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.validator.api.Document;
import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.api.ValidatorFactory;
import com.norbevia.validator.document.JavaScriptDocument;

import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Context;

/**
 * Jobs 8 and 9: schema checking and the JavaScript form of a document.
 */
class SchemaAndJavaScriptTest
{
    /** Compiles the text as a JavaScript expression; throws on a syntax error. */
    private static void assertExpression(String js)
    {
        Context context = Context.enter();
        try
        {
            context.compileString("var validator = " + js + ";", "asJavaScript", 1, null);
        }
        finally
        {
            Context.exit();
        }
    }

    @Test
    void schemaCheckingRejectsAnInvalidDocument() throws Exception
    {
        ValidatorFactory factory = ValidatorFactory.newInstance();
        factory.put(ValidatorFactory.PROP_BOOL_DOCUMENT_SCHEMA_CHECKING, true);
        String invalid = "<validator><parameter><name>a</name><rule><type><int max=\"ten\"/></type></rule></parameter></validator>";

        ValidatorException e = assertThrows(ValidatorException.class, () -> TestSupport.load(factory, invalid));
        assertTrue(e.getMessage().contains("document schema validation failed") && e.getMessage().contains("ten"), e.getMessage());

        Document document = TestSupport.load(factory, TestSupport.resource("rules.xml"));
        TestSupport.verifyFails(factory, document, "count", "11");
    }

    @Test
    void schemaAcceptsImportsAndRejectsWhatTheParserDoesNotRead() throws Exception
    {
        ValidatorFactory factory = ValidatorFactory.newInstance();
        factory.put(ValidatorFactory.PROP_BOOL_DOCUMENT_SCHEMA_CHECKING, true);
        factory.addImportResolver(ns -> new java.io.StringReader("<validator namespace=\"" + ns + "\"/>"));
        TestSupport.load(factory, "<validator namespace=\"urn:test:schema\"><import namespace=\"urn:test:schema-import\" parameter=\"false\"/></validator>");

        String[] invalid = {
            "<validator><parameter><name>a</name></parameter></validator>",
            "<validator><parameter><name>a</name><sign/><sign/></parameter></validator>",
            "<validator><global skipJavaScript=\"true\"/></validator>",
            "<validator><patternDef id=\"p\"><regex matchMode=\"find\" extra=\"1\">x</regex></patternDef></validator>",
        };
        for (String xml : invalid)
        {
            assertThrows(ValidatorException.class, () -> TestSupport.load(factory, xml), xml);
        }
    }

    @Test
    void asJavaScriptIsOneValidatorExpression() throws Exception
    {
        ValidatorFactory factory = ValidatorFactory.newInstance();
        String js = TestSupport.load(factory, TestSupport.resource("rules.xml")).asJavaScript();

        assertTrue(js.startsWith("new CValidator({") && js.endsWith("})"), js);
        for (String function : new String[] { "_mandatoryRules", "count", "npFunc0", "npvFunc1", "gFunc0", "_id_code", "_id_digits", "_id_noScript" })
        {
            assertTrue(js.contains("\"" + function + "\": function(v) {"), function + " in " + js);
        }
        assertExpression(js);
    }

    @Test
    void javaScriptEscapesDocumentTextAndKeepsOrderOfSteps() throws Exception
    {
        ValidatorFactory factory = ValidatorFactory.newInstance();
        factory.put(ValidatorFactory.PROP_BOOL_MANDATORY_RULES, true);
        String js = TestSupport.load(factory,
            "<validator><parameter skipJavaScript=\"true\"><name>hidden</name><rule><type><int/></type></rule></parameter>"
            + "<parameter><name>a\"b</name><rule operator=\"or\"><pattern><regex>\\d'&quot;&#10;</regex></pattern>"
            + "<enumeration><list>x\\,y&#8232;z</list></enumeration></rule></parameter></validator>").asJavaScript();

        assertExpression(js);
        assertTrue(js.contains("\"a\\\"b\": function(v) {"), js);
        assertTrue(js.contains("\"\\\\d\\'\\\"\\u000a\""), js);
        assertTrue(js.contains("\"x\\\\\""), js);
        assertTrue(js.contains("\"y\\u2028z\""), js);
        assertTrue(js.contains("return true") && !js.contains("hidden"), js);
        assertTrue(js.indexOf("_pattern") < js.indexOf("if (res != 0)") && js.indexOf("if (res != 0)") < js.indexOf("_enumeration"), js);

        Document empty = factory.createDocument();
        empty.loadFromNamespace(Document.NAMESPACE_ANY_PARAMETER);
        String none = empty.asJavaScript();
        assertExpression(none);
        assertTrue(none.startsWith("new CValidator({") && !none.contains("function"), none);
    }

    @Test
    void oneJavaScriptDocumentBuildsSeveralInTurn()
    {
        JavaScriptDocument jsDoc = new JavaScriptDocument();
        String[] built = new String[2];
        for (int i = 0; i < built.length; i++)
        {
            jsDoc.startFunction("f");
            jsDoc.setResult("0");
            jsDoc.endFunction();
            built[i] = jsDoc.close();
        }
        assertEquals(built[0], built[1]);
        assertExpression(built[1]);
    }
}
