/*
 * Presents a credential record held in a CommanderObject, reading each field by name at call time,
 * including the user name and password text as stored. The id and property sheet id are parsed to
 * Long, with null for empty or unparsable text, and the object id is built from the same
 * credentialId field. Equality and hashing follow the wrapped object.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.Credential;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class CredentialImpl
        implements Credential
{

    private final CommanderObject m_commanderObject;

    public CredentialImpl(CommanderObject co)
    {
        m_commanderObject = co;
    }

    public boolean equals(Object other)
    {
        return ((other instanceof CredentialImpl)) && (((CredentialImpl) other).m_commanderObject.equals(m_commanderObject));
    }

    public int hashCode()
    {
        return Objects.hashCode(new Object[]{getClass(), Integer.valueOf(this.m_commanderObject.hashCode())});
    }

    @NonNls
    @Nullable
    public String getCreateTime()
    {
        return m_commanderObject.getIntrinsic("createTime");
    }

    @NonNls
    @Nullable
    public String getDescription()
    {
        return m_commanderObject.getIntrinsic("description");
    }

    @Nullable
    public Long getId()
    {
        // Reads credentialId; text such as 9 parses to 9, while non-numeric or out-of-range text
        // returns null instead of throwing.
        String value = m_commanderObject.getIntrinsic("credentialId");
        if (StringUtil.isEmpty(value))
        {
            return null;
        }
        try
        {
            return Long.parseLong(value);
        }
        catch (NumberFormatException ignore)
        {
            return null;
        }
    }

    @NonNls
    @Nullable
    public String getLastModifiedBy()
    {
        return m_commanderObject.getIntrinsic("lastModifiedBy");
    }

    @NonNls
    @Nullable
    public String getModifyTime()
    {
        return m_commanderObject.getIntrinsic("modifyTime");
    }

    @NonNls
    @Nullable
    public String getName()
    {
        // The name is stored under credentialName.
        return m_commanderObject.getIntrinsic("credentialName");
    }

    @NonNls
    public String getObjectId()
    {
        // Uses the unparsed id text, so 9 gives credential-9 and a missing field renders as
        // credential-null.
        return "credential-" + m_commanderObject.getIntrinsic("credentialId");
    }

    @NonNls
    @Nullable
    public String getOwner()
    {
        return m_commanderObject.getIntrinsic("owner");
    }

    @NonNls
    @Nullable
    public String getPassword()
    {
        // Returns the password intrinsic exactly as held by the wrapped object, with no decoding
        // or checks.
        return m_commanderObject.getIntrinsic("password");
    }

    @NonNls
    @Nullable
    public String getProjectName()
    {
        return m_commanderObject.getIntrinsic("projectName");
    }

    @Nullable
    public Long getPropertySheetId()
    {
        // Same empty-then-parse handling as getId, applied to propertySheetId.
        String value = m_commanderObject.getIntrinsic("propertySheetId");
        if (StringUtil.isEmpty(value))
        {
            return null;
        }
        try
        {
            return Long.parseLong(value);
        }
        catch (NumberFormatException ignore)
        {
            return null;
        }
    }

    @NonNls
    @Nullable
    public String getUserName()
    {
        // The user name is a separate field from the credential's own name.
        return m_commanderObject.getIntrinsic("userName");
    }
}
