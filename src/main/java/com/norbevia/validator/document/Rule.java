/*
 * Parses a rule element into an ordered list of step verifiers and evaluates them as an AND or OR
 * chain, both in Java and as generated JavaScript. Each child element name is mapped to a step
 * kind through a static table, which initialize() must fill before any Rule is parsed. A step may
 * be an enumeration, a type, a pattern or a reference, and patternRef and ruleRef both become Ref
 * steps. Nesting levels are passed down to each step, so reference chains stay bounded.
 */
package com.norbevia.validator.document;

import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.common.Log;
import com.norbevia.validator.common.Message;
import com.norbevia.validator.common.Messages;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class Rule implements Serializable, IVerifier {
    private static final long serialVersionUID = -2118157104647422164L;

    // <rule>
    private static final String ATTRIBUTE_OPERATOR = "operator";
    private static final String OPERATOR_OR = "or";

    private static final String STEP_ELEMENT_ENUMERATION = "enumeration";
    private static final byte STEP_ID_ENUMERATION = 0;

    private static final String STEP_ELEMENT_TYPE = "type";
    private static final byte STEP_ID_TYPE = 1;

    private static final String STEP_ELEMENT_PATTERN = "pattern";
    private static final byte STEP_ID_PATTERN = 2;

    private static final String STEP_ELEMENT_PATTERN_REF = "patternRef";
    private static final byte STEP_ID_PATTERN_REF = 3;

    private static final String STEP_ELEMENT_RULE_REF = "ruleRef";
    private static final byte STEP_ID_RULE_REF = 4;

    /**
     * Shared lookup from step element name to step id. Until initialize() fills it, every step is
     * rejected as an invalid rule step.
     */
    private static HashMap m_elementToStepId = new HashMap();

    /**
     * AND unless the operator attribute is exactly "or"; any other value, or no attribute, keeps
     * AND.
     */
    private boolean m_andOperator = true;
    private List m_verifiers = new LinkedList();

    /**
     * Calling this again only overwrites the same five keys with equal values.
     */
    public static void initialize() {
        m_elementToStepId.put(STEP_ELEMENT_ENUMERATION, new Byte(STEP_ID_ENUMERATION));
        m_elementToStepId.put(STEP_ELEMENT_TYPE, new Byte(STEP_ID_TYPE));
        m_elementToStepId.put(STEP_ELEMENT_PATTERN, new Byte(STEP_ID_PATTERN));
        m_elementToStepId.put(STEP_ELEMENT_PATTERN_REF, new Byte(STEP_ID_PATTERN_REF));
        m_elementToStepId.put(STEP_ELEMENT_RULE_REF, new Byte(STEP_ID_RULE_REF));
    }

    Rule(final XMLStreamReader sr, final String docNamespace, final String clientName) throws XMLStreamException, ParserException, ValidatorException {
        readOperatorAttribute(sr);
        readRuleSteps(sr, docNamespace, clientName);
    }

    private void readOperatorAttribute(final XMLStreamReader sr) {
        final String operator = sr.getAttributeValue(null, ATTRIBUTE_OPERATOR);
        if ((operator != null) && operator.equals(OPERATOR_OR)) {
            m_andOperator = false;
        }
    }

    private void readRuleSteps(final XMLStreamReader sr, final String docNamespace, final String clientName) throws XMLStreamException, ParserException,
            ValidatorException {
        String name = null;
        Byte stepId = null;
        IVerifier verifier = null;

        // Visits each child element of the rule in document order. Each step constructor reads
        // through its own element, so the loop resumes at the next sibling.
        while (StreamReaderHelper.moveToNextSibling(sr)) {
            name = sr.getLocalName();
            stepId = (Byte) (m_elementToStepId.get(name));
            if (stepId == null) {
                throw new ParserException(new Message("invalid rule step", "name", name));
            }
            if (Log.traceEnabled) {
                Log.trace(new Message("rule parsing", "name", name), Log.DEBUG, Log.TYPE_PARSER);
            }

            switch (stepId.byteValue()) {
            case STEP_ID_ENUMERATION:
                verifier = new Enumeration(sr);
                break;
            case STEP_ID_TYPE:
                verifier = new Type(sr, clientName);
                break;
            case STEP_ID_PATTERN:
                verifier = new Pattern(sr);
                break;
            case STEP_ID_PATTERN_REF:
            case STEP_ID_RULE_REF:
                // Both reference kinds become the same class, and the element name is not kept, so
                // the two cannot be told apart after parsing.
                verifier = new Ref(sr, docNamespace);
                break;
            }

            m_verifiers.add(verifier);
        }
    }

    public boolean verify(final String value, final Messages messages, final IDocAgent docAgent, final int nestingLevel, final StringBuffer modifiedValue)
            throws ValidatorException {
        // With no steps the loop never runs, and the rule fails in both modes.
        boolean valid = false;
        boolean stepValidStatus = true;
        boolean done = false;

        for (Iterator i = m_verifiers.iterator(); !done && i.hasNext();) {
            final IVerifier verifier = (IVerifier) i.next();
            // Every step gets null as modifiedValue, so any changes a step makes to the value are
            // dropped.
            stepValidStatus = verifier.verify(value, messages, docAgent, nestingLevel + 1, null);

            // AND: the result is the latest step's status, and evaluation stops at the first
            // failure. For steps returning true, false, true it stops at the second step and
            // returns false.
            if (m_andOperator) {
                valid = stepValidStatus;
                if (!valid) {
                    done = true;
                }
            } else {
                // OR: evaluation stops at the first passing step, and if none passes, valid stays
                // false. For false, true it returns true after two steps.
                if (stepValidStatus) {
                    valid = true;
                    done = true;
                }
            }
        }

        return valid;
    }

    public Messages description() {
        final Messages m = new Messages(new Message("rule", "operator", (m_andOperator ? "and" : "or")));
        for (Iterator i = m_verifiers.iterator(); i.hasNext();) {
            final IVerifier verifier = (IVerifier) i.next();
            m.addChild(verifier.description());
        }

        return m;
    }

    public void asJavaScript(final JavaScriptDocument jsDoc, final List requiredDef, final IDocAgent docAgent) throws ValidatorException {
        boolean first = true;

        for (final Iterator i = m_verifiers.iterator(); i.hasNext();) {
            final IVerifier verifier = (IVerifier) i.next();

            // The first step runs unconditionally and sets res in the generated code.
            if (first) {
                verifier.asJavaScript(jsDoc, requiredDef, docAgent);
                first = false;
            } else {
                // Each later step gets its own block. In AND mode the block runs only while res is
                // 0, in OR mode only while res is not 0. The blocks follow one another rather than
                // nest, since each is closed right after its step.
                jsDoc.add("if (res ");
                if (m_andOperator) {
                    jsDoc.add("==");
                } else {
                    jsDoc.add("!=");
                }
                jsDoc.addLine(" 0)", 1);
                verifier.asJavaScript(jsDoc, requiredDef, docAgent);
                jsDoc.endBlock();
            }
        }
    }
}
