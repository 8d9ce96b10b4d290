package com.ralvibex.domain;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An application a deployer deploys, with the process and snapshot it deploys it by, and its
 * configuration for each stage.
 */
public interface DeployerApplication extends ProtectedEntity {
    @NotNull
    Deployer getDeployer();

    @NotNull
    Application getApplication();

    @NotNull
    String getApplicationName();

    @NotNull
    String getApplicationProjectName();

    void setApplicationProjectName(@Nullable String applicationProjectName);

    @Nullable
    String getProcessName();

    void setProcessName(@Nullable String processName);

    @Nullable
    String getSnapshotName();

    void setSnapshotName(@Nullable String snapshotName);

    void setApplicationOrderIndex(int applicationOrderIndex);

    /**
     * The configurations by the names of their stages.
     */
    @NotNull
    Map<String, DeployerConfiguration> getDeployerConfigurations();

    @Nullable
    DeployerConfiguration getDeployerConfiguration(@NotNull String stageName);

    void removeDeployerConfiguration(@NotNull DeployerConfiguration deployerConfiguration);

    /**
     * The application as it now stands, shown with the deployer application.
     */
    void setHeadApplication(@Nullable Application headApplication);

    void setValidationErrors(@Nullable Collection<DeployerValidationRule.ValidationError> validationErrors);
}
