package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ResourcePoolCallback;

/**
 * Modifies the name, description, or disabled status of a resource pool. Name,
 * description, or disabled status parameters not specified will not be
 * modified.
 */
public interface ModifyResourcePoolRequest extends CommanderRequest<ResourcePoolCallback> {

    /**
     * (Optional) Name of a resource to assign to the resource pool.
     */
    public ModifyResourcePoolRequest addResourceName(String resourceName);

    /**
     * (Optional) If true and if the resource pool is specific to a procedure
     * instance, then the resource pool is automatically deleted. Otherwise the
     * resource pool is not deleted.
     */
    public ModifyResourcePoolRequest setAutoDelete(Boolean autoDelete);

    /**
     * (Optional) Description of the resource pool.
     */
    public ModifyResourcePoolRequest setDescription(String description);

    /**
     * (Optional) The new name to assign to the resource pool.
     */
    public ModifyResourcePoolRequest setNewName(String newName);

    /**
     * (Optional) A conditional using platform as a variable. A platform is
     * resource with the property "platform".
     */
    public ModifyResourcePoolRequest setOrderingFilter(String orderingFilter);

    /**
     * (Optional) If disabled is true, then the resource pool is disabled. If
     * no value is specified, then the disabled status is unchanged.
     */
    public ModifyResourcePoolRequest setResourcePoolDisabled(Boolean resourcePoolDisabled);

    /**
     * (Required) The resource pool to access.
     */
    public ModifyResourcePoolRequest setResourcePoolName(String resourcePoolName);
}
