package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ResourceCallback;

/**
 * Modifies the name, host name, port, description, or disabled status of a resource.
 */
public interface ModifyResourceRequest extends CommanderRequest<ResourceCallback> {

    /**
     * (Optional) default directory for staging artifacts to a resource.
     */
    public ModifyResourceRequest setArtifactCacheDirectory(String artifactCacheDirectory);

    /**
     * (Optional) If set to true, then the resource has blocking agents. The
     * default value is false (non-blocking).
     */
    public ModifyResourceRequest setBlock(Boolean block);

    /**
     * (Optional) Description of the resource.
     */
    public ModifyResourceRequest setDescription(String description);

    /**
     * (Optional) Host name (IP address) of the computer hosting the resource.
     */
    public ModifyResourceRequest setHostName(String hostName);

    /**
     * (Optional) The new name of the resource.
     */
    public ModifyResourceRequest setNewName(String newName);

    /**
     * (Optional) One or more resource pools to which this resource is
     * assigned.
     */
    public ModifyResourceRequest setPools(String pools);

    /**
     * (Optional) Port number of the resource. Used by local agent to connect
     * to this resource.
     */
    public ModifyResourceRequest setPort(Integer port);

    /**
     * (Optional) Customization for the proxy resource. Any value
     * defined here will be sent to the proxy server in the "init" payload.
     */
    public ModifyResourceRequest setProxyCustomization(String proxyCustomization);

    /**
     * (Optional) Host name or IP address of the proxy resource.
     */
    public ModifyResourceRequest setProxyHostName(String proxyHostName);

    /**
     * (Optional) Port number of the proxy resource.
     */
    public ModifyResourceRequest setProxyPort(Integer proxyPort);

    /**
     * (Optional) Communication protocol to be used when contacting the proxy.
     * Can be 'http', 'https', 'ssh', or 'websocket'.
     */
    public ModifyResourceRequest setProxyProtocol(String proxyProtocol);

    /**
     * (Optional) Space separated names of repositories to which this resource is assigned.
     */
    public ModifyResourceRequest setRepositoryNames(String repositoryNames);

    /**
     * (Optional) If disabled is true, then the resource is disabled.
     */
    public ModifyResourceRequest setResourceDisabled(Boolean resourceDisabled);

    /**
     * (Required) Name of the resource to be modified.
     */
    public ModifyResourceRequest setResourceName(String resourceName);

    /**
     * (Optional) Shell to be used on this resource.
     */
    
    public ModifyResourceRequest setShell(String shell);
    
    /**
     * (Optional) Maximum number of steps that can run simultaneously on this resource.
     */
    public ModifyResourceRequest setStepLimit(Integer stepLimit);

    /**
     * (Optional) For secure connections, set to true to use SSL. Used by local agent to connect to this resource.
     */
    public ModifyResourceRequest setUseSSL(Boolean useSSL);

    /**
     * (Optional) Name of the workspace to which this resource is assigned.
     */
    public ModifyResourceRequest setWorkspaceName(String workspaceName);
}
