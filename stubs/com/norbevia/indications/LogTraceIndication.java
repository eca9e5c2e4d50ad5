/*
 * Stand-in for the maker's logging indications, which no registry serves. Only the members the
 * validator calls.
 */
package com.norbevia.indications;

/**
 * A trace record: the component and id it comes from, its level, object, action and message.
 */
public class LogTraceIndication {
    private final String m_component;
    private final int m_id;
    private int m_level = 0;
    private String m_object = null;
    private byte m_action = 0;
    private String m_message = null;

    public LogTraceIndication(String component, int id) {
        m_component = component;
        m_id = id;
    }

    public void setLevel(int level) {
        m_level = level;
    }

    public void setObject(String object) {
        m_object = object;
    }

    public void setAction(byte action) {
        m_action = action;
    }

    public void setMessage(String message) {
        m_message = message;
    }

    public String toString() {
        return "component=" + m_component + " id=" + m_id + " level=" + m_level
                + " object=" + m_object + " action=" + m_action + " message=" + m_message;
    }
}
