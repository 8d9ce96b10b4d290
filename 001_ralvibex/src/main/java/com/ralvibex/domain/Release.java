package com.ralvibex.domain;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A release of a project: the pipeline it runs, the parameters it runs it with, the applications
 * its deployer deploys in each stage, and its notes.
 */
public interface Release extends ProtectedEntity, Named, ActualParameterContainer, Described, StageContainer,
        ProjectRelative, DeployerContainer, NoteContainer {
    /**
     * Where a release stands: planned, then started with its pipeline's run, then completed.
     */
    enum ReleaseStatus {
        PLANNED, STARTED, COMPLETED
    }

    @NotNull
    Project getProject();

    @Nullable
    Pipeline getPipeline();

    @Nullable
    String getPipelineName();

    /**
     * Makes the pipeline the one the release runs.
     */
    void attachPipeline(@NotNull Pipeline pipeline);

    @Nullable
    Deployer getDeployer();

    void setDeployer(@Nullable Deployer deployer);

    @Nullable
    ReleaseStatus getReleaseStatus();

    void setReleaseStatus(@Nullable ReleaseStatus releaseStatus);

    void setPlannedStartTime(@Nullable Date plannedStartTime);

    void setPlannedEndTime(@Nullable Date plannedEndTime);

    boolean isTransient();
}
