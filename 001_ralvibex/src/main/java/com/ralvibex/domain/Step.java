/*
 * Reads a step's procedure and that procedure's project, the optional subprocedure and subproject
 * it names, and its step type.
 */
package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A step of a procedure.
 */
public interface Step extends Entity {
    @NotNull
    Procedure getProcedure();

    @NotNull
    Project getProcedureProject();

    @Nullable
    String getSubprocedure();

    @Nullable
    String getSubproject();

    @NotNull
    StepType getType();
}
