/*
 * Stores one resource count per flow state and tier name, each as its own row that is written to
 * the session as soon as it is made. Lookups go by the state's id and the tier name. An update
 * changes a found row in place, and the listing reads all of a state's rows sorted by tier name.
 */
package com.ralvibex.commander.dao;

import com.ralvibex.dao.Dao;
import com.ralvibex.domain.FlowState;
import com.ralvibex.domain.FlowStateTierMap;
import com.ralvibex.domain.FlowStateTierMapImpl;
import com.ralvibex.util.Lazywired;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the resource counts of the tiers of the environment templates that process tasks'
 * states run on.
 */
public class FlowStateTierMapFactory {
    @Lazywired
    private Dao m_dao;

    @NotNull
    public FlowStateTierMap create(@NotNull FlowState flowState, @NotNull String tierName, @NotNull Integer resourceCount) {
        FlowStateTierMapImpl map = new FlowStateTierMapImpl(flowState, tierName, resourceCount);
        // Saved in the session here, so the map is persistent when it is returned, unlike objects
        // that only join an owner's collection.
        m_dao.getSession().save(map);
        return map;
    }

    @Nullable
    public FlowStateTierMap findByName(@NotNull UUID flowStateId, @NotNull String tierName) {
        // uniqueResult gives null when no row matches and throws when more than one does, so a
        // state may hold at most one map per tier name.
        return (FlowStateTierMap) m_dao.criteria(FlowStateTierMapImpl.class).add(Restrictions.eq("flowState.id", flowStateId))
                .add(Restrictions.eq("tierName", tierName)).uniqueResult();
    }

    public void modifyTierResourceCount(@NotNull FlowState flowState, @NotNull String tierName,
                                        @NotNull Integer resourceCount) {
        // When no map exists for the tier, the call changes nothing and reports nothing; no map is
        // made.
        FlowStateTierMapImpl map = (FlowStateTierMapImpl) findByName(flowState.getUUID(), tierName);
        if (map != null) {
            map.setResourceCount(resourceCount);
        }
    }

    /**
     * The state's resource counts by tier.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public Map<String, String> getTierResourceCounts(@NotNull FlowState flowState) {
        // The LinkedHashMap keeps the query's ascending tier-name order; each count becomes a
        // string, e.g. 3 becomes "3".
        Map<String, String> counts = new LinkedHashMap<>();
        for (FlowStateTierMap map : (List<FlowStateTierMap>) m_dao.criteria(FlowStateTierMapImpl.class)
                .add(Restrictions.eq("flowState", flowState)).addOrder(Order.asc("tierName")).list()) {
            counts.put(map.getTierName(), String.valueOf(map.getResourceCount()));
        }
        return counts;
    }
}
