/*
 * Read-only workflow instance: the definition it came from and the live definition, its starting,
 * active and calling states, who launched it, start and finish strings, elapsed time and a
 * completed flag.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface Workflow
        extends Audited, Entity, Named {
    public @NonNls @Nullable String getActiveState();

    public @NonNls @Nullable String getCallingState();

    /**
     * Deleted is a nullable Byte, as in LogEntry and Project.
     */
    public @Nullable Byte getDeleted();

    /**
     * Elapsed time is a nullable Long, while start and finish stay strings.
     */
    public @Nullable Long getElapsedTime();

    public @NonNls @Nullable String getFinish();

    public @NonNls @Nullable String getLaunchedByUser();

    public @NonNls @Nullable String getLiveWorkflowDefinition();

    public @NonNls @Nullable String getProjectName();

    public Long getPropertySheetId();

    public @NonNls @Nullable String getStart();

    public @NonNls @Nullable String getStartingState();

    public @NonNls @Nullable String getWorkflowDefinitionName();

    public @Nullable Boolean isCompleted();

}
