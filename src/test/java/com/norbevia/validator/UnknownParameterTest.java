/*
 * Checks how verification treats parameter names that the loaded document does not define. By
 * default such a name is skipped and an audit line naming it is written to standard error. With
 * the factory's mandatory-rules property set, it fails verification unless the session is told to
 * ignore unknown parameters. An empty name, or a name with no values, throws ValidatorException.
 * Each test builds its own factory and loads the same one-parameter document through TestSupport.
 */
package com.norbevia.validator;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norbevia.validator.api.Document;
import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.api.ValidatorFactory;
import com.norbevia.validator.api.VerifyException;
import com.norbevia.validator.api.VerifySession;
import com.norbevia.validator.common.ParameterUpdater;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * Job 3: parameters the document does not define.
 */
class UnknownParameterTest
{
    /**
     * Only the parameter known has a rule, with an int type, so any other name in a verified set
     * is unknown to this document.
     */
    private static final String XML =
        "<validator><parameter><name>known</name><rule><type><int/></type></rule></parameter></validator>";

    @Test
    void unknownParameterIsSkippedWithAnAuditWarning() throws Exception
    {
        ValidatorFactory factory = ValidatorFactory.newInstance();
        Document document = TestSupport.load(factory, XML);

        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // The audit logger writes only when a system property of its name holds a level. The
        // property is set, and standard error swapped, before verify so that the warning lands in
        // the buffer.
        System.setProperty("Audit.validator", "40000");
        // Autoflush is on so each printed line reaches the buffer at once; the UTF-8 encoding
        // matches the decoding of the buffer below.
        System.setErr(new PrintStream(captured, true, "UTF-8"));
        try
        {
            TestSupport.verify(factory, document, "known", "1", "stranger", "x");
        }
        finally
        {
            // Restoring in finally keeps a failing verify from leaving later tests writing into
            // this buffer with auditing still enabled.
            System.setErr(err);
            System.clearProperty("Audit.validator");
        }
        String log = captured.toString("UTF-8");
        // The captured log is the assertion message, so a failure shows what was actually written.
        assertTrue(log.contains("unknown parameter") && log.contains("stranger"), log);
    }

    @Test
    void mandatoryRulesFailUnlessTheSessionIgnoresUnknownParameters() throws Exception
    {
        ValidatorFactory factory = ValidatorFactory.newInstance();
        // With mandatory rules on, a parameter that has no rule becomes a verification failure
        // instead of being skipped.
        factory.put(ValidatorFactory.PROP_BOOL_MANDATORY_RULES, true);
        Document document = TestSupport.load(factory, XML);

        VerifyException e = TestSupport.verifyFails(factory, document, "stranger", "x");
        assertTrue(e.getFailureDetails().contains("parameter without a rule"), e.getFailureDetails());
        // The details echo the rejected values in list form, so the single value x appears as [x].
        assertTrue(e.getFailureDetails().contains("values: [x]"), e.getFailureDetails());

        VerifySession session = factory.createVerifySession(document);
        // The session property overrides the factory's mandatory setting for this session alone;
        // verify returning without an exception is the pass.
        session.put(VerifySession.PROP_BOOL_IGNORE_UNKNOWN_PARAMETERS, true);
        session.verify(TestSupport.params("stranger", "x"));
    }

    @Test
    void emptyNameOrNoValuesIsAnOperationalError() throws Exception
    {
        ValidatorFactory factory = ValidatorFactory.newInstance();
        Document document = TestSupport.load(factory, XML);

        // An empty parameter name is rejected with ValidatorException, not reported as an unknown
        // parameter.
        assertThrows(ValidatorException.class, () -> TestSupport.verify(factory, document, "", "1"));
        ParameterUpdater noValues = new ParameterUpdater();
        // The name is known, but it is given an empty values array, which verify also rejects with
        // ValidatorException.
        noValues.add("known", new String[0]);
        assertThrows(ValidatorException.class, () -> factory.createVerifySession(document).verify(noValues));
    }
}
