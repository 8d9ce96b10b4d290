/*
 * Persists one run of a workflow definition. The constructor takes the definition, its name and
 * its project, and sets the start time. The run then holds an ordered list of its own states and
 * three single references into states: active, starting and calling. The getters marked @Infoset
 * give names in place of the referenced objects, so a rendered workflow shows project, definition
 * and state names rather than nested entities. The definition's name is kept apart from the
 * definition reference, so it still reads after clearWorkflowDefinition drops that reference.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The workflow entity: a run of a workflow definition with a copy of its states. The references to
 * states have no foreign keys, so that a workflow and its states go in any order, and a calling
 * state may be gone.
 */
@javax.persistence.Entity(name = "Workflow")
@Table(name = "ec_workflow", uniqueConstraints = @UniqueConstraint(columnNames = {"project_id", "name"}))
public class WorkflowImpl extends AbstractPropertySheetContainer implements Workflow {
    // Returned by getEntityType, so every workflow reports the same entity type.
    public static final EntityType TYPE = Type.workflow;

    // Required, and unique within the project because of the table's (project_id, name)
    // constraint. The constructor leaves it unset, so setName must be called before the row is
    // stored.
    @Column(nullable = false)
    private String name;
    @ManyToOne(optional = false)
    private ProjectImpl project;
    @ManyToOne
    private WorkflowDefinitionImpl workflowDefinition;
    // Taken from the definition in the constructor and never cleared, so getWorkflowDefinitionName
    // still answers once getLiveWorkflowDefinition gives null.
    private String workflowDefinitionName;
    // Cascade ALL with orphanRemoval means that taking a state out of this list deletes its row.
    // The position in the list is stored in state_index, so the order survives a reload.
    @OneToMany(targetEntity = StateImpl.class, cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "workflow_id", nullable = false)
    @OrderColumn(name = "state_index")
    private List<State> states = new ArrayList<>();
    @ManyToOne(targetEntity = StateImpl.class)
    @JoinColumn(foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private State activeState;
    @ManyToOne(targetEntity = StateImpl.class)
    @JoinColumn(foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private State startingState;
    // With NotFoundAction.IGNORE, a calling state whose row is gone loads as null instead of
    // failing the load of the workflow.
    @ManyToOne(targetEntity = StateImpl.class)
    @JoinColumn(foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    @NotFound(action = NotFoundAction.IGNORE)
    private State callingState;
    private boolean completed;
    @Temporal(TemporalType.TIMESTAMP)
    private Date start;
    @Temporal(TemporalType.TIMESTAMP)
    private Date finish;
    private String launchedByUser;
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private JobPriority jobPriority;
    // Null means not marked; isMarkedForDelete treats any non-null value as marked.
    private Byte deleted;

    protected WorkflowImpl() {
    }

    // The definition and its project are cast to their Impl classes, so any other implementation
    // of either interface fails here with a ClassCastException.
    public WorkflowImpl(@NotNull WorkflowDefinition workflowDefinition) {
        this.workflowDefinition = (WorkflowDefinitionImpl) workflowDefinition;
        workflowDefinitionName = workflowDefinition.getName();
        project = (ProjectImpl) workflowDefinition.getProject();
        start = new Date();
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

    @NotNull
    @Override
    public Project getOwningProject() {
        return project;
    }

    @Infoset
    @NotNull
    public String getProjectName() {
        return project.getName();
    }

    @Nullable
    @Override
    public WorkflowDefinition getWorkflowDefinition() {
        return workflowDefinition;
    }

    /**
     * Forgets the definition, which is being deleted.
     */
    public void clearWorkflowDefinition() {
        // workflowDefinitionName is left as it was, so the definition's name stays readable after
        // this call.
        workflowDefinition = null;
    }

    @Infoset
    @NotNull
    public String getWorkflowDefinitionName() {
        return workflowDefinitionName;
    }

    protected void setWorkflowDefinitionName(@NotNull String workflowDefinitionName) {
        this.workflowDefinitionName = workflowDefinitionName;
    }

    /**
     * The name of the definition the workflow runs, while it exists.
     */
    @Infoset
    @Nullable
    public String getLiveWorkflowDefinition() {
        return workflowDefinition == null ? null : workflowDefinition.getName();
    }

    @NotNull
    @Override
    public List<State> getStates() {
        return states;
    }

    @Nullable
    @Override
    public State getState(@NotNull String name) {
        // A linear scan that returns the first state whose name equals the argument exactly, with
        // case counting, or null when no state matches.
        return states.stream().filter(state -> state.getName().equals(name)).findFirst().orElse(null);
    }

    @Nullable
    @Override
    public State getActiveState() {
        return activeState;
    }

    public void setActiveState(@Nullable State activeState) {
        this.activeState = activeState;
    }

    @Infoset(name = "activeState")
    @Nullable
    public String getActiveStateName() {
        // Gives the name for rendering, or null when no state is active.
        return activeState == null ? null : activeState.getName();
    }

    @Nullable
    @Override
    public State getStartingState() {
        return startingState;
    }

    @Override
    public void setStartingState(@Nullable State startingState) {
        this.startingState = startingState;
    }

    @Infoset(name = "startingState")
    @Nullable
    public String getStartingStateName() {
        return startingState == null ? null : startingState.getName();
    }

    @Nullable
    public State getCallingState() {
        return callingState;
    }

    @Override
    public void setCallingState(@Nullable State callingState) {
        this.callingState = callingState;
    }

    @Infoset(name = "callingState")
    @Nullable
    public String getCallingStateName() {
        return callingState == null ? null : callingState.getName();
    }

    @Infoset
    @Override
    public boolean isCompleted() {
        // Set only through setCompleted; no other method here changes it.
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    @Infoset
    @Nullable
    public Date getStart() {
        return start;
    }

    protected void setStart(@Nullable Date start) {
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

    /**
     * Milliseconds from the start to the finish, or to now while the workflow runs.
     */
    @Infoset
    @Nullable
    public Long getElapsedTime() {
        // Example: a start at 1000 ms and a finish at 4500 ms give 3500. With no finish, the
        // result is the current clock minus the start. With no start, the result is null even when
        // a finish is set.
        return start == null ? null : (finish == null ? System.currentTimeMillis() : finish.getTime()) - start.getTime();
    }

    @Infoset
    @Nullable
    public String getLaunchedByUser() {
        return launchedByUser;
    }

    @Override
    public void setLaunchedByUser(@Nullable String launchedByUser) {
        this.launchedByUser = launchedByUser;
    }

    @Nullable
    public JobPriority getJobPriority() {
        return jobPriority;
    }

    @Override
    public void setJobPriority(@Nullable JobPriority jobPriority) {
        this.jobPriority = jobPriority;
    }

    @Override
    public boolean isMarkedForDelete() {
        // Any byte value counts as marked, 0 included.
        return deleted != null;
    }

    @Override
    public void setDeleted(@Nullable Byte deleted) {
        this.deleted = deleted;
    }

    @Infoset
    @Nullable
    public Byte getDeleted() {
        return deleted;
    }
}
