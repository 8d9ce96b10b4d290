/*
 * Adapts a CommanderObject node describing one property to the Property interface, reading named
 * intrinsics on demand. A property either holds a "value" string or nests a property sheet; the
 * sheet getters wrap a "propertySheet" child in a PropertySheetImpl. isSheetProperty is derived
 * from that child and the "propertySheetId" intrinsic, and isStringProperty is its negation, so
 * exactly one of the two is true.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.Property;
import com.ralvibex.commander.client.domain.PropertySheet;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class PropertyImpl implements Property
{
  // ~ Instance fields --------------------------------------------------------

  private final CommanderObject m_commanderObject;

  // ~ Constructors -----------------------------------------------------------

  public PropertyImpl(
    CommanderObject co)
  {
    this.m_commanderObject = co;
  }

  // ~ Methods ----------------------------------------------------------------

  @Override
  public boolean equals(Object other)
  {
    return (other instanceof PropertyImpl) && (((PropertyImpl) other).m_commanderObject.equals(m_commanderObject));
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

  @Override @NonNls @Nullable public String getDescription()
  {
    return m_commanderObject.getIntrinsic("description");
  }

  @Override @Nullable public Long getId()
  {
    // Blank IDs give null and non-numeric ones are caught and give null; "17" gives 17L.
    String value = m_commanderObject.getIntrinsic("propertyId");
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
    return m_commanderObject.getIntrinsic("propertyName");
  }

  @Override @NonNls public String getObjectId()
  {
    // Uses the unparsed "propertyId" text, so "17" yields "property-17".
    return "property-" + m_commanderObject.getIntrinsic("propertyId");
  }

  @Override @NonNls @Nullable public String getOwner()
  {
    return m_commanderObject.getIntrinsic("owner");
  }

  @Override @NonNls @Nullable public String getPath()
  {
    return m_commanderObject.getIntrinsic("path");
  }

  @Override @Nullable public PropertySheet getPropertySheet()
  {
    // A new wrapper is built on every call, so callers should compare sheets with equals rather
    // than identity.
    CommanderObject sheetObj = m_commanderObject.getChild("propertySheet");
    if (sheetObj != null)
    {
      return new PropertySheetImpl(sheetObj);
    } // fi
    return null;
  }

  @Override @Nullable public PropertySheet getPropertySheet(
    @NonNls String propertyPath)
  {
    // propertyPath names a child of this node, and the sheet is that child's own "propertySheet"
    // child; null is returned when either level is absent.
    CommanderObject psp = m_commanderObject.getChild(propertyPath);
    if (psp != null)
    {
      CommanderObject subSheet = psp.getChild("propertySheet");
      if (subSheet != null)
      {
        return new PropertySheetImpl(subSheet);
      } // fi
    }
    return null;
  }

  @Override @NonNls @Nullable public String getValue()
  {
    return m_commanderObject.getIntrinsic("value");
  }

  @Override @NonNls public String getValue(@NonNls String path)
  {
    // Unlike getValue(), which reads the "value" intrinsic, this resolves an arbitrary path
    // through CommanderObject.get.
    return m_commanderObject.get(path);
  }

  @Override @Nullable public Boolean isExpandable()
  {
    String value = m_commanderObject.getIntrinsic("expandable");
    if (StringUtil.isEmpty(value))
    {
      return null;
    } // fi
    // Only the exact text "1" counts as true; "0", "true" or any other non-empty text gives false,
    // and blank gave null above.
    return "1".equals(value);
  }

  @Override public boolean isSheetProperty()
  {
    // Either an embedded child sheet or a non-empty sheet ID is enough, so a node carrying only
    // "propertySheetId" still counts as a sheet property.
    return (getPropertySheet() != null) || !StringUtil.isEmpty(m_commanderObject.getIntrinsic("propertySheetId"));
  }

  @Override public boolean isStringProperty()
  {
    return !isSheetProperty();
  }
}
