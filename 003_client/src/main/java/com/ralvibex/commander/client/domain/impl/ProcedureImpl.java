/*
 * Presents one procedure record held in a CommanderObject through the Procedure interface, reading
 * fields by key at call time. Plain values pass through as text, ids are parsed to Long with null
 * for empty or bad input, and attached credentials are collected from a nested list into a set.
 * Equality and hashing depend on the class and the wrapped object.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.Procedure;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ProcedureImpl implements Procedure {
    /**
     * Sole state; every getter reads from it, and equals and hashCode need it non-null.
     */
    private final CommanderObject m_commanderObject;

    public ProcedureImpl(CommanderObject co) {
        m_commanderObject = co;
    }

    public boolean equals(Object other) {
        // Two procedures are equal exactly when their wrapped objects are equal.
        return other instanceof ProcedureImpl && (((ProcedureImpl)other).m_commanderObject.equals(m_commanderObject));
    }

    public int hashCode() {
        // Adds the class to the wrapped object's hash, keeping it consistent with equals.
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }

    public Set<String> getAttachedCredentials() {
        // The path takes each credentialName under attachedCredentials, so there is one entry per
        // attached credential.
        List<String> result = m_commanderObject.getIntrinsicList("attachedCredentials/credentialName");
        // Copying into a HashSet drops duplicates and order, so ["a", "b", "a"] becomes {"a",
        // "b"}; each call returns a new set, and changes to it leave the wrapped object untouched.
        return new HashSet<String>(result);
    }

    @NonNls @Nullable
    public String getCreateTime() {
        return m_commanderObject.getIntrinsic("createTime");
    }

    @NonNls @Nullable
    public String getDescription() {
        return m_commanderObject.getIntrinsic("description");
    }

    @Nullable
    public Long getId() {
        // The id is stored under "procedureId", the same key getObjectId uses.
        String value = m_commanderObject.getIntrinsic("procedureId");
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            // "88" gives 88; text like "88x" or a value beyond the long range throws and becomes
            // null.
            return Long.parseLong(value);
        } catch (NumberFormatException ignore) {
            return null;
        }
    }

    @NonNls @Nullable
    public String getImpersonationCredentialPath() {
        // The path is read from the "credentialName" key, not a key named after the method.
        return m_commanderObject.getIntrinsic("credentialName");
    }

    @NonNls @Nullable
    public String getJobNameTemplate() {
        return m_commanderObject.getIntrinsic("jobNameTemplate");
    }

    @NonNls @Nullable
    public String getLastModifiedBy() {
        return m_commanderObject.getIntrinsic("lastModifiedBy");
    }

    @NonNls @Nullable
    public String getModifyTime() {
        return m_commanderObject.getIntrinsic("modifyTime");
    }

    @NonNls @Nullable
    public String getName() {
        // The name is stored under "procedureName".
        return m_commanderObject.getIntrinsic("procedureName");
    }

    @NonNls
    public String getObjectId() {
        // Appends the raw id text, so "88" gives "procedure-88".
        return "procedure-" + m_commanderObject.getIntrinsic("procedureId");
    }

    @NonNls @Nullable
    public String getOwner() {
        return m_commanderObject.getIntrinsic("owner");
    }

    @NonNls @Nullable
    public String getProjectName() {
        return m_commanderObject.getIntrinsic("projectName");
    }

    @Nullable
    public Long getPropertySheetId() {
        // Parsed the same way as getId, giving null for empty or malformed text.
        String value = m_commanderObject.getIntrinsic("propertySheetId");
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignore) {
            return null;
        }
    }

    @NonNls @Nullable
    public String getResourceName() {
        return m_commanderObject.getIntrinsic("resourceName");
    }

    @NonNls @Nullable
    public String getWorkspaceName() {
        return m_commanderObject.getIntrinsic("workspaceName");
    }
}
