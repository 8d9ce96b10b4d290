/*
 * Persists one transition of a running workflow: the state it leaves, the state it targets, and a
 * snapshot of its definition's name, trigger, condition and description taken in the constructor.
 * Trigger and condition have no setters, so they stay as copied, and later edits to the definition
 * don't reach this row. Rendering adds the state, workflow and project names and the 1-based
 * place, all read through the state.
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
 * The transition entity: a transition out of a state of a workflow, copied from its transition
 * definition when the workflow is made.
 */
@javax.persistence.Entity(name = "Transition")
@Table(name = "ec_transition")
public class TransitionImpl extends AbstractPropertySheetContainer implements Transition {
    public static final EntityType TYPE = Type.transition;

    @Column(nullable = false)
    private String name;
    /**
     * A read-only mapping of state_id: setState changes the object in memory but never writes the
     * column.
     */
    @ManyToOne
    @JoinColumn(name = "state_id", insertable = false, updatable = false)
    private StateImpl state;
    /**
     * Without a foreign key, so that the states of a workflow go in any order.
     */
    @ManyToOne
    @JoinColumn(foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private StateImpl targetState;
    /**
     * Stored by constant name within 16 characters.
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
     * The constructor doesn't copy this from the definition, so it stays null until
     * setActualParameters is called; a replaced sheet is deleted on flush.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, targetEntity = PropertySheetImpl.class)
    private PropertySheet actualParameters;

    /**
     * A transition of no state yet, such as one that stands for another.
     */
    public TransitionImpl() {
    }

    /**
     * The target is passed in rather than taken from the definition, because the definition points
     * at a StateDefinition while this field needs the workflow's own State. The description cast
     * throws ClassCastException for definitions other than TransitionDefinitionImpl, since the
     * interface has no getter for it.
     */
    public TransitionImpl(@NotNull State state, @NotNull TransitionDefinition definition, @Nullable State targetState) {
        this.state = (StateImpl) state;
        this.targetState = (StateImpl) targetState;
        name = definition.getName();
        trigger = definition.getTrigger();
        condition = definition.getCondition();
        description = ((TransitionDefinitionImpl) definition).getDescription();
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
    public State getState() {
        return state;
    }

    @Override
    public void setState(@NotNull State state) {
        this.state = (StateImpl) state;
    }

    /**
     * These derived names need a state; a transition made by the no-argument constructor fails
     * here until setState runs.
     */
    @Infoset
    @NotNull
    public String getStateName() {
        return state.getName();
    }

    @Infoset
    @NotNull
    public String getWorkflowName() {
        return state.getWorkflow().getName();
    }

    @Infoset
    @NotNull
    public String getProjectName() {
        return state.getOwningProject().getName();
    }

    /**
     * The place of the transition among those of its state, from 1.
     */
    @Infoset
    @NotNull
    public Integer getIndex() {
        // A linear scan of the state's transitions: the first gives 1, and one absent from the
        // list gives 0.
        return state.getTransitions().indexOf(this) + 1;
    }

    @Nullable
    @Override
    public State getTargetState() {
        return targetState;
    }

    @Override
    public void setTargetState(@Nullable State targetState) {
        this.targetState = (StateImpl) targetState;
    }

    /**
     * Rendered as targetState, showing the target's name, or nothing when no target is set.
     */
    @Infoset(name = "targetState")
    @Nullable
    public String getTargetStateName() {
        return targetState == null ? null : targetState.getName();
    }

    @Infoset
    @NotNull
    @Override
    public TransitionTrigger getTrigger() {
        return trigger;
    }

    @Infoset
    @Nullable
    @Override
    public String getCondition() {
        return condition;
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
