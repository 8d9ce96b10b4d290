/*
 * Persists a state of a workflow definition. It holds the names of what the state may run, its own
 * and attached formal parameters, actual parameters, credentials and ordered transition
 * definitions. The constructor binds it to its definition and takes the definition's tracked flag.
 * propagateTracked then passes that flag on to each transition definition handed to it. Owned
 * collections cascade and remove orphans. Attached parameters and credentials are only join-table
 * links to entities kept elsewhere.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stateDefinition entity: a state of a workflow definition, kept in its definition's order.
 */
@javax.persistence.Entity(name = "StateDefinition")
@Table(name = "ec_state_definition")
public class StateDefinitionImpl extends AbstractPropertySheetContainer implements StateDefinition, Trackable {
    public static final EntityType TYPE = Type.stateDefinition;

    @Column(nullable = false)
    private String name;
    /**
     * The join column is neither insertable nor updatable through this mapping, so setting this
     * field alone never changes the stored workflow_definition_id.
     */
    @ManyToOne
    @JoinColumn(name = "workflow_definition_id", insertable = false, updatable = false)
    private WorkflowDefinitionImpl workflowDefinition;
    @Lob
    private String description;
    private boolean startable;
    private String subprocedure;
    private String subproject;
    private String subworkflowDefinition;
    private String substartingState;
    private boolean tracked;
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, targetEntity = PropertySheetImpl.class)
    private PropertySheet actualParameters;
    /**
     * A one-way owned list joined by state_definition_id. transition_index stores the list order,
     * so reordering the list reorders the rows, and removing an entry deletes that transition
     * definition.
     */
    @OneToMany(targetEntity = TransitionDefinitionImpl.class, cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "state_definition_id", nullable = false)
    @OrderColumn(name = "transition_index")
    private List<TransitionDefinition> transitionDefinitions = new ArrayList<>();
    /**
     * Owned parameters are loaded sorted by orderIndex, and the initial LinkedHashSet keeps new
     * ones in insertion order.
     */
    @OneToMany(targetEntity = FormalParameterImpl.class, mappedBy = "stateDefinition", cascade = CascadeType.ALL,
            orphanRemoval = true)
    @OrderBy("orderIndex")
    private Set<FormalParameter> formalParameters = new LinkedHashSet<>();
    /**
     * Only links are kept in the join table, so detaching a parameter removes the link but never
     * deletes the parameter.
     */
    @ManyToMany(targetEntity = FormalParameterImpl.class)
    @JoinTable(name = "ec_state_definition_parameter")
    private List<FormalParameter> attachedParameters = new ArrayList<>();
    @ManyToMany(targetEntity = CredentialImpl.class)
    @JoinTable(name = "ec_state_definition_credential")
    private List<PersistentCredential> attachedCredentials = new ArrayList<>();

    /**
     * A state definition of no workflow definition yet, such as one that stands for another.
     */
    public StateDefinitionImpl() {
    }

    /**
     * Fields are set before propagateTracked so the definition sees a complete state when giving
     * it the tracked flag. A workflow definition that is not a WorkflowDefinitionImpl fails the
     * cast.
     */
    public StateDefinitionImpl(@NotNull WorkflowDefinition workflowDefinition, @NotNull String name) {
        this.workflowDefinition = (WorkflowDefinitionImpl) workflowDefinition;
        this.name = name;
        workflowDefinition.propagateTracked(this);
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
    public WorkflowDefinition getWorkflowDefinition() {
        return workflowDefinition;
    }

    @Override
    public void setWorkflowDefinition(@NotNull WorkflowDefinition workflowDefinition) {
        this.workflowDefinition = (WorkflowDefinitionImpl) workflowDefinition;
    }

    @NotNull
    @Override
    public Project getOwningProject() {
        // A state built with the no-argument constructor and never given a workflow definition
        // throws NullPointerException here.
        return workflowDefinition.getProject();
    }

    @Infoset
    @NotNull
    public String getProjectName() {
        return workflowDefinition.getProject().getName();
    }

    @Infoset
    @NotNull
    public String getWorkflowDefinitionName() {
        return workflowDefinition.getName();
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
    @Override
    public boolean isStartable() {
        return startable;
    }

    @Override
    public void setStartable(boolean startable) {
        this.startable = startable;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubprocedure() {
        return subprocedure;
    }

    @Override
    public void setSubprocedure(@Nullable String subprocedure) {
        this.subprocedure = subprocedure;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubproject() {
        return subproject;
    }

    @Override
    public void setSubproject(@Nullable String subproject) {
        this.subproject = subproject;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubworkflowDefinition() {
        return subworkflowDefinition;
    }

    @Override
    public void setSubworkflowDefinition(@Nullable String subworkflowDefinition) {
        this.subworkflowDefinition = subworkflowDefinition;
    }

    @Infoset
    @Nullable
    @Override
    public String getSubstartingState() {
        return substartingState;
    }

    @Override
    public void setSubstartingState(@Nullable String substartingState) {
        this.substartingState = substartingState;
    }

    @Override
    public boolean isTracked() {
        return tracked;
    }

    @Override
    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    /**
     * Copies the flag's value at the time of the call, so later changes to this state's flag do
     * not reach transitions already given it. The cast fails for a transition definition that is
     * not Trackable.
     */
    @Override
    public void propagateTracked(@NotNull TransitionDefinition transitionDefinition) {
        ((Trackable) transitionDefinition).setTracked(tracked);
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

    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    @Override
    public List<TransitionDefinition> getTransitionDefinitions() {
        return transitionDefinitions;
    }

    @Nullable
    @Override
    public TransitionDefinition getTransitionDefinition(@NotNull String name) {
        // Searches linearly in transition order. With duplicate names the first one wins, and an
        // unknown name gives null.
        return transitionDefinitions.stream().filter(transition -> transition.getName().equals(name)).findFirst()
                .orElse(null);
    }

    @Infoset(views = WithFormals.class)
    @NotNull
    @Override
    public Set<FormalParameter> getFormalParameters() {
        return formalParameters;
    }

    @Nullable
    @Override
    public FormalParameter getFormalParameter(@NotNull String name) {
        // Searches the state's own parameters first and the attached ones only when nothing
        // matched, so an own parameter hides an attached one of the same name.
        return formalParameters.stream().filter(formal -> formal.getName().equals(name)).findFirst()
                .orElseGet(() -> attachedParameters.stream().filter(formal -> formal.getName().equals(name))
                        .findFirst().orElse(null));
    }

    @Override
    public void attachParameter(@NotNull FormalParameter parameter) {
        // contains relies on the parameter's equals, so attaching the same parameter twice adds it
        // once. Two different parameters that share a name can both end up attached.
        if (!attachedParameters.contains(parameter)) {
            attachedParameters.add(parameter);
        }
    }

    @Override
    public boolean detachParameter(@NotNull String name) {
        // Removes every attached parameter with that name and reports whether any was removed. Own
        // formal parameters are never touched.
        return attachedParameters.removeIf(parameter -> parameter.getName().equals(name));
    }

    @NotNull
    @Override
    public List<PersistentCredential> getAttachedCredentials() {
        return attachedCredentials;
    }
}
