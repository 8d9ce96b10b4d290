/*
 * Presents an artifact version record held in a CommanderObject, reading every field by name on
 * each call and holding no other state. Text fields pass through; the build number and the four id
 * fields are parsed as Long, with null for empty or unparsable text; the state is mapped to an
 * ArtifactVersionState enum. Dependent versions and retrievers come back as fresh lists built from
 * the wrapped object's list and child elements. Equality and hashing follow the wrapped object.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.ArtifactVersion;
import com.ralvibex.commander.client.domain.ArtifactVersionState;
import com.ralvibex.commander.client.domain.Retriever;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ArtifactVersionImpl
        implements ArtifactVersion
{

    private final CommanderObject m_commanderObject;

    public ArtifactVersionImpl(CommanderObject co)
    {
        m_commanderObject = co;
    }

    public boolean equals(Object other)
    {
        return ((other instanceof ArtifactVersionImpl)) && (((ArtifactVersionImpl) other).m_commanderObject.equals(m_commanderObject));
    }

    public int hashCode()
    {
        // Mixes the class into the wrapped object's hash so that equal wrappers of this class hash
        // alike.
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
    public String getArtifactName()
    {
        return m_commanderObject.getIntrinsic("artifactName");
    }

    @Nullable
    public ArtifactVersionState getArtifactVersionState()
    {
        String value = m_commanderObject.getIntrinsic("artifactVersionState");
        ArtifactVersionState result = null;
        if (!StringUtil.isEmpty(value))
        {
            // valueOf is not guarded, so text the enum does not accept raises an exception instead
            // of returning null.
            result = ArtifactVersionState.valueOf(value);
        }
        return result;
    }

    @Nullable
    public Long getBuildNumber()
    {
        String value = m_commanderObject.getIntrinsic("buildNumber");
        if (StringUtil.isEmpty(value))
        {
            return null;
        }
        try
        {
            // Parsing failures are swallowed: a build number of 7 returns 7, while 7.1 or an empty
            // field returns null.
            return Long.parseLong(value);
        }
        catch (NumberFormatException ignore)
        {
            return null;
        }
    }

    @NonNls
    @Nullable
    public String getCreateTime()
    {
        return m_commanderObject.getIntrinsic("createTime");
    }

    public List<String> getDependentArtifactVersions()
    {
        // Reads the repeated dependentArtifactVersion intrinsic as a list of strings.
        List<String> result = m_commanderObject.getIntrinsicList("dependentArtifactVersion");
        // Copies into a new ArrayList so callers can change the returned list without touching the
        // wrapped object's list.
        return new ArrayList<String>(result);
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
        // The id field is artifactVersionId, the same text used to build getObjectId.
        String value = m_commanderObject.getIntrinsic("artifactVersionId");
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
    public String getMajorMinorPatch()
    {
        return m_commanderObject.getIntrinsic("majorMinorPatch");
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
        // The name is stored under artifactVersionName.
        return m_commanderObject.getIntrinsic("artifactVersionName");
    }

    @NonNls
    public String getObjectId()
    {
        // Concatenates the raw id text, so 15 gives artifactVersion-15 and a missing field renders
        // as artifactVersion-null.
        return "artifactVersion-" + m_commanderObject.getIntrinsic("artifactVersionId");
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

    @Nullable
    public Long getPublisherJobId()
    {
        // The publisher job id and job step id use the same empty check and Long parse as getId.
        String value = m_commanderObject.getIntrinsic("publisherJobId");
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
    public String getPublisherJobName()
    {
        return m_commanderObject.getIntrinsic("publisherJobName");
    }

    @Nullable
    public Long getPublisherJobStepId()
    {
        String value = m_commanderObject.getIntrinsic("publisherJobStepId");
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
    public String getQualifier()
    {
        return m_commanderObject.getIntrinsic("qualifier");
    }

    @NonNls
    @Nullable
    public String getRepositoryName()
    {
        return m_commanderObject.getIntrinsic("repositoryName");
    }

    public List<Retriever> getRetrievers()
    {
        // Each retriever child element is wrapped in its own RetrieverImpl, preserving the child
        // order returned by getChildList.
        List<CommanderObject> resultList = m_commanderObject.getChildList("retriever");
        // A new list is built on every call, so two calls return separate lists of new wrappers.
        List<Retriever> result = new ArrayList<Retriever>();
        for (CommanderObject currentCommanderObject : resultList)
        {
            result.add(new RetrieverImpl(currentCommanderObject));
        }
        return result;
    }

    @NonNls
    @Nullable
    public String getVersion()
    {
        return m_commanderObject.getIntrinsic("version");
    }
}
