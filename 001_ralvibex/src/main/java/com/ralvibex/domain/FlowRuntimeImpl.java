/*
 * Persists one run of a flow: its project, flow, pipeline and stage, its ordered runtime states,
 * parameters, runtime credentials, completion flags, outcome and dates. The first constructor
 * builds a run of a flow and copies project, pipeline and stage from that flow. The second builds
 * a deployer run for a state of another run; it copies project, stage and release and leaves the
 * flow and pipeline null. The active state is not stored: it is found by scanning the states on
 * each call. Progress, approvers and the approval flag are transient and rendered only in the
 * PipelineRun infoset view.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "FlowRuntime")
@Table(name = "ec_flow_runtime")
public class FlowRuntimeImpl extends AbstractEntity implements FlowRuntime {
    public static final EntityType TYPE = Type.flowRuntime;

    @Column(nullable = false)
    private String name;
    @ManyToOne(optional = false)
    private ProjectImpl project;
    /**
     * This can be null; runs made by the second constructor have no flow, so getFlowName returns
     * null for them.
     */
    @ManyToOne
    private FlowImpl flow;
    /** The name of the pipeline whose run this is, null for the runs of other flows. */
    private String pipelineName;
    /**
     * The first constructor sets this together with pipelineName. Neither has a setter, so they
     * keep the values copied from the flow.
     */
    @ManyToOne
    private PipelineImpl pipeline;
    @ManyToOne
    private StageImpl stage;
    /**
     * The relation and releaseId below map the same release_id column. Only this relation writes
     * it, because releaseId is marked neither insertable nor updatable.
     */
    @ManyToOne
    @JoinColumn(name = "release_id")
    private ReleaseImpl release;
    /**
     * This field is a read-only mirror of release_id. setRelease and the second constructor set it
     * by hand so that it agrees with the relation before the run is reloaded.
     */
    @Column(name = "release_id", insertable = false, updatable = false)
    private UUID releaseId;
    /**
     * This is a separate column: setRelease does not change it; only the second constructor and
     * setReleaseName do.
     */
    private String releaseName;
    /** The state of the run of the flow above that runs this one, or null. */
    @ManyToOne
    private FlowRuntimeStateImpl callingFlowRuntimeState;
    /**
     * The link belongs to each state's flowRuntime field, and states load sorted by their index
     * property. Cascade and orphan removal mean a state removed from the list is deleted.
     */
    @OneToMany(targetEntity = FlowRuntimeStateImpl.class, mappedBy = "flowRuntime", cascade = CascadeType.ALL,
            orphanRemoval = true)
    @OrderBy("index")
    private List<FlowRuntimeState> flowRuntimeStates = new ArrayList<>();
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, targetEntity = PropertySheetImpl.class)
    private PropertySheet actualParameters;
    /**
     * The credentials are kept in ec_flow_runtime_credential, one row for each credential_name
     * key.
     */
    @ElementCollection
    @CollectionTable(name = "ec_flow_runtime_credential")
    @MapKeyColumn(name = "credential_name")
    private Map<String, EntityReference> runtimeCredentials = new HashMap<>();
    private boolean completed;
    private boolean aborted;
    /**
     * The enum is stored by its constant name, in a column of up to 16 characters.
     */
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private JobOutcome outcome;
    @Temporal(TemporalType.TIMESTAMP)
    private Date startDate;
    @Temporal(TemporalType.TIMESTAMP)
    private Date finishDate;
    /**
     * A null or zero value means the run is not marked for deletion; any other value marks it, as
     * isMarkedForDelete checks.
     */
    private Byte deleted;
    /** The state machine of the run, which the background deleter keeps while the run refers to it. */
    @ManyToOne(targetEntity = StateMachineImpl.class)
    @JoinColumn(name = "state_machine_id")
    private StateMachine stateMachine;
    /**
     * These three fields are never persisted and stay at their defaults after loading until the
     * setters fill them.
     */
    @Transient
    private long progress;
    @Transient
    private Collection<String> approvers;
    @Transient
    private Boolean allowCurrentUserToApprove;

    protected FlowRuntimeImpl() {
    }

    public FlowRuntimeImpl(@NotNull Flow flow, @NotNull String name) {
        // The id is set first, at construction, so a new run has an id before it is saved.
        setId(UUID.randomUUID());
        this.flow = (FlowImpl) flow;
        project = (ProjectImpl) flow.getProject();
        this.name = name;
        pipeline = (PipelineImpl) flow.getPipeline();
        // For a flow without a pipeline, both pipeline and pipelineName stay null.
        pipelineName = pipeline == null ? null : pipeline.getName();
        stage = (StageImpl) flow.getStage();
    }

    /**
     * The run of the release's deployer that the state of the run deploys by, in its stage.
     */
    public FlowRuntimeImpl(@NotNull FlowRuntime run, @NotNull String stateName) {
        setId(UUID.randomUUID());
        project = (ProjectImpl) run.getProject();
        // This name depends on the id set two lines above, so the order must stay: for state qa it
        // becomes deployment_qa_ followed by the id.
        name = "deployment_" + stateName + "_" + getId();
        stage = (StageImpl) run.getStage();
        release = (ReleaseImpl) run.getRelease();
        // If the source run has no release, the release id and the release name both stay null.
        releaseId = release == null ? null : release.getId();
        releaseName = release == null ? null : release.getName();
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    @Override
    public Project getProject() {
        return project;
    }

    public void setProject(@NotNull Project project) {
        this.project = (ProjectImpl) project;
    }

    @Infoset
    @NotNull
    public String getProjectName() {
        return project.getName();
    }

    @NotNull
    @Override
    public Project getOwningProject() {
        return project;
    }

    @Nullable
    @Override
    public Flow getFlow() {
        return flow;
    }

    @Infoset
    @Nullable
    public String getFlowName() {
        return flow == null ? null : flow.getName();
    }

    @Infoset
    @Nullable
    @Override
    public String getPipelineName() {
        return pipelineName;
    }

    @Nullable
    @Override
    public Pipeline getPipeline() {
        return pipeline;
    }

    @Nullable
    @Override
    public Stage getStage() {
        return stage;
    }

    @Infoset
    @Nullable
    @Override
    public String getStageName() {
        return stage == null ? null : stage.getName();
    }

    @Nullable
    @Override
    public Release getRelease() {
        return release;
    }

    @Override
    public void setRelease(@Nullable Release release) {
        this.release = (ReleaseImpl) release;
        // This keeps the read-only releaseId in step with the relation in memory; releaseName is
        // left as it was.
        releaseId = release == null ? null : release.getId();
    }

    @Infoset
    @Nullable
    public UUID getReleaseId() {
        return releaseId;
    }

    @Infoset
    @Nullable
    public String getReleaseName() {
        return releaseName;
    }

    @Override
    public void setReleaseName(@Nullable String releaseName) {
        this.releaseName = releaseName;
    }

    @Nullable
    public FlowRuntimeState getCallingFlowRuntimeState() {
        return callingFlowRuntimeState;
    }

    public void setCallingFlowRuntimeState(@Nullable FlowRuntimeState callingFlowRuntimeState) {
        this.callingFlowRuntimeState = (FlowRuntimeStateImpl) callingFlowRuntimeState;
    }

    @Infoset(name = "flowRuntimeState", unwrap = true, views = InfosetViews.Details.class)
    @NotNull
    @Override
    public List<FlowRuntimeState> getFlowRuntimeStates() {
        return flowRuntimeStates;
    }

    /**
     * The state the run is in: its active state, or null when it has none.
     */
    @Nullable
    public FlowRuntimeState getActiveState() {
        // The reduce keeps the last active state in list order: if states 2 and 4 are both active
        // it returns state 4. It returns null when none is active.
        return flowRuntimeStates.stream().filter(FlowRuntimeState::isActive).reduce((first, second) -> second)
                .orElse(null);
    }

    @Infoset
    @Nullable
    public String getCurrentState() {
        FlowRuntimeState active = getActiveState();
        return active == null ? null : active.getName();
    }

    @Nullable
    @Override
    public FlowRuntimeState getPipelineCurrentGateType() {
        FlowRuntimeState active = getActiveState();
        // This returns the active state only when it has a gate type, and null otherwise,
        // including when no state is active.
        return active != null && active.getGateType() != null ? active : null;
    }

    @Nullable
    @Override
    public PropertySheet getActualParameters() {
        return actualParameters;
    }

    @Override
    public void setActualParameters(@Nullable PropertySheet actualParameters) {
        this.actualParameters = actualParameters;
    }

    @NotNull
    public Map<String, EntityReference> getRuntimeCredentials() {
        return runtimeCredentials;
    }

    @Override
    public void setRuntimeCredentials(@NotNull Map<String, EntityReference> runtimeCredentials) {
        // The argument is copied, so later changes to the caller's map do not reach the run, while
        // getRuntimeCredentials returns the stored map itself.
        this.runtimeCredentials = new HashMap<>(runtimeCredentials);
    }

    @Infoset
    @Override
    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    @Infoset
    public boolean isAborted() {
        return aborted;
    }

    public void setAborted(boolean aborted) {
        this.aborted = aborted;
    }

    @Infoset
    @Nullable
    @Override
    public JobOutcome getOutcome() {
        return outcome;
    }

    public void setOutcome(@Nullable JobOutcome outcome) {
        this.outcome = outcome;
    }

    @Infoset
    @Nullable
    @Override
    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(@Nullable Date startDate) {
        this.startDate = startDate;
    }

    @Infoset
    @Nullable
    public Date getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(@Nullable Date finishDate) {
        this.finishDate = finishDate;
    }

    @Override
    public boolean isMarkedForDelete() {
        // For example, a value of 1 yields true, while null or 0 yields false.
        return deleted != null && deleted != 0;
    }

    @Override
    public void setDeleted(@Nullable Byte deleted) {
        this.deleted = deleted;
    }

    @Infoset(views = InfosetViews.PipelineRun.class)
    public long getProgress() {
        return progress;
    }

    @Override
    public void setProgress(long progress) {
        this.progress = progress;
    }

    @Infoset(views = InfosetViews.PipelineRun.class)
    @Nullable
    public Collection<String> getApprovers() {
        return approvers;
    }

    @Override
    public void setApprovers(@Nullable Collection<String> approvers) {
        this.approvers = approvers;
    }

    @Infoset(views = InfosetViews.PipelineRun.class)
    @Nullable
    public Boolean getAllowCurrentUserToApprove() {
        return allowCurrentUserToApprove;
    }

    @Override
    public void setAllowCurrentUserToAprove(boolean allowCurrentUserToApprove) {
        // The primitive is boxed into the Boolean field, which stays null until this is called, so
        // the getter can return null.
        this.allowCurrentUserToApprove = allowCurrentUserToApprove;
    }
}
