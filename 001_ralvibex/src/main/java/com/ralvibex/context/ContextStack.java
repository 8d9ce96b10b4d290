package com.ralvibex.context;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The contexts running on the calling thread, innermost on top.
 */
public final class ContextStack {
    private static final ThreadLocal<Deque<Context<?>>> s_stack = ThreadLocal.withInitial(ArrayDeque::new);

    private ContextStack() {
    }

    public static void push(@NotNull Context<?> context) {
        s_stack.get().push(context);
    }

    public static void pop() {
        s_stack.get().pop();
    }

    /**
     * The innermost running context, or null outside any.
     */
    @Nullable
    public static Context<?> getCurrentContext() {
        return s_stack.get().peek();
    }
}
