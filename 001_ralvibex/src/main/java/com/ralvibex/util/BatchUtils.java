package com.ralvibex.util;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class BatchUtils {
    /** The most values handed over at once; it keeps an SQL IN list within database limits. */
    private static final int BATCH_SIZE = 1000;

    private BatchUtils() {
    }

    /**
     * Work done on one batch.
     */
    @FunctionalInterface
    public interface BatchAction<T> {
        void apply(@NotNull List<T> batch) throws InterruptedException;
    }

    /**
     * Hands the values to the action in consecutive batches of at most 1000, in order.
     */
    public static <T> void foreachBatch(@NotNull List<T> values, @NotNull BatchAction<T> action)
            throws InterruptedException {
        for (int start = 0; start < values.size(); start += BATCH_SIZE) {
            action.apply(values.subList(start, Math.min(start + BATCH_SIZE, values.size())));
        }
    }
}
