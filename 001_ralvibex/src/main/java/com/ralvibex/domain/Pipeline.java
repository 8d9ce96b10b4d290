package com.ralvibex.domain;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A pipeline of a project: stages, run in the order of its flow's states, each between the gates
 * its tasks must pass.
 */
public interface Pipeline extends ProtectedEntity, Named, FormalParameterContainer, PropertySheetContainer, Described,
        StageContainer, ProjectRelative {
    @NotNull
    Project getProject();

    @NotNull
    Flow getFlow();

    /**
     * The stages by name.
     */
    @NotNull
    Map<String, Stage> getStages();

    @Nullable
    Stage getStage(@NotNull String name);

    void setEnabled(boolean enabled);

    void setType(@Nullable PipelineType type);

    boolean isTransient();
}
