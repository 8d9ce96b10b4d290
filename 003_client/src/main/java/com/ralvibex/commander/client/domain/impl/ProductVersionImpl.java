/*
 * Exposes the product version carried by a CommanderObject response node as a ProductVersion,
 * reading the "productVersion" intrinsic on each call rather than caching it; equality and hashing
 * follow the wrapped node.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.ProductVersion;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ProductVersionImpl implements ProductVersion
{
  // ~ Instance fields --------------------------------------------------------

  private final CommanderObject m_commanderObject;

  // ~ Constructors -----------------------------------------------------------

  public ProductVersionImpl(
    CommanderObject co)
  {
    this.m_commanderObject = co;
  }

  // ~ Methods ----------------------------------------------------------------

  @Override
  public boolean equals(Object other)
  {
    return (other instanceof ProductVersionImpl) && (((ProductVersionImpl) other).m_commanderObject.equals(m_commanderObject));
  }

  @Override
  public int hashCode()
  {
    // Mixing in the runtime class keeps the hash in line with equals, which accepts only another
    // ProductVersionImpl wrapping an equal node.
    return Objects.hashCode(getClass(), this.m_commanderObject.hashCode());
  }

  @Override @NonNls @Nullable public String getProductVersion()
  {
    return m_commanderObject.getIntrinsic("productVersion");
  }

}
