package com.ralvibex.timer;

import org.jetbrains.annotations.NotNull;

/**
 * Is shown the statistics of each timer name, in name order.
 */
public interface TimerDataSetVisitor {
    /**
     * @param count  how many times were taken
     * @param total  their sum, in milliseconds
     * @param min    the shortest, in milliseconds
     * @param max    the longest, in milliseconds
     */
    void visitTimer(@NotNull String name, long count, long total, long min, long max);
}
