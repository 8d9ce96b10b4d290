package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Resource;
import com.ralvibex.commander.client.domain.impl.ResourceImpl;
import com.ralvibex.commander.client.requests.CreateResourceRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ResourceCallback;

import org.jetbrains.annotations.NotNull;

/**
 * Impl class for createResource
 *         command.</p>
 */
class CreateResourceRequestImpl extends
        AbstractCommanderRequest<Resource, ResourceCallback> 
                implements CreateResourceRequest {

    /**
     * Package-private. The string handed up is the command name, and every setter below returns
     * this so calls can be chained.
     */
    CreateResourceRequestImpl() {
        super("createResource");
    }

    /**
     * Handles the response received from the server.
     * <p>WARNING: this is an internal calls, please do not call it
     * unless you know what you are doing.</p> 
     */
    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // The resource child is fetched twice and is wrapped in ResourceImpl only when it is
        // present.
        if (response.getChild("resource") != null) {
            m_callback.handleResponse(new ResourceImpl(response.getChild("resource")));
        }
        else {
            // A response without a resource element reaches the callback as null, not as an
            // exception, so callbacks must accept null.
            m_callback.handleResponse(null);
        }
    }

    /**
     * The absolute path to the artifact cache directory on the Agent
     * @param artifactCacheDirectory
     * @return The request.
     */
    @Override
    public CreateResourceRequest setArtifactCacheDirectory(
            String artifactCacheDirectory) {
        setParameter("artifactCacheDirectory", artifactCacheDirectory);
        return this;
    }

    /**
     * If true, blocks until connection is established to the created
     * resource.
     * @param block
     * @return The request.
     */
    @Override
    public CreateResourceRequest setBlock(Boolean block) {
        // The boxed Boolean lets null through to setParameter unchanged.
        setParameter("block", block);
        return this;
    }

    /**
     * An optional description for the resource.
     * @param description
     * @return The request.
     */
    @Override
    public CreateResourceRequest setDescription(String description) {
        setParameter("description", description);
        return this;
    }

    /**
     * Host name for access to the Commander Agent.
     * @param hostName
     * @return The request.
     */
    @Override
    public CreateResourceRequest setHostName(String hostName) {
        setParameter("hostName", hostName);
        return this;
    }

    /**
     * If present, renames the resource.
     * @param newName
     * @return The request.
     */
    @Override
    public CreateResourceRequest setNewName(String newName) {
        setParameter("newName", newName);
        return this;
    }

    /**
     * An optional list of resource pools to add into which to assign
     * the resource.
     * @param pools
     * @return The request.
     */
    @Override
    public CreateResourceRequest setPools(String pools) {
        // Pools go out as one String. This method neither splits nor joins pool names, so the
        // caller supplies the whole list in a single value.
        setParameter("pools", pools);
        return this;
    }

    /**
     * Port for access to the Commander Agent.
     * @param port
     * @return The request.
     */
    @Override
    public CreateResourceRequest setPort(Integer port) {
        // The Integer is passed through untouched. This method does not check the 1 to 65535 port
        // range, and null is forwarded as is.
        setParameter("port", port);
        return this;
    }

    /**
     * Proxy customization for the resource.
     * @param proxyCustomization
     * @return The request.
     */
    @Override
    public CreateResourceRequest setProxyCustomization(
            String proxyCustomization) {
        setParameter("proxyCustomization", proxyCustomization);
        return this;
    }

    /**
     * Host name of the proxy for access to the Commander Agent.
     * @param proxyHostName
     * @return The request.
     */
    @Override
    public CreateResourceRequest setProxyHostName(String proxyHostName) {
        setParameter("proxyHostName", proxyHostName);
        return this;
    }

    /**
     * Port for access to the Commander Agent on the Remote Host.
     * @param proxyPort
     * @return The request.
     */
    @Override
    public CreateResourceRequest setProxyPort(Integer proxyPort) {
        // Like port, the proxy port is forwarded without a range check.
        setParameter("proxyPort", proxyPort);
        return this;
    }

    /**
     * Protocol to use when accessing the remote URL.
     * @param proxyProtocol
     * @return The request.
     */
    @Override
    public CreateResourceRequest setProxyProtocol(String proxyProtocol) {
        setParameter("proxyProtocol", proxyProtocol);
        return this;
    }

    /**
     * A list of repository names for a Repository Accessor to be
     * created on the resource.
     * @param repositoryNames
     * @return The request.
     */
    @Override
    public CreateResourceRequest setRepositoryNames(String repositoryNames) {
        // Repository names are likewise one String, sent verbatim with no splitting here.
        setParameter("repositoryNames", repositoryNames);
        return this;
    }

    /**
     * If true, the resource is disabled and will not be used during
     * scheduling.
     * @param resourceDisabled
     * @return The request.
     */
    @Override
    public CreateResourceRequest setResourceDisabled(Boolean resourceDisabled) {
        // Boxed Boolean, so null is forwarded as is and is not read as false.
        setParameter("resourceDisabled", resourceDisabled);
        return this;
    }

    /**
     * Name of resource to create.
     * @param resourceName
     * @return The request.
     */
    @Override
    public CreateResourceRequest setResourceName(String resourceName) {
        setParameter("resourceName", resourceName);
        return this;
    }

    /**
     * A string specifying a path and arguments for a non-default shell 
     * for steps to utilize on this agent.
     * @param shell
     * @return The request.
     */
    @Override
    public CreateResourceRequest setShell(String shell) {
        setParameter("shell", shell);
        return this;
    }

    /**
     * Limits the number of steps that the resource is allowed to 
     * handle simultaneously.
     * @param stepLimit
     * @return The request.
     */
    @Override
    public CreateResourceRequest setStepLimit(Integer stepLimit) {
        // The limit is sent as given. Zero or negative values are not rejected in this class.
        setParameter("stepLimit", stepLimit);
        return this;
    }

    /**
     * If true, use SSL/HTTPS when communicating with the Agent.
     * @param useSSL
     * @return The request.
     */
    @Override
    public CreateResourceRequest setUseSSL(Boolean useSSL) {
        setParameter("useSSL", useSSL);
        return this;
    }

    /**
     * An optional workspace name to assign to the resource.
     * @param workspaceName
     * @return The request.
     */
    @Override
    public CreateResourceRequest setWorkspaceName(String workspaceName) {
        setParameter("workspaceName", workspaceName);
        return this;
    }

}
