package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import org.jetbrains.annotations.NotNull;

/**
 * An environment a snapshot was deployed to, with the last such deployment.
 */
public class SnapshotEnvironment extends LastDeployment {
    public SnapshotEnvironment(@NotNull DeploymentHistoryItem lastDeployment) {
        super(lastDeployment);
    }

    @Infoset
    @NotNull
    public String getEnvironmentName() {
        return m_lastDeployment.getEnvironmentName();
    }

    @Infoset
    @NotNull
    public String getProjectName() {
        return m_lastDeployment.getEnvironmentProjectName();
    }
}
