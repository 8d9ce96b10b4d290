/*
 * Read-only transition from a named state to a target state inside a named workflow, with a
 * Trigger, a condition string, a nullable index and a property sheet id.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface Transition
        extends Audited, Entity, Named {
    public @NonNls @Nullable String getCondition();

    public @NonNls @Nullable String getDescription();

    public @Nullable Integer getIndex();

    public @NonNls @Nullable String getProjectName();

    public Long getPropertySheetId();

    public @NonNls @Nullable String getStateName();

    public @NonNls @Nullable String getTargetState();

    /**
     * Trigger is manual, onCompletion, onEnter or onStart.
     */
    public Trigger getTrigger();

    public @NonNls @Nullable String getWorkflowName();

}
