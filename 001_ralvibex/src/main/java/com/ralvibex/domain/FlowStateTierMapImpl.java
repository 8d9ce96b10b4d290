/*
 * Stores, as a JPA entity, how many resources a flow state's environment template gives one named
 * tier. The tier name is fixed at construction, while the count can be changed later through
 * setResourceCount.
 */
package com.ralvibex.domain;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Version;

import org.jetbrains.annotations.NotNull;

/**
 * The resource count of one tier of the environment template a flow state's process runs on.
 */
@javax.persistence.Entity(name = "FlowStateTierMap")
@Table(name = "ec_flow_state_tier_map")
public class FlowStateTierMapImpl implements FlowStateTierMap {
    @Id
    private UUID id;
    /**
     * JPA uses this version column for optimistic locking, so two concurrent edits of one row fail
     * instead of silently overwriting each other.
     */
    @Version
    private Long version;
    @ManyToOne(optional = false)
    private FlowStateImpl flowState;
    @Column(nullable = false)
    private String tierName;
    private int resourceCount;

    protected FlowStateTierMapImpl() {
    }

    public FlowStateTierMapImpl(@NotNull FlowState flowState, @NotNull String tierName, int resourceCount) {
        // The id is generated here, so a new mapping has one before it is ever persisted.
        id = UUID.randomUUID();
        this.flowState = (FlowStateImpl) flowState;
        this.tierName = tierName;
        this.resourceCount = resourceCount;
    }

    @NotNull
    @Override
    public String getTierName() {
        return tierName;
    }

    @Override
    public int getResourceCount() {
        return resourceCount;
    }

    public void setResourceCount(int resourceCount) {
        this.resourceCount = resourceCount;
    }
}
