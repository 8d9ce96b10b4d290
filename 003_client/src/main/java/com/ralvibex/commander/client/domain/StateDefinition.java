/*
 * Template for a workflow state within a named workflow definition and project. It names a
 * subprocedure, a subproject, a subworkflow definition and a starting state, and it holds a
 * startable flag and a Set of FormalParameter objects.
 */
package com.ralvibex.commander.client.domain;

import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface StateDefinition
        extends Audited, Entity, Named {
    public @NonNls @Nullable String getDescription();

    /**
     * Formal parameters come as a Set, so entries equal by equals() collapse to one.
     */
    public Set<FormalParameter> getFormalParameters();

    public @NonNls @Nullable String getProjectName();

    public Long getPropertySheetId();

    public @NonNls @Nullable String getSubprocedure();

    public @NonNls @Nullable String getSubproject();

    public @NonNls @Nullable String getSubstartingState();

    public @NonNls @Nullable String getSubworkflowDefinition();

    public @NonNls @Nullable String getWorkflowDefinitionName();

    public @Nullable Boolean isStartable();

}
