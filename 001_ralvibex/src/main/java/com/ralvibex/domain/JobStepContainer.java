package com.ralvibex.domain;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A job or job step, holding steps in the order they were made.
 */
public interface JobStepContainer {
    /**
     * The steps, null for a step that has none in a step tree built for rendering.
     */
    @Nullable
    List<JobStep> getSteps();
}
