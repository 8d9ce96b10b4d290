/*
 * Presents a formal parameter from a server response as getters over one wrapped CommanderObject.
 * Text fields such as the default value and the type pass through unchanged. The id becomes a
 * Long, and each of the two flags becomes a Boolean with three outcomes: null when unset and true
 * only for 1. getObjectId joins a fixed prefix with the raw id text. Equality and hashing delegate
 * to the wrapped object.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.FormalParameter;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class FormalParameterImpl implements FormalParameter {

    /**
     * This is the only state; every getter reads it, and it is set once in the constructor.
     */
    private final CommanderObject m_commanderObject;

    public FormalParameterImpl(CommanderObject co) {
        m_commanderObject = co;
    }

    @Override
    public boolean equals(Object other) {
        // Returns false for null or other types; otherwise the result mirrors equality of the
        // wrapped objects.
        return other instanceof FormalParameterImpl && ((FormalParameterImpl) other).m_commanderObject.equals(m_commanderObject);
    }

    @Override
    public int hashCode() {
        // The class and the wrapped hash are combined so the result stays consistent with equals.
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }

    @Override
    @NonNls
    @Nullable
    public String getContainer() {
        return m_commanderObject.getIntrinsic("container");
    }

    @Override
    @NonNls
    @Nullable
    public String getCreateTime() {
        return m_commanderObject.getIntrinsic("createTime");
    }

    @Override
    @NonNls
    @Nullable
    public String getDefaultValue() {
        return m_commanderObject.getIntrinsic("defaultValue");
    }

    @Override
    @NonNls
    @Nullable
    public String getDescription() {
        return m_commanderObject.getIntrinsic("description");
    }

    @Override
    @Nullable
    public Long getId() {
        String value = m_commanderObject.getIntrinsic("formalParameterId");

        // Empty text gives null, as does text parseLong rejects: 301 gives 301L, while abc gives
        // null.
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
        // The name is stored under formalParameterName.
        return m_commanderObject.getIntrinsic("formalParameterName");
    }

    @Override
    @NonNls
    public String getObjectId() {
        // Uses the raw id text, for example formalParameter-301; a null intrinsic gives
        // formalParameter-null.
        return "formalParameter-" + m_commanderObject.getIntrinsic("formalParameterId");
    }

    @Override
    @NonNls
    @Nullable
    public String getOwner() {
        return m_commanderObject.getIntrinsic("owner");
    }

    @Override
    @NonNls
    @Nullable
    public String getType() {
        return m_commanderObject.getIntrinsic("type");
    }

    @Override
    @Nullable
    public Boolean isExpansionDeferred() {
        String value = m_commanderObject.getIntrinsic("expansionDeferred");

        // Three outcomes: empty gives null, exactly 1 gives true, and any other text, including 0
        // or true, gives false.
        if (StringUtil.isEmpty(value)) {
            return null;
        } else {
            return "1".equals(value);
        }
    }

    @Override
    @Nullable
    public Boolean isRequired() {
        String value = m_commanderObject.getIntrinsic("required");

        // Uses the same rule as isExpansionDeferred; null means the flag was absent and is
        // distinct from false.
        if (StringUtil.isEmpty(value)) {
            return null;
        } else {
            return "1".equals(value);
        }
    }
}
