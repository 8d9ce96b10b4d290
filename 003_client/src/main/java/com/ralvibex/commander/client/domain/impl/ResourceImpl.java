/*
 * Adapts a CommanderObject node describing a resource to the Resource interface. Most getters read
 * one named intrinsic on demand: numeric ones parse as Long or Integer and map blank or malformed
 * text to null, and flags treat only "1" as true. The pool list is split on spaces into a sorted
 * set, and the agent status is wrapped from the node's "agentState" child. Nothing is cached, so
 * every call reflects the wrapped node.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.AgentStatus;
import com.ralvibex.commander.client.domain.Resource;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.regexp.shared.SplitResult;

import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResourceImpl implements Resource
{
  // ~ Static fields/initializers ---------------------------------------------

  private static final RegExp PATTERN_pools = RegExp.compile(" ");

  // ~ Instance fields --------------------------------------------------------

  private final CommanderObject m_commanderObject;

  // ~ Constructors -----------------------------------------------------------

  public ResourceImpl(
    CommanderObject co)
  {
    this.m_commanderObject = co;
  }

  // ~ Methods ----------------------------------------------------------------

  @Override
  public boolean equals(Object other)
  {
    return (other instanceof ResourceImpl) && (((ResourceImpl) other).m_commanderObject.equals(m_commanderObject));
  }

  @Override
  public int hashCode()
  {
    // Combining the runtime class with the node's hash matches equals, which needs another
    // ResourceImpl over an equal node.
    return Objects.hashCode(getClass(), this.m_commanderObject.hashCode());
  }

  @Override @NotNull public AgentStatus getAgentStatus()
  {
    // The status wraps the "agentState" child in a new AgentStatusImpl on each call, whatever
    // getChild returns.
    AgentStatusImpl impl = new AgentStatusImpl(m_commanderObject.getChild("agentState"));
    if (impl == null)
    {
      throw new IllegalStateException(
        "@NotNull method com/ralvibex/commander/client/domain/impl/ResourceImpl.getAgentStatus must not return null");
    } // fi
    return impl;
  }

  @Override @NonNls @Nullable public String getArtifactCacheDirectory()
  {
    return m_commanderObject.getIntrinsic("artifactCacheDirectory");
  }

  @Override @NonNls @Nullable public String getCreateTime()
  {
    return m_commanderObject.getIntrinsic("createTime");
  }

  @Override @NonNls @Nullable public String getDescription()
  {
    return m_commanderObject.getIntrinsic("description");
  }

  /**
   * The exclusive job ID is returned as text, unlike the exclusive job step ID, which is parsed
   * into a Long.
   */
  @Override @NonNls @Nullable public String getExclusiveJobId()
  {
    return m_commanderObject.getIntrinsic("exclusiveJobId");
  }

  @Override @NonNls @Nullable public String getExclusiveJobName()
  {
    return m_commanderObject.getIntrinsic("exclusiveJobName");
  }

  @Override @Nullable public Long getExclusiveJobStepId()
  {
    // A blank step ID gives null; "88" gives 88L; non-numeric text is caught and gives null.
    String value = m_commanderObject.getIntrinsic("exclusiveJobStepId");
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

  @Override @NonNls @Nullable public String getExclusiveJobStepName()
  {
    return m_commanderObject.getIntrinsic("exclusiveJobStepName");
  }

  @Override @NonNls @Nullable public String getHostName()
  {
    return m_commanderObject.getIntrinsic("hostName");
  }

  @Override @Nullable public Long getId()
  {
    // The resource ID comes from "resourceId", with the same empty check and parse fallback as the
    // other Long getters.
    String value = m_commanderObject.getIntrinsic("resourceId");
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

  @Override @NonNls @Nullable public String getLastRunTime()
  {
    return m_commanderObject.getIntrinsic("lastRunTime");
  }

  @Override @NonNls @Nullable public String getModifyTime()
  {
    return m_commanderObject.getIntrinsic("modifyTime");
  }

  @Override @NonNls @Nullable public String getName()
  {
    return m_commanderObject.getIntrinsic("resourceName");
  }

  @Override @NonNls public String getObjectId()
  {
    // The raw ID text is appended, so "12" yields "resource-12"; it does not go through getId's
    // parsing.
    return "resource-" + m_commanderObject.getIntrinsic("resourceId");
  }

  @Override @NonNls @Nullable public String getOwner()
  {
    return m_commanderObject.getIntrinsic("owner");
  }

  @Override public SortedSet<String> getPools()
  {
    // When StringUtil.isEmpty reports the pools text empty, the new empty TreeSet is returned,
    // never null.
    String intrinsicToSplit = this.m_commanderObject.getIntrinsic("pools");
    SortedSet<String> result = new TreeSet<String>();
    if (!StringUtil.isEmpty(intrinsicToSplit))
    {
      // The shared compiled pattern splits on each single space, so "linux fast linux" yields
      // {fast, linux}: the TreeSet removes the repeat and orders names lexically. Two adjacent
      // spaces produce an empty-string entry.
      SplitResult splitResult = PATTERN_pools.split(intrinsicToSplit);
      for (int i = 0; i < splitResult.length(); i++)
      {
        result.add(splitResult.get(i));
      } // rof
      return result;
    } // fi
    return result;
  }

  @Override @Nullable public Integer getPort()
  {
    // The port is parsed as an int; "8443" gives 8443, while blank or non-numeric text gives null.
    // No range check is done, so "70000" is returned as is.
    String value = m_commanderObject.getIntrinsic("port");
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

  /**
   * Applies the same parsing as getId to "propertySheetId"; blank gives null.
   */
  @Override @Nullable public Long getPropertySheetId()
  {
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

  @Override @NonNls @Nullable public String getProxyCustomization()
  {
    return m_commanderObject.getIntrinsic("proxyCustomization");
  }

  @Override @NonNls @Nullable public String getProxyHostName()
  {
    return m_commanderObject.getIntrinsic("proxyHostName");
  }

  @Override @Nullable public Integer getProxyPort()
  {
    // Uses the same int parsing as getPort, applied to "proxyPort".
    String value = m_commanderObject.getIntrinsic("proxyPort");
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

  @Override @NonNls @Nullable public String getProxyProtocol()
  {
    return m_commanderObject.getIntrinsic("proxyProtocol");
  }

  @Override @NonNls @Nullable public String getRepositoryNames()
  {
    // Repository names come back as one unsplit string, unlike pools.
    return m_commanderObject.getIntrinsic("repositoryNames");
  }

  @Override @NonNls @Nullable public String getShell()
  {
    return m_commanderObject.getIntrinsic("shell");
  }

  @Override @Nullable public Integer getStepCount()
  {
    // A blank step count gives null rather than 0.
    String value = m_commanderObject.getIntrinsic("stepCount");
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

  @Override @Nullable public Integer getStepLimit()
  {
    // A non-numeric limit such as "unlimited" is caught and reported as null, the same as a blank
    // one.
    String value = m_commanderObject.getIntrinsic("stepLimit");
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

  @Override @NonNls @Nullable public String getWorkspaceName()
  {
    return m_commanderObject.getIntrinsic("workspaceName");
  }

  @Override @Nullable public Boolean isResourceDisabled()
  {
    // Blank gives null; only "1" gives true, so "0" or "true" read as false.
    String value = m_commanderObject.getIntrinsic("resourceDisabled");
    if (StringUtil.isEmpty(value))
    {
      return null;
    } // fi
    return "1".equals(value);
  }

  @Override @Nullable public Boolean isUseSSL()
  {
    // Applies the same "1"-only rule as isResourceDisabled, read from "useSSL".
    String value = m_commanderObject.getIntrinsic("useSSL");
    if (StringUtil.isEmpty(value))
    {
      return null;
    } // fi
    return "1".equals(value);
  }

}
