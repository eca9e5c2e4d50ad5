/*
 * Holds one message text and an ordered list of name/value details, and renders them as indented
 * lines for exception text and logs.
 */
package com.norbevia.validator.common;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Message
{
    /**
     * Inner, non-static class; each detail keeps its name and value as given, nulls included.
     */
    class Detail
    {
        String  m_name;
        String  m_value;

        Detail(
            String  name,
            String  value)
        {
            m_name = name;
            m_value = value;
        }
    }
    
    /**
     * Number of spaces for each indentation level.
     */
    private final static int    INDENT_SIZE = 3;

    private String              m_message = null;
    private List                m_details = new LinkedList();

    public Message(
        String      message)
    {
        m_message = message;
    }

    public Message(
        String      message,
        String      detailName,
        String      detailValue)
    {
        m_message = message;
        addDetail(detailName, detailValue);
    }
    
    public Message(
        String      message,
        String      detailName1,
        String      detailValue1,
        String      detailName2,
        String      detailValue2)
    {
        m_message = message;
        addDetail(detailName1, detailValue1);
        addDetail(detailName2, detailValue2);
    }
    
    public void addDetail(
        String  name,
        String  value)
    {
        m_details.add(new Detail(name, value));
    }
    
    public String toString()
    {
        return toString(0);
    }
    
    /**
     * Puts the text at level times three spaces and each detail one level deeper, joined by
     * newlines with none at the end. For example, level 1 with text "bad value" and the detail
     * ("name", "x") gives three spaces and "bad value", a newline, then six spaces and "name: x".
     * A null text is skipped, leaving only the details, and null names or values print as "null".
     */
    public String toString(
        int level)
    {
        StringBuffer    sb = new StringBuffer(1024);
        Iterator        it = m_details.iterator();
        int             i;
        
        if(m_message != null)
        {
            if(level > 0)
            {
                for(i = 0; i < level * INDENT_SIZE; i++)
                {
                    sb.append(' ');
                }
            }
            sb.append(m_message);
            // The newline follows the text only when details come after it.
            if(it.hasNext())
            {
                sb.append("\n");
            }
        }
        Detail  d = null;
        while(it.hasNext())
        {
            d = (Detail)it.next();
            for(i = 0; i < (level + 1) * INDENT_SIZE; i++)
            {
                sb.append(' ');
            }
            sb.append((d.m_name == null) ? "null" : d.m_name);
            sb.append(": ");
            sb.append((d.m_value == null) ? "null" : d.m_value);
            if(it.hasNext())
            {
                sb.append("\n");
            }
        }
        return sb.toString();
    }
}
