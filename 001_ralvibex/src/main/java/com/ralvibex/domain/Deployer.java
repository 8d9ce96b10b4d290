package com.ralvibex.domain;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What deploys a release's applications: each application with its process and snapshot, and for
 * each stage of the release's pipeline the environment it deploys to.
 */
public interface Deployer extends ProtectedEntity, Named {
    @Nullable
    Release getRelease();

    void setRelease(@Nullable Release release);

    /**
     * The applications in the order they deploy; changes to the list reorder them.
     */
    @NotNull
    List<DeployerApplication> getDeployerApplications();

    void removeDeployerApplication(@NotNull DeployerApplication deployerApplication);

    /**
     * The configurations of the applications for the stage.
     */
    @NotNull
    Collection<DeployerConfiguration> getDeployerConfigurations(@NotNull String stageName);

    boolean isTransient();
}
