package com.ralvibex.domain;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A process of an application or component: steps, the dependencies between them, and the
 * parameters it takes.
 */
public interface Process extends Credentiable, Named, FormalParameterContainer, PropertySheetContainer,
        Impersonatable, ProjectRelative, Described, EmailNotifierContainer {
    /**
     * The application of an application's process, null for a component's.
     */
    @Nullable
    Application getApplication();

    /**
     * The component of a component's process, null for an application's.
     */
    @Nullable
    Component getComponent();

    /**
     * The application or component the process belongs to.
     */
    @NotNull
    EntityReference getContainerReference();

    /**
     * The steps in their order; changes to the list reorder them.
     */
    @NotNull
    List<ProcessStep> getProcessSteps();

    @Nullable
    ProcessStep getProcessStep(@NotNull String name);

    void removeProcessStep(@NotNull ProcessStep step);

    @NotNull
    Collection<ProcessDependency> getProcessDependencies();

    void setProcessType(@Nullable ProcessType processType);

    @Nullable
    String getWorkspaceName();

    void setWorkspaceName(@Nullable String workspaceName);

    void setTimeLimit(@Nullable String timeLimit);

    void setTimeLimitUnits(@Nullable TimeLimitUnits timeLimitUnits);

    boolean isTransient();

    /**
     * Gives the step the change tracking flag of the process's project.
     */
    void propagateTracked(@NotNull ProcessStep step);
}
