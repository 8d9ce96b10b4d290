package com.ralvibex.domain;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A procedure: the steps a job runs, in order, and the parameters it takes.
 */
public interface Procedure extends Credentiable, Named, PropertySheetContainer, FormalParameterContainer,
        Impersonatable, ProjectRelative, EmailNotifierContainer {
    @NotNull
    Project getProject();

    @NotNull
    @Override
    default Project getOwningProject() {
        return getProject();
    }

    /**
     * The steps in the order they run; changes to the list reorder them.
     */
    @NotNull
    List<ProcedureStep> getSteps();

    @Nullable
    ProcedureStep getStep(@NotNull String name);

    void setDescription(@Nullable String description);

    @Nullable
    String getResourceName();

    @Nullable
    String getWorkspaceName();

    @Nullable
    String getJobNameTemplate();

    void setResourceName(@Nullable String resourceName);

    void setWorkspaceName(@Nullable String workspaceName);

    void setJobNameTemplate(@Nullable String jobNameTemplate);

    void setTimeLimit(@Nullable String timeLimit);

    void setTimeLimitUnits(@Nullable TimeLimitUnits timeLimitUnits);

    /**
     * Whether the procedure is not stored yet.
     */
    boolean isTransient();

    /**
     * Gives the step the project's change tracking flag.
     */
    void propagateTracked(@NotNull ProcedureStep step);
}
