/*
 * Builds a "modifyResource" command and turns its reply into a Resource for the callback. Eighteen
 * chained setters each write one key through setParameter, all passing their values without
 * conversion. Text fields are Strings, port, proxyPort and stepLimit are Integers, and block,
 * resourceDisabled and useSSL are Booleans. handleResponse wraps the "resource" child in a
 * ResourceImpl, or reports null when that child is absent.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Resource;
import com.ralvibex.commander.client.domain.impl.ResourceImpl;
import com.ralvibex.commander.client.requests.ModifyResourceRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ResourceCallback;

import org.jetbrains.annotations.NotNull;

class ModifyResourceRequestImpl
  extends AbstractCommanderRequest<Resource, ResourceCallback>
  implements ModifyResourceRequest {

  ModifyResourceRequestImpl() {
    super("modifyResource");
  }

  @Override
  public void handleResponse(@NotNull final CommanderObject response) {
    // A reply lacking the "resource" child still invokes the callback, with null as its argument.
    if (response.getChild("resource") != null) {
      m_callback.handleResponse(new ResourceImpl(response.getChild("resource")));
    } else {
      m_callback.handleResponse(null);
    }
  }

  @Override
  public ModifyResourceRequest setArtifactCacheDirectory(String artifactCacheDirectory) {
    setParameter("artifactCacheDirectory", artifactCacheDirectory);
    return this;
  }

  @Override
  public ModifyResourceRequest setBlock(Boolean block) {
    setParameter("block", block);
    return this;
  }

  @Override
  public ModifyResourceRequest setDescription(String description) {
    setParameter("description", description);
    return this;
  }

  @Override
  public ModifyResourceRequest setHostName(String hostName) {
    setParameter("hostName", hostName);
    return this;
  }

  @Override
  public ModifyResourceRequest setNewName(String newName) {
    setParameter("newName", newName);
    return this;
  }

  /**
   * Pools arrive as one String rather than a list, and setRepositoryNames does the same, so any
   * joining of several names is up to the caller.
   */
  @Override
  public ModifyResourceRequest setPools(String pools) {
    setParameter("pools", pools);
    return this;
  }

  /**
   * Integer rather than int, so null is accepted and handed to setParameter unchanged; no range
   * check is made on the port number here.
   */
  @Override
  public ModifyResourceRequest setPort(Integer port) {
    setParameter("port", port);
    return this;
  }

  @Override
  public ModifyResourceRequest setProxyCustomization(String proxyCustomization) {
    setParameter("proxyCustomization", proxyCustomization);
    return this;
  }

  @Override
  public ModifyResourceRequest setProxyHostName(String proxyHostName) {
    setParameter("proxyHostName", proxyHostName);
    return this;
  }

  /**
   * As with setPort, the proxy port is a nullable Integer stored without any range check.
   */
  @Override
  public ModifyResourceRequest setProxyPort(Integer proxyPort) {
    setParameter("proxyPort", proxyPort);
    return this;
  }

  @Override
  public ModifyResourceRequest setProxyProtocol(String proxyProtocol) {
    setParameter("proxyProtocol", proxyProtocol);
    return this;
  }

  @Override
  public ModifyResourceRequest setRepositoryNames(String repositoryNames) {
    setParameter("repositoryNames", repositoryNames);
    return this;
  }

  @Override
  public ModifyResourceRequest setResourceDisabled(Boolean resourceDisabled) {
    setParameter("resourceDisabled", resourceDisabled);
    return this;
  }

  @Override
  public ModifyResourceRequest setResourceName(String resourceName) {
    setParameter("resourceName", resourceName);
    return this;
  }

  @Override
  public ModifyResourceRequest setShell(String shell) {
    setParameter("shell", shell);
    return this;
  }

  /**
   * Zero or negative limits are not rejected here; the value is stored exactly as given.
   */
  @Override
  public ModifyResourceRequest setStepLimit(Integer stepLimit) {
    setParameter("stepLimit", stepLimit);
    return this;
  }

  @Override
  public ModifyResourceRequest setUseSSL(Boolean useSSL) {
    setParameter("useSSL", useSSL);
    return this;
  }

  @Override
  public ModifyResourceRequest setWorkspaceName(String workspaceName) {
    setParameter("workspaceName", workspaceName);
    return this;
  }
}
