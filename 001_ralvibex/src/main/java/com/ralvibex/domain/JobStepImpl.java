/*
 * Persists a job step as a row of ec_job_step and builds the job's step tree. Each step links to
 * its job and its parent, and the parent's children list, ordered by stepIndex, holds the steps
 * below it. The constructor appends a new step to its parent's children with the next index, so
 * steps made under one parent keep the order they were made in. Dependencies on other steps decide
 * isReadyToStart and isReadyToComplete, the property sheet doubles as the actual parameters, and a
 * rendering can swap in its own step list without touching children.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.ElementCollection;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.FetchProfile;
import org.hibernate.annotations.FetchProfiles;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "JobStep")
@Table(name = "ec_job_step")
@FetchProfiles({
        @FetchProfile(name = "jobStep_procedure", fetchOverrides = @FetchProfile.FetchOverride(
                entity = JobStepImpl.class, association = "procedure", mode = FetchMode.JOIN)),
        @FetchProfile(name = "jobStep_procedureStep", fetchOverrides = @FetchProfile.FetchOverride(
                entity = JobStepImpl.class, association = "procedureStep", mode = FetchMode.JOIN))})
public class JobStepImpl extends AbstractStep implements JobStep {
    // The entity type that getEntityType reports for every step.
    public static final EntityType TYPE = Type.jobStep;

    @Column(nullable = false)
    private String name;
    // Required. Its job_id column is also mapped, read-only, to jobId, which getJobId does not
    // read.
    @ManyToOne(targetEntity = JobImpl.class, optional = false)
    private Job job;
    /**
     * The job's key, as the queries for a job's steps name it.
     */
    @Column(name = "job_id", insertable = false, updatable = false)
    private UUID jobId;
    // Null only for the job's root step. getType and getParentId both rely on that.
    @ManyToOne(targetEntity = JobStepImpl.class)
    private JobStep parent;
    // The inverse side: what is stored is each child's parent link. The list is ordered by
    // stepIndex when loaded, and the constructor keeps it in the same order in memory.
    @OneToMany(mappedBy = "parent", targetEntity = JobStepImpl.class)
    @OrderBy("stepIndex")
    private List<JobStep> children = new ArrayList<>();
    // Position among siblings, counting from 0. The constructor sets it to the sibling count
    // before adding the step, so the third child gets 2; a root step keeps 0.
    private int stepIndex;
    // Starts as pending. inCompletedState and JobStepDependency.isSatisfied read it.
    @Enumerated(EnumType.STRING)
    @Column(nullable = false, length = 16)
    private JobStatus status = JobStatus.pending;
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private JobOutcome outcome;
    private Integer exitCode;
    @Enumerated(EnumType.STRING)
    private StepErrorCode errorCode;
    @Lob
    private String errorMessage;
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private AbortStatus abortStatus;
    private boolean userAbort;
    private String abortedBy;
    private boolean external;
    // A link to the procedure. procedureName is a separate string with its own setter and is not
    // derived from this link.
    @ManyToOne(targetEntity = ProcedureImpl.class)
    private Procedure procedure;
    private String procedureName;
    @ManyToOne(targetEntity = ProcedureStepImpl.class)
    private ProcedureStep procedureStep;
    /** The process step it runs and the process it calls, which may be deleted while it stays. */
    @ManyToOne(targetEntity = ProcessStepImpl.class)
    @JoinColumn(foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    @NotFound(action = NotFoundAction.IGNORE)
    private ProcessStep processStep;
    // subprocess holds this process's name; setProcess sets the two together.
    @ManyToOne(targetEntity = ProcessImpl.class)
    @JoinColumn(foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    @NotFound(action = NotFoundAction.IGNORE)
    private Process process;
    // A name rather than a link, so getProcessName still returns it once the process row is gone.
    private String subprocess;
    private String logFileName;
    private String postLogFileName;
    private String assignedResourceName;
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private ErrorHandling errorHandling;
    @Temporal(TemporalType.TIMESTAMP)
    private Date runnable;
    @Temporal(TemporalType.TIMESTAMP)
    private Date start;
    @Temporal(TemporalType.TIMESTAMP)
    private Date finish;
    // Kept in its own table, as a set. JobStepDependency's equals compares the step and the type,
    // so adding the same dependency twice keeps one.
    @ElementCollection
    @CollectionTable(name = "ec_job_step_dependency")
    private Set<JobStepDependency> dependencies = new HashSet<>();
    // Lazy: those who read a job do not read its state machine's nodes, which the background
    // deleter may delete between their statements.
    @OneToOne(targetEntity = SMStateImpl.class, fetch = FetchType.LAZY)
    private SMState stateMachineState;
    // When null, getPrecondition returns null.
    @Embedded
    private CompositePrecondition compositePrecondition;
    // Credentials are keyed by name in table ec_job_step_credential. setAttachedCredentials
    // replaces the map with a copy.
    @ElementCollection
    @CollectionTable(name = "ec_job_step_credential")
    @MapKeyColumn(name = "credential_name")
    private Map<String, EntityReference> attachedCredentials = new HashMap<>();
    // The embedded reference's type and id are stored in columns named impersonation_type and
    // impersonation_id.
    @Embedded
    @AttributeOverrides({@AttributeOverride(name = "type", column = @Column(name = "impersonation_type", length = 64)),
            @AttributeOverride(name = "id", column = @Column(name = "impersonation_id"))})
    private EntityReference impersonation;
    // Not stored. It is used only after setSteps, which also raises stepsSet, so a rendering that
    // sets null is told apart from one that set nothing.
    @Transient
    private List<JobStep> renderedSteps;
    @Transient
    private boolean stepsSet;
    // Not stored, and null until setProgressPercentage is called on this instance.
    @Transient
    private Integer progressPercentage;

    /**
     * The precondition of a step, as written.
     */
    @Embeddable
    public static class CompositePrecondition {
        @Lob
        private String string;
    }

    /**
     * The procedure a step calls, rendered with the steps it has made of it.
     */
    @InfosetType(name = "calledProcedure")
    public static final class CalledProcedure {
        /**
         * Keeps the list it was given, not a copy.
         */
        @NotNull private final List<JobStep> m_steps;

        /**
         * Package-private: only getCalledProcedure builds one.
         */
        CalledProcedure(@NotNull List<JobStep> steps) {
            m_steps = steps;
        }

        @Infoset(unwrap = true)
        @NotNull
        public List<JobStep> getJobSteps() {
            return m_steps;
        }
    }

    @OneToMany(targetEntity = EmailNotifierImpl.class, mappedBy = "jobStep", cascade = CascadeType.ALL,
            orphanRemoval = true)
    private List<EmailNotifier> emailNotifiers = new ArrayList<>();

    protected JobStepImpl() {
    }

    /**
     * A new step of the job, the last under the parent (none for the job's root step).
     */
    public JobStepImpl(@NotNull Job job, @Nullable JobStep parent, @NotNull String name) {
        this.job = job;
        this.parent = parent;
        this.name = name;
        if (parent != null) {
            // Changes the parent's loaded list directly, so the parent's getStepCount and getType
            // see the new step at once, without a reload.
            List<JobStep> siblings = ((JobStepImpl) parent).children;
            // Read before the add: with two siblings present, the new step gets index 2.
            stepIndex = siblings.size();
            siblings.add(this);
        }
    }

    /**
     * The root step calls the job's procedure.
     */
    public void copySubprocedure(@NotNull Procedure procedure) {
        // The procedure must have a project, since its name is read here. Both names are stored as
        // strings, not as links.
        setSubprocedure(procedure.getName());
        setSubproject(procedure.getProject().getName());
    }

    /**
     * A step that calls no subprocedure keeps an empty one, as the queries for such steps look for.
     */
    @PrePersist
    @PreUpdate
    void noSubprocedure() {
        // Runs before every insert and update, and replaces only null, so a subprocedure that was
        // set is kept.
        if (getSubprocedure() == null) {
            setSubprocedure("");
        }
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @Infoset(name = "stepName")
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
    public Job getJob() {
        return job;
    }

    @Infoset
    @NotNull
    @Override
    public UUID getJobId() {
        // Reads the key through the job link rather than from the read-only jobId field.
        return job.getId();
    }

    @Infoset
    @NotNull
    public String getJobName() {
        return job.getName();
    }

    @Nullable
    @Override
    public JobStep getParent() {
        return parent;
    }

    @Nullable
    @Override
    public UUID getParentId() {
        // Null for the root step, which has no parent.
        return parent == null ? null : parent.getId();
    }

    /**
     * The steps made under it, or, once a rendering has set them, those.
     */
    @Nullable
    @Override
    public List<JobStep> getSteps() {
        // After any call to setSteps, even with null, returns that list instead of children. The
        // stored tree is unaffected, and getStepCount still counts children.
        return stepsSet ? renderedSteps : children;
    }

    @Override
    public void setSteps(@Nullable List<JobStep> steps) {
        // The list is held as given, not copied.
        renderedSteps = steps;
        stepsSet = true;
    }

    /**
     * The steps made under it, in order.
     */
    @NotNull
    public List<JobStep> getChildren() {
        return children;
    }

    @Override
    public int getStepCount() {
        // Counts only the children made under the step, ignoring any list set for a rendering.
        return children.size();
    }

    /**
     * The steps it has made of the procedure it calls, in the details of its job.
     */
    @Infoset(views = Job.DetailsView.class)
    @Nullable
    public CalledProcedure getCalledProcedure() {
        List<JobStep> steps = getSteps();
        // Null rather than an empty wrapper, so a step with no steps renders no called procedure.
        return steps == null || steps.isEmpty() ? null : new CalledProcedure(steps);
    }

    /**
     * A step that runs a command is a leaf; the root and the steps that hold steps are procedures.
     */
    @NotNull
    @Override
    public StepType getType() {
        // A leaf needs a parent, no children and an empty subprocedure. The root is therefore
        // always a procedure, even with no children. A child whose subprocedure is "X" is a
        // procedure even before any steps are made under it.
        return parent != null && children.isEmpty() && StringUtil.isEmpty(getSubprocedure()) ? StepType.leaf
                : StepType.procedure;
    }

    @Override
    public boolean isSerial() {
        // Serial is exactly not parallel; no step is both or neither.
        return !isParallel();
    }

    @Infoset
    @Override
    public boolean isExternal() {
        return external;
    }

    @Override
    public void setExternal(boolean external) {
        this.external = external;
    }

    @Infoset
    @NotNull
    @Override
    public JobStatus getStatus() {
        return status;
    }

    public void setStatus(@NotNull JobStatus status) {
        this.status = status;
    }

    @Override
    public boolean inCompletedState() {
        return status == JobStatus.completed;
    }

    @Infoset
    @Nullable
    public JobOutcome getOutcome() {
        return outcome;
    }

    public void setOutcome(@Nullable JobOutcome outcome) {
        this.outcome = outcome;
    }

    @Infoset
    @Nullable
    public Integer getExitCode() {
        return exitCode;
    }

    @Override
    public void setExitCode(@Nullable Integer exitCode) {
        this.exitCode = exitCode;
    }

    @Infoset
    @Nullable
    @Override
    public StepErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public void setErrorCode(@Nullable StepErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    @Infoset
    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(@Nullable String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Infoset
    @Nullable
    @Override
    public AbortStatus getAbortStatus() {
        return abortStatus;
    }

    public void setAbortStatus(@Nullable AbortStatus abortStatus) {
        this.abortStatus = abortStatus;
    }

    @Override
    public void setUserAbort(boolean userAbort) {
        this.userAbort = userAbort;
    }

    @Infoset
    @Nullable
    public String getAbortedBy() {
        return abortedBy;
    }

    @Override
    public void setAbortedBy(@Nullable String abortedBy) {
        this.abortedBy = abortedBy;
    }

    @Nullable
    @Override
    public Procedure getProcedure() {
        return procedure;
    }

    @Override
    public void setProcedure(@Nullable Procedure procedure) {
        this.procedure = procedure;
    }

    @Infoset
    @Nullable
    public String getProcedureName() {
        return procedureName;
    }

    @Override
    public void setProcedureName(@Nullable String procedureName) {
        this.procedureName = procedureName;
    }

    @Infoset
    @Nullable
    public String getProjectName() {
        // Resolved through getInvokingProject, so a step of a procedure in another project reports
        // that project rather than the job's.
        Project project = getInvokingProject();
        return project == null ? null : project.getName();
    }

    @Nullable
    @Override
    public ProcedureStep getProcedureStep() {
        return procedureStep;
    }

    @Override
    public void setProcedureStep(@Nullable ProcedureStep procedureStep) {
        this.procedureStep = procedureStep;
    }

    @Nullable
    @Override
    public ProcessStep getProcessStep() {
        return processStep;
    }

    public void setProcessStep(@Nullable ProcessStep processStep) {
        this.processStep = processStep;
    }

    @Nullable
    @Override
    public Process getProcess() {
        return process;
    }

    /**
     * Makes the step one that calls the process, of a component.
     */
    public void setProcess(@Nullable Process process) {
        this.process = process;
        // Passing null clears both the link and the name; otherwise the name is copied from the
        // process at this moment.
        subprocess = process == null ? null : process.getName();
    }

    @Nullable
    @Override
    public String getProcessName() {
        return subprocess;
    }

    @Nullable
    @Override
    public Project getInvokingProject() {
        // The procedure's project when the step has a procedure, otherwise the job's project.
        return procedure != null ? procedure.getProject() : job.getProject();
    }

    @Nullable
    @Override
    public Project getOwningProject() {
        // Always the job's project, even when getInvokingProject returns another.
        return job.getProject();
    }

    @Infoset
    @Nullable
    @Override
    public String getLogFileName() {
        return logFileName;
    }

    public void setLogFileName(@Nullable String logFileName) {
        this.logFileName = logFileName;
    }

    @Infoset
    @Nullable
    @Override
    public String getPostLogFileName() {
        return postLogFileName;
    }

    @Infoset
    @Nullable
    @Override
    public String getAssignedResourceName() {
        return assignedResourceName;
    }

    public void setAssignedResourceName(@Nullable String assignedResourceName) {
        this.assignedResourceName = assignedResourceName;
    }

    /**
     * What the step's failure does to its job; null to fail it.
     */
    @Infoset
    @Nullable
    public ErrorHandling getErrorHandling() {
        return errorHandling;
    }

    public void setErrorHandling(@Nullable ErrorHandling errorHandling) {
        this.errorHandling = errorHandling;
    }

    @Infoset
    @Nullable
    public Date getRunnable() {
        return runnable;
    }

    @Override
    public void setRunnable(@Nullable Date runnable) {
        this.runnable = runnable;
    }

    @Infoset
    @Nullable
    public Date getStart() {
        return start;
    }

    @Override
    public void setStart(@Nullable Date start) {
        this.start = start;
    }

    @Infoset
    @Nullable
    public Date getFinish() {
        return finish;
    }

    public void setFinish(@Nullable Date finish) {
        this.finish = finish;
    }

    @NotNull
    @Override
    public Set<JobStepDependency> getDependencies() {
        return dependencies;
    }

    @Override
    public void addDependency(@NotNull JobStepDependency dependency) {
        dependencies.add(dependency);
    }

    @Override
    public boolean isReadyToStart() {
        // Finish-to-finish dependencies are ignored here. Every other one must be satisfied:
        // START_TO_START accepts the other step running or completed, and any other type accepts
        // only completed. With no dependencies the result is true.
        return dependencies.stream().allMatch(dependency ->
                dependency.getType() == DependencyType.FINISH_TO_FINISH || dependency.isSatisfied());
    }

    @Override
    public boolean isReadyToComplete() {
        // Only finish-to-finish dependencies count, and each needs the other step completed. With
        // none, the result is true.
        return dependencies.stream().allMatch(dependency ->
                dependency.getType() != DependencyType.FINISH_TO_FINISH || dependency.isSatisfied());
    }

    @Nullable
    @Override
    public PropertySheet getActualParameters() {
        // The actual parameters are the step's own property sheet, so setting them replaces that
        // sheet.
        return getPropertySheet();
    }

    @Override
    public void setActualParameters(@Nullable PropertySheet actualParameters) {
        setPropertySheet(actualParameters);
    }

    @Nullable
    @Override
    public SMState getStateMachineState() {
        return stateMachineState;
    }

    public void setStateMachineState(@Nullable SMState stateMachineState) {
        this.stateMachineState = stateMachineState;
    }

    @Infoset
    @Nullable
    @Override
    public String getPrecondition() {
        // Returns the precondition text as stored, or null when there is none.
        return compositePrecondition == null ? null : compositePrecondition.string;
    }

    @NotNull
    @Override
    public Map<String, EntityReference> getAttachedCredentials() {
        return attachedCredentials;
    }

    @Override
    public void setAttachedCredentials(@NotNull Map<String, EntityReference> credentials) {
        // Copies the argument, so later changes to the caller's map do not reach the step.
        // getAttachedCredentials, by contrast, returns the live map.
        attachedCredentials = new HashMap<>(credentials);
    }

    @Override
    public void setImpersonationCredential(@Nullable EntityReference credential) {
        // Stored as the embedded reference; the step offers no getter for it.
        impersonation = credential;
    }

    @Infoset(views = Job.ComputedPercentageView.class)
    @Nullable
    public Integer getProgressPercentage() {
        // Rendered only in the computed-percentage view, and null unless setProgressPercentage was
        // called on this instance.
        return progressPercentage;
    }

    @Override
    public void setProgressPercentage(int progressPercentage) {
        this.progressPercentage = progressPercentage;
    }

    @NotNull
    @Override
    public List<EmailNotifier> getEmailNotifiers() {
        // Returns the mapped list itself. Removing a notifier from it deletes that notifier.
        return emailNotifiers;
    }
}
