package com.ralvibex.domain;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A state of a workflow definition, which may run a procedure or a workflow, with the transitions
 * out of it.
 */
public interface StateDefinition extends FormalParameterContainer, ParameterAttachable, ActualParameterContainer,
        StateDefinitionOrInstance, Credentiable {
    /**
     * Whether a workflow may start in this state.
     */
    boolean isStartable();

    void setStartable(boolean startable);

    void setId(@NotNull UUID id);

    void setName(@NotNull String name);

    void setDescription(@Nullable String description);

    @Nullable
    String getSubprocedure();

    void setSubprocedure(@Nullable String subprocedure);

    void setSubproject(@Nullable String subproject);

    void setSubworkflowDefinition(@Nullable String subworkflowDefinition);

    void setSubstartingState(@Nullable String substartingState);

    @NotNull
    WorkflowDefinition getWorkflowDefinition();

    void setWorkflowDefinition(@NotNull WorkflowDefinition workflowDefinition);

    /**
     * The transitions out of the state, in the order they are tried.
     */
    @NotNull
    List<TransitionDefinition> getTransitionDefinitions();

    @Nullable
    TransitionDefinition getTransitionDefinition(@NotNull String name);

    /**
     * Gives the transition definition the state definition's tracked flag.
     */
    void propagateTracked(@NotNull TransitionDefinition transitionDefinition);
}
