/*
 * Exposes a workspace record held in a CommanderObject through typed getters that look up fixed
 * intrinsic keys on each call. Path, name and time fields come back as text. Ids are parsed to
 * Long and the disabled flag to a Boolean, with an empty or unparsable value becoming null.
 * Equality and hashing delegate to the wrapped object, scoped to this wrapper type.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.Workspace;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class WorkspaceImpl implements Workspace {

    private final CommanderObject m_commanderObject;


    public WorkspaceImpl(CommanderObject co) {
        m_commanderObject = co;
    }

    @Override
    public boolean equals(final Object other) {
        // Requires another WorkspaceImpl, so wrappers of other types around the same object never
        // compare equal.
        return other instanceof WorkspaceImpl && ((WorkspaceImpl)other).m_commanderObject.equals(m_commanderObject);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }


    @Override
    @NonNls @Nullable
    public String getAgentDrivePath() {
        return m_commanderObject.getIntrinsic("agentDrivePath");
    }

    @Override
    @NonNls @Nullable
    public String getAgentUncPath() {
        return m_commanderObject.getIntrinsic("agentUncPath");
    }

    @Override
    @NonNls @Nullable
    public String getAgentUnixPath() {
        return m_commanderObject.getIntrinsic("agentUnixPath");
    }

    @Override
    @NonNls @Nullable
    public String getCreateTime() {
        return m_commanderObject.getIntrinsic("createTime");
    }

    @Override
    @NonNls @Nullable
    public String getDescription() {
        return m_commanderObject.getIntrinsic("description");
    }

    @Override
    @Nullable
    public Long getId() {
        // Reads workspaceId; empty or non-numeric text such as "ws1" gives null rather than an
        // exception.
        String value = m_commanderObject.getIntrinsic("workspaceId");
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            return Long.parseLong(value);
        }
        catch (NumberFormatException ignore) {
        }
        return null;
    }

    @Override
    @NonNls @Nullable
    public String getImpersonationCredentialPath() {
        // The value comes from the credentialName intrinsic, not from a key matching the method
        // name.
        return m_commanderObject.getIntrinsic("credentialName");
    }

    @Override
    @NonNls @Nullable
    public String getLastModifiedBy() {
        return m_commanderObject.getIntrinsic("lastModifiedBy");
    }

    @Override
    @NonNls @Nullable
    public String getModifyTime() {
        return m_commanderObject.getIntrinsic("modifyTime");
    }

    @Override
    @NonNls @Nullable
    public String getName() {
        return m_commanderObject.getIntrinsic("workspaceName");
    }

    @Override
    @NonNls
    public String getObjectId() {
        // Concatenates the raw id text, so workspaceId "7" gives "workspace-7" without parsing it.
        return "workspace-" + m_commanderObject.getIntrinsic("workspaceId");
    }

    @Override
    @NonNls @Nullable
    public String getOwner() {
        return m_commanderObject.getIntrinsic("owner");
    }

    @Override
    @Nullable
    public Long getPropertySheetId() {
        String value = m_commanderObject.getIntrinsic("propertySheetId");
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            return Long.parseLong(value);
        }
        catch (NumberFormatException ignore) {
        }
        return null;
    }

    @Override
    @Nullable
    public Boolean isWorkspaceDisabled() {
        String value = m_commanderObject.getIntrinsic("workspaceDisabled");
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        // "1" gives true, any other non-empty text gives false, and empty gives null.
        return "1".equals(value);
    }


}
