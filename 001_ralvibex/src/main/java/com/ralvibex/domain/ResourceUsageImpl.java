/*
 * Persists one use of a resource by a job step as a row of ec_resource_usage, linking the
 * resource, the step and the step's job. The job is copied from the step when the usage is built,
 * and after that it changes only through setJob, so the two links can differ. The infoset getters
 * expose the ids and names of the linked entities and return null for any link that is unset.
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

@javax.persistence.Entity(name = "ResourceUsage")
@Table(name = "ec_resource_usage")
public class ResourceUsageImpl extends AbstractEntity implements ResourceUsage {
    public static final EntityType TYPE = Type.resourceUsage;

    @ManyToOne(targetEntity = ResourceImpl.class)
    private Resource resource;
    @ManyToOne(targetEntity = JobImpl.class)
    private Job job;
    @ManyToOne(targetEntity = JobStepImpl.class)
    private JobStep jobStep;

    protected ResourceUsageImpl() {
    }

    /**
     * The job is taken from the step only here, and a later setJobStep leaves it alone: after
     * setJobStep(null), getJobStepId returns null while getJobId still returns the job's id.
     */
    public ResourceUsageImpl(@NotNull Resource resource, @NotNull JobStep jobStep) {
        this.resource = resource;
        this.jobStep = jobStep;
        job = jobStep.getJob();
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @Nullable
    @Override
    public Resource getResource() {
        return resource;
    }

    @Infoset
    @Nullable
    public UUID getResourceId() {
        return resource == null ? null : resource.getId();
    }

    @Infoset
    @Nullable
    public String getResourceName() {
        return resource == null ? null : resource.getName();
    }

    @Override
    public void setJob(@Nullable Job job) {
        this.job = job;
    }

    @Infoset
    @Nullable
    public UUID getJobId() {
        return job == null ? null : job.getId();
    }

    @Infoset
    @Nullable
    public String getJobName() {
        return job == null ? null : job.getName();
    }

    @Nullable
    @Override
    public JobStep getJobStep() {
        return jobStep;
    }

    @Override
    public void setJobStep(@Nullable JobStep jobStep) {
        this.jobStep = jobStep;
    }

    @Infoset
    @Nullable
    public UUID getJobStepId() {
        return jobStep == null ? null : jobStep.getId();
    }

    @Infoset
    @Nullable
    public String getJobStepName() {
        return jobStep == null ? null : jobStep.getName();
    }
}
