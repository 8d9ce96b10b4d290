/*
 * Declares a fluent builder for a resource-creation request. Every setter returns the same
 * CreateResourceRequest, so calls can be chained, and CommanderRequest ties the finished request
 * to ResourceCallback. Port, proxy port and step limit take Integer, and the block, disabled and
 * SSL flags take Boolean. Because these are boxed types, null can be passed where no value is
 * chosen.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ResourceCallback;

public interface CreateResourceRequest extends CommanderRequest<ResourceCallback> {
    //Required
    CreateResourceRequest setResourceName(String resourceName);

    CreateResourceRequest setHostName(String hostName);

    // type="xs:int"
    CreateResourceRequest setPort(Integer port);

    //Optional
    CreateResourceRequest setArtifactCacheDirectory(String artifactCacheDirectory);

    // type="xs:boolean"
    CreateResourceRequest setBlock(Boolean block);

    CreateResourceRequest setDescription(String description);

    CreateResourceRequest setNewName(String newName);

    //nullable="true"
    CreateResourceRequest setPools(String pools);

    CreateResourceRequest setProxyCustomization(String proxyCustomization);

    /**
     * Proxy host name, protocol and port are separate setters, so each part of the proxy address
     * is set in its own chained call.
     */
    CreateResourceRequest setProxyHostName(String proxyHostName);

    // type="xs:int"
    CreateResourceRequest setProxyPort(Integer proxyPort);

    CreateResourceRequest setProxyProtocol(String proxyProtocol);

    //nullable="true"
    CreateResourceRequest setRepositoryNames(String repositoryNames);

    // type="xs:boolean"
    CreateResourceRequest setResourceDisabled(Boolean resourceDisabled);

    CreateResourceRequest setShell(String shell);

    // type="xs:int"
    CreateResourceRequest setStepLimit(Integer stepLimit);

    // type="xs:boolean"
    CreateResourceRequest setUseSSL(Boolean useSSL);

    CreateResourceRequest setWorkspaceName(String workspaceName);

}
