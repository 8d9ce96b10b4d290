/*
 * Presents a repository described by a CommanderObject node through the Repository interface. Each
 * getter pulls one named intrinsic from the wrapped node when called. Text fields are passed
 * through, numeric fields are parsed with blank or malformed text mapped to null, and flags are
 * true only for the text "1". Equality and hashing delegate to the wrapped node.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.Repository;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class RepositoryImpl implements Repository
{
  // ~ Instance fields --------------------------------------------------------

  private final CommanderObject m_commanderObject;

  // ~ Constructors -----------------------------------------------------------

  public RepositoryImpl(
    CommanderObject co)
  {
    this.m_commanderObject = co;
  }

  // ~ Methods ----------------------------------------------------------------

  @Override
  public boolean equals(Object other)
  {
    return (other instanceof RepositoryImpl) && (((RepositoryImpl) other).m_commanderObject.equals(m_commanderObject));
  }

  @Override
  public int hashCode()
  {
    // The hash combines the runtime class with the node's hash, keeping it in line with equals,
    // which accepts only another RepositoryImpl over an equal node.
    return Objects.hashCode(getClass(), this.m_commanderObject.hashCode());
  }

  @Override @NonNls @Nullable public String getCreateTime()
  {
    return m_commanderObject.getIntrinsic("createTime");
  }

  @Override @NonNls @Nullable public String getDescription()
  {
    return m_commanderObject.getIntrinsic("description");
  }

  @Override @Nullable public Long getId()
  {
    // "repositoryId" text such as "5" becomes 5L; the catch keeps a malformed value from throwing
    // out of the getter.
    String value = m_commanderObject.getIntrinsic("repositoryId");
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
    return m_commanderObject.getIntrinsic("repositoryName");
  }

  @Override @NonNls public String getObjectId()
  {
    // Built from the raw ID text, so "5" gives "repository-5".
    return "repository-" + m_commanderObject.getIntrinsic("repositoryId");
  }

  @Override @NonNls @Nullable public String getOwner()
  {
    return m_commanderObject.getIntrinsic("owner");
  }

  @Override @Nullable public Long getPropertySheetId()
  {
    // Applies the same parsing rule as getId to "propertySheetId".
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

  @Override @Nullable public Integer getRepositoryIndex()
  {
    // Parsed as an int, so numeric text beyond Integer range, e.g. "3000000000", fails and returns
    // null.
    String value = m_commanderObject.getIntrinsic("repositoryIndex");
    if (StringUtil.isEmpty(value))
    {
      return null;
    } // fi
    try
    {
      return Integer.parseInt(value);
    } // yrt
    catch (NumberFormatException ignored)
    {
      return null;
    } // hctac
  }

  @Override @NonNls @Nullable public String getUrl()
  {
    return m_commanderObject.getIntrinsic("url");
  }

  @Override @Nullable public Boolean isRepositoryDisabled()
  {
    String value = m_commanderObject.getIntrinsic("repositoryDisabled");
    if (StringUtil.isEmpty(value))
    {
      return null;
    } // fi
    // Blank gave null above; "1" gives true, and "0" or any other text gives false.
    return "1".equals(value);
  }

}
