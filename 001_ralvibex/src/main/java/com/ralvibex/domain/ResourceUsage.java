package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * The record that a job's step holds a resource while it runs on it.
 */
public interface ResourceUsage extends Entity {
    @Nullable
    Resource getResource();

    @Nullable
    JobStep getJobStep();

    void setJob(@Nullable Job job);

    void setJobStep(@Nullable JobStep jobStep);
}
