package com.ralvibex.domain;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A deployment of an application to an environment: the process it ran, from a snapshot or not,
 * the job that ran it, and the components it deployed.
 */
public interface DeploymentHistoryItem extends Entity {
    @NotNull
    Environment getEnvironment();

    @NotNull
    String getApplicationName();

    /**
     * The application the process ran in: the snapshot's revision of it, or the application.
     */
    @Nullable
    UUID getApplicationId();

    void setApplicationId(@Nullable UUID applicationId);

    /**
     * The application itself, whose revision a snapshot keeps.
     */
    @Nullable
    UUID getHeadApplicationId();

    void setHeadApplicationId(@Nullable UUID headApplicationId);

    @NotNull
    String getApplicationProcessName();

    void setApplicationProcessId(@Nullable UUID applicationProcessId);

    @Nullable
    String getSnapshotName();

    @NotNull
    List<DeploymentDetailsItem> getDeploymentDetailsItems();

    /**
     * Records the state of a pipeline run that made the deployment.
     */
    void setFlowRuntimeState(@Nullable FlowRuntimeState flowRuntimeState);
}
