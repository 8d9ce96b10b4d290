package com.ralvibex.commander;

import com.ralvibex.domain.Job;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.Process;
import com.ralvibex.domain.Project;
import com.ralvibex.errors.EcException;
import com.ralvibex.operation.OperationContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the server's own launches of a job do when the job cannot be started: give the job that
 * stands for the failed launch.
 */
public interface JobFailureCallback {
    @NotNull
    Job onFailure(@NotNull OperationContext<?, ?> context, @NotNull EcException failure, @NotNull Procedure procedure,
                  @NotNull Project project) throws InterruptedException;

    /**
     * The job that stands for a run of the process that failed before its job was made.
     */
    @NotNull
    Job onFailure(@NotNull OperationContext<?, ?> context, @NotNull EcException failure, @Nullable Process process,
                  @Nullable Project project, @Nullable String tierMapName, @Nullable String environmentName)
            throws InterruptedException;
}
