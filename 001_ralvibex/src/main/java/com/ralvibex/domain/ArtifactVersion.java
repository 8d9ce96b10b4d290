package com.ralvibex.domain;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A version of an artifact, named "groupId:artifactKey:version" unless renamed. Its dependents are
 * queries "groupId:artifactKey[:versionRange]" for the versions retrieved with it.
 */
public interface ArtifactVersion extends ProtectedEntity, Named {
    @NotNull
    ArtifactVersionState getState();

    void setState(@NotNull ArtifactVersionState state);

    void setDescription(@Nullable String description);

    void setRepositoryName(@Nullable String repositoryName);

    void setPublisherJob(@Nullable Job job);

    void setPublisherJobStep(@Nullable JobStep jobStep);

    /**
     * The dependent artifact version queries, in order; changes to the list are stored.
     */
    @Nullable
    List<String> getDependentArtifacts();

    void addDependentArtifactVersion(@NotNull String dependent);

    void removeDependentArtifactVersion(@NotNull String dependent);

    /**
     * Whether the version is not stored yet.
     */
    boolean isTransient();
}
