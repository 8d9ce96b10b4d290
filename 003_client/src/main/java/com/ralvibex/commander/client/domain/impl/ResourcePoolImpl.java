/*
 * Presents a resource pool held in a CommanderObject response node through the ResourcePool
 * interface. Each getter looks up its key in the node on every call and caches nothing. Text comes
 * back as stored, ids are converted with Long.parseLong, flags are compared with "1", and resource
 * names are gathered into a sorted set.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.ResourcePool;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ResourcePoolImpl implements ResourcePool {

    // private variables
    private final CommanderObject m_commanderObject;


    // constructor
    public ResourcePoolImpl(final CommanderObject commanderObjectParam) {
        // Stored as given with no check; every method dereferences it, so a null node fails only
        // on first use, not here.
        m_commanderObject = commanderObjectParam;
    }


    // utility methods
    @Override
    public boolean equals(final Object object) {
        // True only for another ResourcePoolImpl whose node is equal; a ScheduleImpl or any other
        // wrapper over the same node is never equal.
        return object instanceof ResourcePoolImpl &&
                ((ResourcePoolImpl) object).m_commanderObject.equals(m_commanderObject);
    }

    /**
     * Combines the runtime class with the hash of the same node that equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }


    // interface methods
    @Override
    @NonNls
    @Nullable
    public String getCreateTime() {
        return m_commanderObject.getIntrinsic("createTime");
    }

    @Override
    @NonNls
    @Nullable
    public String getDescription() {
        return m_commanderObject.getIntrinsic("description");
    }

    /**
     * When StringUtil.isEmpty reports the text empty, null is returned without parsing. Text that
     * is not a whole number, such as "12a", also yields null through the caught exception, while
     * "42" yields 42L.
     */
    @Override
    @Nullable
    public Long getId() {
        String idString = m_commanderObject.getIntrinsic("resourcePoolId");
        if (StringUtil.isEmpty(idString)) {
            return null;
        }
        try {
            return Long.parseLong(idString);
        } catch (NumberFormatException ignore) {
            return null;
        }
    }

    @Override
    @NonNls
    @Nullable
    public String getLastModifiedBy() {
        return m_commanderObject.getIntrinsic("lastModifiedBy");
    }

    @Override
    @NonNls
    @Nullable
    public String getLastResourceUsed() {
        return m_commanderObject.getIntrinsic("lastResourceUsed");
    }

    @Override
    @NonNls
    @Nullable
    public String getModifyTime() {
        return m_commanderObject.getIntrinsic("modifyTime");
    }

    @Override
    @NonNls
    @Nullable
    public String getName() {
        return m_commanderObject.getIntrinsic("resourcePoolName");
    }

    /**
     * Uses the raw id text rather than getId, so the suffix is whatever string the node holds,
     * with no parsing.
     */
    @Override
    @NonNls
    public String getObjectId() {
        return "resourcePool-" + m_commanderObject.getIntrinsic("resourcePoolId");
    }

    @Override
    @NonNls
    @Nullable
    public String getOrderingFilter() {
        return m_commanderObject.getIntrinsic("orderingFilter");
    }

    @Override
    @NonNls
    @Nullable
    public String getOwner() {
        return m_commanderObject.getIntrinsic("owner");
    }

    @Override
    @Nullable
    public Long getPropertySheetId() {
        String idString = m_commanderObject.getIntrinsic("propertySheetId");
        if (StringUtil.isEmpty(idString)) {
            return null;
        }
        try {
            return Long.parseLong(idString);
        } catch (NumberFormatException ignore) {
            return null;
        }
    }

    /**
     * Copies the list into a new TreeSet, so names come back in natural String order with
     * duplicates removed: ["b", "a", "b"] becomes {"a", "b"}. Changing the returned set does not
     * touch the node.
     */
    @Override
    public SortedSet<String> getResourceNames() {
        List<String> result = m_commanderObject.getIntrinsicList("resourceNames/resourceName");
        return new TreeSet<>(result);
    }

    /**
     * Only the exact text "1" counts as true; any other non-empty text, such as "0" or "true",
     * gives false. Empty text gives null, so callers can tell an unset flag from a false one.
     */
    @Override
    @Nullable
    public Boolean isResourcePoolDisabled() {
        String boolValue = m_commanderObject.getIntrinsic("resourcePoolDisabled");
        if (StringUtil.isEmpty(boolValue)) {
            return null;
        }
        return "1".equals(boolValue);
    }

    /**
     * Same three-way rule as isResourcePoolDisabled, read from the autoDelete key.
     */
    @Override
    @Nullable
    public Boolean isAutoDelete() {
        String boolValue = m_commanderObject.getIntrinsic("autoDelete");
        if (StringUtil.isEmpty(boolValue)) {
            return null;
        }
        return "1".equals(boolValue);
    }
}
