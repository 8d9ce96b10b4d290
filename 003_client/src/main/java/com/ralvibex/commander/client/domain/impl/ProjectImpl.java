/*
 * Presents a project described by a CommanderObject response node through the Project interface.
 * Each getter reads one named intrinsic from the wrapped node at call time, so nothing is cached
 * and results follow the node. Text fields are returned as read, while numeric fields get an empty
 * check followed by parsing, which turns both blank and malformed text into null. Two ProjectImpl
 * instances are equal when their wrapped nodes are equal.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.Project;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ProjectImpl implements Project
{
  // ~ Instance fields --------------------------------------------------------

  private final CommanderObject m_commanderObject;

  // ~ Constructors -----------------------------------------------------------

  public ProjectImpl(
    CommanderObject co)
  {
    this.m_commanderObject = co;
  }

  // ~ Methods ----------------------------------------------------------------

  @Override
  public boolean equals(Object other)
  {
    return (other instanceof ProjectImpl) && (((ProjectImpl) other).m_commanderObject.equals(m_commanderObject));
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(getClass(), this.m_commanderObject.hashCode());
  }

  @Override public Set<String> getAttachedCredentials()
  {
    // The slash path selects the credentialName value under each attachedCredentials entry.
    List<String> result = this.m_commanderObject.getIntrinsicList("attachedCredentials/credentialName");
    // Copying into a HashSet drops repeated names and any list order, e.g. [ci, deploy, ci]
    // becomes {ci, deploy}.
    return new HashSet<String>(result);
  }

  @Override @NonNls @Nullable public String getCreateTime()
  {
    return m_commanderObject.getIntrinsic("createTime");
  }

  @Override @Nullable public Byte getDeleted()
  {
    // Byte.parseByte accepts only -128 to 127, so "1" gives 1 while "300" or "yes" land in the
    // catch and return null.
    String value = m_commanderObject.getIntrinsic("deleted");
    if (StringUtil.isEmpty(value))
    {
      return null;
    } // fi
    try
    {
      return Byte.parseByte(value);
    } // yrt
    catch (NumberFormatException ignored)
    {
      return null;
    } // hctac
  }

  @Override @NonNls @Nullable public String getDescription()
  {
    return m_commanderObject.getIntrinsic("description");
  }

  @Override @Nullable public Long getId()
  {
    // The ID comes from "projectId"; "42" parses to 42L, and text such as "42x" is caught and
    // mapped to null instead of being thrown.
    String value = m_commanderObject.getIntrinsic("projectId");
    if (StringUtil.isEmpty(value))
    {
      return null;
    } // fi
    try
    {
      return Long.parseLong(value);
    } // yrt
    catch (NumberFormatException ignore)
    {
      return null;
    } // hctac
  }

  @Override @NonNls @Nullable public String getImpersonationCredentialPath()
  {
    // Reads "credentialName" directly on the project node, not through the attachedCredentials
    // path.
    return m_commanderObject.getIntrinsic("credentialName");
  }

  @Override @NonNls @Nullable public String getLastModifiedBy()
  {
    return m_commanderObject.getIntrinsic("lastModifiedBy");
  }

  @Override @NonNls @Nullable public String getModifyTime()
  {
    return m_commanderObject.getIntrinsic("modifyTime");
  }

  @Override @NonNls @Nullable public String getName()
  {
    return m_commanderObject.getIntrinsic("projectName");
  }

  @Override @NonNls public String getObjectId()
  {
    // Prefixes the raw projectId text without parsing it, so "42" becomes "project-42"; unlike
    // getId, the text is used as is.
    return "project-" + m_commanderObject.getIntrinsic("projectId");
  }

  @Override @NonNls @Nullable public String getOwner()
  {
    return m_commanderObject.getIntrinsic("owner");
  }

  @Override @NonNls @Nullable public String getPluginName()
  {
    return m_commanderObject.getIntrinsic("pluginName");
  }

  @Override @Nullable public Long getPropertySheetId()
  {
    // Uses the same empty-then-parse rule as getId, applied to the "propertySheetId" intrinsic.
    String value = m_commanderObject.getIntrinsic("propertySheetId");
    if (StringUtil.isEmpty(value))
    {
      return null;
    } // fi
    try
    {
      return Long.parseLong(value);
    } // yrt
    catch (NumberFormatException ignore)
    {
      return null;
    } // hctac
  }

  @Override @NonNls @Nullable public String getResourceName()
  {
    return m_commanderObject.getIntrinsic("resourceName");
  }

  @Override @NonNls @Nullable public String getWorkspaceName()
  {
    return m_commanderObject.getIntrinsic("workspaceName");
  }
}
