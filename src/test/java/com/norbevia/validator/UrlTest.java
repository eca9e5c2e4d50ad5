/*
 * Verifies URL-typed string values against host and domain lists read from the CCL configuration
 * file named by the ccl.config system property. The tests run in a fixed order. The first runs
 * before that property is ever set and expects verification to throw ValidatorException; later
 * tests set the property before creating their factory. The last test shows that a domain added
 * for one client name counts for documents loaded under that client, not for the global one, and
 * is gone after resetDomains.
 */
package com.norbevia.validator;

import static com.norbevia.validator.TestSupport.passes;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.validator.api.Document;
import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.api.ValidatorFactory;
import com.norbevia.validator.util.ValidatorConfig;

import java.io.StringReader;
import java.nio.file.Paths;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Job 12: URL values checked against the CCL configuration. The configuration is read once per
 * process, so the test without it runs first.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UrlTest
{
    /**
     * The single parameter link has urlType set on its string type, so its values are checked as
     * URLs.
     */
    private static final String XML =
        "<validator><parameter><name>link</name><rule><type><string urlType=\"true\"/></type></rule></parameter></validator>";

    /**
     * The client name given to loadFromXML decides which client domains apply when this document's
     * values are verified.
     */
    private static Document load(ValidatorFactory factory, String client) throws Exception
    {
        Document document = factory.createDocument();
        document.loadFromXML(client, new StringReader(XML));
        return document;
    }

    private static ValidatorFactory configured() throws Exception
    {
        // This resolves ccl-test.xml beside this class on the test classpath to a file path. It is
        // set before newInstance so that the factory it returns reads that file.
        System.setProperty("ccl.config", Paths.get(UrlTest.class.getResource("ccl-test.xml").toURI()).toString());
        return ValidatorFactory.newInstance();
    }

    @Test
    @Order(1)
    void missingConfigurationIsAnOperationalFailure() throws Exception
    {
        ValidatorFactory factory = ValidatorFactory.newInstance();
        Document document = load(factory, "ibm.norbevia.global");
        // No configuration path has been set in this process yet, so checking a URL throws instead
        // of returning a pass or fail.
        assertThrows(ValidatorException.class, () -> TestSupport.verify(factory, document, "link", "http://www.shop.test/"));
    }

    @Test
    @Order(2)
    void urlsPassForConfiguredHostsAndDomains() throws Exception
    {
        ValidatorFactory factory = configured();
        Document document = load(factory, "ibm.norbevia.global");

        // An empty value passes the URL rule.
        assertTrue(passes(factory, document, "link", ""));
        // The port counts: this host passes with port 9443, but the same URL without a port fails.
        assertTrue(passes(factory, document, "link", "https://gw.test.example:9443/other"));
        assertFalse(passes(factory, document, "link", "https://gw.test.example/other"));
        assertTrue(passes(factory, document, "link", "http://api.partner.test:8080/v1"));
        // Upper-case scheme and host still pass.
        assertTrue(passes(factory, document, "link", "HTTP://WWW.SHOP.TEST/cart"));
        // A host one label below an accepted host fails, so that entry does not cover names
        // beneath it.
        assertFalse(passes(factory, document, "link", "http://a.www.shop.test/"));
        assertTrue(passes(factory, document, "link", "http://img.eu.cdn.test/a.png"));
        assertFalse(passes(factory, document, "link", "http://www.ignored.test/"));
        assertFalse(passes(factory, document, "link", "http://evil.test/"));
        // A file URL and text that is not a URL both fail.
        assertFalse(passes(factory, document, "link", "file:///etc/passwd"));
        assertFalse(passes(factory, document, "link", "no url"));
    }

    @Test
    @Order(3)
    void clientDomainsCountOnlyForThatClientUntilReset() throws Exception
    {
        ValidatorFactory factory = configured();
        Document forClient = load(factory, "client-a");
        Document global = load(factory, "ibm.norbevia.global");

        assertTrue(passes(factory, forClient, "link", "http://www.shop.test/"));
        assertFalse(passes(factory, forClient, "link", "http://www.client.test/"));
        assertTrue(ValidatorConfig.addClientDomain("client-a", ".client.test"));
        assertTrue(passes(factory, forClient, "link", "http://www.client.test/"));
        // The same URL still fails for a document loaded under the global client name.
        assertFalse(passes(factory, global, "link", "http://www.client.test/"));
        // After resetDomains for client-a, the added domain no longer counts and the URL fails
        // again.
        ValidatorConfig.resetDomains("client-a");
        assertFalse(passes(factory, forClient, "link", "http://www.client.test/"));
    }
}
