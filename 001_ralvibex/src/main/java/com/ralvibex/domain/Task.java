package com.ralvibex.domain;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/**
 * A task of a pipeline stage.
 */
public interface Task extends ParameterAttachable, ProjectRelative {
    /**
     * The flow state that runs the task, or null.
     */
    @Nullable
    FlowState getFlowState();

    /**
     * The credentials attached to the task, which the job it runs may read; null for none.
     */
    @Nullable
    Collection<PersistentCredential> getAttachedCredentials();
}
