/*
 * Wraps a CommanderObject node that points at a property, exposing the property's path as text and
 * its owning entity as an EntityReferenceImpl built from the node's "owner" child. Both values are
 * read from the node on each call, with nothing cached.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.EntityReference;
import com.ralvibex.commander.client.domain.PropertyReference;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PropertyReferenceImpl implements PropertyReference
{
  // ~ Instance fields --------------------------------------------------------

  private final CommanderObject m_commanderObject;

  // ~ Constructors -----------------------------------------------------------

  public PropertyReferenceImpl(
    CommanderObject co)
  {
    this.m_commanderObject = co;
  }

  // ~ Methods ----------------------------------------------------------------

  @Override
  public boolean equals(Object other)
  {
    return (other instanceof PropertyReferenceImpl) && (((PropertyReferenceImpl) other).m_commanderObject.equals(m_commanderObject));
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(getClass(), this.m_commanderObject.hashCode());
  }

  @Override @NotNull public EntityReference getOwner()
  {
    // A fresh EntityReferenceImpl is created on every call around whatever getChild returns for
    // "owner", so the result is a new object each time.
    EntityReferenceImpl impl = new EntityReferenceImpl(m_commanderObject.getChild("owner"));
    if (impl == null)
    {
      throw new IllegalStateException(
        "@NotNull method com/ralvibex/commander/client/domain/impl/PropertyReferenceImpl.getOwner must not return null");
    } // fi
    return impl;
  }

  @Override @NonNls @Nullable public String getPath()
  {
    return m_commanderObject.getIntrinsic("path");
  }

}
