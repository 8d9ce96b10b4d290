package com.ralvibex.domain;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A step of an application or component process.
 */
public interface ProcessStep extends Credentiable, Named, ParameterAttachable, ActualParameterContainer,
        PropertySheetContainer, Impersonatable, ProjectRelative, Described, Trackable, EmailNotifierContainer {
    @NotNull
    Process getProcess();

    void setProcess(@NotNull Process process);

    void setName(@NotNull String name);

    void setId(@NotNull UUID id);

    /**
     * The tier of the application whose resources an application process's step runs on.
     */
    @Nullable
    ApplicationTier getApplicationTier();

    void setApplicationTier(@Nullable ApplicationTier applicationTier);

    @Nullable
    String getSubcomponent();

    void setSubcomponent(@Nullable String subcomponent);

    @Nullable
    String getSubcomponentApplication();

    void setSubcomponentApplication(@Nullable String subcomponentApplication);

    @Nullable
    String getSubcomponentProcess();

    void setSubcomponentProcess(@Nullable String subcomponentProcess);

    @Nullable
    String getSubprocedure();

    void setSubprocedure(@Nullable String subprocedure);

    @Nullable
    String getSubproject();

    void setSubproject(@Nullable String subproject);

    @Nullable
    ProcessStepType getProcessStepType();

    void setProcessStepType(@Nullable ProcessStepType processStepType);

    /**
     * Sets the step's type from what it calls: a component's process, a plugin's procedure, a
     * procedure, else a command.
     */
    void populateType();

    void setTimeLimit(@Nullable String timeLimit);

    void setTimeLimitUnits(@Nullable TimeLimitUnits timeLimitUnits);

    boolean isTransient();
}
