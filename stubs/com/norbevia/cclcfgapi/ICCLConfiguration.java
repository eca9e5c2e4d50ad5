/*
 * Stand-in for the maker's CCL configuration API, which no registry serves. Only the members the
 * validator calls.
 */
package com.norbevia.cclcfgapi;

import org.dom4j.Element;

/**
 * Read access to a CCL configuration document. The boolean argument of the getters is not used
 * by this stand-in.
 */
public interface ICCLConfiguration {
    /**
     * Reads the configuration; throws when it is missing or unreadable.
     */
    public void init() throws Exception;

    /**
     * Returns the text of the root's child element of that name, "" when there is none.
     */
    public String getValue(String name, boolean option) throws Exception;

    /**
     * Returns the root's child element of that name, or null.
     */
    public Element getValueElement(String name, boolean option) throws Exception;
}
