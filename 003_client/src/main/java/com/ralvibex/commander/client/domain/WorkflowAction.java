/*
 * Declares nullable read-only accessors for a workflow action: action, principal and time as text,
 * index as an Integer, and state, transition and workflow as Long values.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface WorkflowAction extends Entity
{

    @NonNls
    @Nullable
    String getAction();

    @Nullable
    Integer getIndex();

    @NonNls
    @Nullable
    String getPrincipal();

    @Nullable
    Long getStateId();

    @NonNls
    @Nullable
    String getTime();

    @Nullable
    Long getTransitionId();

    @Nullable
    Long getWorkflowId();
}
