/*
 * Tests how a document pulls in other documents by namespace: through import elements, through
 * prefixed ruleRef ids, and through loadFromNamespace. The resolvers registered on the factory are
 * asked in order. A namespace once loaded is kept in a process-wide cache, so every test uses
 * namespaces of its own. The last test holds a resolver open on a second thread to check that a
 * document being reloaded keeps answering with its old rules until the new load is complete.
 */
package com.norbevia.validator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.validator.api.Document;
import com.norbevia.validator.api.IImportResolver;
import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.api.ValidatorFactory;
import com.norbevia.validator.api.VerifyException;

import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * Jobs 6 and 7: imports through the resolvers, and loading by namespace. Loaded namespaces are
 * cached for the whole process, so each test uses its own.
 */
class ImportTest
{
    /**
     * Builds a resolver over a fixed map: it returns a fresh reader for a known namespace and null
     * otherwise. The null lets the next registered resolver be asked.
     */
    private static IImportResolver resolver(Map<String, String> documents)
    {
        return namespace -> documents.containsKey(namespace) ? new StringReader(documents.get(namespace)) : null;
    }

    @Test
    void importsAndNamespaceReferencesLoadThroughResolversInOrder() throws Exception
    {
        ValidatorFactory factory = ValidatorFactory.newInstance();
        String digits = "<validator namespace=\"urn:t:imp:c\"><patternDef id=\"digits\"><regex>[0-9]+</regex></patternDef></validator>";
        String lax = "<validator namespace=\"urn:t:imp:c\"><patternDef id=\"digits\"><regex>.*</regex></patternDef></validator>";
        String colors = "<validator namespace=\"urn:t:imp:b\">"
            + "<ruleDef id=\"noTilde\"><pattern><regex matchMode=\"find\" not=\"true\">~</regex></pattern></ruleDef>"
            + "<global><ruleRef id=\"noTilde\"/></global>"
            + "<parameter><name>color</name><rule><enumeration><list>red,blue</list></enumeration></rule></parameter></validator>";
        // Both resolvers know "urn:t:imp:c", the first with a strict digits pattern and the second
        // with ".*". The failure of qty "x" below shows that the first resolver to answer wins.
        factory.addImportResolver(resolver(Map.of("urn:t:imp:c", digits)));
        factory.addImportResolver(resolver(Map.of("urn:t:imp:b", colors, "urn:t:imp:c", lax)));

        // "c:digits" is resolved through the xmlns:c declaration, so urn:t:imp:c is loaded without
        // an import element for it.
        Document document = TestSupport.load(factory, "<validator namespace=\"urn:t:imp:a\" xmlns:c=\"urn:t:imp:c\">"
            + "<import namespace=\"urn:t:imp:b\"/>"
            + "<parameter><name>qty</name><ruleRef id=\"c:digits\"/></parameter>"
            + "<parameter><name>note</name><rule><type><string/></type></rule></parameter></validator>");

        TestSupport.verify(factory, document, "color", "red", "qty", "12", "note", "fine");
        TestSupport.verifyFails(factory, document, "color", "pink");
        TestSupport.verifyFails(factory, document, "qty", "x");
        // "a~b" is rejected by the noTilde global rule that urn:t:imp:b declares, although note
        // itself only requires a string. This shows that global rules of an imported document
        // apply to the importing document's parameters.
        VerifyException e = TestSupport.verifyFails(factory, document, "note", "a~b");
        assertTrue(e.getFailureDetails().contains("global rule from imported document verify failed"), e.getFailureDetails());

        // With parameter="false" the import brings in none of b's parameter definitions, so the
        // red,blue enumeration no longer applies and "pink" passes.
        Document rulesOnly = TestSupport.load(factory,
            "<validator namespace=\"urn:t:imp:d\"><import namespace=\"urn:t:imp:b\" parameter=\"false\"/></validator>");
        TestSupport.verify(factory, rulesOnly, "color", "pink");
    }

    @Test
    void namespaceNoResolverKnowsIsAnOperationalError() throws Exception
    {
        ValidatorFactory factory = ValidatorFactory.newInstance();
        // This resolver returns null for every namespace, and with no other resolver left an
        // import fails at load time.
        factory.addImportResolver(resolver(Map.of()));
        assertThrows(ValidatorException.class,
            () -> TestSupport.load(factory, "<validator><import namespace=\"urn:t:imp:none\"/></validator>"));

        // A namespace reached only through a ruleRef prefix is not needed until verify. The load
        // succeeds, and the error comes at verify as an operational error, not a verify failure.
        Document document = TestSupport.load(factory, "<validator xmlns:x=\"urn:t:imp:none2\">"
            + "<parameter><name>a</name><ruleRef id=\"x:rule\"/></parameter></validator>");
        assertThrows(ValidatorException.class, () -> TestSupport.verify(factory, document, "a", "1"));
    }

    @Test
    void loadFromNamespaceUsesTheCache() throws Exception
    {
        ValidatorFactory factory = ValidatorFactory.newInstance();
        // Loading this document puts urn:t:ns:cached in the cache, so a fresh document can load it
        // by namespace without any resolver.
        TestSupport.load(factory, "<validator namespace=\"urn:t:ns:cached\">"
            + "<parameter><name>n</name><rule><type><int/></type></rule></parameter></validator>");

        Document document = factory.createDocument();
        assertTrue(document.loadFromNamespace("urn:t:ns:cached"));
        TestSupport.verifyFails(factory, document, "n", "x");
        // An unknown namespace gives false rather than an exception.
        assertFalse(document.loadFromNamespace("urn:t:ns:unknown"));

        // Loading the any-parameter namespace replaces the earlier rules: afterwards "x" for n
        // passes, and so does an unknown parameter carrying markup.
        assertTrue(document.loadFromNamespace(Document.NAMESPACE_ANY_PARAMETER));
        TestSupport.verify(factory, document, "n", "x", "anything", "<script>");
    }

    @Test
    void parametersAndGlobalsOfAnImportedDocumentsImportsAreFound() throws Exception
    {
        ValidatorFactory factory = ValidatorFactory.newInstance();
        // The chain is a imports b imports c. Only c defines zip and the global "short" rule,
        // which allows strings of at most 8 characters.
        factory.addImportResolver(resolver(Map.of(
            "urn:t:deep:b", "<validator namespace=\"urn:t:deep:b\"><import namespace=\"urn:t:deep:c\"/></validator>",
            "urn:t:deep:c", "<validator namespace=\"urn:t:deep:c\">"
                + "<ruleDef id=\"short\"><type><string maxLength=\"8\"/></type></ruleDef><global><ruleRef id=\"short\"/></global>"
                + "<parameter><name>zip</name><rule><pattern><regex>[0-9]{5}</regex></pattern></rule></parameter></validator>")));
        Document document = TestSupport.load(factory, "<validator namespace=\"urn:t:deep:a\"><import namespace=\"urn:t:deep:b\"/>"
            + "<parameter><name>city</name><rule><type><string/></type></rule></parameter></validator>");

        TestSupport.verify(factory, document, "zip", "12345", "city", "Lyon");
        VerifyException e = TestSupport.verifyFails(factory, document, "zip", "1234x");
        assertTrue(e.getFailureDetails().contains("parameter name: zip"), e.getFailureDetails());
        // "Llanfairpwll" has 12 characters, over the 8 allowed by c's global rule. So a global
        // defined two imports away still reaches a's own parameter city.
        TestSupport.verifyFails(factory, document, "city", "Llanfairpwll");
        assertTrue(document.isParameter("zip"));
        // The JavaScript form includes zip too, so parameters found through nested imports are
        // written there as well.
        assertTrue(document.asJavaScript().contains("\"zip\": function(v) {"));
    }

    @Test
    void loadFromNamespaceAsksTheResolversOnACacheMiss() throws Exception
    {
        ValidatorFactory factory = ValidatorFactory.newInstance();
        factory.addImportResolver(resolver(Map.of(
            "urn:t:ns:resolved", "<validator namespace=\"urn:t:ns:resolved\"><import namespace=\"urn:t:ns:part\"/></validator>",
            "urn:t:ns:part", "<validator namespace=\"urn:t:ns:part\"><parameter><name>n</name><rule><type><int/></type></rule></parameter></validator>")));

        Document document = factory.createDocument();
        // This namespace is not in the cache, so the resolvers are asked; the client name
        // "client-a" is passed as the first argument.
        assertTrue(document.loadFromNamespace("client-a", "urn:t:ns:resolved"));
        TestSupport.verify(factory, document, "n", "4");
        TestSupport.verifyFails(factory, document, "n", "four");
    }

    @Test
    void readersKeepTheCurrentDocumentUntilTheImportsOfTheNextHaveRun() throws Exception
    {
        // resolving signals that the loader thread has reached the resolver. release holds the
        // resolver until the main thread has verified against the old rules.
        CountDownLatch resolving = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        ValidatorFactory factory = ValidatorFactory.newInstance();
        factory.addImportResolver(namespace -> {
            resolving.countDown();
            try
            {
                release.await();
            }
            catch (InterruptedException e)
            {
                throw new IllegalStateException(e);
            }
            return new StringReader("<validator namespace=\"urn:t:race:b\"><parameter><name>zip</name><rule><type><int/></type></rule></parameter></validator>");
        });
        Document document = TestSupport.load(factory, "<validator><parameter><name>old</name><rule><type><int/></type></rule></parameter></validator>");
        AtomicReference<Exception> failure = new AtomicReference<>();
        // The reload runs on its own thread and blocks inside the resolver while it imports
        // urn:t:race:b. Any exception is kept in failure for the check after join.
        Thread loader = new Thread(() -> {
            try
            {
                document.loadFromXML(new StringReader("<validator><import namespace=\"urn:t:race:b\"/></validator>"));
            }
            catch (Exception e)
            {
                failure.set(e);
            }
        });
        loader.start();
        try
        {
            resolving.await();
            // While the import is stalled the document still holds its old rules, so "x" for the
            // int parameter old still fails.
            TestSupport.verifyFails(factory, document, "old", "x");
        }
        finally
        {
            // Released in finally so the loader is never left blocked when the check above fails;
            // join then waits for the load to end.
            release.countDown();
            loader.join();
        }
        assertNull(failure.get());
        // Once the load is done, the imported zip rule is in force: "2" passes and "x" fails.
        TestSupport.verify(factory, document, "zip", "2");
        TestSupport.verifyFails(factory, document, "zip", "x");
    }
}
