/*
 * Persists a named transition from one flow state to a target state, with an optional description
 * and condition, both held as large text. Its infoset getters expose the source state's name, flow
 * name and project name and the target's name. Each of these reads null while the matching state
 * reference is unset. The tracked flag lives only in memory.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "FlowTransition")
@Table(name = "ec_flow_transition")
public class FlowTransitionImpl extends AbstractEntity implements FlowTransition {
    public static final EntityType TYPE = Type.flowTransition;

    @Column(nullable = false)
    private String name;
    @ManyToOne
    private FlowStateImpl flowState;
    @ManyToOne
    private FlowStateImpl targetFlowState;
    @Lob
    private String description;
    /**
     * The condition is stored in the transition_condition column as a large object, so long
     * conditions fit.
     */
    @Lob
    @Column(name = "transition_condition")
    private String condition;
    /**
     * This flag is not persisted, so it reads false on every newly created or loaded instance
     * until setTracked runs.
     */
    @Transient
    private boolean tracked;

    protected FlowTransitionImpl() {
    }

    /**
     * Both states may be null here, even though getFlowState and getTargetFlowState are marked
     * not-null; those getters return null until setFlowState or setTargetFlowState is called. The
     * id is assigned at once.
     */
    public FlowTransitionImpl(@Nullable FlowState from, @Nullable FlowState to, @NotNull String name) {
        setId(UUID.randomUUID());
        flowState = (FlowStateImpl) from;
        targetFlowState = (FlowStateImpl) to;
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

    @Override
    public void setName(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    @Override
    public FlowState getFlowState() {
        return flowState;
    }

    public void setFlowState(@NotNull FlowState flowState) {
        this.flowState = (FlowStateImpl) flowState;
    }

    @Infoset
    @Nullable
    public String getFlowStateName() {
        // The null check lets a transition built without a source state still render, and the flow
        // and project name getters below follow the same pattern.
        return flowState == null ? null : flowState.getName();
    }

    @Infoset
    @Nullable
    public String getFlowName() {
        return flowState == null ? null : flowState.getFlowName();
    }

    @Infoset
    @Nullable
    public String getProjectName() {
        return flowState == null ? null : flowState.getProjectName();
    }

    @NotNull
    @Override
    public FlowState getTargetFlowState() {
        return targetFlowState;
    }

    @Override
    public void setTargetFlowState(@NotNull FlowState targetFlowState) {
        this.targetFlowState = (FlowStateImpl) targetFlowState;
    }

    @Infoset
    @Nullable
    public String getTargetState() {
        // Returns only the target's name, for example "deploy" for a transition that points at a
        // state named deploy, and null while no target is set.
        return targetFlowState == null ? null : targetFlowState.getName();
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
    public String getCondition() {
        return condition;
    }

    @Override
    public void setCondition(@Nullable String condition) {
        this.condition = condition;
    }

    @Override
    public boolean isTracked() {
        return tracked;
    }

    @Override
    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }
}
