/*
 * Read-only view of one version of an artifact: identity fields such as group, key,
 * major-minor-patch and qualifier, its state, the job and step that published it, the repository,
 * dependents and retrievers. It extends Audited, Entity and Named, so callers also get times, ids
 * and a name. The lists carry no nullable mark, unlike most scalar getters.
 */
package com.ralvibex.commander.client.domain;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface ArtifactVersion extends Audited, Entity, Named {
    @Nullable
    @NonNls
    public String getArtifactKey();

    @Nullable
    @NonNls
    public String getArtifactName();

    /**
     * One of available, publishing or unavailable, and not marked nullable.
     */
    public ArtifactVersionState getArtifactVersionState();

    @Nullable
    public Long getBuildNumber();

    /**
     * Dependent versions are given as plain strings, not as ArtifactVersion objects.
     */
    public List<String> getDependentArtifactVersions();

    @Nullable
    @NonNls
    public String getDescription();

    @Nullable
    @NonNls
    public String getGroupId();

    @Nullable
    @NonNls
    public String getMajorMinorPatch();

    public Long getPropertySheetId();

    @Nullable
    public Long getPublisherJobId();

    @Nullable
    @NonNls
    public String getPublisherJobName();

    @Nullable
    public Long getPublisherJobStepId();

    @Nullable
    @NonNls
    public String getQualifier();

    @Nullable
    @NonNls
    public String getRepositoryName();

    public List<Retriever> getRetrievers();

    @Nullable
    @NonNls
    public String getVersion();
}
