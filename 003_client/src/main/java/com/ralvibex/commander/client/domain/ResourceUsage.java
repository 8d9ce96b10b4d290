/*
 * One resource allocation for a job step: which job and step, which resource and pool (each by
 * Long id and by name), why it waited and how long.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface ResourceUsage
        extends Entity {
    public @NonNls @Nullable String getJobId();

    public @NonNls @Nullable String getJobName();

    public @Nullable Long getJobStepId();

    public @NonNls @Nullable String getJobStepName();

    /**
     * Wait times are three separate nullable Longs, for license, resource and workspace, matching
     * the three WaitReason constants.
     */
    public @Nullable Long getLicenseWaitTime();

    public @Nullable Long getResourceId();

    public @NonNls @Nullable String getResourceName();

    public @Nullable Long getResourcePoolId();

    public @NonNls @Nullable String getResourcePoolName();

    public @Nullable Long getResourceWaitTime();

    public WaitReason getWaitReason();

    public @Nullable Long getWorkspaceWaitTime();

}
