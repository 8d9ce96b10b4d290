package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a result tells of the last deployment it stands for: the process, its job and when.
 */
abstract class LastDeployment {
    @NotNull protected final DeploymentHistoryItemImpl m_lastDeployment;

    LastDeployment(@NotNull DeploymentHistoryItem lastDeployment) {
        m_lastDeployment = (DeploymentHistoryItemImpl) lastDeployment;
    }

    @Infoset
    @NotNull
    public String getProcessName() {
        return m_lastDeployment.getApplicationProcessName();
    }

    @Infoset
    @Nullable
    public String getJobName() {
        return m_lastDeployment.getJobName();
    }

    @Infoset
    @NotNull
    public Date getDeploymentTime() {
        return m_lastDeployment.getModifyDate();
    }
}
