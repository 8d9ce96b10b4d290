/*
 * Adds one formatted line to a builder on each visit and returns all the lines so far as one
 * string.
 */
package com.ralvibex.timer;

import org.jetbrains.annotations.NotNull;

/**
 * Writes one line of statistics for each timer name.
 */
public class TextTimerVisitor implements StringOutputVisitor {
    @NotNull private final StringBuilder m_output = new StringBuilder();

    @Override
    public void visitTimer(@NotNull String name, long count, long total, long min, long max) {
        // The average uses integer division and is zero when count is 0; for example, count 3 and
        // total 10 give average=3ms.
        m_output.append(String.format("%s: count=%d total=%dms average=%dms min=%dms max=%dms%n",
                name, count, total, count == 0 ? 0 : total / count, min, max));
    }

    @NotNull
    @Override
    public String getOutput() {
        return m_output.toString();
    }
}
