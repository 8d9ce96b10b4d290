/*
 * Identifies a job and a job step by job id, job name and Long step id, each nullable.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface Retriever {
    public @NonNls @Nullable String getJobId();

    public @NonNls @Nullable String getJobName();

    public @Nullable Long getJobStepId();
}
