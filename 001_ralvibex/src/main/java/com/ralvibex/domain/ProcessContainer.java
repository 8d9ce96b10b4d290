package com.ralvibex.domain;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds processes: an application or a component.
 */
public interface ProcessContainer extends Entity, Named {
    /**
     * The processes by name; adding or removing one stores or deletes it.
     */
    @NotNull
    Map<String, Process> getProcesses();

    @Nullable
    Process getProcess(@NotNull String name);
}
