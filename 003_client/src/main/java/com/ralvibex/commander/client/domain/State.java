/*
 * Read-only state within a named workflow and project. It holds an error message and an active
 * flag, plus sub-element names: subprocedure and subproject, subjob, and subworkflow with its
 * definition and starting state.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface State
        extends Audited, Entity, Named {
    public @NonNls @Nullable String getDescription();

    public @NonNls @Nullable String getErrorMessage();

    public @NonNls @Nullable String getProjectName();

    public Long getPropertySheetId();

    public @NonNls @Nullable String getSubjob();

    public @NonNls @Nullable String getSubprocedure();

    public @NonNls @Nullable String getSubproject();

    public @NonNls @Nullable String getSubstartingState();

    public @NonNls @Nullable String getSubworkflow();

    public @NonNls @Nullable String getSubworkflowDefinition();

    public @NonNls @Nullable String getWorkflowName();

    /**
     * Nullable Boolean, so unboxing a missing active flag throws NullPointerException.
     */
    public @Nullable Boolean isActive();

}
