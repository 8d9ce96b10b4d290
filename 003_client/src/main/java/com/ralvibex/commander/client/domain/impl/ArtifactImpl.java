/*
 * Presents an artifact record held in a CommanderObject, reading each field by name at call time.
 * Text fields are returned unchanged, while the id and the property sheet id are parsed as Long
 * values, giving null for empty or unparsable text. The object id is built from the same
 * artifactId field as getId. Equality and hashing follow the wrapped object.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.Artifact;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ArtifactImpl
        implements Artifact
{

    private final CommanderObject m_commanderObject;

    public ArtifactImpl(CommanderObject co)
    {
        m_commanderObject = co;
    }

    public boolean equals(Object other)
    {
        return ((other instanceof ArtifactImpl)) && (((ArtifactImpl) other).m_commanderObject.equals(m_commanderObject));
    }

    public int hashCode()
    {
        // Guava's Objects.hashCode combines the class and the wrapped hash, so equal wrappers of
        // this class hash alike.
        return Objects.hashCode(new Object[]{getClass(), Integer.valueOf(this.m_commanderObject.hashCode())});
    }

    @NonNls
    @Nullable
    public String getArtifactKey()
    {
        return m_commanderObject.getIntrinsic("artifactKey");
    }

    @NonNls
    @Nullable
    public String getArtifactVersionNameTemplate()
    {
        return m_commanderObject.getIntrinsic("artifactVersionNameTemplate");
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

    @NonNls
    @Nullable
    public String getGroupId()
    {
        return m_commanderObject.getIntrinsic("groupId");
    }

    @Nullable
    public Long getId()
    {
        // The id is read from artifactId; text such as 42 parses to 42, while 4x2 or a value over
        // Long.MAX_VALUE returns null.
        String value = m_commanderObject.getIntrinsic("artifactId");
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
        // The name is stored under artifactName rather than a plain name field.
        return m_commanderObject.getIntrinsic("artifactName");
    }

    @NonNls
    public String getObjectId()
    {
        // Uses the raw field text without parsing, so 42 gives artifact-42, and Java string
        // concatenation renders a missing field as artifact-null.
        return "artifact-" + m_commanderObject.getIntrinsic("artifactId");
    }

    @NonNls
    @Nullable
    public String getOwner()
    {
        return m_commanderObject.getIntrinsic("owner");
    }

    @Nullable
    public Long getPropertySheetId()
    {
        // Same empty-then-parse pattern as getId, applied to propertySheetId.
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
}
