/*
 * Maps a server-returned group onto getters over a wrapped CommanderObject. Scalar fields come
 * from single intrinsics. Ids are parsed to Long, with null for empty or malformed text, and the
 * mutable flag is true only for 1. Member names are read as a list of userName intrinsics and
 * returned as an ordered set. Equality and hashing delegate to the wrapped object.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.Group;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class GroupImpl implements Group {

    /**
     * Every getter reads from this object; it is assigned once.
     */
    private final CommanderObject m_commanderObject;

    public GroupImpl(CommanderObject co) {
        m_commanderObject = co;
    }

    @Override
    public boolean equals(Object other) {
        // Returns false for null or other types; otherwise equality follows the wrapped objects.
        return other instanceof GroupImpl && ((GroupImpl) other).m_commanderObject.equals(m_commanderObject);
    }

    @Override
    public int hashCode() {
        // Hashes the class with the wrapped hash so that equal wrappers collide.
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }

    @Override
    @NonNls
    @Nullable
    public String getCreateTime() {
        return m_commanderObject.getIntrinsic("createTime");
    }

    @Override
    @Nullable
    public Long getId() {
        String value = m_commanderObject.getIntrinsic("groupId");

        // Empty or unparseable text yields null: 12 gives 12L, while 12.0 gives null.
        if (StringUtil.isEmpty(value)) {
            return null;
        } else {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException ignore) {
                return null;
            }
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
    public String getModifyTime() {
        return m_commanderObject.getIntrinsic("modifyTime");
    }

    @Override
    @NonNls
    @Nullable
    public String getName() {
        return m_commanderObject.getIntrinsic("groupName");
    }

    @Override
    @NonNls
    public String getObjectId() {
        // Prefixes the unparsed groupId text, for example group-12; a null intrinsic gives
        // group-null.
        return "group-" + m_commanderObject.getIntrinsic("groupId");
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
        String value = m_commanderObject.getIntrinsic("propertySheetId");

        // Uses the same null-on-empty-or-invalid rule as getId.
        if (StringUtil.isEmpty(value)) {
            return null;
        } else {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException ignore) {
                return null;
            }
        }
    }

    @Override
    @NonNls
    @Nullable
    public String getProviderName() {
        return m_commanderObject.getIntrinsic("providerName");
    }

    @Override
    public Collection<String> getUserNames() {
        List<String> result = m_commanderObject.getIntrinsicList("userName");
        // Copies the list into a new LinkedHashSet, which drops repeats and keeps first-seen
        // order: [a, b, a] becomes [a, b]. Each call builds a fresh set, so changing it does not
        // alter the list it came from.
        return new LinkedHashSet<>(result);
    }

    @Override
    @Nullable
    public Boolean isMutable() {
        String value = m_commanderObject.getIntrinsic("mutable");

        // Empty gives null, 1 gives true, and any other text, such as 0, gives false.
        if (StringUtil.isEmpty(value)) {
            return null;
        } else {
            return "1".equals(value);
        }
    }
}
