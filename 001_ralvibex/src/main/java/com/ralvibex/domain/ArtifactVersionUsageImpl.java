/*
 * Records, as a stored entity, one retrieval of an artifact version by a job step. It links the
 * version, the step and the step's job, and keeps the component and resource names, either of
 * which may be null. The constructor takes the job from the step, so for objects built through it
 * the job and the step always agree. The getters marked @Infoset expose names and ids for output.
 * The artifact name and version text are not stored here; they are read from the version object on
 * each call.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.UUID;

import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The use of an artifact version by the job step that retrieved it: the step's job, and the
 * component and resource the step ran for.
 */
@javax.persistence.Entity(name = "ArtifactVersionUsage")
@Table(name = "ec_artifact_version_usage")
public class ArtifactVersionUsageImpl extends AbstractEntity implements RetrievedArtifact {
    /**
     * Returned by getEntityType as the persistence type of every usage.
     */
    public static final EntityType TYPE = Type.artifactVersionUsage;

    /**
     * optional = false: a usage row cannot exist without its artifact version, and the same holds
     * for job and jobStep below.
     */
    @ManyToOne(targetEntity = ArtifactVersionImpl.class, optional = false)
    private ArtifactVersion artifactVersion;
    @ManyToOne(targetEntity = JobImpl.class, optional = false)
    private Job job;
    @ManyToOne(targetEntity = JobStepImpl.class, optional = false)
    private JobStep jobStep;
    private String componentName;
    private String resourceName;

    /**
     * No-argument constructor for the persistence provider; objects built this way have their
     * fields filled from the database.
     */
    protected ArtifactVersionUsageImpl() {
    }

    public ArtifactVersionUsageImpl(@NotNull ArtifactVersion artifactVersion, @NotNull JobStep jobStep,
                                    @Nullable String componentName, @Nullable String resourceName) {
        this.artifactVersion = artifactVersion;
        this.jobStep = jobStep;
        // The job is derived here, not passed in, so it cannot differ from the job of the step it
        // was taken from.
        job = jobStep.getJob();
        this.componentName = componentName;
        this.resourceName = resourceName;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @Infoset
    @NotNull
    public String getArtifactVersionName() {
        return artifactVersion.getName();
    }

    @Infoset
    @NotNull
    public String getArtifactName() {
        // Requires the version to be an ArtifactVersionImpl; any other ArtifactVersion makes this
        // cast throw ClassCastException, and the same holds in getVersion.
        return ((ArtifactVersionImpl) artifactVersion).getArtifactName();
    }

    @Infoset
    @NotNull
    public String getVersion() {
        return ((ArtifactVersionImpl) artifactVersion).getVersionText();
    }

    @NotNull
    public Job getJob() {
        return job;
    }

    @NotNull
    public JobStep getJobStep() {
        return jobStep;
    }

    @Infoset
    @Nullable
    public UUID getJobId() {
        // Passes through the job's id, which the annotation allows to be null; getJobStepId does
        // the same for the step.
        return job.getId();
    }

    @Infoset
    @Nullable
    public UUID getJobStepId() {
        return jobStep.getId();
    }

    @Infoset
    @Nullable
    public String getComponentName() {
        return componentName;
    }

    @Infoset
    @Nullable
    public String getResourceName() {
        return resourceName;
    }
}
