/*
 * Maps one version of an artifact to its table. It copies the artifact's group id and key into its
 * own columns and is named after the artifact plus the parsed version. The version text goes
 * through an order converter on its way to the column. The major.minor.patch, qualifier and
 * build-number getters parse that text again on each call. Dependent queries are stored as an
 * ordered element collection, while retrievers are held only in memory for whoever sets them.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.ElementCollection;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OrderColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "ArtifactVersion")
@Table(name = "ec_artifact_version")
public class ArtifactVersionImpl extends AbstractNamedEntity implements ArtifactVersion {
    public static final EntityType TYPE = Type.artifactVersion;

    @ManyToOne(targetEntity = ArtifactImpl.class, optional = false)
    private Artifact artifact;
    @Column(nullable = false)
    private String groupId;
    @Column(nullable = false)
    private String artifactKey;
    /**
     * The version as written, stored as its order key: a query on "version" sorts and compares
     * versions in their order.
     */
    @Convert(converter = ParsedArtifactVersion.OrderConverter.class)
    @Column(name = "version_order", nullable = false, length = 600)
    private String versionText;
    @Enumerated(EnumType.STRING)
    @Column(nullable = false)
    private ArtifactVersionState state = ArtifactVersionState.publishing;
    @Lob
    private String description;
    private String repositoryName;
    @ManyToOne(targetEntity = JobImpl.class)
    private Job publisherJob;
    @ManyToOne(targetEntity = JobStepImpl.class)
    private JobStep publisherJobStep;
    /**
     * Stored in a table of its own with a position column, so the list order survives a reload.
     */
    @ElementCollection
    @CollectionTable(name = "ec_artifact_version_dependent")
    @OrderColumn(name = "position")
    @Column(name = "dependent")
    private List<String> dependentArtifacts = new ArrayList<>();
    /**
     * Never stored; null unless setRetrievers has been called on this instance.
     */
    @Transient
    private List<Retriever> retrievers;

    protected ArtifactVersionImpl() {
    }

    /**
     * A new version of the artifact, named "groupId:artifactKey:version".
     *
     * @throws com.ralvibex.errors.EcException InvalidVersion when the version is no version
     */
    public ArtifactVersionImpl(@NotNull Artifact artifact, @NotNull String version) {
        // The name embeds the parsed version's string form, while versionText keeps the text as
        // given; parsing first makes an invalid version throw before any field is set.
        super(artifact.getName() + ':' + new ParsedArtifactVersion(version));
        this.artifact = artifact;
        // Copied strings, so these columns keep the artifact's parts as they were when the version
        // was made.
        groupId = artifact.getGroupName();
        artifactKey = artifact.getArtifactKey();
        versionText = version;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @NotNull
    public Artifact getArtifact() {
        return artifact;
    }

    @Infoset
    @NotNull
    public String getArtifactName() {
        return artifact.getName();
    }

    @Infoset
    @NotNull
    public String getGroupId() {
        return groupId;
    }

    @Infoset
    @NotNull
    public String getArtifactKey() {
        return artifactKey;
    }

    @Infoset(name = "version")
    @NotNull
    public String getVersionText() {
        return versionText;
    }

    @Infoset
    @NotNull
    public String getMajorMinorPatch() {
        // Builds a new ParsedArtifactVersion from versionText on every call; nothing is cached,
        // and the same holds for the qualifier and build number.
        return new ParsedArtifactVersion(versionText).getMajorMinorPatch();
    }

    @Infoset
    @Nullable
    public String getQualifier() {
        return new ParsedArtifactVersion(versionText).getQualifier();
    }

    @Infoset
    @Nullable
    public Integer getBuildNumber() {
        return new ParsedArtifactVersion(versionText).getBuildNumber();
    }

    @Infoset(name = "artifactVersionState")
    @NotNull
    @Override
    public ArtifactVersionState getState() {
        return state;
    }

    @Override
    public void setState(@NotNull ArtifactVersionState state) {
        this.state = state;
    }

    @Infoset
    @Nullable
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Infoset
    @Nullable
    public String getRepositoryName() {
        return repositoryName;
    }

    @Override
    public void setRepositoryName(@Nullable String repositoryName) {
        this.repositoryName = repositoryName;
    }

    @Override
    public void setPublisherJob(@Nullable Job job) {
        publisherJob = job;
    }

    @Override
    public void setPublisherJobStep(@Nullable JobStep jobStep) {
        publisherJobStep = jobStep;
    }

    @Infoset
    @Nullable
    public UUID getPublisherJobId() {
        // Null when no publishing job has been set.
        return publisherJob == null ? null : publisherJob.getId();
    }

    @Infoset
    @Nullable
    public String getPublisherJobName() {
        return publisherJob == null ? null : publisherJob.getName();
    }

    @Infoset
    @Nullable
    public UUID getPublisherJobStepId() {
        return publisherJobStep == null ? null : publisherJobStep.getId();
    }

    @Infoset(unwrap = true, childName = "dependentArtifactVersion")
    @NotNull
    @Override
    public List<String> getDependentArtifacts() {
        // The live list; changes to it are stored with the version.
        return dependentArtifacts;
    }

    @Override
    public void addDependentArtifactVersion(@NotNull String dependent) {
        // Appends at the end without a duplicate check, so the same query can appear twice.
        dependentArtifacts.add(dependent);
    }

    @Override
    public void removeDependentArtifactVersion(@NotNull String dependent) {
        // Removes only the first equal entry, as List.remove(Object) does; a missing query leaves
        // the list unchanged.
        dependentArtifacts.remove(dependent);
    }

    /**
     * The jobs or job steps that retrieved the version, when asked for.
     */
    @Infoset(unwrap = true, childName = "retriever")
    @Nullable
    public List<Retriever> getRetrievers() {
        return retrievers;
    }

    public void setRetrievers(@Nullable List<Retriever> retrievers) {
        this.retrievers = retrievers;
    }

    @Override
    public boolean isTransient() {
        // True while hasId reports no id, that is before the version is persisted.
        return !hasId();
    }
}
