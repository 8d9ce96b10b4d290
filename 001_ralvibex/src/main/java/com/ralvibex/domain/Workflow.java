package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * A run of a workflow definition.
 */
public interface Workflow extends Entity {
    @Nullable
    WorkflowDefinition getWorkflowDefinition();
}
