/*
 * Persists one state of a running workflow. At construction it copies the name, description and
 * the names of what it runs from its state definition, so later edits to the definition do not
 * reach it. While the workflow runs, it records the job or sub-workflow it started, the action
 * they were started for, whether it waits for a manual transition, and any error message. Whether
 * it is active is not stored but asked of the workflow on each call.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.ElementCollection;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state entity: a state of a workflow, copied from its state definition when the workflow is
 * made. Its definition, job and sub-workflow are referred to without foreign keys: they may be
 * deleted while it lives.
 */
@javax.persistence.Entity(name = "State")
@Table(name = "ec_state")
public class StateImpl extends AbstractPropertySheetContainer implements State {
    public static final EntityType TYPE = Type.state;

    @Column(nullable = false)
    private String name;
    /**
     * This mapping never writes workflow_id, so setWorkflow changes the object in memory but not
     * the stored column.
     */
    @ManyToOne
    @JoinColumn(name = "workflow_id", insertable = false, updatable = false)
    private WorkflowImpl workflow;
    /**
     * With NotFound IGNORE, a definition row that no longer exists loads as null instead of
     * failing, which is why getStateDefinition may return null.
     */
    @ManyToOne
    @JoinColumn(foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    @NotFound(action = NotFoundAction.IGNORE)
    private StateDefinitionImpl stateDefinition;
    @Lob
    private String description;
    /**
     * These are plain names copied from the definition and are not checked against existing
     * procedures or workflows.
     */
    private String subprocedure;
    private String subproject;
    private String subworkflowDefinition;
    private String substartingState;
    /**
     * Owned with orphan removal, so replacing or clearing the sheet through setSubparameters
     * deletes the old one.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, targetEntity = PropertySheetImpl.class)
    private PropertySheet subparameters;
    @ManyToOne(targetEntity = JobImpl.class)
    @JoinColumn(foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    @NotFound(action = NotFoundAction.IGNORE)
    private Job job;
    @ManyToOne(targetEntity = WorkflowImpl.class)
    @JoinColumn(foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    @NotFound(action = NotFoundAction.IGNORE)
    private Workflow subworkflow;
    /**
     * Kept as a bare UUID with no entity link.
     */
    private UUID currentAction;
    private boolean waitingForManualTransition;
    @Lob
    private String errorMessage;
    /**
     * Owned transitions, ordered by transition_index and deleted together with the state.
     */
    @OneToMany(targetEntity = TransitionImpl.class, cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "state_id", nullable = false)
    @OrderColumn(name = "transition_index")
    private List<Transition> transitions = new ArrayList<>();
    /**
     * Stored as value rows in ec_state_credential keyed by credential name. They belong to the
     * state rather than being separate entities.
     */
    @ElementCollection
    @CollectionTable(name = "ec_state_credential")
    @MapKeyColumn(name = "credential_name")
    private Map<String, EntityReference> attachedCredentials = new HashMap<>();

    /**
     * A state of no workflow yet, such as one that stands for another.
     */
    public StateImpl() {
    }

    /**
     * A state of the workflow as the definition gives it.
     */
    public StateImpl(@NotNull Workflow workflow, @NotNull StateDefinition definition) {
        // Both casts require the mapped classes, so any other Workflow or StateDefinition
        // implementation throws ClassCastException.
        this.workflow = (WorkflowImpl) workflow;
        stateDefinition = (StateDefinitionImpl) definition;
        name = definition.getName();
        description = ((StateDefinitionImpl) definition).getDescription();
        // Only these scalar fields are copied here. Transitions, subparameters, job, sub-workflow
        // and credentials start empty or null.
        subprocedure = definition.getSubprocedure();
        subproject = definition.getSubproject();
        subworkflowDefinition = definition.getSubworkflowDefinition();
        substartingState = definition.getSubstartingState();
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
    public Workflow getWorkflow() {
        return workflow;
    }

    @Override
    public void setWorkflow(@NotNull Workflow workflow) {
        this.workflow = (WorkflowImpl) workflow;
    }

    @Infoset
    @NotNull
    public String getWorkflowName() {
        return workflow.getName();
    }

    @NotNull
    @Override
    public Project getOwningProject() {
        // Reaches the project through the workflow, so a state from the no-argument constructor
        // throws NullPointerException until setWorkflow is called.
        return workflow.getProject();
    }

    @Infoset
    @NotNull
    public String getProjectName() {
        return workflow.getProject().getName();
    }

    /**
     * The definition the state was copied from, while it exists.
     */
    @Nullable
    public StateDefinition getStateDefinition() {
        return stateDefinition;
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
    @Override
    public String getSubprocedure() {
        return subprocedure;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubproject() {
        return subproject;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubworkflowDefinition() {
        return subworkflowDefinition;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubstartingState() {
        return substartingState;
    }

    @Nullable
    @Override
    public PropertySheet getSubparameters() {
        return subparameters;
    }

    public void setSubparameters(@Nullable PropertySheet subparameters) {
        this.subparameters = subparameters;
    }

    @Nullable
    @Override
    public Job getJob() {
        return job;
    }

    @Override
    public void setJob(@Nullable Job job) {
        this.job = job;
    }

    /**
     * The name of the state's sub-job.
     */
    @Infoset
    @Nullable
    public String getSubjob() {
        // Null while no job is linked, including when the linked job row was deleted, since a
        // missing row loads as null.
        return job == null ? null : job.getName();
    }

    @Nullable
    @Override
    public Workflow getSubworkflow() {
        return subworkflow;
    }

    @Override
    public void setSubworkflow(@Nullable Workflow subworkflow) {
        this.subworkflow = subworkflow;
    }

    @Infoset(name = "subworkflow")
    @Nullable
    public String getSubworkflowName() {
        return subworkflow == null ? null : subworkflow.getName();
    }

    /**
     * The action of the state's current entry: what its sub-job or sub-workflow was started for.
     */
    @Nullable
    public UUID getCurrentAction() {
        return currentAction;
    }

    public void setCurrentAction(@Nullable UUID currentAction) {
        this.currentAction = currentAction;
    }

    /**
     * Whether the state has done its work and waits for a user to take one of its manual
     * transitions.
     */
    public boolean isWaitingForManualTransition() {
        return waitingForManualTransition;
    }

    public void setWaitingForManualTransition(boolean waitingForManualTransition) {
        this.waitingForManualTransition = waitingForManualTransition;
    }

    @Infoset
    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(@Nullable String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Whether the state is its workflow's active one.
     */
    @Infoset
    public boolean isActive() {
        // Compares with equals against the workflow's active state. A state not yet given a
        // workflow is never active.
        return workflow != null && equals(workflow.getActiveState());
    }

    @NotNull
    @Override
    public List<Transition> getTransitions() {
        return transitions;
    }

    @Nullable
    @Override
    public Map<String, EntityReference> getAttachedCredentials() {
        return attachedCredentials;
    }

    @Override
    public void setAttachedCredentials(@Nullable Map<String, EntityReference> attachedCredentials) {
        // Stores the map as given, null included, so getAttachedCredentials can return null
        // afterwards.
        this.attachedCredentials = attachedCredentials;
    }
}
