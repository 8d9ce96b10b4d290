/*
 * Renders a throwable's stack trace, or the stacks of all live threads, as text, and wraps checked
 * exceptions in unchecked ones for rethrowing.
 */
package com.ralvibex.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;

import org.jetbrains.annotations.NotNull;

public final class ExceptionUtil {
    private ExceptionUtil() {
    }

    /**
     * The exception itself when it is unchecked, otherwise a RuntimeException caused by it. Meant
     * for {@code throw ExceptionUtil.wrap(e)}.
     */
    @NotNull
    public static RuntimeException wrap(@NotNull Exception e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
    }

    @NotNull
    public static String getStackTrace(@NotNull Throwable t) {
        StringWriter out = new StringWriter();
        // printStackTrace writes the causes and suppressed exceptions as well as the throwable's
        // own frames.
        t.printStackTrace(new PrintWriter(out, true));
        return out.toString();
    }

    /**
     * The stacks of all live threads, with the locks they hold and wait on.
     */
    @NotNull
    public static String getThreadDump() {
        StringBuilder dump = new StringBuilder();
        for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true)) {
            // Each thread gets a header such as "main" id=1 RUNNABLE. When it waits on a lock, the
            // lock and its owner follow, then one tab-indented at line per frame, then a blank
            // line.
            dump.append('"').append(info.getThreadName()).append("\" id=").append(info.getThreadId())
                .append(' ').append(info.getThreadState());
            if (info.getLockName() != null) {
                dump.append(" on ").append(info.getLockName());
            }
            if (info.getLockOwnerName() != null) {
                dump.append(" owned by \"").append(info.getLockOwnerName()).append('"');
            }
            dump.append(StringUtil.EOL);
            for (StackTraceElement frame : info.getStackTrace()) {
                dump.append("\tat ").append(frame).append(StringUtil.EOL);
            }
            dump.append(StringUtil.EOL);
        }
        return dump.toString();
    }
}
