/*
 * Stand-in for the maker's logging indications, which no registry serves. Only the members the
 * validator calls.
 */
package com.norbevia.indications;

/**
 * An audit record that also carries a status.
 */
public class LogAuditAccessIndication extends LogAuditIndication {
    private String m_status = null;

    public LogAuditAccessIndication(String component, int id) {
        super(component, id);
    }

    public void setStatus(String status) {
        m_status = status;
    }

    public String toString() {
        return super.toString() + " status=" + m_status;
    }
}
