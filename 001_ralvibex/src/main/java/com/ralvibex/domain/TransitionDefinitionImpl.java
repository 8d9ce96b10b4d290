/*
 * Persists a transition definition: its name, the state definition it leaves, an optional target
 * state definition, its trigger, condition, description, tracked flag and a property sheet of
 * actual parameters. Rendering adds derived values, all read through the state definition: the
 * names of the state definition, workflow definition and project, and the transition's 1-based
 * place. The target's name is rendered as well. TransitionImpl copies the name, trigger, condition
 * and description from it when a workflow is made.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The transitionDefinition entity: a transition out of a state definition, kept in its state
 * definition's order.
 */
@javax.persistence.Entity(name = "TransitionDefinition")
@Table(name = "ec_transition_definition")
public class TransitionDefinitionImpl extends AbstractPropertySheetContainer implements TransitionDefinition, Trackable {
    public static final EntityType TYPE = Type.transitionDefinition;

    @Column(nullable = false)
    private String name;
    /**
     * A read-only mapping of state_definition_id: this field never writes the column, so
     * setStateDefinition changes only the object in memory, and the row keeps whatever owner the
     * mapping that writes the column gives it.
     */
    @ManyToOne
    @JoinColumn(name = "state_definition_id", insertable = false, updatable = false)
    private StateDefinitionImpl stateDefinition;
    /**
     * Without a foreign key, so that the states of a definition go in any order.
     */
    @ManyToOne
    @JoinColumn(foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private StateDefinitionImpl targetState;
    /**
     * Stored by constant name in at most 16 characters. onCompletion, the longest name, takes 12,
     * and renaming a constant would make stored rows fail to load.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "transition_trigger", length = 16)
    private TransitionTrigger trigger;
    @Lob
    @Column(name = "transition_condition")
    private String condition;
    @Lob
    private String description;
    /**
     * Set through the state definition's propagateTracked in the constructor, not from a
     * parameter.
     */
    private boolean tracked;
    /**
     * Owned outright: replacing it through setActualParameters deletes the old sheet on flush.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, targetEntity = PropertySheetImpl.class)
    private PropertySheet actualParameters;

    /**
     * A transition definition of no state definition yet, such as one that stands for another.
     */
    public TransitionDefinitionImpl() {
    }

    /**
     * The cast throws ClassCastException for any StateDefinition other than StateDefinitionImpl;
     * propagateTracked runs last, once the name and owner are set.
     */
    public TransitionDefinitionImpl(@NotNull StateDefinition stateDefinition, @NotNull String name) {
        this.stateDefinition = (StateDefinitionImpl) stateDefinition;
        this.name = name;
        stateDefinition.propagateTracked(this);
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
    public StateDefinition getStateDefinition() {
        return stateDefinition;
    }

    @Override
    public void setStateDefinition(@NotNull StateDefinition stateDefinition) {
        this.stateDefinition = (StateDefinitionImpl) stateDefinition;
    }

    /**
     * Each derived name follows the state definition chain, so a definition made with the
     * no-argument constructor fails here until setStateDefinition runs.
     */
    @Infoset
    @NotNull
    public String getStateDefinitionName() {
        return stateDefinition.getName();
    }

    @Infoset
    @NotNull
    public String getWorkflowDefinitionName() {
        return stateDefinition.getWorkflowDefinition().getName();
    }

    @Infoset
    @NotNull
    public String getProjectName() {
        return stateDefinition.getOwningProject().getName();
    }

    /**
     * The place of the transition among those of its state definition, from 1.
     */
    @Infoset
    @NotNull
    public Integer getIndex() {
        // Scans the state definition's list, so the third transition gives 3, and one missing from
        // the list gives 0 because indexOf returns -1.
        return stateDefinition.getTransitionDefinitions().indexOf(this) + 1;
    }

    @Nullable
    @Override
    public StateDefinition getTargetState() {
        return targetState;
    }

    @Override
    public void setTargetState(@Nullable StateDefinition targetState) {
        this.targetState = (StateDefinitionImpl) targetState;
    }

    /**
     * Rendered under the name targetState, so output shows the target's name, or nothing for a
     * transition with no target.
     */
    @Infoset(name = "targetState")
    @Nullable
    public String getTargetStateName() {
        return targetState == null ? null : targetState.getName();
    }

    @Infoset
    @Nullable
    @Override
    public TransitionTrigger getTrigger() {
        return trigger;
    }

    @Override
    public void setTrigger(@NotNull TransitionTrigger trigger) {
        this.trigger = trigger;
    }

    @Infoset
    @Nullable
    @Override
    public String getCondition() {
        return condition;
    }

    @Override
    public void setCondition(@Nullable String condition) {
        this.condition = condition;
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

    @Override
    public boolean isTracked() {
        return tracked;
    }

    @Override
    public void setTracked(boolean tracked) {
        this.tracked = tracked;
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
}
