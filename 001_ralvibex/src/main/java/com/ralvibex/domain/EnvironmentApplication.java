/*
 * Adds rendered application fields to a deployment history item that LastDeployment keeps. Each
 * getter reads from that item when it is called.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An application deployed to an environment, as its last deployment there left it.
 */
public class EnvironmentApplication extends LastDeployment {
    public EnvironmentApplication(@NotNull DeploymentHistoryItem lastDeployment) {
        super(lastDeployment);
    }

    @Infoset
    @NotNull
    public String getApplicationName() {
        return m_lastDeployment.getApplicationName();
    }

    @Infoset
    @Nullable
    public UUID getApplicationId() {
        // Comes from the head application id recorded on the deployment and may be null.
        return m_lastDeployment.getHeadApplicationId();
    }

    @Infoset
    @Nullable
    public String getSnapshotName() {
        return m_lastDeployment.getSnapshotName();
    }
}
