/*
 * Views a CommanderObject node as a property sheet. Identity and audit fields come from named
 * intrinsics, the contained properties come from the node's custom-property map, and getValue
 * resolves a path through the node. PropertyImpl builds instances of this class from a
 * "propertySheet" child.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.Property;
import com.ralvibex.commander.client.domain.PropertySheet;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class PropertySheetImpl implements PropertySheet
{
  // ~ Instance fields --------------------------------------------------------

  private final CommanderObject m_commanderObject;

  // ~ Constructors -----------------------------------------------------------

  public PropertySheetImpl(
    CommanderObject co)
  {
    this.m_commanderObject = co;
  }

  // ~ Methods ----------------------------------------------------------------

  @Override
  public boolean equals(Object other)
  {
    return (other instanceof PropertySheetImpl) && (((PropertySheetImpl) other).m_commanderObject.equals(m_commanderObject));
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(getClass(), this.m_commanderObject.hashCode());
  }

  @Override @NonNls @Nullable public String getCreateTime()
  {
    return m_commanderObject.getIntrinsic("createTime");
  }

  @Override @Nullable public Long getId()
  {
    // Reads the sheet's own ID from "propertySheetId"; blank text gives null, and unparsable text
    // such as "abc" is caught and also gives null.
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

  @Override @NonNls @Nullable public String getLastModifiedBy()
  {
    return m_commanderObject.getIntrinsic("lastModifiedBy");
  }

  @Override @NonNls @Nullable public String getModifyTime()
  {
    return m_commanderObject.getIntrinsic("modifyTime");
  }

  @Override @NonNls public String getObjectId()
  {
    // Concatenates the raw ID text, so "9" gives "propertySheet-9".
    return "propertySheet-" + m_commanderObject.getIntrinsic("propertySheetId");
  }

  @Override @NonNls @Nullable public String getOwner()
  {
    return m_commanderObject.getIntrinsic("owner");
  }

  @Override public Map<String, Property> getProperties()
  {
    // The map comes straight from the node's custom properties, with no filtering or wrapping
    // here.
    return m_commanderObject.getCustomProperties();
  }

  @Override @NonNls @Nullable public String getValue(@NonNls String path)
  {
    // Path lookup goes through CommanderObject.get, the same call PropertyImpl.getValue(String)
    // uses.
    return m_commanderObject.get(path);
  }
}
