package com.ralvibex.domain;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A state of a running workflow, which may run a procedure as a sub-job or a workflow as a
 * sub-workflow; its parameters are its properties.
 */
public interface State extends StateDefinitionOrInstance, ProtectedEntity, PropertySheetContainer {
    @NotNull
    Workflow getWorkflow();

    void setWorkflow(@NotNull Workflow workflow);

    void setId(@NotNull UUID id);

    void setName(@NotNull String name);

    void setDescription(@Nullable String description);

    @Nullable
    String getSubprocedure();

    /**
     * The parameters the state passes to its sub-job or sub-workflow.
     */
    @Nullable
    PropertySheet getSubparameters();

    @Nullable
    Job getJob();

    void setJob(@Nullable Job job);

    @Nullable
    Workflow getSubworkflow();

    void setSubworkflow(@Nullable Workflow subworkflow);

    /**
     * The transitions out of the state, in the order they are tried.
     */
    @NotNull
    List<Transition> getTransitions();

    /**
     * The credentials given to the state, by name.
     */
    @Nullable
    Map<String, EntityReference> getAttachedCredentials();

    void setAttachedCredentials(@Nullable Map<String, EntityReference> attachedCredentials);
}
