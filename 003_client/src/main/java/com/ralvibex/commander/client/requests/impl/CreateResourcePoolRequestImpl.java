package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.ResourcePool;
import com.ralvibex.commander.client.domain.impl.ResourcePoolImpl;
import com.ralvibex.commander.client.requests.CreateResourcePoolRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ResourcePoolCallback;

import org.jetbrains.annotations.NotNull;

/**
 * Impl class for createResourcePool
 *         command.</p>
 */
class CreateResourcePoolRequestImpl extends
        AbstractCommanderRequest<ResourcePool, ResourcePoolCallback> 
                implements CreateResourcePoolRequest {

    /**
     * Package-private, so requests are created inside this package. The string handed up is the
     * command name this request is built for.
     */
    CreateResourcePoolRequestImpl() {
        super("createResourcePool");
    }

    /**
     * Adds a resource name to the resource pool.
     * @return The request.
     */
    @Override
    public CreateResourcePoolRequest addResourceName(
            String resourceName) {
        // This is the only method here that uses addParameter instead of setParameter. Call it
        // once per resource to be placed in the pool.
        addParameter("resourceName", resourceName);
        return this;
    }
    
    /**
     * Handles the response received from the server.
     * <p>WARNING: this is an internal calls, please do not call it
     * unless you know what you are doing.</p> 
     */
    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // The child is looked up twice. The check stops a missing resourcePool element from
        // reaching the ResourcePoolImpl constructor.
        if (response.getChild("resourcePool") != null) {
            m_callback.handleResponse(new ResourcePoolImpl(response.getChild("resourcePool")));
        }
        else {
            // With no resourcePool element the callback still fires, but with null, so callbacks
            // must accept null.
            m_callback.handleResponse(null);
        }
    }

    /**
     * Sets the autoDelete flag of the resource pool.
     * @param autoDelete
     * @return The request.
     */
    @Override
    public CreateResourcePoolRequest setAutoDelete(Boolean autoDelete) {
        // Boolean rather than boolean, so null is forwarded to setParameter as is and is not
        // turned into false.
        setParameter("autoDelete", autoDelete);
        return this;
    }

    /**
     * Description of the resource pool.
     * @param description
     * @return The request.
     */
    @Override
    public CreateResourcePoolRequest setDescription(String description) {
        setParameter("description", description);
        return this;
    }

    /**
     * An expression that determines how an appropriate resource will be selected from the resource pool.
     * @param orderingFilter
     * @return The request.
     */
    @Override
    public CreateResourcePoolRequest setOrderingFilter(String orderingFilter) {
        setParameter("orderingFilter", orderingFilter);
        return this;
    }

    /**
     * If true, disables the resource pool.
     * @param resourcePoolDisabled
     * @return The request.
     */
    @Override
    public CreateResourcePoolRequest setResourcePoolDisabled(
            Boolean resourcePoolDisabled) {
        setParameter("resourcePoolDisabled", resourcePoolDisabled);
        return this;
    }

    /**
     * Name of resource pool to create.
     * @param resourcePoolName
     * @return The request.
     */
    @Override
    public CreateResourcePoolRequest setResourcePoolName(
            String resourcePoolName) {
        setParameter("resourcePoolName", resourcePoolName);
        return this;
    }

}
