package com.ralvibex.timer;

import org.jetbrains.annotations.NotNull;

/**
 * A visitor that writes the statistics it is shown as text.
 */
public interface StringOutputVisitor extends TimerDataSetVisitor {
    @NotNull
    String getOutput();
}
