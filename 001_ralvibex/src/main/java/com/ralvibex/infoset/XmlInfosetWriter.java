/*
 * Builds dom4j elements from infoset events, keeping a stack of open elements whose top receives
 * each child. An object begin adds and pushes an element, a property adds an element with text (a
 * null value gives empty text), and an object end pops. With an output writer, each element that
 * closes directly under the parent is written, flushed and detached, so only the element being
 * built is held. Unwrap events are ignored.
 */
package com.ralvibex.infoset;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns the rendering's events into XML elements under a parent element. With a writer, each
 * top-level element is written out and dropped as soon as it is complete.
 */
final class XmlInfosetWriter extends DefaultInfosetListener {
    @NotNull private final Deque<Element> m_open = new ArrayDeque<>();
    @Nullable private final XMLWriter m_writer;

    XmlInfosetWriter(@NotNull Element parent, @Nullable Writer output, int indent) {
        m_open.push(parent);
        // A positive indent pretty-prints with that indent size, while zero or less gives compact
        // output. The declaration is suppressed because elements are written one after another.
        OutputFormat format = indent > 0 ? OutputFormat.createPrettyPrint() : OutputFormat.createCompactFormat();
        format.setIndentSize(indent);
        format.setSuppressDeclaration(true);
        m_writer = output == null ? null : new XMLWriter(output, format);
    }

    @Override
    public void onEvent(@NotNull InfosetContext context, @NotNull InfosetEvent event) {
        if (event.isUnwrap()) {
            return;
        }
        switch (event.getType()) {
            case OBJECT_BEGIN:
                m_open.push(m_open.peek().addElement(event.getName()));
                break;
            case PROPERTY_BODY:
                m_open.peek().addElement(event.getName()).setText(event.getValue() == null ? "" : event.getValue());
                break;
            case OBJECT_END:
                Element done = m_open.pop();
                // A size of 1 means only the parent is left, so the popped element was top-level.
                if (m_writer != null && m_open.size() == 1) {
                    try {
                        m_writer.write(done);
                        m_writer.flush();
                    } catch (IOException e) {
                        // onEvent declares no checked exceptions, so the write failure is rethrown
                        // unchecked.
                        throw new IllegalStateException("Cannot write " + event.getName(), e);
                    }
                    done.detach();
                }
                break;
            default:
        }
    }
}
