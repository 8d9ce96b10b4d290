/*
 * Definition-side counterpart of Transition, naming a state definition and a workflow definition
 * where Transition names a state and a workflow; the other getters match Transition's.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface TransitionDefinition
        extends Audited, Entity, Named {
    public @NonNls @Nullable String getCondition();

    public @NonNls @Nullable String getDescription();

    public @Nullable Integer getIndex();

    public @NonNls @Nullable String getProjectName();

    public Long getPropertySheetId();

    public @NonNls @Nullable String getStateDefinitionName();

    public @NonNls @Nullable String getTargetState();

    public Trigger getTrigger();

    public @NonNls @Nullable String getWorkflowDefinitionName();

}
