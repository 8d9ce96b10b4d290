/*
 * Persists one deployment record: the constructor captures the environment, the application's and
 * process's names and ids, and the current time. Callers then fill in the snapshot name, the
 * smart-deploy flag, the job, the pipeline state and the per-component details, through setters
 * and the live details list. Names are copied as strings, while the job is kept only by id and
 * read back through a read-only association that tolerates a missing row. Getters marked @Infoset,
 * including values derived from the environment and job, make up the item's exported form.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.AttributeOverride;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;
import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A deployment history item; it goes with its environment.
 */
@javax.persistence.Entity(name = "DeploymentHistoryItem")
@Table(name = "ec_deployment_history_item")
public class DeploymentHistoryItemImpl extends AbstractEntity implements DeploymentHistoryItem {
    public static final EntityType TYPE = Type.deploymentHistoryItem;

    /**
     * Required; with the database-level cascade, deleting the environment row also deletes its
     * items.
     */
    @ManyToOne(optional = false)
    @OnDelete(action = OnDeleteAction.CASCADE)
    private EnvironmentImpl environment;
    @Column(nullable = false)
    private String applicationName;
    private UUID applicationId;
    private UUID headApplicationId;
    @Column(nullable = false)
    private String applicationProcessName;
    private UUID applicationProcessId;
    private String snapshotName;
    private boolean smartDeploy;
    /** The job of the deployment, which may be deleted while the deployment stays recorded. */
    @Column(name = "job_id")
    private UUID jobId;
    /**
     * Read-only view of the same job_id column: only jobId writes it, no foreign key is created,
     * and a job_id with no matching job row loads as null instead of failing.
     */
    @ManyToOne(targetEntity = JobImpl.class)
    @JoinColumn(name = "job_id", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    @NotFound(action = NotFoundAction.IGNORE)
    private Job job;
    private UUID flowRuntimeStateId;
    @Embedded
    @AttributeOverride(name = "date", column = @Column(name = "modify_date"))
    private DateValue modifyDate;
    /**
     * Element rows are keyed by deployment_history_item_id and kept in list order through
     * item_index; they are deleted along with the item's row.
     */
    @ElementCollection
    @CollectionTable(name = "ec_deployment_details_item")
    @JoinColumn(name = "deployment_history_item_id")
    @OnDelete(action = OnDeleteAction.CASCADE)
    @OrderColumn(name = "item_index")
    private List<DeploymentDetailsItem> deploymentDetailsItems = new ArrayList<>();

    protected DeploymentHistoryItemImpl() {
    }

    /**
     * Casts the environment to EnvironmentImpl, so any other Environment implementation throws
     * ClassCastException. The head application id, snapshot name, job and pipeline state start
     * null and smartDeploy starts false; the modify date is the construction time.
     */
    public DeploymentHistoryItemImpl(@NotNull Environment environment, @NotNull Application application,
                                     @NotNull Process process) {
        this.environment = (EnvironmentImpl) environment;
        applicationName = application.getName();
        applicationId = application.getId();
        applicationProcessName = process.getName();
        applicationProcessId = process.getId();
        modifyDate = new DateValue(new Date());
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
    public String getEnvironmentProjectName() {
        return environment.getProject().getName();
    }

    @Infoset
    @NotNull
    @Override
    public String getApplicationName() {
        return applicationName;
    }

    @Infoset
    @Nullable
    @Override
    public UUID getApplicationId() {
        return applicationId;
    }

    @Override
    public void setApplicationId(@Nullable UUID applicationId) {
        this.applicationId = applicationId;
    }

    @Nullable
    @Override
    public UUID getHeadApplicationId() {
        return headApplicationId;
    }

    @Override
    public void setHeadApplicationId(@Nullable UUID headApplicationId) {
        this.headApplicationId = headApplicationId;
    }

    @Infoset
    @NotNull
    @Override
    public String getApplicationProcessName() {
        return applicationProcessName;
    }

    @Override
    public void setApplicationProcessId(@Nullable UUID applicationProcessId) {
        this.applicationProcessId = applicationProcessId;
    }

    @Infoset
    @Nullable
    @Override
    public String getSnapshotName() {
        return snapshotName;
    }

    public void setSnapshotName(@Nullable String snapshotName) {
        this.snapshotName = snapshotName;
    }

    @Infoset
    public boolean isSmartDeploy() {
        return smartDeploy;
    }

    public void setSmartDeploy(boolean smartDeploy) {
        this.smartDeploy = smartDeploy;
    }

    @Infoset
    @Nullable
    public UUID getJobId() {
        return jobId;
    }

    @Infoset
    @Nullable
    public String getJobName() {
        // Null both when no job was recorded and when the recorded job_id matches no job row, as
        // happens after the job is deleted.
        return job == null ? null : job.getName();
    }

    /**
     * Records the job by its id, which may not be stored yet; the job is read with the item.
     */
    public void setJob(@Nullable Job job) {
        // Only jobId changes; the job field keeps its loaded value, so getJobName reflects the new
        // job only once the item is read again.
        jobId = job == null ? null : job.getId();
    }

    @Override
    public void setFlowRuntimeState(@Nullable FlowRuntimeState flowRuntimeState) {
        // Keeps just the id, so the state object need not stay loaded; null clears it.
        flowRuntimeStateId = flowRuntimeState == null ? null : flowRuntimeState.getId();
    }

    @Infoset
    @Nullable
    public UUID getFlowRuntimeStateId() {
        return flowRuntimeStateId;
    }

    @Infoset(name = "deploymentTime")
    @NotNull
    public Date getModifyDate() {
        // Returns the date held by the embedded DateValue, which is stored in modify_date, and
        // exports it under the name deploymentTime.
        return modifyDate.getDate();
    }

    @Infoset(childName = "deploymentDetailsItem")
    @NotNull
    @Override
    public List<DeploymentDetailsItem> getDeploymentDetailsItems() {
        // The live list, not a copy: adding to or reordering it changes what is saved and the
        // item_index values.
        return deploymentDetailsItems;
    }
}
