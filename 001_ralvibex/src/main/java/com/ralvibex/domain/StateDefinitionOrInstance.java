package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * A state definition or a state of a running workflow: what it names of the sub-workflow it runs.
 */
public interface StateDefinitionOrInstance extends Named, ProjectRelative {
    @Nullable
    String getSubproject();

    @Nullable
    String getSubworkflowDefinition();

    @Nullable
    String getSubstartingState();
}
