/*
 * Stand-in for the maker's logging indications, which no registry serves. Only the members the
 * validator calls.
 */
package com.norbevia.indications;

import java.util.HashMap;
import java.util.Map;

/**
 * A named logger, one per name. It is enabled for the levels up to the number in the system
 * property of its own name (-DAudit.validator=40000, say); with the property unset it logs
 * nothing. Each indication is written as one line to standard error.
 */
public class LogTypedLogger {
    private static final Map<String, LogTypedLogger> m_loggers = new HashMap<String, LogTypedLogger>();

    private final String m_name;

    private LogTypedLogger(String name) {
        m_name = name;
    }

    public static synchronized LogTypedLogger getInstance(String name, Class indicationClass) {
        return m_loggers.computeIfAbsent(name, LogTypedLogger::new);
    }

    public boolean isEnabled(int level) {
        Integer maxLevel = Integer.getInteger(m_name);
        return maxLevel != null && level <= maxLevel.intValue();
    }

    public void log(Object indication) {
        System.err.println((m_name + ": " + indication).replace("\n", "\\n"));
    }
}
