/*
 * Maps one installed artifact, which is known by its environment plus application, component and
 * resource names, and these four have to be unique together. Everything else is optional and set
 * after construction: tier, artifact details, the outcome, and the deployment that installed it.
 * The deployment is recorded through setDeployment only, as plain job and step ids and a snapshot
 * name rather than relations. Getters also render the environment and project names from the
 * related environment.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An inventory item, known by its environment and the names of its application, component and
 * resource; it goes with its environment.
 */
@javax.persistence.Entity(name = "EnvironmentInventoryItem")
@Table(name = "ec_environment_inventory_item", uniqueConstraints = @UniqueConstraint(
        columnNames = {"environment_id", "applicationName", "componentName", "resourceName"}))
public class EnvironmentInventoryItemImpl extends AbstractEntity implements EnvironmentInventoryItem {
    // The entity type shared by every instance.
    public static final EntityType TYPE = Type.environmentInventoryItem;

    // The database deletes these rows when their environment row is deleted, without the
    // persistence provider loading them first.
    @ManyToOne(optional = false)
    @OnDelete(action = OnDeleteAction.CASCADE)
    private EnvironmentImpl environment;
    // This name and the two below are required and form the unique key together with the
    // environment, so there is at most one item per resource for each application component in an
    // environment.
    @Column(nullable = false)
    private String applicationName;
    @Column(nullable = false)
    private String componentName;
    @Column(nullable = false)
    private String resourceName;
    // This field and those below may be null, since the constructor leaves them unset.
    private String applicationTierName;
    private String artifactName;
    private String artifactVersion;
    @Lob
    private String artifactSource;
    @Lob
    private String artifactUrl;
    @Lob
    private String description;
    // Stored as the enum constant's name, so renaming a constant leaves existing rows unreadable.
    @Enumerated(EnumType.STRING)
    private JobOutcome status;
    // The job and step are kept as bare ids, so deleting a job leaves them in place here.
    private UUID jobId;
    private UUID jobStepId;
    // Only the snapshot's name is stored, copied when setDeployment is called.
    private String snapshotName;

    // For the persistence provider only.
    protected EnvironmentInventoryItemImpl() {
    }

    public EnvironmentInventoryItemImpl(@NotNull Environment environment, @NotNull String applicationName,
                                        @NotNull String componentName, @NotNull String resourceName) {
        // Needs an EnvironmentImpl, or the cast throws ClassCastException.
        this.environment = (EnvironmentImpl) environment;
        this.applicationName = applicationName;
        this.componentName = componentName;
        this.resourceName = resourceName;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @NotNull
    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Infoset
    @NotNull
    public String getEnvironmentName() {
        return environment.getName();
    }

    @Infoset
    @NotNull
    public String getProjectName() {
        // Reaches through the environment to its project, so both have to be loadable when this is
        // rendered.
        return environment.getProject().getName();
    }

    @Infoset
    @NotNull
    @Override
    public String getApplicationName() {
        return applicationName;
    }

    @Infoset
    @NotNull
    @Override
    public String getComponentName() {
        return componentName;
    }

    @Infoset
    @NotNull
    @Override
    public String getResourceName() {
        return resourceName;
    }

    @Infoset
    @Nullable
    public String getApplicationTierName() {
        return applicationTierName;
    }

    public void setApplicationTierName(@Nullable String applicationTierName) {
        this.applicationTierName = applicationTierName;
    }

    @Infoset
    @Nullable
    public String getArtifactName() {
        return artifactName;
    }

    public void setArtifactName(@Nullable String artifactName) {
        this.artifactName = artifactName;
    }

    @Infoset
    @Nullable
    public String getArtifactVersion() {
        return artifactVersion;
    }

    public void setArtifactVersion(@Nullable String artifactVersion) {
        this.artifactVersion = artifactVersion;
    }

    @Infoset
    @Nullable
    public String getArtifactSource() {
        return artifactSource;
    }

    @Override
    public void setArtifactSource(@Nullable String artifactSource) {
        this.artifactSource = artifactSource;
    }

    @Infoset
    @Nullable
    public String getArtifactUrl() {
        return artifactUrl;
    }

    @Override
    public void setArtifactUrl(@Nullable String artifactUrl) {
        this.artifactUrl = artifactUrl;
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
    public JobOutcome getStatus() {
        return status;
    }

    public void setStatus(@Nullable JobOutcome status) {
        this.status = status;
    }

    @Infoset
    @Nullable
    public UUID getJobId() {
        return jobId;
    }

    @Infoset
    @Nullable
    public UUID getJobStepId() {
        return jobStepId;
    }

    /**
     * Records the deployment that installed the item: its job and step, and the snapshot it ran.
     */
    public void setDeployment(@Nullable Job job, @Nullable JobStep jobStep, @Nullable Snapshot snapshot) {
        // All three values are replaced together, and each null argument clears its own field, so
        // a call with only a job wipes any earlier step and snapshot.
        jobId = job == null ? null : job.getId();
        jobStepId = jobStep == null ? null : jobStep.getId();
        snapshotName = snapshot == null ? null : snapshot.getName();
    }

    @Infoset
    @Nullable
    public String getSnapshotName() {
        return snapshotName;
    }
}
