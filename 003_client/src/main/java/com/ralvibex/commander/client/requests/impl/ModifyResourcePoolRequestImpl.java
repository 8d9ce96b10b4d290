/*
 * Builds a "modifyResourcePool" command and turns its reply into a ResourcePool for the callback.
 * Resource names are attached through addParameter, while every other field goes through
 * setParameter, and each method returns this for chaining. handleResponse wraps the reply's
 * "resourcePool" child in a ResourcePoolImpl when present.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.ResourcePool;
import com.ralvibex.commander.client.domain.impl.ResourcePoolImpl;
import com.ralvibex.commander.client.requests.ModifyResourcePoolRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ResourcePoolCallback;

import org.jetbrains.annotations.NotNull;

class ModifyResourcePoolRequestImpl
  extends AbstractCommanderRequest<ResourcePool, ResourcePoolCallback>
  implements ModifyResourcePoolRequest {

  ModifyResourcePoolRequestImpl() {
    super("modifyResourcePool");
  }

  /**
   * addResourceName uses addParameter rather than the setParameter used by every other setter
   * here. How repeated calls combine is decided by that base-class method, not by this class.
   */
  @Override
  public ModifyResourcePoolRequest addResourceName(String resourceName) {
    addParameter("resourceName", resourceName);
    return this;
  }

  @Override
  public void handleResponse(@NotNull final CommanderObject response) {
    // Without a "resourcePool" child in the reply, the callback receives null instead of a pool.
    if (response.getChild("resourcePool") != null) {
      m_callback.handleResponse(new ResourcePoolImpl(response.getChild("resourcePool")));

    } else {
      m_callback.handleResponse(null);
    }
  }

  /**
   * autoDelete is a boxed Boolean, so null is accepted and passed through as given.
   */
  @Override
  public ModifyResourcePoolRequest setAutoDelete(Boolean autoDelete) {
    setParameter("autoDelete", autoDelete);
    return this;
  }

  @Override
  public ModifyResourcePoolRequest setDescription(String description) {
    setParameter("description", description);
    return this;
  }

  @Override
  public ModifyResourcePoolRequest setNewName(String newName) {
    setParameter("newName", newName);
    return this;
  }

  /**
   * The filter is stored as one String, exactly as given, with no parsing here.
   */
  @Override
  public ModifyResourcePoolRequest setOrderingFilter(String orderingFilter) {
    setParameter("orderingFilter", orderingFilter);
    return this;
  }

  @Override
  public ModifyResourcePoolRequest setResourcePoolDisabled(Boolean resourcePoolDisabled) {
    setParameter("resourcePoolDisabled", resourcePoolDisabled);
    return this;
  }

  @Override
  public ModifyResourcePoolRequest setResourcePoolName(String resourcePoolName) {
    setParameter("resourcePoolName", resourcePoolName);
    return this;
  }
}
