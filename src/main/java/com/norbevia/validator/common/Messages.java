package com.norbevia.validator.common;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * LinkedList of Message objects or nested Messages lists.
 */

public class Messages extends LinkedList
{
    private static final long serialVersionUID = 4266858221110214217L;

    public Messages()
    {
    }

    public Messages(
        Message     m)
    {
        add(m);
    }
    
    public void addChild(
        Messages    messages)
    {
        super.add(messages);
    }
    
    public void addChild(
        Message     message)
    {
        // Wrapping in a one-element list makes the message print one level deeper than a plain
        // add.
        addChild(new Messages(message));
    }

    /**
     * This is an overload, not an override of add(Object), so it is chosen only when the
     * argument's static type is Messages. Top-level Message entries join this list directly, while
     * nested lists stay nested and keep their depth.
     */
    public boolean add(
        Messages    messages)
    {
        Iterator    i = messages.iterator();
        Object      o = null;
    
        while(i.hasNext())
        {
            o = i.next();
            if(o instanceof Messages)
            {
                addChild((Messages)o);
            }
            else
            {
                super.add(o);
            }
        }
        return true;
    }

    /**
     * Converts a LinkedList of Message objects to a string. Indent is set to 0.
     */
    
   
    public String toString()
    {
        return toString(0);
    }

    /**
     * Converts a LinkedList of Message objects to a string.
     * 
     * @param indent
     *            report indenting increment for each recursive call using a child reference.
     */
    
    public String toString(
        int indent)
    {
        StringBuffer    sb = new StringBuffer();
        Iterator        i = super.iterator();

        if(i.hasNext())
        {
            Object      o = null;
    
            while (i.hasNext())
            {
                o = i.next();
                if(o instanceof Message)
                {
                    sb.append(((Message)o).toString(indent));
                }
                else if(o instanceof Messages)
                {
                    // Each nesting step adds one level, which is three more spaces per line.
                    sb.append(((Messages)o).toString(indent + 1));
                }
                else
                {
                    sb.append("unknown message type: " + o.toString());
                }
                
                if(i.hasNext())
                {
                    sb.append('\n');
                }
            }
        }
        else
        {
            // Also printed for an empty nested child.
            sb.append("no messages");
        }
        return sb.toString();
    }
}
