/*
 * An infoset listener that trims job and job step output to the property names given for each.
 * Properties of all other objects pass through, and no value is ever changed, only kept or
 * dropped.
 */
package com.ralvibex.commander.api;

import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobStep;
import com.ralvibex.infoset.DefaultInfosetListener;
import com.ralvibex.infoset.InfosetContext;
import com.ralvibex.util.Pair;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders of a job and its steps only the properties named, besides their ids and the steps
 * themselves.
 */
class JobSummaryListener extends DefaultInfosetListener {
    /**
     * Kept for jobs and steps whatever was asked for, so the ids and the step nesting survive the
     * trimming.
     */
    private static final Set<String> ALWAYS = Set.of("jobId", "jobStepId", "jobStep", "calledProcedure");

    @NotNull private final Collection<String> m_jobProperties;
    @NotNull private final Collection<String> m_jobStepProperties;

    JobSummaryListener(@NotNull Collection<String> jobProperties, @NotNull Collection<String> jobStepProperties) {
        m_jobProperties = jobProperties;
        m_jobStepProperties = jobStepProperties;
    }

    @NotNull
    @Override
    public <T> Pair<Boolean, T> acceptProperty(@NotNull InfosetContext context, @NotNull Object object,
                                               @NotNull String name, @Nullable T value) {
        // For example, "status" on a Job is kept only if it is in m_jobProperties, on a JobStep
        // only if it is in m_jobStepProperties, and on any other object always.
        boolean accepted = ALWAYS.contains(name) || !(object instanceof Job || object instanceof JobStep)
                || (object instanceof Job ? m_jobProperties : m_jobStepProperties).contains(name);
        return new Pair<>(accepted, value);
    }
}
