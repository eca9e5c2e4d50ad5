/*
 * Moves an XMLStreamReader between sibling elements. It can step to the next child start tag,
 * search siblings by local name while skipping subtrees that do not match, or advance to a closing
 * tag. Element constructors in this package use these so that each one leaves the reader where the
 * caller's sibling loop expects it.
 */
package com.norbevia.validator.document;

import com.norbevia.validator.common.Message;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class StreamReaderHelper {
    /**
     * Returns true when positioned on the next start tag, or false on the parent's end tag, which
     * ends a loop over children. nextTag skips whitespace and comments in between.
     */
    public static boolean moveToNextSibling(final XMLStreamReader sr) throws XMLStreamException {
        boolean found = false;
        boolean done = false;

        while (!done && sr.hasNext()) {
            sr.nextTag();

            switch (sr.getEventType()) {
            case XMLStreamConstants.START_ELEMENT:
                found = true;
                done = true;
                break;
            case XMLStreamConstants.END_ELEMENT:
                done = true;
                break;
            }
        }

        return found;
    }

    /**
     * Returns true when positioned on the first following sibling whose local name matches,
     * ignoring its namespace. Returns false once the parent's end tag is reached.
     */
    public static boolean moveToNextSibling(final XMLStreamReader sr, final String name) throws XMLStreamException {
        boolean found = false;
        while (true) {
            if (found || !moveToNextSibling(sr)) {
                break;
            }
            final QName eleName = sr.getName();
            if (eleName.getLocalPart().equals(name)) {
                found = true;
                break;
            }
            // Skips the whole element that does not match, so the search stays among its siblings.
            int depth = 1;
            while (depth > 0) {
                switch (sr.next()) {
                case XMLStreamConstants.START_ELEMENT:
                    depth++;
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    depth--;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Advances to the next end tag of any element. It closes the current element only when no
     * child element opens before that end tag. Throws if the stream ends first.
     */
    public static void closeElement(final XMLStreamReader sr) throws XMLStreamException, ParserException {
        boolean found = false;

        while (!found && sr.hasNext()) {
            sr.next();

            switch (sr.getEventType()) {
            case XMLStreamConstants.END_ELEMENT:
                found = true;
                break;
            }
        }

        if (!found) {
            throw new ParserException(new Message("no close tag", "element", sr.getLocalName()));
        }
    }
}
