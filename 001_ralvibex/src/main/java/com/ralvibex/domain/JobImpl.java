/*
 * Persists a job as a row of ec_job, holding its project, its procedure or application process,
 * its single root step, and its status, outcome, errors and times. The root step and the state
 * machine are saved and removed with the job through cascades. The steps below the root are
 * reached only through the root: getSteps, getStepCount and isExternal delegate to it, and
 * getProgressPercentage walks the whole tree from it. Properties come from the sheet inherited
 * from AbstractPropertySheetContainer, with an empty map or null when the job has no sheet.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.FetchProfile;
import org.hibernate.annotations.FetchProfiles;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "Job")
@Table(name = "ec_job")
@FetchProfiles({
        // When enabled on a session, these named fetch profiles load the project or the procedure
        // in the same select by a join, instead of by a separate select.
        @FetchProfile(name = "job_project", fetchOverrides = @FetchProfile.FetchOverride(
                entity = JobImpl.class, association = "project", mode = FetchMode.JOIN)),
        @FetchProfile(name = "job_procedure", fetchOverrides = @FetchProfile.FetchOverride(
                entity = JobImpl.class, association = "procedure", mode = FetchMode.JOIN))})
public class JobImpl extends AbstractPropertySheetContainer implements Job {
    // The entity type that getEntityType reports for every job.
    public static final EntityType TYPE = Type.job;

    // Unique across all jobs. getDirectoryName returns the same string, so renaming a job also
    // changes the directory it reports.
    @Column(unique = true, nullable = false)
    private String name;
    // Required by the mapping, which is why getProject and getProjectName can be marked not null.
    @ManyToOne(targetEntity = ProjectImpl.class, optional = false)
    private Project project;
    // May be null, as the constructor allows.
    @ManyToOne(targetEntity = ProcedureImpl.class)
    private Procedure procedure;
    /** The process and its application, which may be deleted while the job stays. */
    @ManyToOne(targetEntity = ProcessImpl.class)
    @JoinColumn(foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    @NotFound(action = NotFoundAction.IGNORE)
    private Process process;
    @ManyToOne(targetEntity = ApplicationImpl.class)
    @JoinColumn(foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    @NotFound(action = NotFoundAction.IGNORE)
    private Application application;
    // Plain names rather than links, set only together with the process through setProcess.
    private String tierMapName;
    private String environmentName;
    // Cascades every operation, so persisting, merging or removing the job does the same to its
    // root step.
    @OneToOne(targetEntity = JobStepImpl.class, cascade = CascadeType.ALL)
    private JobStep rootStep;
    // Also cascades every operation, so the state machine is saved and removed with the job even
    // though the mapping is many-to-one.
    @ManyToOne(targetEntity = StateMachineImpl.class, cascade = CascadeType.ALL)
    @JoinColumn(name = "state_machine_id")
    private StateMachine stateMachine;
    // Starts as pending. inCompletedState and getProgressPercentage test it against completed.
    @Enumerated(EnumType.STRING)
    @Column(nullable = false, length = 16)
    private JobStatus status = JobStatus.pending;
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private JobOutcome outcome;
    // Defaults to normal and is stored by constant name, not by the ordinal that getNumericValue
    // reports.
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private JobPriority priority = JobPriority.normal;
    @Enumerated(EnumType.STRING)
    @Column(length = 64)
    private ErrorCodes errorCode;
    @Lob
    private String errorMessage;
    private String launchedByUser;
    private String abortedBy;
    private String runAsUser;
    private String credentialName;
    private boolean scheduleFired;
    // A link to a schedule row, separate from the scheduleFired flag, which is a plain boolean.
    @ManyToOne(targetEntity = ScheduleImpl.class)
    private Schedule liveSchedule;
    // Lazy, so loading a job does not load its flow runtime state until the field is read.
    @ManyToOne(targetEntity = FlowRuntimeStateImpl.class, fetch = FetchType.LAZY)
    private FlowRuntimeState flowRuntimeState;
    // Null while the job is live. Any non-null byte, zero included, makes isMarkedForDelete return
    // true.
    private Byte deleted;
    @Temporal(TemporalType.TIMESTAMP)
    private Date start;
    @Temporal(TemporalType.TIMESTAMP)
    private Date finish;

    // The job owns its notifiers: all of them are saved and removed with it, and one dropped from
    // the list is deleted.
    @OneToMany(targetEntity = EmailNotifierImpl.class, mappedBy = "job", cascade = CascadeType.ALL,
            orphanRemoval = true)
    private List<EmailNotifier> emailNotifiers = new ArrayList<>();

    protected JobImpl() {
    }

    // Status starts as pending and priority as normal. The root step must be given through
    // setRootStep before getSteps, getStepCount, isExternal or getProgressPercentage is called,
    // since each of them reads it.
    public JobImpl(@NotNull Project project, @Nullable Procedure procedure, @NotNull String name) {
        this.project = project;
        this.procedure = procedure;
        this.name = name;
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

    public void setName(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    @Override
    public Project getProject() {
        return project;
    }

    @NotNull
    @Override
    public Project getOwningProject() {
        return project;
    }

    @Infoset
    @NotNull
    public String getProjectName() {
        // Reads the project's name on every call instead of keeping a copy, so it follows a rename
        // of the project.
        return project.getName();
    }

    @Nullable
    @Override
    public Procedure getProcedure() {
        return procedure;
    }

    @Infoset
    @Nullable
    public String getProcedureName() {
        return procedure == null ? null : procedure.getName();
    }

    @Nullable
    @Override
    public Process getProcess() {
        return process;
    }

    @Infoset
    @Nullable
    public String getProcessName() {
        return process == null ? null : process.getName();
    }

    @Nullable
    @Override
    public Application getApplication() {
        return application;
    }

    @Infoset
    @Nullable
    public String getApplicationName() {
        return application == null ? null : application.getName();
    }

    @Infoset
    @Nullable
    public String getEnvironmentName() {
        return environmentName;
    }

    @Infoset
    @Nullable
    public String getTierMapName() {
        return tierMapName;
    }

    /**
     * Makes the job one of the application's process, run on the environment the tier map names.
     */
    public void setProcess(@Nullable Process process, @Nullable String tierMapName, @Nullable String environmentName) {
        // The application is always taken from the process, so the two cannot disagree, and a null
        // process clears both. The tier map and environment names are stored as given, whatever
        // the process.
        this.process = process;
        application = process == null ? null : process.getApplication();
        this.tierMapName = tierMapName;
        this.environmentName = environmentName;
    }

    /**
     * The state of the flow's run that runs the job, or null.
     */
    @Nullable
    @Override
    public FlowRuntimeState getFlowRuntimeState() {
        return flowRuntimeState;
    }

    public void setFlowRuntimeState(@Nullable FlowRuntimeState flowRuntimeState) {
        this.flowRuntimeState = flowRuntimeState;
    }

    @NotNull
    @Override
    public JobStep getRootStep() {
        return rootStep;
    }

    public void setRootStep(@NotNull JobStep rootStep) {
        this.rootStep = rootStep;
    }

    // Rendered as jobStep, only in the details view. It returns whatever the root step's getSteps
    // returns, which can be a list set for a rendering.
    @Infoset(name = "jobStep", unwrap = true, views = Job.DetailsView.class)
    @Nullable
    @Override
    public List<JobStep> getSteps() {
        return rootStep.getSteps();
    }

    @Override
    public int getStepCount() {
        return rootStep.getStepCount();
    }

    @Nullable
    @Override
    public StateMachine getStateMachine() {
        return stateMachine;
    }

    @Override
    public void setStateMachine(@Nullable StateMachine stateMachine) {
        this.stateMachine = stateMachine;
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

    @Infoset
    @Nullable
    @Override
    public JobOutcome getOutcome() {
        return outcome;
    }

    public void setOutcome(@Nullable JobOutcome outcome) {
        this.outcome = outcome;
    }

    @Override
    public boolean inCompletedState() {
        return status == JobStatus.completed;
    }

    // Collects the root step and every step below it through getChildren, counts those whose
    // status is completed, and returns that count times 100 divided by the total. For example, a
    // running root with three children, two of them completed, gives 2 * 100 / 4 = 50. A completed
    // job returns 100 without walking the tree.
    @Override
    public long getProgressPercentage() {
        if (inCompletedState()) {
            return 100;
        }
        List<JobStep> steps = new ArrayList<>();
        // pop takes from the head and addAll appends at the tail, so the tree is visited breadth
        // first. Only the count matters, not the order.
        Deque<JobStep> next = new ArrayDeque<>(List.of(rootStep));
        while (!next.isEmpty()) {
            JobStep step = next.pop();
            steps.add(step);
            next.addAll(((JobStepImpl) step).getChildren());
        }
        // The root step is always in the list, so the divisor is at least one. Multiplying before
        // the integer division keeps precision: one completed step of three gives 100 / 3 = 33
        // rather than 0.
        return steps.stream().filter(step -> step.getStatus() == JobStatus.completed).count() * 100 / steps.size();
    }

    @Override
    public boolean isExternal() {
        return rootStep.isExternal();
    }

    @Infoset
    @NotNull
    public JobPriority getPriority() {
        return priority;
    }

    @Override
    public void setJobPriority(@NotNull JobPriority priority) {
        this.priority = priority;
    }

    @Infoset
    @Nullable
    public ErrorCodes getErrorCode() {
        return errorCode;
    }

    @Infoset
    @Nullable
    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Records the error the job ends with, after those it has.
     */
    public void addError(@NotNull ErrorCodes code, @NotNull String message) {
        // The code is replaced by the latest one, while messages build up one per line. For
        // example, adding "a" and then "b" leaves "a\nb" together with the second code.
        errorCode = code;
        errorMessage = errorMessage == null ? message : errorMessage + "\n" + message;
    }

    @Infoset
    @NotNull
    @Override
    public String getDirectoryName() {
        // The job's directory takes its unique job name.
        return name;
    }

    @Infoset
    @Nullable
    @Override
    public String getLaunchedByUser() {
        return launchedByUser;
    }

    @Override
    public void setLaunchedByUser(@Nullable String launchedByUser) {
        this.launchedByUser = launchedByUser;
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

    @Infoset
    @Nullable
    public String getRunAsUser() {
        return runAsUser;
    }

    @Override
    public void setRunAsUser(@Nullable String runAsUser) {
        this.runAsUser = runAsUser;
    }

    @Infoset
    @Nullable
    public String getCredentialName() {
        return credentialName;
    }

    @Override
    public void setCredentialName(@Nullable String credentialName) {
        this.credentialName = credentialName;
    }

    @Override
    public void setScheduleFired(boolean scheduleFired) {
        this.scheduleFired = scheduleFired;
    }

    public boolean isScheduleFired() {
        return scheduleFired;
    }

    /**
     * The schedule the job was launched with, while that schedule exists.
     */
    @Nullable
    public Schedule getLiveSchedule() {
        return liveSchedule;
    }

    public void setLiveSchedule(@Nullable Schedule liveSchedule) {
        this.liveSchedule = liveSchedule;
    }

    @Nullable
    @Override
    public Byte getDeleted() {
        return deleted;
    }

    // Tests only for null, so every byte value, zero included, marks the job.
    @Override
    public boolean isMarkedForDelete() {
        return deleted != null;
    }

    @Override
    public void setDeleted(@Nullable Byte deleted) {
        this.deleted = deleted;
    }

    @Infoset
    @Nullable
    public Date getStart() {
        return start;
    }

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
    public SortedMap<String, Property<?>> getProperties() {
        PropertySheet sheet = getPropertySheet();
        // With no sheet, returns a new empty map each call, so anything put into that map is not
        // stored.
        return sheet == null ? new TreeMap<>() : sheet.getProperties();
    }

    // Does nothing when the job has no sheet.
    @Override
    public void deleteProperty(@NotNull String name) {
        PropertySheet sheet = getPropertySheet();
        if (sheet != null) {
            ((PropertySheetImpl) sheet).deleteProperty(name);
        }
    }

    @Nullable
    @Override
    public Property<?> getProperty(@NotNull String name) {
        PropertySheet sheet = getPropertySheet();
        // Looks only in the job's own sheet, returning null when the job has no sheet or no such
        // property.
        return sheet == null ? null : sheet.getProperty(name);
    }

    @NotNull
    @Override
    public List<EmailNotifier> getEmailNotifiers() {
        // Returns the mapped list itself. Adding to it or removing from it changes what is stored,
        // and removal deletes the notifier.
        return emailNotifiers;
    }
}
