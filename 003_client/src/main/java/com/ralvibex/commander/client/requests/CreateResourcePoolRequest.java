/*
 * Declares a request that creates a resource pool, answered through ResourcePoolCallback. Resource
 * names are added through addResourceName, and the auto-delete and disabled flags are Booleans, so
 * a null can be passed. Setters chain.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ResourcePoolCallback;

public interface CreateResourcePoolRequest extends CommanderRequest<ResourcePoolCallback> {
	CreateResourcePoolRequest addResourceName(String resourceName);
	CreateResourcePoolRequest setAutoDelete(Boolean autoDelete);
	CreateResourcePoolRequest setDescription(String description);
	CreateResourcePoolRequest setOrderingFilter(String orderingFilter);
	CreateResourcePoolRequest setResourcePoolDisabled(Boolean resourcePoolDisabled);
	CreateResourcePoolRequest setResourcePoolName(String resourcePoolName);
}
