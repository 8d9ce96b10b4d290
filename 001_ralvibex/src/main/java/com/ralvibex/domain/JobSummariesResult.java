package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * A job in a summary of jobs, with its running steps and those that failed.
 */
public interface JobSummariesResult {
    @Infoset(childName = "jobStep")
    @NotNull
    Iterator<JobStep> getFailedSteps();

    @Infoset(childName = "jobStep")
    @NotNull
    Iterator<JobStep> getRunningSteps();
}
