package com.ralvibex.domain;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The definition of a workflow: its states and the transitions between them.
 */
public interface WorkflowDefinition extends ProtectedEntity, Named, ProjectRelative, StateDefinitionContainer {
    @NotNull
    Project getProject();

    void setDescription(@Nullable String description);

    /**
     * The template the names of the definition's workflows are expanded from.
     */
    @Nullable
    String getWorkflowNameTemplate();

    void setWorkflowNameTemplate(@Nullable String workflowNameTemplate);

    /**
     * Gives the state definition the definition's tracked flag.
     */
    void propagateTracked(@NotNull StateDefinition stateDefinition);
}
