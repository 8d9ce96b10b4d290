package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import org.jetbrains.annotations.Nullable;

/**
 * A job step shown with the steps above it and the workspace it works in.
 */
public interface AugmentedJobStep {
    /**
     * The step it belongs to, unless that is the job's root step.
     */
    @Infoset
    @Nullable
    JobStepParent getParentStep();

    @Infoset
    @Nullable
    ResolvedWorkspace getWorkspace();
}
