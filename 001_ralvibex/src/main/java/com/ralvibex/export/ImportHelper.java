package com.ralvibex.export;

import com.ralvibex.context.Context;

import org.jetbrains.annotations.NotNull;

/**
 * Helps the import of exported objects and what follows it.
 */
public interface ImportHelper {
    /**
     * Sets the triggers of the schedules again from those stored, as an import that added or
     * replaced schedules needs.
     */
    void refreshSchedules(@NotNull Context<?> context);
}
