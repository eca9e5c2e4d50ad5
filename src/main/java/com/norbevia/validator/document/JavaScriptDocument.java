package com.norbevia.validator.document;

import com.norbevia.validator.util.JavaScript;

/**
 * Represents the javascript instructions for a single document
 */
public class JavaScriptDocument extends JavaScript {

    /* Number of functions completed so far */
    private int m_functionCount = 0;

    /*
     * Constructs the CValidator object in the JS template and prepares for
     * adding functions.
     */
    public JavaScriptDocument() {
        open();
    }

    /* Opens an object literal whose members are functions; close() adds the matching "})". */
    private void open() {
        addLine("new CValidator({", 0, false);
        indent();
    }

    /**
     * Adds a declaration to the JavaScript document that begins a function
     * definition.
     * 
     * @param name
     *            The name of the function.
     */
    public void startFunction(String name) {
        // Every function after the first is preceded by a comma separating the object members.
        if (m_functionCount > 0) {
            addLine(",", 0, false);
        }
        addLine("\"" + jsStrEncode(name) + "\": function(v) {", 0, false);
        indent();
    }

    /**
     * Adds a declaration to the JavaScript document that ends a function
     * definition.
     */
    public void endFunction() {
        unindent();
        add("}");
        // startFunction uses this count to decide whether a leading comma is needed.
        m_functionCount++;
    }

    /**
     * Adds a statement that assigns the result variable.
     * 
     * @param result
     *            The result of the JavaScript expression.
     */
    public void setResult(String result) {
        add("res = ");
        addLine(result);
    }

    /**
     * Closes the JavaScript object, returns its text and resets the document.
     * 
     * @return the JavaScript object.
     */
    public String close() {
        addLine("");
        unindent();
        add("})");
        String res = toString();
        // The text is captured before reset, so one instance can build several documents in turn.
        reset();
        m_functionCount = 0;
        open();
        return res;
    }
}
