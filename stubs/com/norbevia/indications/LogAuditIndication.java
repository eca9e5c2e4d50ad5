/*
 * Stand-in for the maker's logging indications, which no registry serves. Only the members the
 * validator calls.
 */
package com.norbevia.indications;

/**
 * An audit record: the component and id it comes from, its level, operation and data.
 */
public class LogAuditIndication {
    private final String m_component;
    private final int m_id;
    private int m_level = 0;
    private String m_operation = null;
    private String m_logData = null;

    public LogAuditIndication(String component, int id) {
        m_component = component;
        m_id = id;
    }

    public void setLevel(int level) {
        m_level = level;
    }

    public void setOperation(String operation) {
        m_operation = operation;
    }

    public void setLogData(String logData) {
        m_logData = logData;
    }

    public String toString() {
        return "component=" + m_component + " id=" + m_id + " level=" + m_level
                + " operation=" + m_operation + " data=" + m_logData;
    }
}
