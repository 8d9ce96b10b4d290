package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * A run of a procedure or of a process.
 */
public interface Job extends Entity {
    @Nullable
    Procedure getProcedure();

    @Nullable
    Process getProcess();
}
