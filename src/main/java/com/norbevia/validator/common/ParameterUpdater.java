/*
 * List-backed IParameterUpdater: callers add name/values pairs, and the consumer then walks them
 * once, in insertion order, through hasNext and next.
 */
package com.norbevia.validator.common;

import com.norbevia.validator.api.IParameter;
import com.norbevia.validator.api.IParameterUpdater;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ParameterUpdater implements IParameterUpdater
{       
    private class Parameter implements IParameter
    {
        private String m_name = null;
        private String[] m_values = null;

        Parameter(
            String name,
            String[]   values)
        {
            m_name = name;
            m_values = values;
    }

        public String name()
        {
            return m_name;
        }
        
        public String[] values()
    {
            return m_values;
    }

        public void setValues(
            String[]   values)
        {
            // Replaces the stored array reference and does not change the array passed earlier.
            m_values = values;
        }
    }
    
    private List m_parameters  = new ArrayList();
    /**
     * Created on the first hasNext or next and never reset, so the list can be walked only once.
     * All add calls must come before that first call, because an ArrayList iterator fails on next
     * after a later add.
     */
    private Iterator m_iterator = null;
    
    public ParameterUpdater()
    {
    }
    
    public void add(
        String name,
        String[]   values)
    {
        Parameter parameter = new Parameter(name, values);
        m_parameters.add(parameter);
    }
    
    public boolean hasNext()
    {
        if (m_iterator == null)
        {
            m_iterator = m_parameters.iterator();
        }
        return m_iterator.hasNext();
    }
        
    public IParameter next()
    {
        if (m_iterator == null)
        {
            m_iterator = m_parameters.iterator();
        }   
        return (IParameter)m_iterator.next();    
    }
    
}
