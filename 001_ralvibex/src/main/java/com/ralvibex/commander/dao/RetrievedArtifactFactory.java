package com.ralvibex.commander.dao;

import com.ralvibex.domain.Job;
import com.ralvibex.domain.RetrievedArtifact;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the artifact versions that the steps of a job retrieved.
 */
public interface RetrievedArtifactFactory {
    /**
     * The retrievals of the job's steps, in their order, for the component and on the resource
     * when given.
     */
    @NotNull
    List<RetrievedArtifact> findByJobComponentNameAndResourceName(@NotNull Job job, @Nullable String componentName,
                                                                 @Nullable String resourceName);
}
