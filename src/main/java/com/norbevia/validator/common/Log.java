package com.norbevia.validator.common;

import com.norbevia.indications.LogAuditAccessIndication;
import com.norbevia.indications.LogAuditIndication;
import com.norbevia.indications.LogTraceIndication;
import com.norbevia.indications.LogTypedLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Static front for the validator's trace and audit loggers. initialize must run before warn, which
 * uses the audit logger unconditionally.
 */
public class Log
{
    // Most verbose tracing level; tracing is enabled when any logger accepts it.
    public final static int                 TOP             = 50000;
    // "info" tracing level.
    public final static int                 INFO            = 30000;
    // "debug" tracing level.
    public final static int                 DEBUG           = 10000;
    
    /**
     * Used by warn. Being neither 20000 nor DEBUG, it is logged as an audit access indication that
     * carries a status.
     */
    private final static int                WARNING_LEVEL   = 40000;

    private final static String             VALIDATOR = "validator";
    public final static String              TYPE_GENERAL = "general";
    public final static String              TYPE_PARSER = "parser";
    public final static String              TYPE_VERIFY = "verify";
    /**
     * Set once by initialize from the loggers' state at that moment. Later changes to logger
     * levels do not update it.
     */
    public static boolean                   traceEnabled = false;

    private static LogTypedLogger           m_auditLogger = null;
    private static Map                      m_traceLoggers = new HashMap();

    /**
     * Registers one trace logger per TYPE_ constant. These are the only logger types trace can
     * route to.
     */
    public static void initialize()
    {
        m_traceLoggers.put(TYPE_GENERAL, LogTypedLogger.getInstance("Trace.validator.general", LogTraceIndication.class));
        m_traceLoggers.put(TYPE_PARSER, LogTypedLogger.getInstance("Trace.validator.parser", LogTraceIndication.class));
        m_traceLoggers.put(TYPE_VERIFY, LogTypedLogger.getInstance("Trace.validator.verify", LogTraceIndication.class));
        m_auditLogger = LogTypedLogger.getInstance("Audit.validator", LogAuditIndication.class);
        
        // Optimization for the trace method in order to not have to set all of the
        // fields in the Indication object otherwise
        Collection c = m_traceLoggers.values();
        LogTypedLogger logger = null;
        // Check each of the available logger types, allow trace if any
        // are enabled
        Iterator i = c.iterator();  // Get an iterator
        // Stops at the first logger enabled at TOP, so traceEnabled ends true if any of the three
        // is.
        while (i.hasNext() && traceEnabled == false) 
        {
            logger = (LogTypedLogger) i.next();

            traceEnabled = logger.isEnabled(TOP);
        }
    }
    
    private static void logToIPFAudit(
        int     indicationLevel,
        String  status,
        Message message)
    {
        // Check whether the message will be logged before building the indication
        if (m_auditLogger.isEnabled(indicationLevel))
        {
            LogAuditIndication auditIndication = null;
            //
            //  Levels other than 20000 and DEBUG are logged as audit access
            //  indications, the rest as plain audit indications.
            //  In either case the message elements will be the same.
            //  
            if ( (indicationLevel != 20000) &&
                 (indicationLevel != DEBUG) )
            {
                //  The auditAccessIndication object inherits from the auditIndication
                //  object so it has all the accessors necessary for all levels
                //  of auditing.
                LogAuditAccessIndication auditAccessIndication = new LogAuditAccessIndication(VALIDATOR, 0);
                // Only the access indication records the status; the plain audit branch drops it.
                auditAccessIndication.setStatus(status);
                auditIndication = auditAccessIndication;                
            }
            else
            {
                auditIndication = new LogAuditIndication(VALIDATOR, 0);
            }
            auditIndication.setLevel(indicationLevel);
            auditIndication.setOperation("Request");
            auditIndication.setLogData(message.toString());
            m_auditLogger.log(auditIndication);
        }
    }

    private static void logToIPFTrace(
        int     indicationLevel,
        String  loggerType,
        Message message)
    {        
        // An unregistered loggerType returns null here and fails on the next line. Callers pass a
        // TYPE_ constant, or null through trace.
        LogTypedLogger traceLogger = (LogTypedLogger) m_traceLoggers.get(loggerType);
        // Tracing may be enabled globally while this particular logger rejects the level, so each
        // call still checks its own logger.
        if (traceLogger.isEnabled(indicationLevel))
        {
            LogTraceIndication traceIndication = new LogTraceIndication(VALIDATOR, 0);            
            traceIndication.setLevel(indicationLevel);
            traceIndication.setObject(VALIDATOR);
            traceIndication.setAction((byte)11);
            traceIndication.setMessage(message.toString());
            traceLogger.log(traceIndication);
        }
    }

    public static void warn(
        Message      message)
    {
        logToIPFAudit(WARNING_LEVEL, "Warning", message);
    }
    
    /*
     * The messages must be converted to a single message before logging.
     */
    public static void trace(
        Messages    messages, 
        int         indicationLevel,
        String      loggerType)
    {
       // An empty list logs the text "no messages".
       trace(new Message(messages.toString()), indicationLevel, loggerType);
    }
    
    
    public static void trace(
        Message    message,
        int        indicationLevel)
    {
       // A null logger type ends up on the general trace logger.
       trace(message, indicationLevel, null);
    }
    /*
     * Only passes the message on to the trace logger when tracing is enabled;
     * a null logger type defaults to the general logger.
     */
    public static void trace(
        Message    message, 
        int        indicationLevel,
        String     loggerType)
    {
        if (traceEnabled)
        {
            if (loggerType == null)
            {
                loggerType = TYPE_GENERAL;
            }
            logToIPFTrace(indicationLevel, loggerType, message);
        }
    }
}
