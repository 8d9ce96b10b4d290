/*
 * Wraps a step together with the job's root step so that the chain of steps above it can be walked
 * one level at a time. Each call to getParentStep builds a new wrapper for the next step up. The
 * chain ends with null when there is no parent or when the parent is the root, so the root itself
 * never shows in the chain.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A step that holds another, with the steps above it up to the job's root step.
 */
@InfosetType(name = "parentStep")
public class JobStepParent {
    @NotNull private final JobStep m_step;
    @NotNull private final JobStep m_root;

    public JobStepParent(@NotNull JobStep step, @NotNull JobStep root) {
        m_step = step;
        m_root = root;
    }

    @Infoset
    @NotNull
    public UUID getJobStepId() {
        return m_step.getId();
    }

    @Infoset
    @NotNull
    public String getStepName() {
        return m_step.getName();
    }

    @Infoset
    @Nullable
    public JobStepParent getParentStep() {
        JobStep parent = m_step.getParent();
        // Example: step C under B under root A gives a wrapper for B, and B's wrapper then gives
        // null because its parent equals A.
        return parent == null || parent.equals(m_root) ? null : new JobStepParent(parent, m_root);
    }
}
