/*
 * Builds a tree under a root "timers" element, adding one child per visit, and turns the whole
 * tree into text each time output is asked for.
 */
package com.ralvibex.timer;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.NotNull;

/**
 * Writes the statistics as a "timers" element holding a "timer" element for each timer name.
 */
public class XmlTimerVisitor implements StringOutputVisitor {
    @NotNull private final Element m_timers = DocumentHelper.createElement("timers");

    @Override
    public void visitTimer(@NotNull String name, long count, long total, long min, long max) {
        // Each timer element carries its name as an attribute and its count, total, min and max as
        // child text; no average is written.
        Element timer = m_timers.addElement("timer").addAttribute("name", name);
        timer.addElement("count").setText(Long.toString(count));
        timer.addElement("total").setText(Long.toString(total));
        timer.addElement("min").setText(Long.toString(min));
        timer.addElement("max").setText(Long.toString(max));
    }

    @NotNull
    @Override
    public String getOutput() {
        return m_timers.asXML();
    }
}
